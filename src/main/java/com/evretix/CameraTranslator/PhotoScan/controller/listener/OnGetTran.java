/*
 * Single-method callback that receives one string when getTrans is invoked.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.listener;

public interface OnGetTran {

    public void getTrans(String tran);
}

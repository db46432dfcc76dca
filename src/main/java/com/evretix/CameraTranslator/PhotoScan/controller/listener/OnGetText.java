/*
 * Single-method callback that receives one text string through getText.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.listener;

public interface OnGetText {
    public void getText(String txt);
}

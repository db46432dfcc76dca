/*
 * Single-method callback that passes one string to implementers through getFragment.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.listener;

public interface OnFragment {
    public void getFragment(String fragment);
}

/*
 * Single-method callback that passes one string to implementers through getIntent.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.listener;

public interface OnIntent {
    public void getIntent(String s);
}

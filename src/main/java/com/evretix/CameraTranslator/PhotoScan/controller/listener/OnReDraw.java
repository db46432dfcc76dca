/*
 * CustomCanvas implements this to receive new text boxes and their vertical offset.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.listener;

import com.evretix.CameraTranslator.PhotoScan.model.Point;

import java.util.List;

public interface OnReDraw {
    void reDraw(List<Point> textBlocks, int addH);
}

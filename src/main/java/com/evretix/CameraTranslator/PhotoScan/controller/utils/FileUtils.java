/*
 * Lazily creates one shared FileUtils and hands out unique, empty .jpg paths in the system temp
 * folder for images to be written to.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import java.io.File;
import java.io.IOException;

/**
 * Makes the temp files that photos, crops and PDF pages are saved to.
 */
public class FileUtils {
    private static FileUtils instance;

    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * A new empty .jpg in java.io.tmpdir, which on Android is the app's cache folder.
     */
    public String createTempFile() {
        try {
            return File.createTempFile("photoscan_", ".jpg").getAbsolutePath();
        } catch (IOException e) {
            // The checked IOException is wrapped in an unchecked IllegalStateException, so callers
            // get either a path or an exception, never null.
            throw new IllegalStateException("Cannot create a temp file", e);
        }
    }
}

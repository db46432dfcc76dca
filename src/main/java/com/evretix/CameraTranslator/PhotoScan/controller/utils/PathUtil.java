/*
 * Maps an image Uri returned by a picker to a file path. A file Uri gives its path directly; a
 * content Uri is resolved through a one-column query on the content resolver. Callers must handle
 * null, which covers every case this cannot resolve.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Turns a picked image's Uri into the file path behind it.
 */
public class PathUtil {

    /**
     * A "file" Uri gives its own path; a "content" Uri gives the media store's DATA column. Any
     * other Uri, or a row without a path, gives null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A null cursor and a missing column (index -1) both end in null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column != -1 && cursor.moveToFirst()) {
                    return cursor.getString(column);
                }
            } finally {
                // finally closes the cursor on every path, including the return from inside the
                // try.
                cursor.close();
            }
        }
        return null;
    }
}

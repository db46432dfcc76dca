/*
 * Carries out the text actions of the scan screens: copying to the clipboard, sharing through the
 * system chooser, opening the translate or full-text activity with the text as an extra, and
 * writing the text to a .txt file. Each action uses the context passed to getInstance for system
 * services, strings and startActivity. writeToFile reports its outcome with a Toast on the
 * activity passed to it.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.view.activity.SelectFullPhotoScanActivity;
import com.evretix.CameraTranslator.PhotoScan.view.activity.TranslatePhotoScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text actions of the scan screens: copy, share, translate, show all and save. Each getInstance
 * call gives a new object bound to the caller's context, so no old activity is kept.
 */
public class ControllerCamera {
    private Context context;

    private ControllerCamera(Context context) {
        this.context = context;
    }

    public static ControllerCamera getInstance(Context context) {
        return new ControllerCamera(context);
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied string serves both as the clip's label and as the toast text.
        ClipData clip = ClipData.newPlainText(context.getString(R.string.copied), text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    public void shareText(String text) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");
        // The chooser makes the user pick a target app each time; its title is the share string
        // followed by "...".
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_app) + "..."));
    }

    /**
     * Opens the translate screen, which translates the text at once.
     */
    public void translateFull(String text) {
        Intent intent = new Intent(context, TranslatePhotoScanActivity.class);
        // The receiving activity reads the text under the "translate" key.
        intent.putExtra("translate", text);
        context.startActivity(intent);
    }

    /**
     * Opens the full-text screen with all the detected text.
     */
    public void startSelectAllText(String text) {
        Intent intent = new Intent(context, SelectFullPhotoScanActivity.class);
        // The text travels under the "full" key.
        intent.putExtra("full", text);
        context.startActivity(intent);
    }

    /**
     * Saves the text as UTF-8 in a new .txt file in Const.PATH, named by the current time, and
     * tells the user the saved path or the failure.
     */
    public void writeToFile(String text, Activity activity) {
        File folder = new File(Const.PATH);
        if (!folder.exists()) {
            // If the folder cannot be created, the FileOutputStream below throws an IOException
            // and the user sees save_failed.
            folder.mkdirs();
        }
        // Locale.US keeps the date digits ASCII whatever the device language is. Two saves within
        // the same second produce the same name, and the second overwrites the first.
        String name = "text_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        File file = new File(folder, name);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(text);
            } finally {
                // Closing in finally releases the file even when write throws. A failure in close
                // is also an IOException and ends in the catch.
                writer.close();
            }
            // The success toast appears only after close has returned, so the reported file is
            // fully written.
            Toast.makeText(activity, activity.getString(R.string.saved_to, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        }
    }
}

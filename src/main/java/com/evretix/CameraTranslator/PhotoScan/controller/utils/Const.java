/*
 * Static settings shared across the app: the preferences file name, the language lists taken from
 * LangConstants, two URLs written at run time by remote config, and the folder for saved text
 * files. checkFirebaseSuccessful reports whether both URLs are present. That must be true before
 * TranslateAsync builds a request from TRANSLATE_GOOGLE.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.os.Environment;

import com.evretix.CameraTranslator.PhotoScan.model.LangConstants;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide settings. The language lists point at LangConstants so every index means the same
 * language everywhere.
 */
public class Const {
    public static final String PREF_APP = "photoscan.translator.prefs";

    /**
     * The same array object rather than a copy, so a change through either name shows in both.
     */
    public static final String[] arrCode = LangConstants.arrCode;
    /**
     * Arrays.asList gives a fixed-size list backed by arrLang, so list positions line up with
     * arrCode indexes.
     */
    public static final List<String> TRANSLATE_FROM = Arrays.asList(LangConstants.arrLang);

    /**
     * Filled from remote config (translate base URL and vision URL). They stay empty until a fetch
     * succeeds.
     */
    public static String TRANSLATE_GOOGLE = "";
    public static String getDataParam = "";

    /**
     * Folder where the full-text screen saves .txt files.
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/PhotoScanTranslator";

    /**
     * True only when both fields are non-null and non-empty; having just one fetched value is not
     * enough.
     */
    public static boolean checkFirebaseSuccessful() {
        return TRANSLATE_GOOGLE != null && !TRANSLATE_GOOGLE.isEmpty()
                && getDataParam != null && !getDataParam.isEmpty();
    }
}

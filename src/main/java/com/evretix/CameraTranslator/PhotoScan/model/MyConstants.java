/*
 * Gathers app-wide constants: request codes for telling activity results apart, preference file
 * names with their keys and default language names, intent extra keys, and two changeable prompt
 * thresholds that MainActivity overwrites from remote config.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

public class MyConstants {
    /**
     * Each of the five request codes is distinct, so a result handler can tell the request types
     * apart.
     */
    public static final int REQUEST_CAMERA = 0x001;
    public static final int REQUEST_GALLERY = 0x002;
    public static final int REQUEST_CROP = 0x003;
    public static final int REQUEST_FILE = 0x004;
    public static final int REQUEST_PDF = 0x005;

    public static final String SIMPLE_SETTINGS = "appdev.translator.simple.settings";
    public static final String SIMPLE_LANG = "lang";
    public static final String SIMPLE_LANG_R = "langR";

    public static final String SIMPLE_LANG_DEFAULT = "Auto Detect";
    public static final String SIMPLE_LANG_R_DEFAULT = "English";

    public static final String PRO_SETTINGS = "appdev.translator.pro.settings";
    /**
     * The key strings match the simple ones; the two sets differ only by preferences file name.
     */
    public static final String PRO_LANG = "lang";
    public static final String PRO_LANG_R = "langR";

    public static final String PRO_LANG_DEFAULT = "Auto Detect";
    public static final String PRO_LANG_R_DEFAULT = "English";

    public static final String KEY_INTENT_CROP = "key_crop";

    public static final String FIRST_OPEN = "appdev.translator.first.open";
    public static final String FIRST_KEY = "key_first_open";

    public static final String KEY_PDF_FILE_PATH = "key_pdf_file_path";
    public static final String KEY_PDF_OUT_IMAGE = "key_pdf_out_image";

    public static final String ad_publisher_id = "pub-XXXXXXXXXXXXXXXX";

    public static final String URL_POLICY ="https://privacy.example/privacy_policy.html";


    /**
     * Not final: MainActivity replaces these after a successful remote config fetch and then calls
     * AppRater.app_launched, so values read before that fetch completes can differ from later
     * ones.
     */
    public static int DAYS_UNTIL_PROMPT = 0;
    public static int LAUNCHES_UNTIL_PROMPT = 2;

}

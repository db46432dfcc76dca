/*
 * Holds the language table as three static arrays read by index, so position i in arrLang, arrCode
 * and arrFlag must all describe the same language. Const exposes arrLang and arrCode to the rest
 * of the app. Each array has 31 entries, so adding or removing a language means editing all three
 * at the same position.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

import com.evretix.CameraTranslator.PhotoScan.R;

/**
 * The languages as three parallel arrays: name, translate code and flag drawable share an index.
 * Index 0 ("Auto Detect") is only a source; "English" sits at index 21, the default target.
 */
public class LangConstants {

    public static final String[] arrLang = {
            "Auto Detect", "Afrikaans", "Albanian", "Arabic", "Armenian", "Azerbaijani", "Basque",
            "Belarusian", "Bengali", "Bosnian", "Bulgarian", "Catalan", "Cebuano", "Chichewa",
            "Chinese (Simplified)", "Chinese (Traditional)", "Corsican", "Croatian", "Czech",
            "Danish", "Dutch", "English", "French", "German", "Italian", "Japanese", "Korean",
            "Portuguese", "Russian", "Spanish", "Vietnamese"};

    /**
     * TranslateAsync sends these values as sl and tl. SpeechAsync uses only the part before "-" to
     * find a speech locale, so "zh-CN" and "zh-TW" both map to "zh".
     */
    public static final String[] arrCode = {
            "auto", "af", "sq", "ar", "hy", "az", "eu",
            "be", "bn", "bs", "bg", "ca", "ceb", "ny",
            "zh-CN", "zh-TW", "co", "hr", "cs",
            "da", "nl", "en", "fr", "de", "it", "ja", "ko",
            "pt", "ru", "es", "vi"};

    /**
     * Ordered to match the codes above; a shifted entry would show the wrong flag without raising
     * any error.
     */
    public static final int[] arrFlag = {
            R.drawable.flag_auto, R.drawable.flag_af, R.drawable.flag_sq, R.drawable.flag_ar,
            R.drawable.flag_hy, R.drawable.flag_az, R.drawable.flag_eu, R.drawable.flag_be,
            R.drawable.flag_bn, R.drawable.flag_bs, R.drawable.flag_bg, R.drawable.flag_ca,
            R.drawable.flag_ceb, R.drawable.flag_ny, R.drawable.flag_zh_cn, R.drawable.flag_zh_tw,
            R.drawable.flag_co, R.drawable.flag_hr, R.drawable.flag_cs, R.drawable.flag_da,
            R.drawable.flag_nl, R.drawable.flag_en, R.drawable.flag_fr, R.drawable.flag_de,
            R.drawable.flag_it, R.drawable.flag_ja, R.drawable.flag_ko, R.drawable.flag_pt,
            R.drawable.flag_ru, R.drawable.flag_es, R.drawable.flag_vi};
}

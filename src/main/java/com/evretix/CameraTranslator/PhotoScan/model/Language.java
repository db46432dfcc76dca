/*
 * Plain holder pairing a language's display name with its code and an int flag, all changeable
 * through getters and setters.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

public class Language {
    private String lang;
    private String code;
    /**
     * Kept as a bare int; this class neither checks nor interprets it.
     */
    private int flag;

    public Language(String lang, String code, int flag) {
        this.lang = lang;
        this.code = code;
        this.flag = flag;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

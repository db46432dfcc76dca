/*
 * Immutable holder for one history row, filled once in the constructor and read through getters.
 * TranslateAsync builds one with id 0 before inserting it.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

/**
 * One saved translation: the input language code and text, and the output language code and text.
 * The id is the database row id (0 for a row not yet inserted).
 */
public class History {
    /**
     * There are no setters, so every field keeps its constructor value.
     */
    private int id;
    private String inCode;
    private String inText;
    private String outCode;
    private String outText;

    public History(int id, String inCode, String inText, String outCode, String outText) {
        this.id = id;
        this.inCode = inCode;
        this.inText = inText;
        this.outCode = outCode;
        this.outText = outText;
    }

    public int getId() {
        return id;
    }

    public String getInCode() {
        return inCode;
    }

    public String getInText() {
        return inText;
    }

    public String getOutCode() {
        return outCode;
    }

    public String getOutText() {
        return outText;
    }
}

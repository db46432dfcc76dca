/*
 * Holds a pair of integer coordinates, filled by Gson from JSON objects with "x" and "y" keys and
 * read back through the getters.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One vertex of a text outline, mapped by Gson from "x" and "y". A missing key leaves 0.
 */
public class ToaDoDiem {
    @SerializedName("x")
    @Expose
    private int x;

    @SerializedName("y")
    @Expose
    private int y;

    public ToaDoDiem(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

/*
 * Holds the list of ToaDoDiem vertices that Gson reads from a JSON "vertices" array; Point keeps
 * one of these as its bounding polygon.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiaTriHinh {
    /**
     * Remains null when the JSON has no "vertices" key.
     */
    @SerializedName("vertices")
    @Expose
    private List<ToaDoDiem> vertices = null;

    public GiaTriHinh(List<ToaDoDiem> vertices) {
        this.vertices = vertices;
    }

    /**
     *
     * @return
     * The vertices
     */
    public List<ToaDoDiem> getVertices() {
        return vertices;
    }

    /**
     *
     * @param vertices
     * The vertices
     */
    public void setVertices(List<ToaDoDiem> vertices) {
        this.vertices = vertices;
    }
}

/*
 * Gson model for one recognized text annotation, with its text under "description" and its
 * bounding polygon under "boundingPoly", plus a constructor for building one directly.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public  class Point{

    @SerializedName("description")
    @Expose
    String description;

    public Point(String description, GiaTriHinh boundingPoly) {
        this.description = description;
        this.boundingPoly = boundingPoly;
    }

    /**
     * Gson maps fields by their serialized names, so declaring this after the constructor changes
     * nothing.
     */
    @SerializedName("boundingPoly")
    @Expose
    GiaTriHinh boundingPoly;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GiaTriHinh getBoundingPoly() {
        return boundingPoly;
    }

    public void setBoundingPoly(GiaTriHinh boundingPoly) {
        this.boundingPoly = boundingPoly;
    }

}

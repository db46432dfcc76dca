/*
 * Holds a file's name, path and size, and derives the extension from the name.
 */
package com.evretix.CameraTranslator.PhotoScan.model;

public class MyFile {
    private String name;
    private String path;
    private long size;

    public MyFile(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileType() {
        // Returns the text from the last dot on, including the dot, e.g. "scan.pdf" gives ".pdf";
        // a name without a dot makes lastIndexOf return -1 and substring throws
        // StringIndexOutOfBoundsException.
        return name.substring(name.lastIndexOf("."));
    }
}

package com.norsato.android.model;

/**
 * One entry of a pattern list: a bundled drawable (resId) or a downloaded file (filePath).
 */
public class PatternItem {

    public int resId;
    public String filePath;
    public boolean fromFile;

    public PatternItem(int resId) {
        this.resId = resId;
    }

    public PatternItem(String path) {
        this.filePath = path;
        this.fromFile = true;
    }
}

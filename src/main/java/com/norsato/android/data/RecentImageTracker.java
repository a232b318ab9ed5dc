/*
 * Keeps one list shared by the whole process. Removing a path before inserting it at the front
 * keeps each path only once, so an image saved again moves to the top.
 */
package com.norsato.android.data;

import java.util.ArrayList;
import java.util.List;

/** The images saved in this run of the app, newest first. */
public final class RecentImageTracker {
    private static final List<String> images = new ArrayList<>();

    private RecentImageTracker() {
    }

    public static synchronized void addImage(String path) {
        images.remove(path);
        images.add(0, path);
    }
}

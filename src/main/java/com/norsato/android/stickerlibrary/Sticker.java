/*
 * State the sticker grid reads: drawableId picks the image, and count decides whether the
 * selection mark shows.
 */
package com.norsato.android.stickerlibrary;

/**
 * One sticker of the gallery. count is 1 while the sticker is chosen, else 0.
 */
public class Sticker {
    int drawableId;
    int count = 0;
    boolean selected = false;

    public Sticker(int drawableId) {
        this.drawableId = drawableId;
    }
}

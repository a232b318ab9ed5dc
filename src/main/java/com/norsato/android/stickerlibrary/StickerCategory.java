/*
 * Holds one sticker category's display name, icon resource and id, plus selected, locked and
 * new-badge flags.
 */
package com.norsato.android.stickerlibrary;

public class StickerCategory {
    public StickerCategory(String name, int iconRes, int id) {
        this.name = name;
        this.iconRes = iconRes;
        this.id = id;
    }

    String name;
    int id;
    int iconRes;
    boolean selected = false;
    boolean locked = false;
    boolean isNew = false;
}

/*
 * Static accessors for sticker categories and a two-dimensional int lookup table; both return
 * null.
 */
package com.norsato.android.catalog;

import android.content.Context;

import com.norsato.android.stickerlibrary.StickerCategory;

public class StickerCatalog {

    public static StickerCategory[] getCategories(Context context) {
        return null;
    }

    public static int[][] getLookupTable() {
        return null;
    }
}

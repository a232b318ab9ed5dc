/*
 * Caches typefaces by asset path in one static map shared by every caller, with each lookup and
 * load made under a lock on the map.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads fonts from the app's assets once each; null when the asset can't be loaded.
 */
public class TypefaceLoader {
    static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typeface;
        }
    }
}

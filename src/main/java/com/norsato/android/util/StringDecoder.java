/*
 * Returns the text passed to decode unchanged and never reads the context. Callers share one
 * instance, created lazily under the class lock on the first getInstance call.
 */
package com.norsato.android.util;

import android.content.Context;

/**
 * Shared access to the app's hidden strings. No decoder is written here: the text is handed back as
 * given.
 */
public class StringDecoder {
    private static StringDecoder instance;

    public static synchronized StringDecoder getInstance() {
        if (instance == null) {
            instance = new StringDecoder();
        }
        return instance;
    }

    public String decode(Context context, String text) {
        return text;
    }
}

/*
 * Stores a single boolean in a private preferences file. isAccepted reads false until setAccepted
 * has written a value, and apply writes to disk in the background while later reads see the new
 * value at once.
 */
package com.norsato.android.dialog;

import android.content.Context;

/** Remembers whether the privacy policy was accepted. */
public class PrivacyPrefs {
    private static final String PREFS = "privacy_policy";
    private static final String KEY_ACCEPTED = "accepted";

    public static boolean isAccepted(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }

    public static void setAccepted(Context context, boolean accepted) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }
}

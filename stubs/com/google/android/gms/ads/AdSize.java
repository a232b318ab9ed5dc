/*
 * Heights are fixed at 50dp here, while the real SMART_BANNER picks 32, 50 or 90dp from the screen
 * height.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Stands in for Google Mobile Ads' AdSize: BANNER is 320x50, SMART_BANNER the full-width 50dp banner. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int widthDp;
    private final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** The height in pixels. */
    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    /** The width in pixels; the full-width size spans the screen. */
    int widthPx(Context context) {
        if (widthDp < 0) return context.getResources().getDisplayMetrics().widthPixels;
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }
}

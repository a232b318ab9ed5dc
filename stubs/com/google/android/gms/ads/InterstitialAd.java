/*
 * loadAd is ready at once here; the real one loads asynchronously.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Stands in for Google Mobile Ads' InterstitialAd: no ad network; loadAd makes one ad ready and show() uses it up. */
public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}

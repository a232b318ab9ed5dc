/*
 * The Builder here only builds; the real one also adds keywords and test devices.
 */
package com.google.android.gms.ads;

/** Stands in for Google Mobile Ads' AdRequest: the stand-in ads need nothing from it. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

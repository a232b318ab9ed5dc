/*
 * Describes and renders a tilt-shift. The mode, a center given as fractions of the photo and a
 * size set the sharp area. blurWeight turns any pixel position into a blur share from 0 to 1, and
 * apply blends a sharp bitmap with a blurred one of the same size, pixel by pixel, by that share.
 * The public fields are read and changed directly, so the model keeps no derived state and every
 * call uses the fields as they are at that moment.
 */
package com.norsato.android.tilt;

import android.graphics.Bitmap;

/**
 * Where a tilt-shift keeps the photo sharp: a circle (RADIAL) or a horizontal band (LINEAR)
 * around centerX/centerY, both fractions of the photo. Outside it the blur fades in.
 */
public class TiltModel {

    public enum TiltMode {
        NONE(0), RADIAL(1), LINEAR(2);

        /**
         * A fixed number for each mode, returned by getIndex.
         */
        private final int index;

        TiltMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public TiltMode mode = TiltMode.NONE;
    public float centerX = 0.5f, centerY = 0.5f;
    /** Half-width of the sharp part as a fraction of the shorter side. */
    public float size = 0.15f;

    public TiltModel() {
    }

    /**
     * Copies all four fields, so later changes to one model leave the other as it was.
     */
    public TiltModel(TiltModel other) {
        mode = other.mode;
        centerX = other.centerX;
        centerY = other.centerY;
        size = other.size;
    }

    /** 0 inside the sharp part, rising to 1 (all blur) over one more size beyond it. */
    public float blurWeight(float x, float y, int width, int height) {
        // unit is both the sharp half-width and the fade length in pixels. For a 400 x 300 photo
        // at size 0.15 it is 45, so d = 45 gives 0, d = 67.5 gives 0.5 and d = 90 or more gives 1.
        float unit = Math.min(width, height) * size;
        float d;
        if (mode == TiltMode.RADIAL) {
            d = (float) Math.hypot(x - centerX * width, y - centerY * height);
        } else if (mode == TiltMode.LINEAR) {
            // LINEAR measures only vertical distance, so the band spans the full width.
            d = Math.abs(y - centerY * height);
        } else {
            return 0;
        }
        return Math.max(0, Math.min(1, (d - unit) / unit));
    }

    /** A new bitmap mixing sharp and blurred (same size) by blurWeight. */
    public Bitmap apply(Bitmap sharp, Bitmap blurred) {
        int w = sharp.getWidth(), h = sharp.getHeight();
        int[] pixels = new int[w * h], blurredPixels = new int[w * h];
        sharp.getPixels(pixels, 0, w, 0, 0, w, h);
        blurred.getPixels(blurredPixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float t = blurWeight(x, y, w, h);
                int i = y * w + x, p = 0;
                // Each of the four 8-bit ARGB channels is blended on its own; a channel of 200
                // sharp and 100 blurred at t = 0.25 becomes 175. Results stay within 0..255, so no
                // channel spills into the next.
                for (int shift = 0; shift < 32; shift += 8) {
                    float mixed = ((pixels[i] >>> shift) & 255) * (1 - t) + ((blurredPixels[i] >>> shift) & 255) * t;
                    p |= Math.round(mixed) << shift;
                }
                pixels[i] = p;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}

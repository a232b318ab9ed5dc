/*
 * The result is a box blur rather than the library's own blur, and no sampling or colour overlay
 * is applied.
 */
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;

/** Stands in for the blur library: a box blur of radius factor.radius on a new factor.width x factor.height bitmap. */
public class Blur {

    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        int w = factor.width > 0 ? factor.width : source.getWidth();
        int h = factor.height > 0 ? factor.height : source.getHeight();
        Bitmap out = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int radius = Math.min(factor.radius, Math.max(w, h));
        if (radius <= 0) {
            return out;
        }
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Two passes, rows then columns, each averaging 2 * radius + 1 pixels clamped at the edges.
        boxPass(pixels, temp, w, h, radius, 1, w);
        boxPass(temp, pixels, h, w, radius, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs each of the lines of length len along step; lines start stride apart. */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int stride) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * stride;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int add = in[start + clamp(i + radius + 1, len) * step];
                int drop = in[start + clamp(i - radius, len) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}

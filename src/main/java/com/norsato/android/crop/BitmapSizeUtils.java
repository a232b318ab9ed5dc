/*
 * Reads an image's pixel size from its header without decoding pixels, then either scales that
 * size to a limit or decodes at a power-of-two sample. Both paths share readBounds and return null
 * when the header gives no positive size.
 */
package com.norsato.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.norsato.android.dialog.ImageUtils;

import java.io.File;

/** Image sizes read from a file's header, and sampled decoding. */
public class BitmapSizeUtils {

    /** The image's size scaled so its longer side is at most max, or null when the file is no image. */
    public static Point getImageSize(File file, int max) {
        BitmapFactory.Options options = readBounds(file.getPath());
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // The min with 1 keeps small images at their own size; a 4000x3000 file with max 1000
        // gives scale 0.25 and a 1000x750 point.
        float scale = Math.min(1f, max / (float) Math.max(options.outWidth, options.outHeight));
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }

    /**
     * Decodes with the smallest power-of-two sample that brings the longer side to max or less.
     * sampleOut[0] gets the sample, heightOut[0] the source height; null when the file is no image.
     */
    public static Bitmap decodeSampledBitmap(String path, int max, int[] sampleOut, int[] heightOut) {
        BitmapFactory.Options options = readBounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        // Integer division decides here: with a longer side of 4000 and max 1000, samples 1 and 2
        // leave 4000 and 2000, and sample 4 gives 1000, which ends the loop.
        while (Math.max(options.outWidth, options.outHeight) / sample > max) {
            sample *= 2;
        }
        sampleOut[0] = sample;
        heightOut[0] = options.outHeight;
        // The same options object is reused, so bounds mode must be switched off here or the
        // decode would return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The screen's longer side. */
    public static int getMaxImageSize(Context context) {
        return ImageUtils.getMaxImageSize(context, 1, Float.MAX_VALUE);
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // On a null path or an unreadable file the size fields stay at zero or below, which is
        // what callers test.
        if (path != null) BitmapFactory.decodeFile(path, options);
        return options;
    }
}

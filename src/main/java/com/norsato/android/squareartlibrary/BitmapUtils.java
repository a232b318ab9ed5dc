package com.norsato.android.squareartlibrary;

import android.graphics.Bitmap;

import com.norsato.android.framelibrary.FrameActivity;

/**
 * Bitmap helpers shared by the editors.
 */
public class BitmapUtils {

    /**
     * The same w x h cut as FrameActivity.cropBitmap: parts outside the source stay transparent.
     */
    public static Bitmap createCroppedBitmap(Bitmap source, int x, int y, int w, int h, boolean bilinear) {
        return FrameActivity.cropBitmap(source, x, y, w, h, bilinear);
    }
}

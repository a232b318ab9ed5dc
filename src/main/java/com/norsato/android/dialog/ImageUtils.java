/*
 * Provides size limits for decoded images based on the screen and on memory, file uris for
 * sharing, title styling, and explicit garbage-collection requests around large bitmap work.
 */
package com.norsato.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import java.io.File;

public class ImageUtils {

    /** The screen's longer side shared among count images, at most max. */
    public static int getMaxImageSize(Context context, int count, float max) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The longer screen side is split among count images: on a 1080x1920 screen with count 3
        // this is 640, and max caps it.
        float size = Math.max(metrics.widthPixels, metrics.heightPixels) / (float) count;
        return (int) Math.min(size, max);
    }

    /** false: a FileProvider content uri to hand to other apps; true: a file uri whose path is the file's. */
    public static Uri getFileUri(Context context, File file, boolean asFile) {
        if (asFile) return Uri.fromFile(file);
        // The authority is the package name plus .fileprovider, and FileProvider resolves it only
        // when a provider with that authority serves the file's folder.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void styleTitle(Activity activity, TextView title) {
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(ContextCompat.getColor(activity, R.color.red_main));
    }

    /** The editor decodes a large bitmap next: reclaim what the home screen let go. */
    public static void prepareEditorLaunch(Activity activity) {
        System.gc();
    }

    /** The old frame bitmaps were just recycled: reclaim their memory. */
    public static void notifyFrameChanged(Context context) {
        System.gc();
    }

    /** The saved image's long side: max, or less when a square ARGB bitmap that big would take over an eighth of the heap. */
    public static int getOutputSize(Context context, int max) {
        // maxMemory/32 bytes is the area at which side*side*4 bytes reach an eighth of the heap; a
        // 268435456-byte heap gives sqrt(8388608), about 2896.
        int fit = (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 32);
        return Math.min(max, fit);
    }
}

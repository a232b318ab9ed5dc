/*
 * Provides helpers for getting an image to or from the user: an ad gate in front of an action, a
 * decode capped to a longest side, and a share intent aimed at the Twitter app.
 */
package com.norsato.android.dialog2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.crop.BitmapSizeUtils;
import com.norsato.android.dialog.ImageUtils;

import java.io.File;

public class ImageLoader {

    public interface GateAction {
        void proceed();
    }

    /** Shows the interstitial when one is ready, then runs the action (if any) either way. */
    public static void runAfterAd(GateAction action, InterstitialAd ad, Activity activity, String label) {
        // show() does not wait for the ad to close, so the action runs right after the ad starts;
        // with no ad, or one not yet loaded, the action runs at once.
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
        if (action != null) {
            action.proceed();
        }
    }

    /** Decodes the file with its longer side at most maxSize; null when it can't be decoded. */
    public static Bitmap decodeBitmap(String path, int maxSize) {
        Bitmap bitmap = BitmapSizeUtils.decodeSampledBitmap(path, maxSize, new int[1], new int[1]);
        if (bitmap == null) return null;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The sample test uses integer division, so the decode can come out over max. A 4001-pixel
        // side with max 1000 passes at sample 4 (4001/4 = 1000) yet may decode to 1001 pixels,
        // which this step rescales by 1000/1001.
        if (longer <= maxSize) return bitmap;
        float scale = maxSize / (float) longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the source itself, and recycling it then would break
        // the returned bitmap.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /** Hands the image and text to the Twitter app. */
    public static void shareToTwitter(Activity activity, String text, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(activity.getString(R.string.twitter_package));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getFileUri(activity, new File(path), false));
        // The content uri from getFileUri opens for the receiving app only because of this read
        // grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.bp_save_image_no_twitter_app), Toast.LENGTH_SHORT).show();
        }
    }
}

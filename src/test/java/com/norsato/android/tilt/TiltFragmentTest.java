/*
 * Robolectric test of the tilt-shift tool on the full-effect screen. Opening the tool hides the
 * filter header. Cancel shows the header again and takes the tool's controls away. Choosing radial
 * or linear marks only that mode button. OK shows a new bitmap, which is compared pixel by pixel
 * with the one shown before. It uses the startFrame, open and click helpers of
 * FullEffectFragmentTest.
 */
package com.norsato.android.tilt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.squareartlibrary.FullEffectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norsato.android.squareartlibrary.FullEffectFragmentTest.click;
import static com.norsato.android.squareartlibrary.FullEffectFragmentTest.open;
import static com.norsato.android.squareartlibrary.FullEffectFragmentTest.startFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TiltFragmentTest {

    /**
     * Gets the bitmap shown in imageView1. The casts assume that view holds a BitmapDrawable, so
     * any other drawable there fails the test with a ClassCastException.
     */
    static Bitmap shown(FullEffectFragment fragment) {
        return ((BitmapDrawable) ((ImageView) fragment.getView().findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }

    @Test
    public void okBlursOutsideTheChosenBandAndCancelReturns() throws Exception {
        FrameActivity activity = startFrame();
        FullEffectFragment fragment = open(activity);
        View header = fragment.getView().findViewById(R.id.full_fragment_apply_filter_header);
        // Kept from before the tool runs, so the result after OK can be compared with it.
        Bitmap before = shown(fragment);

        click(activity, R.id.button_tilt_shift);
        assertEquals(View.INVISIBLE, header.getVisibility());
        click(activity, R.id.tilt_cancel);
        assertEquals(View.VISIBLE, header.getVisibility());
        // A null tilt_ok means the tool's controls were removed from the view tree, not just
        // hidden.
        assertNull(activity.findViewById(R.id.tilt_ok));

        click(activity, R.id.button_tilt_shift);
        int[] modes = {R.id.tilt_button_none, R.id.tilt_button_radial, R.id.tilt_button_linear};
        for (int chosen : new int[]{R.id.tilt_button_radial, R.id.tilt_button_linear}) {
            click(activity, chosen);
            for (int mode : modes) {
                View button = activity.findViewById(mode);
                // The chosen mode button must have a plain ColorDrawable background while the
                // others keep their StateListDrawable selector. This is checked after each choice,
                // so switching from radial to linear must also put radial back.
                assertTrue(mode == chosen ? button.getBackground() instanceof ColorDrawable : button.getBackground() instanceof StateListDrawable);
            }
        }
        click(activity, R.id.tilt_ok);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertNull(activity.findViewById(R.id.tilt_ok));

        // Left of the red|blue edge: sharp in the band at the middle, blurred toward blue above it.
        Bitmap shown = shown(fragment);
        // x is 4 pixels left of centre (196 in a 400-wide image), and mid is the centre row,
        // inside the band that stays sharp.
        int x = before.getWidth() / 2 - 4, mid = before.getHeight() / 2;
        assertEquals(before.getPixel(x, mid), shown.getPixel(x, mid));
        // Row 3 lies near the top edge, outside the band, and its blue channel must rise by more
        // than 40 over the original.
        assertTrue(Color.blue(shown.getPixel(x, 3)) > Color.blue(before.getPixel(x, 3)) + 40);
    }
}

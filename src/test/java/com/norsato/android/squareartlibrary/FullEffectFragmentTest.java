/*
 * Robolectric tests for the full adjustment panel inside FrameActivity. Applying takes two steps:
 * the first leaves the picked filter for the "Filters" list, and the second closes the panel.
 * Other tests cover recreation with the panel or the tilt panel open, cancel, and the auto and
 * reset buttons. startFrame writes a photo and starts the activity, keeping its controller static
 * so tests can recreate it. idle advances the main looper by 100 ms. savedColours presses save and
 * polls until the next activity starts, then samples the saved file.
 */
package com.norsato.android.squareartlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.TestSupport;
import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.tilt.TiltModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullEffectFragmentTest {

    /**
     * Adapter position of the filter whose title reads "B&W", as the first test asserts.
     */
    static final int BW = 34;
    /**
     * Static so a test can recreate the activity that startFrame built.
     */
    static ActivityController<FrameActivity> controller;
    FrameActivity activity;

    /** FrameActivity on a red|blue photo, as the home screen starts it. */
    public static FrameActivity startFrame() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.registerMediaStore();
        String path = TestSupport.writePhoto("DCIM/effects.jpg", 200, 150).getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", path).putExtra("isSession", false).putExtra("MAX_SIZE", 600);
        controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        return controller.get();
    }

    public static FullEffectFragment open(FrameActivity activity) {
        click(activity, R.id.button_pip_adj);
        FullEffectFragment fragment = (FullEffectFragment) activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        assertTrue(fragment.isVisible());
        return fragment;
    }

    public static void click(FrameActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // Advances the main looper clock 100 ms, so delayed posts due within that window also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void tapFilter(FullEffectFragment fragment, int position) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.filter_recycler_view);
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // has not been laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static boolean grey(int p) {
        // Counts a pixel as grey when green and blue are each within 11 of red.
        return Math.abs(Color.red(p) - Color.green(p)) < 12 && Math.abs(Color.red(p) - Color.blue(p)) < 12;
    }

    /** Saves; the saved photo's colours left and right of centre. */
    int[] savedColours() throws Exception {
        click(activity, R.id.button_save_pip_image);
        Intent started = null;
        // Up to 200 rounds of 50 ms of real sleep (about 10 s) with looper idling between them; if
        // no activity starts, started stays null and the next line fails the test.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        FileInputStream in = new FileInputStream(started.getStringExtra("imagePath"));
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        int w = saved.getWidth(), h = saved.getHeight() / 2;
        // Samples the middle row at 35% and 65% of the width, left and right of centre; for a
        // width of 200 that is x 70 and x 130.
        return new int[]{saved.getPixel(w * 35 / 100, h), saved.getPixel(w * 65 / 100, h)};
    }

    @Test
    public void appliedFilterIsHandedBackDrawnAndSaved() throws Exception {
        activity = startFrame();
        FullEffectFragment fragment = open(activity);
        tapFilter(fragment, BW);
        TextView title = (TextView) fragment.getView().findViewById(R.id.txt_fragment_effect_title);
        assertEquals("B&W", title.getText().toString());
        assertTrue(grey(fragment.filteredBitmap.getPixel(20, 75)));
        // The first apply leaves the picked filter, so the title returns to "Filters"; the second
        // closes the panel.
        click(activity, R.id.button_apply_filter);
        assertEquals("Filters", title.getText().toString());
        click(activity, R.id.button_apply_filter);
        assertFalse(fragment.isVisible());
        // Reopening with the same filter keeps it.
        open(activity);
        // The reopened panel is the same fragment and keeps the applied filter selected.
        assertEquals(BW, fragment.filterFragment.adapter.getSelectedPosition());
        assertTrue(grey(fragment.filteredBitmap.getPixel(20, 75)));
        // Cancel after an applied filter only closes the panel, so the saved photo stays grey.
        click(activity, R.id.button_lib_cancel);
        for (int p : savedColours()) {
            assertTrue(Integer.toHexString(p), grey(p));
        }
    }

    @Test
    public void afterRecreationApplyStillClosesOnlyThePickedFilter() throws Exception {
        open(startFrame());
        // After recreation, the open() call below returns the panel fragment of the new activity.
        activity = controller.recreate().get();
        FullEffectFragment fragment = open(activity);
        tapFilter(fragment, BW);
        click(activity, R.id.button_apply_filter);
        // Apply after recreation leaves only the picked filter: the panel stays visible on
        // "Filters".
        assertTrue(fragment.isVisible());
        assertEquals("Filters", ((TextView) fragment.getView().findViewById(R.id.txt_fragment_effect_title)).getText().toString());
    }

    @Test
    public void afterRecreationWithTheTiltPanelOpenTiltOpensAgainAndApplies() throws Exception {
        activity = startFrame();
        open(activity);
        click(activity, R.id.button_tilt_shift);
        // Recreates the activity while the tilt panel is open; the tilt panel must then reopen,
        // take the radial mode and close on OK.
        activity = controller.recreate().get();
        FullEffectFragment fragment = open(activity);
        click(activity, R.id.button_tilt_shift);
        click(activity, R.id.tilt_button_radial);
        click(activity, R.id.tilt_ok);
        assertEquals(TiltModel.TiltMode.RADIAL, fragment.filterFragment.currentFilter.tilt.mode);
        assertNull(activity.findViewById(R.id.tilt_ok));
    }

    @Test
    public void cancelLeavesThePhotoUnchanged() throws Exception {
        activity = startFrame();
        FullEffectFragment fragment = open(activity);
        tapFilter(fragment, BW);
        // The first cancel drops the tapped filter; the second closes the panel, and the saved
        // photo keeps its red left and blue right.
        click(activity, R.id.button_lib_cancel);
        assertFalse(grey(fragment.filteredBitmap.getPixel(20, 75)));
        click(activity, R.id.button_lib_cancel);
        assertFalse(fragment.isVisible());
        int[] colours = savedColours();
        assertTrue(Color.red(colours[0]) > 200 && Color.blue(colours[0]) < 60);
        assertTrue(Color.blue(colours[1]) > 200 && Color.red(colours[1]) < 60);
    }

    @Test
    public void autoSetsAndResetClearsTheAdjustments() throws Exception {
        activity = startFrame();
        FullEffectFragment fragment = open(activity);
        // The bitmap from before auto; reset must bring back identical pixels.
        Bitmap before = fragment.filteredBitmap;
        click(activity, R.id.button_auto_set_parameters);
        FilterSettings settings = fragment.filterFragment.currentFilter;
        assertTrue(settings.exposure > 0 && settings.contrast > 0 && settings.saturation > 0);
        assertNotEquals(before.getPixel(100, 75), fragment.filteredBitmap.getPixel(100, 75));
        click(activity, R.id.button_filter_reset);
        settings = fragment.filterFragment.currentFilter;
        assertTrue(settings.exposure == 0 && settings.contrast == 0 && settings.saturation == 0);
        assertTrue(before.sameAs(fragment.filteredBitmap));
    }
}

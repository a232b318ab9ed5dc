/*
 * Exercises the square editor under Robolectric. build() launches it with a 400x200 photo the way
 * the home screen does, and the helpers read back what the user would see. square() renders the
 * first child of the main layout and crops its centred square, so pixel positions are in square
 * coordinates whatever the view's aspect. slide() and clickItem() stand in for touches by calling
 * listeners directly and draining the main looper, so posted work lands before the next assertion.
 */
package com.norsato.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.TestSupport;
import com.norsato.android.canvas.TextCanvasView;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.widget.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import static com.norsato.android.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareArtActivityTest {

    /** Starts the editor as the home screen does, with a 400x200 photo (left red, right blue). */
    static ActivityController<SquareArtActivity> build() throws Exception {
        // Permissions are granted before the controller is built, so they are already in place
        // when the activity is created.
        TestSupport.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareArtActivity.class);
        intent.putExtra("selectedImagePath", TestSupport.writePhoto("DCIM/square.jpg", 400, 200).getPath());
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", 600);
        // setup() runs the whole start-up; idle() then drains the work posted during it before the
        // controller is returned.
        ActivityController<SquareArtActivity> controller = Robolectric.buildActivity(SquareArtActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static SquareArtActivity start() throws Exception {
        return build().get();
    }

    /** The square as shown. */
    public static Bitmap square(SquareArtActivity activity) {
        View view = ((ViewGroup) activity.findViewById(R.id.nocrop_main_layout)).getChildAt(0);
        // The view is drawn into an ARGB bitmap at its laid-out size, so what is checked is what
        // it would paint on screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int side = Math.min(view.getWidth(), view.getHeight());
        // The crop takes the shorter side and centres it. For a 360x640 view, side is 360 and the
        // crop starts at (0, 140).
        return Bitmap.createBitmap(bitmap, (view.getWidth() - side) / 2, (view.getHeight() - side) / 2, side, side);
    }

    static void slide(SquareArtActivity activity, int id, int progress) {
        SeekBar seekBar = (SeekBar) activity.findViewById(id);
        seekBar.setProgress(progress);
        // setProgress alone does not report a finished drag, so onStopTrackingTouch is called
        // through the shadow's listener. Code that acts only when the thumb is released then runs
        // too.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    public static void clickItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. So the
        // list scrolls first, and the looper is drained so layout happens before the holder is
        // looked up.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static boolean red(int c) {
        // Loose bounds allow for JPEG and blur error. For example, 0xFFDC1E1E has red 220 and blue
        // 30, so it counts as red.
        return Color.red(c) > 180 && Color.blue(c) < 80;
    }

    @Test
    public void squareWithBlurPatternColourAndCascadeBackgrounds() throws Exception {
        SquareArtActivity activity = start();
        Bitmap square = square(activity);
        int s = square.getWidth();
        // The square's left edge shows the photo's red side and its right edge the blue side.
        assertTrue(red(square.getPixel(2, s / 2)) && Color.blue(square.getPixel(s - 3, s / 2)) > 180);
        // Above the photo: its centred square, sharp at 0, blurred across the red/blue edge at 25.
        slide(activity, R.id.nocrop_blur_seek_bar, 0);
        assertEquals("0", activity.blurText.getText().toString());
        // The sample point sits just left of centre near the top: for s = 360 it is (162, 36),
        // which stays red while unblurred.
        assertTrue(red(square(activity).getPixel(s / 2 - s / 20, s / 10)));
        slide(activity, R.id.nocrop_blur_seek_bar, 100);
        // The label does not echo the raw progress: progress 100 reads as 25.
        assertEquals("25", activity.blurText.getText().toString());
        int blurred = square(activity).getPixel(s / 2 - s / 20, s / 10);
        // Blur mixes blue into the red sample, which must still keep red above 100.
        assertTrue(Color.blue(blurred) > 40 && Color.red(blurred) > 100);

        activity.findViewById(R.id.button_square_background).performClick();
        RecyclerView patterns = activity.patternRecyclerView;
        RecyclerView inner = (RecyclerView) activity.findViewById(R.id.recyclerView_square_inner);
        // Group 3 shows its 12 patterns; the first one tiles the background.
        clickItem(patterns, patterns.getAdapter().getItemCount() - 4);
        assertEquals(12, inner.getAdapter().getItemCount());
        clickItem(inner, 0);
        // The same pattern pixel must appear at x 24 and x 72 of the square, so the tile repeats
        // along the row rather than being stretched once.
        int dot = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pattern_g3_01).getPixel(24, 24);
        assertEquals(dot, square(activity).getPixel(24, 24));
        assertEquals(dot, square(activity).getPixel(72, 24));
        // A swatch of the colour picker.
        activity.findViewById(R.id.button_square_color_back).performClick();
        clickItem(patterns, 1);
        clickItem(inner, 5);
        int green = ContextCompat.getColor(activity, android.R.color.holo_green_light);
        assertEquals(green, square(activity).getPixel(s / 2, 3));
        // Two larger copies of the photo reach above it, blurred by the cascade bar.
        activity.findViewById(R.id.button_square_cascade).performClick();
        // Two copies are asked for. A red pixel then appears above the photo on the left, while
        // the very top centre keeps the green background.
        slide(activity, R.id.seekbar_square_cascade_number, 2);
        assertTrue(red(square(activity).getPixel(s / 10, s / 4 - 4)));
        assertEquals(green, square(activity).getPixel(s / 2, 3));
        slide(activity, R.id.seekbar_square_cascade_blur, 100);
        assertTrue(Color.blue(square(activity).getPixel(s / 2 - s / 40, s / 4 - 4)) > 40);
        // No pattern brings the blurred photo back.
        activity.findViewById(R.id.button_square_background).performClick();
        activity.findViewById(R.id.button_square_color_back).performClick();
        clickItem(patterns, 0);
        // After pattern 0 the top-left corner is reddish again, which is the photo's colour rather
        // than green.
        assertTrue(Color.red(square(activity).getPixel(s / 10, 3)) > 150);
    }

    @Test
    public void savesSquareOpensSaveActivityAndBackAsksToSave() throws Exception {
        SquareArtActivity activity = start();
        activity.findViewById(R.id.button_square_save).performClick();
        // The save finishes asynchronously. The loop polls up to 250 times, 20 ms apart (about 5
        // s), draining the looper each round. peek does not consume the recorded intent, so
        // getNextStartedActivity still returns it.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra("imagePath");
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/GardenPhotoFrame/"));
        // The folder extra is relative, while imagePath is absolute under external storage.
        assertEquals("/GardenPhotoFrame/", started.getStringExtra("folder"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(saved.getWidth(), saved.getHeight());
        // The saved file is square and keeps the red left edge of the photo.
        assertTrue(red(saved.getPixel(3, saved.getHeight() / 2)));
        // Back closes the open panel first, then asks to save.
        activity.findViewById(R.id.button_square_background).performClick();
        activity.onBackPressed();
        // With the background panel open, the first back only returns the flipper to child 3 and
        // shows no dialog; the second back asks about saving.
        assertEquals(3, activity.viewFlipper.getDisplayedChild());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSaveThatCannotWriteOpensNothing() throws Exception {
        TestSupport.prepare();
        SquareArtActivity activity = start();
        // A plain file is written where the output folder should be, so the save cannot create it;
        // no save screen is started.
        new FileWriter(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory))).close();
        activity.findViewById(R.id.button_square_save).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Joins each child's matrix as a short string in child order, so a change in position, scale
     * or order changes the result. Every child must be a TextStickerView, or the cast throws.
     */
    static String places(FrameLayout container) {
        String places = "";
        for (int i = 0; i < container.getChildCount(); i++) {
            places += ((TextStickerView) container.getChildAt(i)).getData().getMatrix().toShortString();
        }
        return places;
    }

    @Test
    public void stickerAndTextComeBackInTheirPlacesAfterRecreation() throws Exception {
        ActivityController<SquareArtActivity> controller = build();
        SquareArtActivity activity = controller.get();
        activity.findViewById(R.id.button_square_sticker).performClick();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The click on grid item 0 passes a freshly built row view. That item is expected to be
        // sticker_cat_face_01, and OK adds it to the container.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        activity.findViewById(R.id.button_square_text).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.text_lib_edittext)).setText("Hello");
        activity.findViewById(R.id.text_lib_ok).performClick();
        idle();
        // Placements are recorded before recreation and compared after it.
        String placed = places(activity.textAndStickerViewContainer);

        // recreate() destroys the activity and builds a new one from its saved state; the fresh
        // instance must be fetched again from the controller.
        controller.recreate();
        activity = controller.get();
        idle();
        FrameLayout container = activity.textAndStickerViewContainer;
        // The sticker comes back first and the text second, so both the order and the kinds
        // survive.
        assertEquals(2, container.getChildCount());
        assertEquals(R.drawable.sticker_cat_face_01, ((StickerView) container.getChildAt(0)).getStickerData().drawableId);
        assertEquals("Hello", ((TextCanvasView) container.getChildAt(1)).getTextData().text);
        assertEquals(placed, places(container));
    }
}

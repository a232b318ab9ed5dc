/*
 * Tests that drive ArtActivity from a gallery pick through its footer panels, then check the
 * collage by reading pixels from the view or from the saved file. setUp runs the
 * GalleryFragmentTest fixture first, so the gallery intents that start() receives can be built.
 * Every helper that clicks then drains the main looper through GalleryFragmentTest.idle, so the
 * asserts see settled views. Colours are tested against loose channel bands rather than exact
 * values, so scaled or blended edge pixels still pass.
 */
package com.norsato.android.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.activity.SaveActivity;
import com.norsato.android.activity.SquareArtActivityTest;
import com.norsato.android.gallery.GalleryFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtActivityTest {
    /**
     * Shared fixture whose setUp must run before any gallery intent is built; each test gets a
     * fresh instance.
     */
    private final GalleryFragmentTest gallery = new GalleryFragmentTest();

    @Before
    public void setUp() throws Exception {
        gallery.setUp();
    }

    private static ArtActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // those steps posted.
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class, intent).setup().get();
        GalleryFragmentTest.idle();
        return art;
    }

    private static void click(ArtActivity art, int id) {
        art.findViewById(id).performClick();
        GalleryFragmentTest.idle();
    }

    /** Shows the panel of the footer button and taps the entry of the list. */
    private static void tapEntry(ArtActivity art, int button, RecyclerView list, int position) {
        click(art, button);
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list is shown from its first entry.
        list.getChildAt(position).performClick();
        GalleryFragmentTest.idle();
    }

    /** White background through the colour picker of the background panel. */
    private static void whiteBackground(ArtActivity art) {
        // Entry 1 of the pattern list opens the colour picker, which the next line confirms before
        // a colour is chosen.
        tapEntry(art, R.id.button_collage_background, art.patternRecyclerView, 1);
        assertEquals(View.VISIBLE, art.colorContainer.getVisibility());
        // The background button is tapped again before entry 0 of the inner list, and this helper
        // treats that entry as white.
        tapEntry(art, R.id.button_collage_background, (RecyclerView) art.findViewById(R.id.recyclerView_collage_inner), 0);
    }

    private static boolean red(int pixel) {
        // Red means a strong red channel with weak green and blue, so a purple or orange pixel
        // fails.
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    private static boolean white(int pixel) {
        return Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240;
    }

    /** The pixel at (x, y), in fractions of the side, of the collage square. */
    private static int at(Bitmap square, float x, float y) {
        // Fractions are truncated to pixels: on a 1000-pixel square, at(0.45, 0.2) reads column
        // 450, row 200.
        return square.getPixel((int) (x * square.getWidth()), (int) (y * square.getHeight()));
    }

    /** The collage square as the view shows it. */
    private static Bitmap draw(ArtActivity art) {
        View view = art.artView;
        int side = Math.min(view.getWidth(), view.getHeight());
        Bitmap shot = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Shifts the canvas so the centred square lands at the origin: a 480x800 view gives side
        // 480 and moves up by (800 - 480) / 2 = 160.
        canvas.translate(-(view.getWidth() - side) / 2, -(view.getHeight() - side) / 2);
        view.draw(canvas);
        return shot;
    }

    private static ArtActivity startFrom(int button) {
        // Opens the gallery from the given home button, picks photo 0 and goes on to the editor.
        return start(GalleryFragmentTest.pickAndNext(GalleryFragmentTest.openGallery(button), 0));
    }

    @Test
    public void chosenPhotosBecomeACollageThatIsSaved() {
        // Photo 0 is picked twice, so the collage gets three photos, two of them the same.
        ArtActivity art = start(GalleryFragmentTest.pickAndNext(GalleryFragmentTest.openGallery(R.id.btn_grids), 0, 0, 1));
        // Three photos: grid, grid turned, a row, a column (entry 3), one big beside the rest.
        assertEquals(5, art.collageRecyclerView.getAdapter().getItemCount());
        tapEntry(art, R.id.button_collage_grid, art.collageRecyclerView, 3);
        click(art, R.id.button_collage_border);
        // Child 1 of the flipper is the border panel that the border button shows.
        assertEquals(1, art.viewFlipper.getDisplayedChild());
        art.seekBarBorder.setProgress(0);
        art.seekBarPadding.setProgress(40);
        whiteBackground(art);

        click(art, R.id.button_collage_save);
        // The shadow records the started intent without launching SaveActivity, so its extras can
        // be read here.
        Intent save = shadowOf(art).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        File file = new File(save.getStringExtra("imagePath"));
        // The saved file sits in a folder directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GardenPhotoFrame"), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // A margin of a tenth shows the white background; the first row is a photo across, red on its left.
        assertTrue(white(at(saved, 0.05f, 0.05f)));
        assertTrue(red(at(saved, 0.45f, 0.2f)));
        // Only the blue channel is checked right of the middle, the other half of the same photo.
        assertTrue(Color.blue(at(saved, 0.55f, 0.2f)) > 200);
    }

    @Test
    public void blurAndCascadeChangeTheBackgroundMadeFromThePhotos() {
        ArtActivity art = startFrom(R.id.btn_grids);
        // Size 0 shrinks the collage, leaving the background made from the photo visible above it.
        art.seekbarSize.setProgress(0);
        art.seekbarBlur.setProgress(0);
        // Above the small collage the background shows the photo, red left of its middle.
        int sharp = at(draw(art), 0.44f, 0.1f);
        assertTrue(red(sharp));
        art.seekbarBlur.setProgress(100);
        // At full blur, blue from the photo's right half spreads into the sampled point, raising
        // its blue by more than 30.
        assertTrue(Color.blue(at(draw(art), 0.44f, 0.1f)) > Color.blue(sharp) + 30);

        whiteBackground(art);
        // With a white background, the point left of the small collage shows no photo.
        assertTrue(white(at(draw(art), 0.3f, 0.5f)));
        art.seekbarCascadeNumber.setProgress(2);
        // Cascade number 2 puts photo pixels back at the same point that was white.
        assertTrue(red(at(draw(art), 0.3f, 0.5f)));
        // A pattern group's More opens its pack page; Back closes it, then the group's list.
        click(art, R.id.button_collage_color_back);
        // The last entry of the pattern list is a group that has a More button.
        SquareArtActivityTest.clickItem(art.patternRecyclerView, art.patternRecyclerView.getAdapter().getItemCount() - 1);
        click(art, R.id.button_square_pattern_more);
        assertTrue(art.getSupportFragmentManager().findFragmentByTag("pattern_detail").isVisible());
        art.onBackPressed();
        GalleryFragmentTest.idle();
        // After the first Back the pack page is removed, not only hidden.
        assertTrue(art.getSupportFragmentManager().findFragmentByTag("pattern_detail") == null);
        art.onBackPressed();
        assertEquals(View.GONE, art.colorContainer.getVisibility());
    }

    @Test
    public void fromShapesTheCellsAreDrawnInAShape() {
        // Padding and border at 0 let the shape reach the edges of its cell.
        ArtActivity art = startFrom(R.id.btn_shapes);
        art.seekBarPadding.setProgress(0);
        art.seekBarBorder.setProgress(0);
        whiteBackground(art);
        Bitmap oval = draw(art);
        // The oval leaves the corner of the square uncovered, so the white background shows there.
        assertTrue(white(at(oval, 0.01f, 0.01f)));
        assertTrue(red(at(oval, 0.2f, 0.5f)));
        // The Shapes list offers each layout as an oval and as a heart.
        assertEquals(4, art.collageRecyclerView.getAdapter().getItemCount());
        tapEntry(art, R.id.button_collage_grid, art.collageRecyclerView, 2);
        Bitmap heart = draw(art);
        // The test reads entry 2 as a heart: its top centre stays white while its left middle
        // shows the photo.
        assertTrue(white(at(heart, 0.5f, 0.15f)));
        assertTrue(red(at(heart, 0.33f, 0.5f)));
    }
}

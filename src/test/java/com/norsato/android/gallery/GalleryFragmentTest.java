/*
 * Robolectric tests for the photo picker that the home screen's grid and create buttons open. It
 * first shows one album per folder, ordered by newest photo; tapping an album shows its photos
 * newest first. Tapped photos go to a footer, up to nine, and Next starts ArtActivity with their
 * paths in tap order. AsyncTasks are sent to a paused executor, so nothing runs in the background
 * until idle() drains it together with the main looper. The static helpers are public so that
 * other tests can drive the picker the same way.
 */
package com.norsato.android.gallery;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.TestSupport;
import com.norsato.android.activity.MainCollageActivity;
import com.norsato.android.collage.ArtActivity;
import com.norsato.android.dialog.FragmentUtils;
import com.norsato.android.dialog.PrivacyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    /**
     * Static so the static helpers and tests share them; setUp replaces them for each test.
     */
    static File a;
    static File b;
    static PausedExecutorService background;

    @Before
    public void setUp() throws Exception {
        background = new PausedExecutorService();
        // From here on, AsyncTask work waits in this executor until idle() runs it, which makes
        // the order of loading deterministic.
        ShadowPausedAsyncTask.overrideExecutor(background);
        TestSupport.grantPermissions();
        TestSupport.registerMediaStore();
        a = TestSupport.writePhoto("DCIM/Camera/a.jpg", 200, 100);
        a.setLastModified(1000000000000L);
        b = TestSupport.writePhoto("DCIM/Camera/b.jpg", 200, 100);
        b.setLastModified(1000000100000L);
        // c.jpg is the newest photo, so Pictures is album 0 and DCIM/Camera, whose newest photo is
        // b.jpg, is album 1.
        TestSupport.writePhoto("Pictures/c.jpg", 200, 100).setLastModified(1000000200000L);
    }

    /**
     * Three rounds, because background work posts to the main thread, and the main thread can
     * start more background work; a chain longer than three rounds would stay queued.
     */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the home screen and presses the given button; returns the gallery it shows. */
    public static GalleryFragment openGallery(int button) {
        // Accepts the privacy terms before the activity is built.
        PrivacyPrefs.setAccepted(RuntimeEnvironment.getApplication(), true);
        MainCollageActivity home = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        home.findViewById(button).performClick();
        idle();
        return FragmentUtils.findGalleryFragment(home);
    }

    /**
     * Taps the cell at the position and settles; getChildAt counts visible children, so it matches
     * the adapter position only while the grid is unscrolled.
     */
    static View cell(GalleryFragment gallery, int position) {
        GridView grid = gallery.getView().findViewById(R.id.gallery_grid);
        View cell = grid.getChildAt(position);
        grid.performItemClick(cell, position, position);
        idle();
        return cell;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the DCIM/Camera album (the older one), taps its cells at the given positions and then next. */
    public static Intent pickAndNext(GalleryFragment gallery, int... positions) {
        // Position 1 in the album list is DCIM/Camera; its cells are b.jpg at 0 and a.jpg at 1.
        cell(gallery, 1);
        for (int position : positions) {
            cell(gallery, position);
        }
        gallery.nextButton.performClick();
        return shadowOf(gallery.getActivity()).getNextStartedActivity();
    }

    @Test
    public void albumsOpenAndTappedPhotosGoToTheFooterThenToTheEditor() {
        GalleryFragment gallery = openGallery(R.id.btn_grids);
        GridView grid = gallery.getView().findViewById(R.id.gallery_grid);
        assertEquals(2, grid.getAdapter().getCount());
        View camera = grid.getChildAt(1);
        assertEquals("Camera", text(camera, R.id.textView_path));
        assertEquals("2 photos", text(camera, R.id.textViewCount));
        ImageView cover = camera.findViewById(R.id.imageView);
        // The cover must show a loaded bitmap, not the adapter's shared placeholder.
        assertNotSame(((AlbumAdapter) grid.getAdapter()).placeholder, ((BitmapDrawable) cover.getDrawable()).getBitmap());
        assertEquals("Max 9", gallery.maxTv.getText().toString());

        cell(gallery, 1);
        assertEquals("Camera", gallery.headerText.getText().toString());
        // Photo cells hide the text container that album cells use for the folder name and count.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.grid_item_text_container).getVisibility());
        // The same photo may be picked twice: b.jpg twice, then a.jpg, so the footer holds three
        // and b's badge reads 2.
        cell(gallery, 0);
        cell(gallery, 0);
        View second = cell(gallery, 1);
        assertEquals(3, gallery.footer.getChildCount());
        assertEquals("3", gallery.buttonFooterCounter.getText().toString());
        TextView badge = grid.getChildAt(0).findViewById(R.id.textViewSelectedItemCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals("1", text(second, R.id.textViewSelectedItemCount));

        gallery.nextButton.performClick();
        Intent editor = shadowOf(gallery.getActivity()).getNextStartedActivity();
        assertEquals(ArtActivity.class.getName(), editor.getComponent().getClassName());
        // Paths arrive in tap order, repeats included.
        assertArrayEquals(new String[]{b.getPath(), b.getPath(), a.getPath()}, editor.getStringArrayExtra("photo_paths"));
    }

    @Test
    public void choiceStopsAtTheMaximumBothClearButtonsEmptyItAndNextThenSaysSo() {
        GalleryFragment gallery = openGallery(R.id.btn_create);
        cell(gallery, 1);
        // The same fill-and-clear steps run once for each of the two clear views.
        for (View clear : new View[]{gallery.removeAllTv, gallery.deleteAllTv}) {
            for (int i = 0; i < 10; i++) {
                // Ten taps that alternate between the two cells: nine are accepted, and the tenth
                // is refused with the toast checked below.
                cell(gallery, i % 2);
            }
            assertEquals(9, gallery.footer.getChildCount());
            assertEquals("9", gallery.buttonFooterCounter.getText().toString());
            assertEquals("You can choose up to 9 photos.", ShadowToast.getTextOfLatestToast());

            clear.performClick();
            idle();
            assertEquals(0, gallery.footer.getChildCount());
            assertEquals("0", gallery.buttonFooterCounter.getText().toString());
            GridView grid = gallery.getView().findViewById(R.id.gallery_grid);
            // After clearing, the badge is INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.textViewSelectedItemCount).getVisibility());
        }
        // With nothing picked, Next only shows a toast: no activity starts and the picker stays
        // open.
        gallery.nextButton.performClick();
        assertEquals("Choose at least one photo.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery.getActivity()).getNextStartedActivity());
        assertTrue(gallery.isVisible());
    }

    @Test
    public void backGoesFromTheAlbumToTheAlbumsAndThenCloses() {
        GalleryFragment gallery = openGallery(R.id.btn_grids);
        MainCollageActivity home = (MainCollageActivity) gallery.getActivity();
        cell(gallery, 0);
        assertEquals("Pictures", gallery.headerText.getText().toString());

        // The header back button leaves the album and returns to the album list, where Pictures is
        // again first; the system back press then removes the picker.
        gallery.buttonHeaderBack.performClick();
        idle();
        assertEquals("Albums", gallery.headerText.getText().toString());
        GridView grid = gallery.getView().findViewById(R.id.gallery_grid);
        assertEquals("Pictures", text(grid.getChildAt(0), R.id.textView_path));

        home.onBackPressed();
        idle();
        assertNull(FragmentUtils.findGalleryFragment(home));
    }

    @Test
    public void galleryOpenedAgainFromHomeListsPhotosWrittenSince() throws Exception {
        MainCollageActivity home = (MainCollageActivity) openGallery(R.id.btn_grids).getActivity();
        home.onBackPressed();
        idle();
        // The newest photo yet, in a new folder, so the reopened picker must query again and list
        // Trip first among three albums.
        TestSupport.writePhoto("Pictures/Trip/d.jpg", 200, 100).setLastModified(1000000300000L);
        home.findViewById(R.id.btn_grids).performClick();
        idle();
        GridView grid = FragmentUtils.findGalleryFragment(home).getView().findViewById(R.id.gallery_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Trip", text(grid.getChildAt(0), R.id.textView_path));
    }
}

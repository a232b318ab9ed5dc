/*
 * Robolectric tests for the saved-collages screen that the home screen's My collages button opens.
 * The screen lists photos written under the app's directory string resource, newest first, and its
 * rows can be shared, opened fullscreen or deleted after a confirmation. setUp registers a media
 * provider that records every cursor it returns, so each test can check that the screen closed
 * them all. savePhoto's modification times decide the order of the list. openCollection must run
 * before sharedPath, because it sets the activity field that sharedPath reads its started intents
 * from.
 */
package com.norsato.android.gallery;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.norsato.android.TestSupport;
import com.norsato.android.activity.MainCollageActivity;
import com.norsato.android.dialog.FragmentUtils;
import com.norsato.android.dialog.PrivacyPrefs;
import com.norsato.android.fragment.FullscreenPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import beauty.plus.garden.photo.frame.R;

import static com.norsato.android.TestSupport.assertRedThenBlue;
import static com.norsato.android.TestSupport.idle;
import static com.norsato.android.TestSupport.prepare;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pins a 360dp-wide xhdpi screen, so the two-column span count asserted below is checked under a
 * fixed configuration.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    private Application app;
    /**
     * Assigned by openCollection; sharedPath and the back presses act on this instance.
     */
    private MainCollageActivity activity;

    /** The media store, keeping each cursor it hands out. */
    public static class KeepingMediaStore extends MediaProvider {
        /**
         * Static because Robolectric builds the provider instance itself from the class, which
         * leaves the test no handle on it; setUp empties the list before each test.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = prepare();
        // Clearing before registering stops cursors from an earlier test from failing this test's
        // closed-cursor checks.
        KeepingMediaStore.cursors.clear();
        // Registers the recording provider under the "media" authority, so MediaStore queries in
        // the app go through it.
        Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        PrivacyPrefs.setAccepted(app, true);
        // A photo outside the app's directory; the main test expects exactly the three saved
        // photos, so this one must never be listed.
        TestSupport.writePhoto("DCIM/camera.jpg", 200, 100);
    }

    /**
     * Writes a 200x100 photo into the app's directory and backdates it; the list is sorted by this
     * time.
     */
    private File savePhoto(String name, long modified) throws Exception {
        File file = TestSupport.writePhoto(app.getString(R.string.directory) + name, 200, 100);
        file.setLastModified(modified);
        return file;
    }

    /** As the home screen's My collages button shows it. */
    private RecyclerView openCollection() {
        activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        activity.findViewById(R.id.btn_mycollages).performClick();
        // Flushes the pending fragment transaction so the collection fragment and its list exist
        // before they are looked up.
        idle();
        return FragmentUtils.findCollectionFragment(activity).getView().findViewById(R.id.rcv_collection);
    }

    /** The file that the row's share button sends. */
    private String sharedPath(RecyclerView list, int position) {
        // Presses the row's share button and reads the intent it started; the content URI's last
        // segment is the file name, so callers compare names.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imb_collection_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        return uri.getLastPathSegment();
    }

    @Test
    public void listsViewsSharesAndDeletesTheSavedImages() throws Exception {
        // Written out of order with times 1000000000000, +200000 and +100000 ms, so newest first
        // gives 3000.jpg, 2000.jpg, 1000.jpg: position 0 shares 3000.jpg and position 2 shares
        // 1000.jpg.
        savePhoto("1000.jpg", 1000000000000L);
        File newest = savePhoto("3000.jpg", 1000000200000L);
        savePhoto("2000.jpg", 1000000100000L);
        RecyclerView list = openCollection();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3000.jpg", sharedPath(list, 0));
        assertEquals("1000.jpg", sharedPath(list, 2));
        assertRedThenBlue((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_collection_thumbnail));
        // Every cursor used to build the list must already be closed once the rows are shown.
        for (Cursor cursor : KeepingMediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }

        // Tapping the middle thumbnail must open the fullscreen pager on the same position, 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_collection_thumbnail).performClick();
        idle();
        FullscreenPhotoFragment viewer = FragmentUtils.findFullscreenFragment(activity);
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vpg_fullscreen_img)).getCurrentItem());
        activity.onBackPressed();
        idle();
        assertNull(FragmentUtils.findFullscreenFragment(activity));
        assertTrue(FragmentUtils.findCollectionFragment(activity).isVisible());

        // Deleting row 0 removes the newest file and its media store row once the dialog is
        // confirmed; the list drops to two items and 2000.jpg moves to the top.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imb_collection_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newest.exists());
        Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[] {newest.getAbsolutePath()}, null);
        assertEquals(0, row.getCount());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2000.jpg", sharedPath(list, 0));

        // Both the system back press and the header's back button must remove the collection
        // fragment.
        activity.onBackPressed();
        idle();
        assertNull(FragmentUtils.findCollectionFragment(activity));
        activity.findViewById(R.id.btn_mycollages).performClick();
        idle();
        FragmentUtils.findCollectionFragment(activity).getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();
        assertNull(FragmentUtils.findCollectionFragment(activity));
    }

    @Test
    public void emptyWithNothingSaved() {
        // Only the camera photo exists, so the list is empty, and the last query's cursor must
        // still be closed.
        assertEquals(0, openCollection().getAdapter().getItemCount());
        assertTrue(KeepingMediaStore.cursors.get(KeepingMediaStore.cursors.size() - 1).isClosed());
    }
}

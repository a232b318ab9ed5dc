/*
 * Tests the multi-select photo grid against the media store. Each test writes photos to external
 * storage, starts the activity and idles so the grid fills. It then taps thumbnails, check boxes
 * and the select button, and checks the activity's result.
 */
package com.norsato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.widget.GridView;

import com.norsato.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import beauty.plus.garden.photo.frame.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner.class)
public class CustomPhotoGalleryActivityTest {
    private CustomPhotoGalleryActivity activity;

    @Before
    public void setUp() {
        TestSupport.prepare();
        // Registered before the activity starts, so the activity's query finds the photos the test
        // writes.
        TestSupport.registerMediaStore();
    }

    private void start() {
        activity = Robolectric.buildActivity(CustomPhotoGalleryActivity.class).setup().get();
        TestSupport.idle();
    }

    private CustomPhotoGalleryActivity.ViewHolder cell(int position) {
        // The ViewHolder is read from the grid child's tag, which gives the test each cell's
        // thumbnail and check box.
        return (CustomPhotoGalleryActivity.ViewHolder) ((GridView) activity.findViewById(R.id.grdImages)).getChildAt(position).getTag();
    }

    private long idOf(File file) {
        // Looks up the photo's row by its file path to get the id the activity reports.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "_data=?", new String[] {file.getAbsolutePath()}, null);
        cursor.moveToFirst();
        return cursor.getLong(0);
    }

    @Test
    public void returnsTheCheckedImagesInOrder() throws Exception {
        File first = TestSupport.writePhoto("DCIM/a.jpg", 200, 100);
        ExifInterface exif = new ExifInterface(first.getAbsolutePath());
        // Only the first photo carries a 90-degree EXIF orientation, so the result must report 90
        // for it and 0 for the untouched photo.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Modification times a hundred seconds apart give the three photos a fixed order.
        first.setLastModified(1000000000000L);
        TestSupport.writePhoto("DCIM/b.jpg", 200, 100).setLastModified(1000000100000L);
        File third = TestSupport.writePhoto("Pictures/c.jpg", 200, 100);
        third.setLastModified(1000000200000L);
        start();
        assertEquals(3, ((GridView) activity.findViewById(R.id.grdImages)).getAdapter().getCount());
        TestSupport.assertRedThenBlue(cell(2).thumbnail);

        // Tapping a thumbnail toggles its cell just as the check box does. Cells 2 and 0 end
        // checked, while cell 1 is checked and then unchecked, so two photos are returned.
        cell(2).thumbnail.performClick();
        cell(1).checkBox.performClick();
        cell(1).thumbnail.performClick();
        cell(0).checkBox.performClick();
        assertFalse(cell(1).checkBox.isChecked());
        assertTrue(cell(2).checkBox.isChecked());
        activity.findViewById(R.id.btnSelect).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Ids and orientations come back as parallel arrays, with the first photo's entries before
        // the third's.
        assertArrayEquals(new long[] {idOf(first), idOf(third)}, result.getLongArrayExtra("photoId"));
        assertArrayEquals(new int[] {90, 0}, result.getIntArrayExtra("photoOri"));
    }

    @Test
    public void selectWithNoneCheckedStaysAndBackCancels() throws Exception {
        TestSupport.writePhoto("DCIM/a.jpg", 200, 100);
        start();
        activity.findViewById(R.id.btnSelect).performClick();
        // With nothing checked, select only warns and the activity stays open; back then cancels
        // with no result data.
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

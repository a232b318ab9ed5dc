/*
 * Robolectric tests for the sticker gallery inside FrameActivity. The panel has a category list
 * and a grid of stickers, with at most twelve marks that count stickers already placed. OK places
 * the picked stickers as StickerViews in a container, where they can be dragged, follow a flip of
 * the photo, and be deleted from a corner. start builds the activity on a 400x300 photo,
 * openGallery sends the sticker button through myClickHandler, and pick taps a freshly built grid
 * cell. touch sends single-pointer events straight to a view.
 */
package com.norsato.android.stickerlibrary;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.TestSupport;
import com.norsato.android.framelibrary.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    static FrameActivity start() throws Exception {
        TestSupport.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class);
        intent.putExtra("selectedImagePath", TestSupport.writePhoto("DCIM/sticker.jpg", 400, 300).getPath());
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", 600);
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static StickerGalleryFragment openGallery(FrameActivity activity) {
        // Calls the activity's click handler directly with the button instead of performing a
        // click.
        activity.myClickHandler(activity.findViewById(R.id.button_pip_sticker));
        idle();
        return (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerManager.TAG);
    }

    static void pick(StickerGalleryFragment gallery, int position) {
        GridView grid = (GridView) gallery.getView().findViewById(R.id.gridView);
        // Builds a new cell from the adapter instead of a laid-out child, so positions that are
        // off screen can be picked too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static String header(StickerGalleryFragment gallery) {
        return gallery.headerText.getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void stickerButtonPicksPlacesMovesWithPhotoAndBackCloses() throws Exception {
        FrameActivity activity = start();
        StickerGalleryFragment gallery = openGallery(activity);
        assertTrue(gallery.isVisible());
        ListView nav = (ListView) gallery.getView().findViewById(R.id.sticker_nav_drawer);
        // Twelve entries in the category list: one plus eleven.
        assertEquals(1 + 11, nav.getCount());
        GridView grid = (GridView) gallery.getView().findViewById(R.id.gridView);
        assertEquals(37, grid.getAdapter().getCount());
        pick(gallery, 0);
        // Another category keeps the picks of the first
        nav.performItemClick(null, 2, 2);
        assertEquals(43, grid.getAdapter().getCount());
        pick(gallery, 5);
        pick(gallery, 6);
        // A second tap on position 6 removes its mark, leaving positions 0 and 5: 2/12.
        pick(gallery, 6);
        assertEquals("2/12 selected", header(gallery));

        // OK hides the fragment instead of removing it, and adds one StickerView per pick, in pick
        // order.
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();
        assertTrue(gallery.isHidden());
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.sticker_view_container);
        assertEquals(2, container.getChildCount());
        StickerView first = (StickerView) container.getChildAt(0);
        assertEquals(R.drawable.sticker_cat_face_01, first.getStickerData().drawableId);
        assertEquals(R.drawable.sticker_dog_face_06, ((StickerView) container.getChildAt(1)).getStickerData().drawableId);

        // Drag the first sticker 40 px right; at touch-up it is tied to the photo
        float[] centre = {0, 0};
        // Maps the sticker's local origin to view coordinates; the drag starts from that point.
        first.getStickerData().getStickerMatrix().mapPoints(centre);
        touch(first, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(first, MotionEvent.ACTION_MOVE, centre[0] + 40, centre[1]);
        touch(first, MotionEvent.ACTION_UP, centre[0] + 40, centre[1]);
        float[] moved = new float[9];
        first.getStickerData().getStickerMatrix().getValues(moved);
        // After the 40 px drag, the x translation must be the start point plus 40.
        assertEquals(centre[0] + 40, moved[Matrix.MTRANS_X], 0.01);

        // Flipping the photo flips the sticker with it; flipping back puts it where it was
        activity.myClickHandler(activity.findViewById(R.id.button_straighten_flip_horizontal));
        float[] flipped = new float[9];
        first.getStickerData().getStickerMatrix().getValues(flipped);
        assertEquals(-1, flipped[Matrix.MSCALE_X], 0.001);
        assertEquals(moved[Matrix.MTRANS_Y], flipped[Matrix.MTRANS_Y], 0.01);
        activity.myClickHandler(activity.findViewById(R.id.button_straighten_flip_horizontal));
        float[] back = new float[9];
        first.getStickerData().getStickerMatrix().getValues(back);
        assertEquals(moved[Matrix.MTRANS_X], back[Matrix.MTRANS_X], 0.01);
        assertEquals(1, back[Matrix.MSCALE_X], 0.001);

        // A tap selects it; its delete corner removes it
        touch(first, MotionEvent.ACTION_DOWN, moved[Matrix.MTRANS_X], moved[Matrix.MTRANS_Y]);
        touch(first, MotionEvent.ACTION_UP, moved[Matrix.MTRANS_X], moved[Matrix.MTRANS_Y]);
        assertTrue(first.isSelected());
        // The top-right corner of the sticker bitmap, (left + width, top), in view coordinates; a
        // down there deletes the sticker, leaving one child.
        float[] corner = {first.getStickerData().left + first.bitmap.getWidth(), first.getStickerData().top};
        first.getStickerData().getStickerMatrix().mapPoints(corner);
        touch(first, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        assertEquals(1, container.getChildCount());

        // Back closes the open panel before anything else
        gallery = openGallery(activity);
        assertTrue(gallery.isVisible());
        activity.onBackPressed();
        idle();
        assertTrue(gallery.isHidden());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void placedStickersCountTowardsTheLimitAndMenuClearsMarks() throws Exception {
        FrameActivity activity = start();
        StickerGalleryFragment gallery = openGallery(activity);
        pick(gallery, 0);
        pick(gallery, 1);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        idle();

        gallery = openGallery(activity);
        // The two placed stickers already count against the limit when the gallery opens again.
        assertEquals("2/12 selected", header(gallery));
        // Ten more picks reach 12/12; no dialog shows until then.
        for (int i = 2; i < 12; i++) {
            pick(gallery, i);
        }
        assertEquals("12/12 selected", header(gallery));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A thirteenth pick is refused with a dialog and the count stays 12; tapping position 11
        // again removes that mark.
        pick(gallery, 12);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("12/12 selected", header(gallery));
        pick(gallery, 11);
        assertEquals("11/12 selected", header(gallery));

        // With the drawer open, the menu button clears every mark
        gallery.drawerLayout.openDrawer(gallery.navList, false);
        assertTrue(gallery.drawerLayout.isDrawerOpen(gallery.navList));
        gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        // The menu clears only this session's marks; the two placed stickers still count, and no
        // cell among the first twelve stays marked.
        assertEquals("2/12 selected", header(gallery));
        GridView grid = (GridView) gallery.getView().findViewById(R.id.gridView);
        for (int i = 0; i < 12; i++) {
            assertEquals(0, gallery.gridAdapter.stickers[i].count);
            View cell = grid.getAdapter().getView(i, null, grid);
            assertFalse(cell.findViewById(R.id.image_view_item_selected).getVisibility() == View.VISIBLE);
        }
    }
}

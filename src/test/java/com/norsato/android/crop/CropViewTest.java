/*
 * Checks that CropView reports its box in photo pixels, keeps it on the photo, refuses boxes below
 * a minimum size and keeps mode 2 at 2:1. dragCorner presses on the current bottom-right handle,
 * moves it to a view point, then returns left, top, right and bottom.
 */
package com.norsato.android.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    static int[] dragCorner(CropView view, float toX, float toY) {
        // The press must land on bottomRight to grab that handle; the move follows 10 ms later.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.bottomRight.x, view.bottomRight.y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        return new int[] {view.getLeftPos(), view.getTopPos(), view.getRightPos(), view.getBottomPos()};
    }

    @Test
    public void edgesAreInPhotoPixelsAndStayOnThePhoto() {
        // A 400x300 photo in a 320x470 view: margin 10, scale 0.75, shown 300x225.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null, 320, 470,
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 1);
        view.setMode(0);
        // A drag past the photo is clamped to its 400x300 size.
        assertArrayEquals(new int[] {0, 0, 400, 300}, dragCorner(view, 500, 500));
        // View point (160, 122.5) maps back through margin and scale: (160 - 10) / 0.75 = 200 and
        // (122.5 - 10) / 0.75 = 150.
        assertArrayEquals(new int[] {0, 0, 200, 150}, dragCorner(view, 160, 122.5f));
        // A box below the minimum size is refused.
        assertArrayEquals(new int[] {0, 0, 200, 150}, dragCorner(view, 20, 20));
        // 2:1 takes the full width, centred vertically.
        view.setMode(2);
        // At 2:1 the full width of 400 gives a height of 200, centred in 300: top 50, bottom 250.
        assertArrayEquals(new int[] {0, 50, 400, 250}, dragCorner(view, 500, 500));
        // A photo that can't be read leaves an empty box that still draws and takes touches.
        view = new CropView(RuntimeEnvironment.getApplication(), "/missing.jpg", 320, 470, null, 1);
        view.setMode(2);
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // With no bitmap every edge stays 0 whatever the drag.
        assertArrayEquals(new int[] {0, 0, 0, 0}, dragCorner(view, 100, 100));
    }
}

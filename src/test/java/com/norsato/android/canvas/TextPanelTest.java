/*
 * Covers the text tool. One test walks the text panel inside the frame editor: typing, font,
 * colour and alignment, then placement, recreation, editing after a tap, and back handling. The
 * other draws a TextData straight onto a canvas. The panel is found by TextManager.TAG in the
 * support fragment manager. The same panel object reports isHidden after OK and is found again
 * when the text is tapped later.
 */
package com.norsato.android.canvas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.TestSupport;
import com.norsato.android.framelibrary.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextPanelTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment has the tag yet; the cast assumes any fragment under that tag
     * is a TextLibFragment.
     */
    static TextLibFragment panel(FrameActivity activity) {
        return (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(TextManager.TAG);
    }

    @Test
    public void textButtonTypesStylesPlacesKeepsAndBackClosesPanelFirst() throws Exception {
        TestSupport.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class);
        intent.putExtra("selectedImagePath", TestSupport.writePhoto("DCIM/text.jpg", 400, 300).getPath());
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", 600);
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        FrameActivity activity = controller.get();
        idle();
        // The click handler is called directly with the text button's view, not through
        // performClick.
        activity.myClickHandler(activity.findViewById(R.id.button_pip_text));
        idle();
        TextLibFragment panel = panel(activity);
        assertTrue(panel.isVisible());
        panel.editText.setText("Hello");
        panel.buttonFont.performClick();
        assertEquals(View.VISIBLE, panel.gridViewFont.getVisibility());
        assertEquals(TextLibFragment.FONTS.length, panel.gridViewFont.getAdapter().getCount());
        // performItemClick with a null view selects font position 1, and colour position 2 below;
        // the test later expects FONTS[1] and COLORS[2] in the data.
        panel.gridViewFont.performItemClick(null, 1, 1);
        panel.buttonColor.performClick();
        panel.gridViewColors.performItemClick(null, 2, 2);
        // A single press of the align button leads to alignment 2, checked below.
        panel.buttonAlign.performClick();
        // Back with a grid open goes back to typing, then closes the panel
        activity.onBackPressed();
        idle();
        assertTrue(panel.isVisible());
        // The colour grid is closed while the panel stays visible.
        assertEquals(View.GONE, panel.gridViewColorContainer.getVisibility());
        panel.buttonOk.performClick();
        idle();
        assertTrue(panel.isHidden());

        // OK hides the panel and puts exactly one text view into the sticker container.
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.sticker_view_container);
        assertEquals(1, container.getChildCount());
        TextData data = ((TextCanvasView) container.getChildAt(0)).getTextData();
        assertEquals("Hello", data.text);
        assertEquals(TextLibFragment.FONTS[1], data.fontName);
        assertNotNull(data.typeface);
        assertEquals(TextLibFragment.COLORS[2], data.textColor);
        assertEquals(2, data.alignment);

        // The text comes back after the activity is recreated, and a tap opens it for editing
        controller.recreate();
        activity = controller.get();
        idle();
        container = (FrameLayout) activity.findViewById(R.id.sticker_view_container);
        assertEquals(1, container.getChildCount());
        TextCanvasView view = (TextCanvasView) container.getChildAt(0);
        assertEquals("Hello", view.getTextData().text);
        assertNotNull(view.getTextData().typeface);
        RectF bounds = new RectF();
        // The content bounds are in the text's own coordinates. Mapping their centre through the
        // text matrix gives the point on the view where the text is drawn, so the tap lands on it.
        view.getContentBounds(bounds);
        float[] centre = {bounds.centerX(), bounds.centerY()};
        view.getTextData().getTextMatrix().mapPoints(centre);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same point and time 0 make a tap.
            MotionEvent event = MotionEvent.obtain(0, 0, action, centre[0], centre[1], 0);
            view.dispatchTouchEvent(event);
        }
        idle();
        panel = panel(activity);
        assertTrue(panel.isVisible());
        assertEquals("Hello", panel.editText.getText().toString());
        panel.editText.setText("Hi");
        panel.buttonOk.performClick();
        idle();
        assertEquals(1, container.getChildCount());
        // Editing updates the existing view in place: there is still one child, and the held view
        // now shows "Hi".
        assertEquals("Hi", view.getTextData().text);

        // Back: a selected text is unselected before the save question
        assertTrue(view.isSelected());
        activity.onBackPressed();
        assertFalse(view.isSelected());
    }

    @Test
    public void drawTextPutsTheTextWhereItsMatrixPlacesIt() {
        TextData data = new TextData();
        data.text = "WWW";
        data.textColor = Color.BLACK;
        data.backgroundColor = Color.RED;
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        // The text is drawn 200 px right and 50 px down on a 400x200 white bitmap; 400 is passed
        // as the width.
        matrix.setTranslate(200, 50);
        canvas.setMatrix(matrix);
        TextManager.drawText(canvas, data, 400);
        int black = 0, red = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                int c = bitmap.getPixel(x, y);
                // Dark pixels (red and green both below 60) count as text, and pure red counts as
                // background. Text must start at or after (200, 50). The red background may start
                // up to 10 px earlier, at (190, 40). Anti-aliased edges fall in neither count.
                if (Color.red(c) < 60 && Color.green(c) < 60) {
                    black++;
                    assertTrue(x >= 200 && y >= 50);
                } else if (c == Color.RED) {
                    red++;
                    assertTrue(x >= 190 && y >= 40);
                }
            }
        }
        // Both counts above 100 show that the text and its background were actually drawn, not
        // only kept in bounds.
        assertTrue(black > 100);
        assertTrue(red > 100);
    }
}

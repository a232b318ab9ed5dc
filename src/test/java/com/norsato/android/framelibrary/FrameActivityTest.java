/*
 * Tests FrameActivity, the editor that places a photo under a frame, from start to save. start
 * builds the activity with the extras the home screen sends and keeps its controller for lifecycle
 * steps; runTasksAtOnce makes AsyncTasks run at once on the calling thread, and idle drains the
 * main looper so the results reach the views. Pixel helpers draw editorView into a screen-sized
 * bitmap, and touch builds one- or two-finger events with growing times. Tests reach into the
 * activity's fields directly, so those fields must stay visible to this package.
 */
package com.norsato.android.framelibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.TestSupport;
import com.norsato.android.activity.SaveActivity;
import com.norsato.android.catalog.FrameCatalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    /**
     * Replaced by every start call, so it always controls the most recent activity.
     */
    static ActivityController<FrameActivity> controller;

    /** Started as the home screen does; the default photo is 400x300, left red, right blue. */
    static FrameActivity start(String path, int selectedPosition, boolean grant) throws Exception {
        // With grant false the storage permission stays denied, which the permission test relies
        // on.
        if (grant) TestSupport.grantPermissions();
        // A null path writes the default photo; MAX_SIZE 400 matches its width, and
        // selected_position picks the frame.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", path != null ? path : TestSupport.writePhoto("DCIM/f.jpg", 400, 300).getPath())
                .putExtra("isSession", false).putExtra("MAX_SIZE", 400).putExtra("selected_position", selectedPosition);
        controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        // Loading posted during setup finishes before the activity is handed back.
        idle();
        return controller.get();
    }

    @Before
    public void runTasksAtOnce() {
        // Background work runs on the calling thread as soon as it is queued, so one idle() then
        // delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void slide(Activity activity, int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not end a drag, so the listener's stop callback is called by
        // hand, which runs the code tied to lifting the finger.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static int shown(FrameActivity activity, float x, float y) {
        // The view is drawn at the origin, so x and y are view coordinates.
        Bitmap bitmap = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
        activity.editorView.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    static int corner(FrameActivity activity) {
        // Four pixels inside the top-left of the drawn frame area.
        return shown(activity, activity.editorView.offsetX + 4, activity.editorView.offsetY + 4);
    }

    static int frameColour(int frame) {
        // The colour near the frame image's own top-left corner, for comparison with what the
        // editor shows there.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                FrameCatalog.frames[frame].frameResId).getPixel(4, 4);
    }

    static boolean red(int c) {
        // Green is not checked; only strong red with weak blue counts.
        return Color.red(c) > 180 && Color.blue(c) < 80;
    }

    static String saved(FrameActivity activity, String type) {
        // Takes the next started intent off the shadow's queue, so each save is read once.
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which is enough for outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/" + type, options.outMimeType);
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/GardenPhotoFrame/"));
        // Type "jpeg" expects a ".jpg" ending.
        assertTrue(path.endsWith(type.equals("png") ? ".png" : ".jpg"));
        return path;
    }

    /**
     * Event clock; it only grows, across all touch calls of a test.
     */
    private long time;

    /** One finger, or two r from (x, y) on a line turned by degrees. */
    void touch(FrameActivity activity, int action, float x, float y, float r, double degrees) {
        // r of 0 means one finger; otherwise two fingers r either side of (x, y).
        int n = r == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (2 * i - 1) * r * (float) Math.cos(Math.toRadians(degrees));
            // Finger 0 sits at -r and finger 1 at +r along the angle: r 100 at 0 degrees puts them
            // at x - 100 and x + 100, 200 apart.
            coords[i].y = y + (2 * i - 1) * r * (float) Math.sin(Math.toRadians(degrees));
        }
        // A press jumps 1000 ms and every other event 20 ms, so a new gesture starts well after
        // the last.
        time += action == MotionEvent.ACTION_DOWN ? 1000 : 20;
        activity.editorView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void showsFrameOneThenTheTappedFrameAndClampsIndexes() throws Exception {
        FrameActivity activity = start(null, -1, true);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.pip_recyler);
        // 41 entries, positions 0 to 40.
        assertEquals(41, list.getAdapter().getItemCount());
        // Started with position -1, the editor shows frame 1.
        assertEquals(frameColour(1), corner(activity));
        float cornerX = activity.editorView.offsetX + 4;
        float cornerY = activity.editorView.offsetY + 4;
        PointF centre = activity.editorView.getRotationCenter();
        // The photo's red half shows 20 pixels left of the rotation centre.
        assertTrue(red(shown(activity, centre.x - 20, centre.y)));
        click(activity, R.id.button_pip_layout);
        for (int position : new int[] {7, 0}) {
            // Scrolling first makes sure the view holder for that position exists before it is
            // clicked.
            list.scrollToPosition(position);
            idle();
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertEquals(position, activity.currentFrame);
        }
        // No frame: the photo alone, fitted below the header.
        assertEquals(0, Color.alpha(shown(activity, cornerX, cornerY)));
        assertTrue(red(shown(activity, activity.screenWidth / 4, activity.topOffset + activity.editorView.availableHeight / 2)));
        // A negative frame index is clamped to 0.
        activity.new FrameSelectionListener().onFrameSelected(-3, false);
        assertEquals(0, activity.currentFrame);
        // Position 2 opens frame 3, while 45, past the end, is capped at 40, the last frame.
        assertEquals(3, start(null, 2, true).currentFrame);
        activity = start(null, 45, true);
        assertEquals(40, activity.currentFrame);
        assertEquals(frameColour(40), corner(activity));
    }

    @Test
    public void touchesMoveZoomAndTurnThePhotoAndToolsAct() throws Exception {
        FrameActivity activity = start(null, -1, true);
        FrameActivity.EditorView view = activity.editorView;
        float x = view.getOverlayCenter()[0];
        float y = view.getOverlayCenter()[1];
        // At start the photo is centred on the overlay to within a pixel.
        assertEquals(y, view.getRotationCenter().y, 1);
        touch(activity, MotionEvent.ACTION_DOWN, x, y, 0, 0);
        touch(activity, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0, 0);
        touch(activity, MotionEvent.ACTION_UP, x + 20, y + 10, 0, 0);
        // A one-finger drag moves the rotation centre by the same 20 and 10 pixels.
        assertEquals(x + 20, view.getRotationCenter().x, 0.5);
        assertEquals(y + 10, view.getRotationCenter().y, 0.5);

        float[] values = new float[9];
        activity.imageMatrix.getValues(values);
        float scale = values[0];
        touch(activity, MotionEvent.ACTION_DOWN, x - 100, y, 0, 0);
        for (int r = 100; r <= 200; r += 20) {
            // 0x100 puts pointer index 1 into the action, so the second finger goes down; the
            // spread then grows from 200 to 400 pixels.
            touch(activity, r == 100 ? MotionEvent.ACTION_POINTER_DOWN | 0x100 : MotionEvent.ACTION_MOVE, x, y, r, 0);
        }
        // Lifting finger 1 leaves finger 0 down for the next gesture.
        touch(activity, MotionEvent.ACTION_POINTER_UP | 0x100, x, y, 200, 0);
        activity.imageMatrix.getValues(values);
        // The zoom must take scale past 1.3 times, well short of the doubled spread.
        assertTrue(values[0] > scale * 1.3f);
        // Near a right angle a small turn only shows the guides; a larger one turns the photo.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | 0x100, x, y, 60, 0);
        touch(activity, MotionEvent.ACTION_MOVE, x, y, 60, 2);
        // A 2-degree turn stays at 0 while the guides are on.
        assertEquals(0f, view.computeRotation(activity.imageMatrix), 0);
        assertTrue(view.showGuides);
        touch(activity, MotionEvent.ACTION_MOVE, x, y, 60, 30);
        // The sign of the turn depends on the matrix, so only its size is checked.
        assertEquals(30f, Math.abs(view.computeRotation(activity.imageMatrix)), 1);

        click(activity, R.id.nocrop_center);
        // Centring clears the turn and brings the photo back under the overlay's x.
        assertEquals(0f, view.computeRotation(activity.imageMatrix), 0);
        assertEquals(x, view.getRotationCenter().x, 1);
        click(activity, R.id.button_straighten_rotate_right);
        assertEquals(90f, Math.abs(view.computeRotation(activity.imageMatrix)), 0);
        click(activity, R.id.button_straighten_rotate_left);
        click(activity, R.id.button_straighten_flip_horizontal);
        click(activity, R.id.button_straighten_flip_vertical);
        activity.imageMatrix.getValues(values);
        // After the left turn undoes the right one, both flips make the x and y scale entries
        // negative.
        assertTrue(values[0] < 0 && values[4] < 0);
    }

    @Test
    public void modeButtonsSwitchPanelsAndBarsFadeAndBlur() throws Exception {
        FrameActivity activity = start(null, -1, true);
        int[] buttons = {R.id.button_pip, R.id.button_pip_layout, R.id.button_pip_blender, R.id.button_pip_blur};
        // Steps through the panels from 3 to 0; at -1 Back is pressed, which shows flipper child
        // 4.
        for (int panel = 3; panel >= -1; panel--) {
            if (panel >= 0) click(activity, buttons[panel]); else activity.onBackPressed();
            assertEquals(panel >= 0 ? panel : 4, activity.viewFlipper.getDisplayedChild());
            for (int i = 0; i < 4; i++) {
                // Only the button of the shown panel has white text.
                assertEquals(i == panel, ((Button) activity.findViewById(buttons[i])).getCurrentTextColor() == Color.WHITE);
            }
        }
        slide(activity, R.id.pip_blur_seek_bar, 60);
        assertEquals("15", ((TextView) activity.findViewById(R.id.pip_blur_text_view)).getText().toString());
        int edge = activity.effectBitmap.getPixel(200, 150);
        // At the photo's centre, 200 by 150, blur mixes the red and blue halves.
        assertTrue(Color.red(edge) > 60 && Color.blue(edge) > 60);
        // Either faded layer saves a PNG.
        slide(activity, R.id.skb_pip_foreground, 100);
        // A foreground of 100 fades the frame, so its corner colour changes.
        assertFalse(corner(activity) == frameColour(1));
        activity.runSaveTask(activity.saveToGalleryAction);
        idle();
        saved(activity, "png");
        slide(activity, R.id.skb_pip_foreground, 255);
        // Foreground back at 255 with background at 254 makes the other layer only slightly faded,
        // which still saves a PNG.
        slide(activity, R.id.skb_pip_background, 254);
        activity.runSaveTask(activity.saveToGalleryAction);
        idle();
        saved(activity, "png");
    }

    @Test
    public void cropsThePhotoToTheBoxAndBackOrCancelClose() throws Exception {
        FrameActivity activity = start(null, -1, true);
        click(activity, R.id.button_pip_crop);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment").isVisible());
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        click(activity, R.id.button_pip_crop);
        // Leaving and coming back shows one crop box, not a second on top.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildCount());
        click(activity, R.id.button_cancel_action);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));

        // A blur makes effectBitmap a separate blurred copy, so both bitmaps are checked after the
        // crop.
        slide(activity, R.id.pip_blur_seek_bar, 8);
        click(activity, R.id.button_pip_crop);
        click(activity, R.id.button2);
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.button2)).getCurrentTextColor());
        click(activity, R.id.button_ok);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // 1:1 keeps the centred 300x300, on the photo and on the blurred photo shown.
        for (Bitmap photo : new Bitmap[] {activity.sourceBitmap, activity.effectBitmap}) {
            assertEquals(300, photo.getWidth());
            assertEquals(300, photo.getHeight());
            // The centred 300 columns start at 50, so x 130 is photo column 180 in the red half
            // and x 170 is column 220 in the blue half.
            assertTrue(red(photo.getPixel(130, 150)) && Color.blue(photo.getPixel(170, 150)) > 180);
        }
        // Edges past the photo are capped, and an empty box does nothing.
        activity.editorView.cropTo(50, 20, 1000, 1000);
        assertEquals(250, activity.sourceBitmap.getWidth());
        assertEquals(280, activity.sourceBitmap.getHeight());
        // Left equal to right gives a box of zero width, and the photo stays 250 wide.
        activity.editorView.cropTo(10, 10, 10, 200);
        assertEquals(250, activity.sourceBitmap.getWidth());
    }

    void pick(FrameActivity activity, int item, File file) {
        click(activity, R.id.button_pip_replace);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
        // Answers the picker started for a result with the given file, as a gallery app would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void replacesForegroundAndBackground() throws Exception {
        FrameActivity activity = start(null, -1, true);
        slide(activity, R.id.skb_pip_background, 0);
        PointF centre = activity.editorView.getRotationCenter();
        // A background alpha of 0 leaves the centre transparent.
        assertEquals(0, Color.alpha(shown(activity, centre.x, centre.y)));
        pick(activity, 1, TestSupport.writePhoto("DCIM/b.jpg", 300, 200));
        // A replaced background is made square from the 300x200 photo.
        assertEquals(activity.squareBitmap.getWidth(), activity.squareBitmap.getHeight());
        assertFalse(activity.sourceBitmap.isRecycled());
        assertEquals(255, Color.alpha(shown(activity, centre.x, centre.y)));

        // The new foreground keeps its own 150x300 size and is centred again under the overlay.
        pick(activity, 0, TestSupport.writePhoto("DCIM/c.jpg", 150, 300));
        assertEquals(150, activity.sourceBitmap.getWidth());
        assertEquals(300, activity.sourceBitmap.getHeight());
        assertEquals(activity.editorView.getOverlayCenter()[0], activity.editorView.getRotationCenter().x, 1);
    }

    @Test
    public void savesThroughThePermissionGateAndOpensSaveActivity() throws Exception {
        FrameActivity activity = start(null, -1, false);
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The rationale flag makes the save show an explanation dialog before asking for the
        // permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        click(activity, R.id.button_save_pip_image);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(write, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow records the permission request as an activity with the request-permissions
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        TestSupport.grantPermissions();
        // Feeding the grant back under the same request code lets the paused save go on.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {write}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // peek leaves the intent queued, so saved() can take it on the next line.
        assertEquals(SaveActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(saved(activity, "jpeg"));
        // The frame runs round the picture and the photo fills its middle.
        assertEquals(Color.red(frameColour(1)), Color.red(saved.getPixel(saved.getWidth() / 2, 4)), 12);
        assertTrue(red(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)));
        assertTrue(Color.blue(saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2)) > 180);
    }

    @Test
    public void aSaveThatCannotWriteOpensNothingAndKeepsTheEditor() throws Exception {
        FrameActivity activity = start(null, -1, true);
        // A plain file takes the name of the save folder, so the folder cannot be created and
        // neither save can write.
        new FileWriter(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory))).close();
        activity.runSaveTask(activity.saveToGalleryAction);
        activity.runSaveTask(activity.saveAction);
        idle();
        // Neither failed save starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelAndBackAskToSave() throws Exception {
        FrameActivity activity = start(null, -1, true);
        click(activity, R.id.button_cancel_pip_image);
        // The negative button keeps the editor open.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        activity.onBackPressed();
        // After two Back presses, the positive button of the latest dialog saves and closes the
        // editor.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("Image saved to /GardenPhotoFrame/", ShadowToast.getTextOfLatestToast());

        activity = start(null, -1, true);
        click(activity, R.id.button_cancel_pip_image);
        // The neutral button closes the editor as well.
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undecodablePhotoShowsTheErrorAndCloses() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        // Text in a file named like a photo, which cannot be decoded as an image.
        FileWriter writer = new FileWriter(file);
        writer.write("not a picture");
        writer.close();
        FrameActivity activity = start(file.getPath(), -1, true);
        assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

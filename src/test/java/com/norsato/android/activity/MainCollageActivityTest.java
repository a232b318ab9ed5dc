/*
 * Tests the home screen through Robolectric: the privacy dialog, the banner, the buttons that open
 * the gallery and collection fragments, the picker and camera flows that start an editor, the
 * store link, the permission rationale and the back-button sequence. Each test grants permissions
 * itself when it needs them, since some check the denied path, and start marks the privacy policy
 * accepted first. The shadow keeps started activities in a queue read in order, so helpers remove
 * intents they don't check before reaching the one a test asserts.
 */
package com.norsato.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.google.android.gms.ads.AdView;
import com.norsato.android.TestSupport;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.dialog.PrivacyPrefs;
import com.norsato.android.framelibrary.FrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainCollageActivityTest {

    @Before
    public void forgetFileProviderRoots() {
        // Each test gets fresh external storage, so FileProvider roots cached by an earlier test
        // must be dropped before any uri is built.
        TestSupport.forgetFileProviderRoots();
    }

    private MainCollageActivity start() {
        // Acceptance is stored first, so the activity opens without its privacy dialog covering
        // the buttons.
        PrivacyPrefs.setAccepted(RuntimeEnvironment.getApplication(), true);
        return Robolectric.buildActivity(MainCollageActivity.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        // Idling after the click runs fragment transactions and other posted work before the test
        // looks.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shownIn(Activity activity, String tag) {
        Fragment fragment = ((MainCollageActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both when no fragment has the tag and when the fragment exists but is
        // hidden, so a test can assert that back closed it.
        if (fragment == null || !fragment.isVisible()) return null;
        // A shown fragment must sit in the gallery container, whichever fragment it is.
        assertSame(activity.findViewById(R.id.montagens_gallery_fragment_container), fragment.getView().getParent());
        return fragment;
    }

    /** Picks the gallery in the select dialog and answers the chooser with the given uri; returns the editor intent. */
    private static Intent pickFromGallery(MainCollageActivity activity, Uri picked) {
        click(activity, R.id.select_dialog_button_gallery);
        // Picking a source hides the select dialog's container at once.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_image_container).getVisibility());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser was also recorded as a plain started activity. This call removes it, so the
        // final call returns the editor intent.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(102, chooser.requestCode);
        // The chooser wraps the real request, a GET_CONTENT for any image type.
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        // Answers request 102 as the chooser would, with the picked uri as the data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void privacyDialogIsShownUntilAccepted() {
        // No acceptance is stored here, so the dialog must appear, and its text carries at least
        // one link.
        Robolectric.buildActivity(MainCollageActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.txt_privacy_policy_content);
        assertTrue(content.getUrls().length > 0);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PrivacyPrefs.isAccepted(RuntimeEnvironment.getApplication()));

        Robolectric.buildActivity(MainCollageActivity.class).setup();
        // After acceptance a second start shows no new dialog, so the latest dialog is still the
        // first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerSitsInItsPlaceAndGatedButtonsRunTheirAction() {
        TestSupport.grantPermissions();
        MainCollageActivity activity = start();
        ViewGroup banner = activity.findViewById(R.id.fml_main_sp);
        // The banner container holds the ad view as its first child, with a nonzero minimum
        // height.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(banner.getChildAt(0).getMinimumHeight() > 0);

        // With permissions granted, a gated button runs its action directly, here opening the
        // gallery fragment.
        click(activity, R.id.btn_shapes);
        assertNotNull(shownIn(activity, "GalleryFragment"));
    }

    @Test
    public void frameAndSquareButtonsOpenTheirEditorOnThePickedImage() throws Exception {
        TestSupport.grantPermissions();
        File photo = TestSupport.writePhoto("DCIM/picked.jpg", 200, 100);
        MainCollageActivity activity = start();

        click(activity, R.id.btn_frame);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_image_container).getVisibility());
        // A file uri gives the editor the file's own path, no position (-1) and a positive maximum
        // size.
        Intent editor = pickFromGallery(activity, Uri.fromFile(photo));
        assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(-1, editor.getIntExtra("selected_position", 0));
        assertTrue(editor.getIntExtra("MAX_SIZE", 0) > 0);

        click(activity, R.id.btn_templates);
        // A content uri from the app's own provider is copied, so the square editor gets a new
        // path whose file has the photo's length.
        editor = pickFromGallery(activity, ImageUtils.getFileUri(activity, photo, false));
        assertEquals(SquareArtActivity.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("selectedImagePath"));
        assertEquals(photo.length(), copy.length());

        // With the media store registered, a media-store uri for photo resolves to photo's own
        // path, even with a second, older photo in the store.
        TestSupport.registerMediaStore();
        TestSupport.writePhoto("DCIM/older.jpg", 20, 20).setLastModified(1000000000000L);
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {photo.getPath()}, null);
        row.moveToFirst();
        click(activity, R.id.btn_templates);
        editor = pickFromGallery(activity, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)));
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void cameraPhotoOpensTheEditorAndACancelDoesNothing() throws Exception {
        TestSupport.grantPermissions();
        MainCollageActivity activity = start();
        click(activity, R.id.btn_frame);
        click(activity, R.id.select_dialog_button_camera);
        // The next-started call removes the same capture intent, as in pickFromGallery.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(54, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture uses request code 54 and writes to a content uri the app hands out.
        assertEquals("content", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        // A cancelled capture starts nothing.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The photo is written to the path the editor is expected to receive, before the OK result
        // arrives. The result carries no data, so the activity must find the photo without it.
        File photo = TestSupport.writePhoto("pic.jpg", 120, 160);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void pickedFileThatIsNoImageOpensTheEditorWhichReportsIt() throws Exception {
        TestSupport.grantPermissions();
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("not a picture");
        }
        MainCollageActivity activity = start();
        click(activity, R.id.btn_frame);
        Intent editor = pickFromGallery(activity, Uri.fromFile(notes));

        // The editor is launched from the intent the home screen produced. Because the file is not
        // an image, it finishes on its own and shows the loading error.
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, editor).setup().get();
        assertTrue(frame.isFinishing());
        assertEquals(activity.getString(R.string.bp_save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryAndCollectionButtonsShowTheirFragmentWhichClosesOnBack() {
        TestSupport.grantPermissions();
        TestSupport.registerMediaStore();
        MainCollageActivity activity = start();
        // Both buttons open the gallery fragment, and back closes it each time without finishing
        // the activity.
        for (int id : new int[]{R.id.btn_grids, R.id.btn_create}) {
            click(activity, id);
            assertNotNull(shownIn(activity, "GalleryFragment"));
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shownIn(activity, "GalleryFragment"));
        }
        click(activity, R.id.btn_mycollages);
        assertNotNull(shownIn(activity, "CollectionFragment"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownIn(activity, "CollectionFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storeOpensTheMarketElseTheWebListingElseWarns() {
        // With activity checking on, starting an intent that nothing handles fails, which is the
        // case the warning toast covers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainCollageActivity activity = start();
        click(activity, R.id.btn_store);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Can't open browser to go to store", ShadowToast.getTextOfLatestToast());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Once a web handler exists, the store button opens the web listing.
        handle(new Intent(Intent.ACTION_VIEW, web));
        click(activity, R.id.btn_store);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=" + activity.getPackageName());
        // When both handlers exist, the market uri is chosen.
        handle(new Intent(Intent.ACTION_VIEW, market));
        click(activity, R.id.btn_store);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Registers a made-up handler for exactly this intent in the package manager, so the intent
     * resolves.
     */
    private static void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Presses a button of the rationale dialog, then answers the request it makes with the given result. */
    private static void answer(MainCollageActivity activity, int button, int result) {
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The negative button cancels the rationale without any permission request.
        if (button == AlertDialog.BUTTON_NEGATIVE) {
            assertNull(request);
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Answers the recorded request by calling the result callback directly with the same code
        // and permissions, every result set to the given value.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionRationaleProceedsOrCancelsAndOnlyAGrantRunsTheAction() {
        // Makes the activity show its rationale dialog before it asks for storage access.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainCollageActivity activity = start();
        click(activity, R.id.btn_grids);
        answer(activity, AlertDialog.BUTTON_NEGATIVE, 0);
        click(activity, R.id.btn_grids);
        answer(activity, AlertDialog.BUTTON_POSITIVE, PackageManager.PERMISSION_DENIED);
        // Neither a cancel nor a denial opens the gallery.
        assertNull(shownIn(activity, "GalleryFragment"));

        // Android answers one request at a time: the grant goes to a fresh screen.
        activity = start();
        click(activity, R.id.btn_grids);
        // Granted before the answer, so the actual permission state matches the granted result.
        TestSupport.grantPermissions();
        answer(activity, AlertDialog.BUTTON_POSITIVE, PackageManager.PERMISSION_GRANTED);
        assertNotNull(shownIn(activity, "GalleryFragment"));
    }

    @Test
    public void backClosesTheDialogThenTheFragmentThenExitsOnASecondQuickPress() {
        TestSupport.grantPermissions();
        MainCollageActivity activity = start();
        click(activity, R.id.btn_grids);
        click(activity, R.id.btn_frame);

        // The first back only hides the open select dialog and leaves the fragment showing; the
        // second back removes the fragment.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_image_container).getVisibility());
        assertNotNull(shownIn(activity, "GalleryFragment"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownIn(activity, "GalleryFragment"));

        activity.onBackPressed();
        // With nothing left to close, back only warns with a toast.
        assertEquals(activity.getString(R.string.bp_save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        // After 2.5 seconds the first press no longer counts, so the next back warns again instead
        // of exiting; a press right after that one exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

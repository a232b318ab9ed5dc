/*
 * Drives the save screen under Robolectric the way the frame editor starts it, then clicks its
 * buttons and checks what it does. Each test builds the activity from an intent that carries the
 * saved photo's path, folder, share message and ad flags. The checks read the intents the shadow
 * activity records, the latest shadow toast, the fullscreen viewer fragment, and the private
 * interstitialAd field, which is read by reflection. setUp writes the photo again before every
 * test, so start() always points at a file that exists.
 */
package com.norsato.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.TestSupport;
import com.norsato.android.dialog.FragmentUtils;
import com.norsato.android.fragment.FullscreenPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import beauty.plus.garden.photo.frame.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix a 360x640dp extra-high-density screen, so layout sizes in these tests do not
 * depend on Robolectric's default device.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    /**
     * Set afresh in setUp before each test; start() builds its intent from it, and the ad-free
     * test writes preferences through it.
     */
    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.prepare();
        // The file sits under GardenPhotoFrame at a 200x100 size, and assertSharesPhoto relies on
        // that: the shared URI path must end with /GardenPhotoFrame/1000.jpg.
        photo = TestSupport.writePhoto("GardenPhotoFrame/1000.jpg", 200, 100);
    }

    /** As FrameActivity.openSaveActivity starts it. */
    private SaveActivity start() {
        // Both ad flags are true, so the banner and the interstitial are set up; the first test
        // relies on both.
        Intent intent = new Intent(app, SaveActivity.class).putExtra("imagePath", photo.getAbsolutePath())
                .putExtra("folder", app.getString(R.string.directory))
                .putExtra("twitter_message", app.getString(R.string.hashtag_twitter) + " ")
                .putExtra("should_show_ads", true).putExtra("show_inter_ad", true);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and click listeners exist when get() returns.
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /**
     * targetPackage is null for the intent wrapped by the chooser, which names no app. The photo
     * must arrive as a content URI from the app's FileProvider authority, not as a file path.
     */
    private static void assertSharesPhoto(Intent intent, String targetPackage) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(targetPackage, intent.getPackage());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("beauty.plus.garden.photo.frame.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/GardenPhotoFrame/1000.jpg"));
    }

    @Test
    public void showsSharesAndViewsTheSavedImage() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Twitter is registered in the shadow package manager before the activity starts; the
        // Twitter share is then expected to be sent to com.twitter.android.
        shadowOf(app.getPackageManager()).installPackage(twitter);
        SaveActivity activity = start();
        TestSupport.assertRedThenBlue((ImageView) activity.findViewById(R.id.imvSaveImage));
        // The banner AdView is the first child of the ad frame, because should_show_ads was true.
        assertTrue(((FrameLayout) activity.findViewById(R.id.fml_save_sp)).getChildAt(0) instanceof AdView);

        activity.findViewById(R.id.share_image_instagram).performClick();
        ShadowActivity.IntentForResult instagram = shadowOf(activity).getNextStartedActivityForResult();
        // Instagram is started for a result with request code 335. Feeding RESULT_OK back through
        // that request is expected to use up the loaded interstitial: isLoaded goes from true to
        // false.
        assertEquals(335, instagram.requestCode);
        assertSharesPhoto(instagram.intent, "com.instagram.android");
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitialAd");
        assertTrue(interstitial.isLoaded());
        shadowOf(activity).receiveResult(instagram.intent, Activity.RESULT_OK, null);
        assertFalse(interstitial.isLoaded());

        activity.findViewById(R.id.share_image_whatsapp).performClick();
        assertSharesPhoto(shadowOf(activity).getNextStartedActivity(), "com.whatsapp");
        activity.findViewById(R.id.share_image_twitter).performClick();
        assertSharesPhoto(shadowOf(activity).getNextStartedActivity(), "com.twitter.android");
        activity.findViewById(R.id.share_image_more).performClick();
        // The "more" button wraps the share in a chooser, so the share intent to check is the
        // EXTRA_INTENT inside the started intent.
        assertSharesPhoto((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT), null);

        activity.findViewById(R.id.btn_freestyle).performClick();
        // idle() runs the pending fragment transaction, so the viewer can be found right after the
        // click.
        TestSupport.idle();
        FullscreenPhotoFragment viewer = FragmentUtils.findFullscreenFragment(activity);
        ViewPager pager = viewer.getView().findViewById(R.id.vpg_fullscreen_img);
        TestSupport.assertRedThenBlue((ImageView) pager.getChildAt(0).findViewById(R.id.imv_fullscreen_content));
        viewer.getView().findViewById(R.id.imb_fullscreen_back).performClick();
        TestSupport.idle();
        assertNull(FragmentUtils.findFullscreenFragment(activity));

        activity.findViewById(R.id.btn_freestyle).performClick();
        TestSupport.idle();
        // The first system back closes the viewer and leaves the activity open; only the second
        // back finishes it.
        activity.onBackPressed();
        TestSupport.idle();
        assertNull(FragmentUtils.findFullscreenFragment(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeGoesToTheLauncherThroughTheGateUnlessAdFree() {
        SaveActivity activity = start();
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitialAd");
        // Home starts MainCollageActivity with CLEAR_TOP, finishes this screen, and uses up the
        // interstitial.
        activity.findViewById(R.id.menu_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainCollageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertFalse(interstitial.isLoaded());

        // commit() writes the ad-free flag synchronously, so the next start() already reads it.
        app.getSharedPreferences("purchase", Context.MODE_PRIVATE).edit().putBoolean("ad_free", true).commit();
        activity = start();
        interstitial = ReflectionHelpers.getField(activity, "interstitialAd");
        activity.findViewById(R.id.menu_home).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // When ad-free, the Instagram result code no longer uses up the interstitial; it is still
        // loaded afterwards.
        activity.onActivityResult(335, Activity.RESULT_OK, null);
        assertTrue(interstitial.isLoaded());

        activity = start();
        activity.findViewById(R.id.menu_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPathOrTargetApp() {
        Intent noPath = new Intent(app, SaveActivity.class).putExtra("folder", "x");
        // An intent with a folder but no imagePath makes the activity finish at once.
        assertTrue(Robolectric.buildActivity(SaveActivity.class, noPath).setup().get().isFinishing());
        SaveActivity bare = Robolectric.buildActivity(SaveActivity.class).setup().get();
        // With no extras at all, the activity does not finish this way, and the preview image view
        // still holds a drawable.
        assertNotNull(((ImageView) bare.findViewById(R.id.imvSaveImage)).getDrawable());

        // With activity checking on, startActivity throws when nothing resolves the intent. The
        // share buttons then show the "not installed" toasts and start nothing; checking is
        // switched off again at the end.
        shadowOf(app).checkActivities(true);
        SaveActivity activity = start();
        activity.findViewById(R.id.share_image_whatsapp).performClick();
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share_image_instagram).performClick();
        assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share_image_twitter).performClick();
        assertEquals("Twitter is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).checkActivities(false);
    }
}

/*
 * Shows a saved image and offers ways to share it. onCreate reads the image path and optional
 * message from the intent extras, shows the bitmap, records it with RecentImageTracker and builds
 * a one-item GalleryImage list for the fullscreen viewer; when adsEnabled is true it also loads a
 * banner and an interstitial. myClickHandler dispatches each share or navigation button by view
 * id, and several branches run through ImageLoader.runAfterAd with that interstitial. The one
 * branch started with startActivityForResult gets its ad afterwards, in onActivityResult. Back
 * closes a visible fullscreen fragment before leaving.
 */
package com.norsato.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.keys.ApiKeys;
import com.norsato.android.data.RecentImageTracker;
import com.norsato.android.dialog.FragmentUtils;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.fragment.FullscreenPhotoFragment;
import com.norsato.android.gallery.GalleryImage;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.purchase.PurchaseState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveActivity extends AppCompatActivity {
  /**
   * Request code for the direct share started with startActivityForResult. onActivityResult
   * matches it to run the interstitial gate on return.
   */
  int instagramRequestCode = 335;
  /**
   * Read from the twitter_message extra. It is also sent as EXTRA_TEXT by the share that uses
   * instagramRequestCode.
   */
  String twitterMessage;
  String imagePath;
  private AdView adView;
  private InterstitialAd interstitialAd;
  private ArrayList<GalleryImage> galleryItems;
  /**
   * Gates ad creation in onCreate, and the extra interstitial on the home and instagramRequestCode
   * paths.
   */
  boolean adsEnabled = true;

  /**
   * Looks up the label resource id stored in ApplicationInfo and resolves it to a string.
   */
  public static String getAppName(Context context) {
    return context.getString(context.getApplicationInfo().labelRes);
  }


  /**
   * Sends the saved image as a stream, plus shareText, to one fixed package. Any exception,
   * including no activity for that package, becomes a centred toast.
   */
  private void shareToWhatsApp(String shareText) {
    try {
      Intent intent = new Intent();
      File SourceFile = new File(imagePath);
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_SEND);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      intent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getFileUri(this, SourceFile, false));
      intent.putExtra(Intent.EXTRA_TEXT, shareText);
      intent.setPackage("com.whatsapp");
      startActivity(intent);
    } catch (Exception e) {
      Toast toast = Toast.makeText(this, getString(R.string.no_whatsapp_app), Toast.LENGTH_SHORT);
      // Centres the toast and halves its default offsets.
      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
      toast.show();
    }
  }

  /**
   * Only checks existence: getPackageInfo succeeds for an installed package, and
   * NameNotFoundException is mapped to false.
   */
  public static boolean isPackageInstalled(String packageName, Activity activity) {
    PackageManager pm = activity.getPackageManager();
    boolean app_installed;
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  /**
   * Does nothing until onCreate has built galleryItems, which happens only when the launch had
   * extras. Index 0 is the single saved image.
   */
  private void showFullscreenFragment() {
    if (galleryItems != null) FragmentUtils.showFullscreenFragment(this, R.id.fml_save_fullscreen, galleryItems, 0);
  }

  private void shareToFacebook() {
    try {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      shareIntent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getFileUri(this, new File(imagePath), false));
      shareIntent.setPackage("com.facebook.katana");
      startActivity(shareIntent);

    } catch (Exception e) {
      Toast toast = Toast.makeText(this, getString(R.string.no_face_app), Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
      toast.show();
    }
  }

  /**
   * Checks the package named by the twitter_package resource before delegating, so a missing app
   * gets its own toast instead of reaching the share helper.
   */
  private void shareToTwitter() {
    if (isPackageInstalled(getString(R.string.twitter_package), this)) {
      ImageLoader.shareToTwitter(this, twitterMessage, imagePath);
    } else {
      Toast toast = Toast.makeText(this, getString(R.string.bp_save_image_no_twitter_app), Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
      toast.show();
    }
  }

  public void myClickHandler(final View v) {
    // Rebuilt on every click though only the first branch uses it: two blank lines, the
    // created-with string and the app name, then the store details link for this package.
    String shareText = "\n\n" + (getString(R.string.save_image_created)) + " " + getAppName(this) + ".\n\n" + " https://play.google.com/store/apps/details?id=" + getPackageName();
    int id = v.getId();
    if (id == R.id.share_image_whatsapp) {
      ImageLoader.runAfterAd(new ImageLoader.GateAction() {
        @Override
        public void proceed() {
          shareToWhatsApp(shareText);
        }
      }, interstitialAd, this, "");

    } else if (id == R.id.share_image_instagram) {
      // Started for a result rather than through runAfterAd, so the interstitial runs after the
      // user comes back.
      int errorMessage = R.string.no_instagram_app;
      try {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
          intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getFileUri(this, new File(imagePath), false));
        intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
        intent.setPackage("com.instagram.android");
        startActivityForResult(intent, instagramRequestCode);

      } catch (Exception e) {
        Toast toast = Toast.makeText(this, getString(errorMessage), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
      }

    } else if (id == R.id.share_image_facebook) {
      ImageLoader.runAfterAd(new ImageLoader.GateAction() {
        @Override
        public void proceed() {
          shareToFacebook();
        }
      }, interstitialAd, this, "");
    } else if (id == R.id.share_image_twitter) {
      ImageLoader.runAfterAd(new ImageLoader.GateAction() {
        @Override
        public void proceed() {
          shareToTwitter();
        }
      }, interstitialAd, this, "");
    } else if (id == R.id.share_image_more) {
      int errorMessage = R.string.no_email_intent;
      try {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType("image/jpeg");
        // With a null imagePath nothing is started and no toast appears.
        if (imagePath != null) {
          File image = new File(imagePath);
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          }
          share.putExtra(Intent.EXTRA_STREAM, ImageUtils.getFileUri(this, image, false));
          startActivity(Intent.createChooser(share, "Share"));
        }

      } catch (Exception e) {
        Toast toast = Toast.makeText(this, getString(errorMessage), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
      }

    } else if (id == R.id.menu_back) {
      finish();
    } else if (id == R.id.menu_home) {
      try {
        // Resolves this app's launcher activity class by name, so the home button can return to it
        // without a compile-time reference. CLEAR_TOP reuses an existing instance and drops the
        // activities above it; a ClassNotFoundException is only logged.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        String className = launchIntent.getComponent().getClassName();
        final Class<?> startClass = Class.forName(className);

        if (startClass != null) {
          // Ad-free users, or a run with ads disabled, skip the interstitial and go home directly.
          if (!PurchaseState.isAdFree(this) && adsEnabled) {
            String shareName = "SAVED_IMAGE_HOME_BUTTON";
            ImageLoader.runAfterAd(new ImageLoader.GateAction() {
              @Override
              public void proceed() {
                finish();
                final Intent homeIntent = new Intent(getApplicationContext(), startClass);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
              }
            }, interstitialAd, this, shareName);
          } else {
            finish();
            final Intent homeIntent = new Intent(getApplicationContext(), startClass);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
          }
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }

    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs the interstitial gate with no follow-up action when the share started with this code
    // returns, whatever resultCode is.
    if (requestCode == instagramRequestCode) {
      if (!PurchaseState.isAdFree(this) && adsEnabled) {
        String shareName = "SAVED_IMAGE_INSTAGRAM";
        ImageLoader.runAfterAd(null, interstitialAd, this, shareName);
      }
    }
  }

  @Override
  public void onBackPressed() {

    // A visible fullscreen viewer is closed first; only otherwise does the default back handling
    // leave the activity.
    FullscreenPhotoFragment fullscreenPhotoFragment = FragmentUtils.findFullscreenFragment(this);
    if (fullscreenPhotoFragment != null && fullscreenPhotoFragment.isVisible()) {
      fullscreenPhotoFragment.closeFragment();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_save_image);
    ImageView imageView = (ImageView) findViewById(R.id.imvSaveImage);
    Bundle bundle = getIntent().getExtras();
    // Without extras the screen shows a downscaled launcher icon and galleryItems stays null.
    // Extras without imagePath finish the activity at once.
    if (bundle != null) {
      imagePath = bundle.getString("imagePath");
      if (imagePath == null) {
        finish();
        return;
      }
      twitterMessage = bundle.getString("twitter_message");
      File imgFile = new File(imagePath);
      // Tracking and preview happen only for an existing file; the EXIF read and galleryItems
      // below still run when the file is missing.
      if (imgFile.exists()) {
        RecentImageTracker.addImage(imgFile.getAbsolutePath());
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
            .getAbsolutePath());
        imageView.setImageBitmap(myBitmap);
      }

      int orientation = 0;

      try {
        ExifInterface exif = new ExifInterface(imagePath);
        // A missing tag yields the default 0, and an IOException also leaves orientation at 0.
        orientation = exif
            .getAttributeInt(
                ExifInterface.TAG_ORIENTATION, 0);
      } catch (IOException e) {
        e.printStackTrace();
      }

      galleryItems = new ArrayList<>();
      galleryItems.add(new GalleryImage(this, orientation, imagePath));

    } else {
      BitmapFactory.Options o = new BitmapFactory.Options();
      // inSampleSize 4 decodes at a quarter of the width and height, so for example 192x192
      // becomes 48x48, using a sixteenth of the pixels.
      o.inSampleSize = 4;
      Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, o);
      if (bmp != null)
        imageView.setImageBitmap(bmp);
    }

    if (adsEnabled) {
      interstitialAd = new InterstitialAd(this);
      interstitialAd.setAdUnitId(ApiKeys.getSecondaryKey(this));
      interstitialAd.loadAd(
          new AdRequest
              .Builder().build());
      adView = new AdView(this);
      adView.setAdUnitId(ApiKeys.getFallbackKey3(this));
      adView.setAdSize(AdSize.BANNER);
      FrameLayout bannerAdLy = (FrameLayout) findViewById(R.id.fml_save_sp);
      bannerAdLy.addView(adView);
      AdRequest adRequest = new AdRequest
          .Builder().build();
      adView.loadAd(adRequest);
    }

    findViewById(R.id.btn_freestyle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFullscreenFragment();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // adView exists only when adsEnabled was true in onCreate.
    if (adView != null) {
      adView.removeAllViews();
      adView.destroy();
    }
  }

  @Override
  protected void onPause() {
    if (adView != null) adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) adView.resume();
  }
}

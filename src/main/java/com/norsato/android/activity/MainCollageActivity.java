/*
 * Runs the home screen of a photo collage app. It shows a privacy dialog until it is accepted,
 * loads a banner and an interstitial ad, and wires the home buttons to the grid, shape, collage
 * and store screens, most of them gated through ImageLoader.runAfterAd with the shared
 * interstitialAd. The template and frame buttons open a selection menu whose gallery and camera
 * entries start activities with request codes 102 and 54. onActivityResult routes those results to
 * imagePicker or reads the camera file, and both paths end in openEditor, which picks
 * FrameActivity or SquareArtActivity from the static frameMode flag. A back press closes the menu
 * or a visible fragment first; otherwise it needs a second press within two seconds to exit.
 */
package com.norsato.android.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import butterknife.ButterKnife;

import com.norsato.android.crop.BitmapSizeUtils;
import com.norsato.android.catalog.FrameCatalog;
import com.norsato.android.keys.ApiKeys;
import com.norsato.android.data.FrameSelection;
import com.norsato.android.dialog.DialogHelper;
import com.norsato.android.dialog.FragmentUtils;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.dialog.PrivacyPrefs;
import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.gallery.CollectionFragment;
import com.norsato.android.gallery.GalleryFragment;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.dialog2.ImagePicker;
import com.norsato.android.dialog2.SelectDialogAnimator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import permissions.dispatcher.PermissionRequest;

import java.io.File;

public class MainCollageActivity extends AppCompatActivity {
  /**
   * Container of the image-source menu. onBackPressed looks it up on first use; while it is still
   * null, handleSelectionClick does its own lookup without storing the result.
   */
  View selectImageContainer;
  /**
   * Created lazily by initSelectionMenu the first time a selection click or back press needs it.
   */
  SelectDialogAnimator selectionMenu;
  public ImagePicker imagePicker;
  /**
   * Static, so it is shared by all instances of this activity. The frame button sets it true and
   * the template button sets it false, and only openEditor reads it, to choose the editor
   * activity.
   */
  private static boolean frameMode;
  /**
   * File name under the external storage root. captureCameraPhoto passes this file as the capture
   * output, and the code-54 result reads the same path back.
   */
  private final String photoFileName = "pic.jpg";
  /**
   * Loaded once in onCreate and passed to every gated button and to the fragments shown through
   * FragmentUtils.
   */
  private InterstitialAd interstitialAd;
  private GalleryFragment galleryFragment;
  private AdView adView;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_home);
    ButterKnife.bind(this);

    // The dialog is shown on every launch until the Accept button persists the flag through
    // PrivacyPrefs; nothing else in this class records acceptance.
    if (!PrivacyPrefs.isAccepted(this)) {
      LayoutInflater inflater = getLayoutInflater();
      View dialoglayout = inflater.inflate(R.layout.layout_privacy_policy_dialog, null);
      final TextView txtContent = (TextView) dialoglayout.findViewById(R.id.txt_privacy_policy_content);
      // Makes links inside the policy text tappable.
      txtContent.setMovementMethod(LinkMovementMethod.getInstance());
      DialogHelper.showDialog(this, dialoglayout, "Policy Privacy", "Accept", false, false,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              PrivacyPrefs.setAccepted(MainCollageActivity.this, true);
            }
          });
    }


    // The interstitial is requested only here; all the gated buttons below pass this same instance
    // to runAfterAd.
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(ApiKeys.getSecondaryKey(this));
    AdRequest fullscreenAdRequest = new AdRequest.Builder()
        .build();
    interstitialAd.loadAd(fullscreenAdRequest);

    ImageUtils.styleTitle(this, ((TextView) findViewById(R.id.txt_fragment_main_title)));

    // The banner is built in code and added into this placeholder frame. adView is kept in a field
    // so that onPause, onResume and onDestroy can drive it.
    FrameLayout bannerAdLy = (FrameLayout) findViewById(R.id.fml_main_sp);

    adView = new AdView(this);
    adView.setAdUnitId(ApiKeys.getPrimaryKey(this));
    adView.setAdSize(AdSize.BANNER);
    bannerAdLy.addView(adView);
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    adView.loadAd(adRequest);



    ((CardView) findViewById(R.id.btn_grids)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
          @Override
          public void proceed() {
            openGridScreen(false, false, false);
          }
        }, interstitialAd ,MainCollageActivity.this,"MainCollageActivity_LayoutButton");
      }
    });


    ((CardView) findViewById(R.id.btn_templates)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
          @Override
          public void proceed() {
            // activeState makes handleSelectionClick show the selection menu rather than hide it.
            int id = v.getId();
            handleSelectionClick(selectImageContainer, v, id, SelectDialogAnimator.activeState);
          }
        }, interstitialAd ,MainCollageActivity.this,"MainCollageActivity_SquareButton");
        // Set once runAfterAd returns. The flag is read only after an image has been picked, so
        // this choice sends the later openEditor call to the square editor.
        frameMode = false;
      }
    });

    ((CardView) findViewById(R.id.btn_shapes)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
          @Override
          public void proceed() {
            openGridScreen(true, false, true);
          }
        }, interstitialAd ,MainCollageActivity.this ,"MainCollageActivity_ShapeButton");
      }
    });

    findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openStore();
      }
    });

    findViewById(R.id.btn_mycollages).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openCollageScreen(true, false);
      }
    });

    findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
          @Override
          public void proceed() {
            openGridScreen(false, false, false);
          }
        }, interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutCircleButton");


      }
    });

    // FrameCatalog may return null. In that case no frame entry point is wired, and nothing in
    // this class sets frameMode to true.
    View frameBtn = FrameCatalog.findFrameButton(this);
    if (frameBtn != null) {
      frameBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          ImageLoader.runAfterAd(new ImageLoader.GateAction() {
            @Override
            public void proceed() {
              int id = v.getId();
              handleSelectionClick(selectImageContainer, v, id, SelectDialogAnimator.activeState);
            }
          }, interstitialAd, MainCollageActivity.this, "");
          frameMode = true;
        }
      });

    }

    // The picker must exist before any result arrives; onActivityResult also recreates it if it is
    // null.
    initImagePicker();



  }

  @Override
  protected void onDestroy() {
    if(adView != null) adView.destroy();
    super.onDestroy();
  }

  /**
   * Protected so a subclass can use a different container. Both fragment show methods bring this
   * container to the front before adding the fragment.
   */
  protected int getGalleryContainerId() {
    return R.id.montagens_gallery_fragment_container;
  }

  @Override
  protected void onPause() {
    if(adView != null) adView.pause();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ActivityLauncher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(adView != null) adView.resume();
  }

  /**
   * Asks the user through showPermissionDialog before the request proceeds or is cancelled.
   */
  public void onPermissionRequest(PermissionRequest request) {
    showPermissionDialog(request);
  }

  public void openCollageScreen(boolean isFromMainMenu, boolean loadInterstitialAd) {
    ActivityLauncher.openCollageScreen(this,isFromMainMenu, loadInterstitialAd);
  }

  public void openGridScreen(boolean isFromShapesScreen , boolean disableCache , boolean forShapeListing ) {
    ActivityLauncher.openGridScreen(this, isFromShapesScreen, disableCache, forShapeListing);
  }

  public void showCollectionFragment (boolean isFromMainMenu, boolean loadInterstitialAd) {
    findViewById(getGalleryContainerId()).bringToFront();
    FragmentUtils.showCollectionFragment(this, getGalleryContainerId(), interstitialAd, true);
  }

  /**
   * Keeps the returned fragment in galleryFragment and copies the three flags onto it. The mode is
   * reset to DEFAULT_MODE only when disableCache is false, so a cache-disabled call keeps whatever
   * mode the fragment already had.
   */
  public void showGalleryFragment (boolean isFromShapesScreen, boolean disableCache , boolean forShapeListing) {
    findViewById(getGalleryContainerId()).bringToFront();
    galleryFragment = FragmentUtils.showGalleryFragment(this, getGalleryContainerId(), interstitialAd, true);
    galleryFragment.setFromShapesScreen(isFromShapesScreen);
    galleryFragment.setDisableCache(disableCache);
    galleryFragment.setForShapeListing(forShapeListing);
    if (!disableCache) {
      galleryFragment.setMode(GalleryFragment.DEFAULT_MODE);
    }
  }

  public void openSelectedCollage(int requestCode) {
    ActivityLauncher.openSelectedCollage(this, requestCode);
  }

  public void pickImageFromGallery(int requestCode) {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    try {
      startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, getString(R.string.bp_save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
    }
  }

  public void openCameraFlow(int requestCode) {
    ActivityLauncher.openCameraFlow(this, requestCode);
  }

  /**
   * Points the camera app at the fixed file through EXTRA_OUTPUT, so the photo comes back as that
   * file rather than in the result intent. On N and later the read-URI flag is set. Any exception,
   * including a missing camera app, becomes a toast.
   */
  public void captureCameraPhoto(int requestCode) {
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      File file = new File(Environment.getExternalStorageDirectory(),
              photoFileName);
      Uri outputFileUri = ImageUtils.getFileUri(this, file, false);

      intent.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
      startActivityForResult(intent,requestCode);
    }catch (Exception e){
      Toast.makeText(getApplicationContext(),getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
    }

  }

  private void showPermissionDialog(PermissionRequest callback) {
    // The dialog cannot be cancelled, so the user must pick a button. Positive calls proceed() and
    // negative calls cancel().
    new AlertDialog.Builder(this)
            .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
              }
            })
            .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
              }
            })
            .setTitle(R.string.permission_education_title)
            .setCancelable(false)
            .setMessage(R.string.permission_education_message)
            .show();
  }

  /**
   * Called through ImagePickedCallback after the picker has set imagePath. It measures the image
   * against the computed maximum size and then opens the editor whatever the measurement returns.
   */
  private void prepareSelectedImage() {
    int maxSize = ImageUtils.getMaxImageSize(this, 1, 1500);
    Point point = BitmapSizeUtils.getImageSize(new File(imagePicker.imagePath), maxSize);
    if (point != null) {
      int x = point.x;
    }
    openEditor();
  }

  /**
   * Chooses FrameActivity with the frame position from FrameSelection when frameMode is true, and
   * SquareArtActivity otherwise. The position is then reset to -1 so a later launch cannot reuse
   * it. The extras carry the picked path, isSession false and the max size; request code 45 has no
   * branch in onActivityResult.
   */
  protected void openEditor() {
    int maxSize = ImageUtils.getMaxImageSize(this, 1, 1500);
    Intent intent;
    if(frameMode){
      intent = new Intent(getApplicationContext(), FrameActivity.class);
      intent.putExtra("selected_position", FrameSelection.selectedPosition);
    }else{
      intent = new Intent(getApplicationContext(), SquareArtActivity.class);
    }
    FrameSelection.selectedPosition = -1;
    intent.putExtra("selectedImagePath", imagePicker.imagePath);
    intent.putExtra("isSession", false);
    intent.putExtra("MAX_SIZE", maxSize);
    ImageUtils.prepareEditorLaunch(this);
    startActivityForResult(intent, 45);
  }

  /**
   * Tries the store app's market URI first. If no activity handles it, it falls back to the web
   * details page for this package, and shows a toast if that fails too.
   */
  void openStore() {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    } catch (ActivityNotFoundException anfe) {
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
      } catch (Exception e) {
        Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Replaces any existing picker and wires the callback that leads a picked image to
   * prepareSelectedImage and then openEditor.
   */
  public void initImagePicker() {
    imagePicker = new ImagePicker(this);
    imagePicker.setCallback(new MainCollageActivity.ImagePickedCallback());
  }


  /**
   * Handler for the selection menu's views. Each branch first hides the menu with defaultState.
   * Then the gallery entry starts the collage picker with code 102 and the camera entry starts the
   * camera flow with code 54; tapping the container itself only hides the menu.
   */
  public void myClickHandler(View v) {
    int id = v.getId();
    if(id == R.id.select_dialog_button_gallery){
      handleSelectionClick(selectImageContainer, v, id, SelectDialogAnimator.defaultState);
      openSelectedCollage(102);
    }else if(id == R.id.select_dialog_button_camera){
      handleSelectionClick(selectImageContainer, v, id, SelectDialogAnimator.defaultState);
      openCameraFlow(54);
    }else if( id == R.id.select_image_container){
      handleSelectionClick(selectImageContainer, v, id, SelectDialogAnimator.defaultState);
    }
  }

  /**
   * A null container falls back to a lookup. defaultState hides the menu with the trigger view,
   * activeState shows it, and any other state does nothing.
   */
  void handleSelectionClick(View container, View triggerView, int triggerId, int applyThisState) {
    if(container == null) container = findViewById(R.id.select_image_container);
    if (selectionMenu == null)  initSelectionMenu();
    if (selectionMenu != null) {
      if (applyThisState == SelectDialogAnimator.defaultState) {
        selectionMenu.hideOnSelection(container, triggerView, triggerId);
      }
      if (applyThisState == SelectDialogAnimator.activeState) {
        selectionMenu.showDialog(container);
      }
    }
  }

  void initSelectionMenu() {
    selectionMenu = new SelectDialogAnimator(this);
  }

  /**
   * Always true here; a subclass returning false makes a single back press finish.
   */
  public boolean shouldConfirmExit(){
   return true;
  }

  /**
   * Posted by onBackPressed to clear the pending flag once the delay has passed.
   */
  class BackPressReset implements Runnable {
    @Override
    public void run() {
      backPressPending = false;
    }
  }
  /**
   * True between the first back press and either the timed reset or the second press that
   * finishes.
   */
  boolean backPressPending = false;
  private final Runnable resetBackPressTask = new BackPressReset();
  private Handler backPressHandler;

  /**
   * Order matters: an open selection menu takes the press first, then a visible gallery fragment,
   * then a visible collection fragment. The exit confirmation runs only when none of them applies.
   */
  @Override
  public void onBackPressed() {
    if(selectImageContainer == null){
      selectImageContainer = findViewById(R.id.select_image_container);
    }
    if (selectionMenu == null)  initSelectionMenu();
    if(selectionMenu.hideIfVisible(selectImageContainer)) return;

    GalleryFragment galleryFragment = FragmentUtils.findGalleryFragment(MainCollageActivity.this);
    if (galleryFragment != null && galleryFragment.isVisible()) {
      galleryFragment.onBackPressed();
    } else {
      CollectionFragment collectionFragment = FragmentUtils.findCollectionFragment(MainCollageActivity.this);
      if (collectionFragment != null && collectionFragment.isVisible()) {
        collectionFragment.onBackPressed();
      } else {
        // first press only warns; a second press within two seconds exits
        if (shouldConfirmExit() && !backPressPending) {
          backPressPending = true;
          Toast.makeText(this, R.string.bp_save_image_lib_press_back, Toast.LENGTH_SHORT).show();
          // Example: a press at t=0 sets the flag and schedules the reset for t=2000 ms. A press
          // at t=1500 finishes the activity, while a press at t=2500 warns again. A new Handler is
          // created for each warning.
          backPressHandler = new Handler();
          backPressHandler.postDelayed(resetBackPressTask, 2000);
        } else {
          finish();
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (imagePicker == null) {
      initImagePicker();
    }
    // Gallery result: the picker handles the returned intent, and its callback is what reaches
    // prepareSelectedImage. A cancelled result is ignored.
    if(requestCode == 102){
      if(resultCode == RESULT_OK){
        imagePicker.handleResult(data);
      }

    }else if(requestCode == 54){
      if(resultCode == RESULT_OK){
        // Camera result: the image is read from the fixed file, not from data. openEditor runs
        // only when the path is non-null and the size helper returns a non-null size; otherwise
        // nothing happens.
        File photoFile = new File(Environment.getExternalStorageDirectory(),
                photoFileName);
        Uri contentUri = ImageUtils.getFileUri(this, photoFile, true);
        imagePicker.imagePath = contentUri.getPath();

        if (imagePicker.imagePath != null
            && BitmapSizeUtils.getImageSize(new File(imagePicker.imagePath), ImageUtils.getMaxImageSize(this, 1, 1500)) != null) {
          openEditor();
        }
      }
    }

  }



  /**
   * Bridges the picker to this activity, which it references implicitly as an inner class.
   */
  class ImagePickedCallback implements ImagePicker.ImagePickerCallback {

    @Override
    public void onImagePicked() {
      prepareSelectedImage();
    }
  }

}

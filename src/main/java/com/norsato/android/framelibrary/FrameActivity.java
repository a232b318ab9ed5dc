/*
 * Runs an editor that places a photo inside a decorative frame, lets the user pan, pinch, rotate,
 * flip, crop, blur and filter it, and renders the result to a file. onCreate decodes the photo
 * named in the launch extras, loads the frame list, shows a frame and adds EditorView, whose
 * resetLayout builds the matrices that drawContent uses to composite an optional blurred
 * background, the masked photo and the frame picture. Footer buttons go through myClickHandler to
 * switchPanel, the crop and effect fragments, and the sticker and text managers, while gestures
 * edit imageMatrix and applyMatrixToStickers keeps text and sticker items following it. Saving
 * runs SaveTask, which renders through saveEditedImage off the main thread and then finishes,
 * shares or opens SaveActivity.
 */
package com.norsato.android.framelibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsato.android.activity.SaveActivity;
import com.norsato.android.adapter.FrameAdapter;
import com.norsato.android.keys.ApiKeys;
import com.norsato.android.canvas.CanvasItemData;
import com.norsato.android.canvas.CanvasMatrix;
import com.norsato.android.canvas.TextCanvasView;
import com.norsato.android.canvas.TextData;
import com.norsato.android.canvas.TextManager;
import com.norsato.android.purchase.PurchaseState;
import com.norsato.android.core.BaseAsyncTask;
import com.norsato.android.crop.CropFragment;
import com.norsato.android.catalog.FrameCatalog;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.dialog2.ImagePicker;
import com.norsato.android.squareartlibrary.BitmapUtils;
import com.norsato.android.squareartlibrary.FilterSettings;
import com.norsato.android.squareartlibrary.FullEffectFragment;
import com.norsato.android.stickerlibrary.StickerData;
import com.norsato.android.stickerlibrary.StickerManager;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.widget.RotationDetector;
import com.norsato.android.widget.TextStickerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The activity's fields hold the bitmaps and matrices the editor draws, and EditorView, the
 * dialogs and the async save task are inner classes that read and replace them directly, so a
 * bitmap swapped in one place is seen by all of them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameActivity extends FragmentActivity {

    protected static final String TAG = "FrameActivity";
    /**
     * Pink icons for the four mode buttons when they are not selected, indexed the same way as
     * modeButtons (button_pip, button_pip_layout, button_pip_blender, button_pip_blur);
     * setSelectedMode swaps between this array and activeIcons.
     */
    private static final int[] inactiveIcons = new int[]{R.drawable.ic_frame_pic_pink,
        R.drawable.square_tools_pink,
        R.drawable.collage_border_pink,
        R.drawable.collage_blur_pink};
    private static final int[] activeIcons = new int[]{R.drawable.ic_frame_pic_white,
        R.drawable.square_tools,
        R.drawable.collage_border,
        R.drawable.collage_blur};
    ImagePicker imagePicker;
    private InterstitialAd interstitialAd;
    AdView adView;
    /**
     * Background drawn behind the masked photo. It starts as the same object as sourceBitmap, and
     * drawContent only draws it once loadImage has replaced it with a separate, centre-cropped and
     * blurred picture.
     */
    Bitmap squareBitmap;
    /**
     * Mask for the photo window. decodeFrame keeps only the mask resource's size and fills it with
     * opaque black, and drawContent then draws the photo into it with SRC_IN.
     */
    Bitmap frameBitmap;
    /**
     * Frame picture painted over the masked photo; its size also drives the layout in resetLayout
     * and isTallFrame and the output size in saveEditedImage.
     */
    Bitmap frameImage;
    /**
     * The user's photo as decoded; cropTo and foreground picks replace it, and setBlurRadius, the
     * crop fragment and the effect fragment all start from it.
     */
    Bitmap sourceBitmap;
    @BindView(R.id.pip_view_flipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.pip_recyler)
    RecyclerView mRecyclerView;
    FullEffectFragment fullEffectFragment;
    FilterSettings squareArtData;
    Bitmap scaledBitmap;
    /**
     * Filtered or blurred copy of sourceBitmap, drawn in place of the photo when it exists, is not
     * recycled and effectMode is 0 or 2. Both the effect fragment and setBlurRadius write it, so
     * whichever runs later replaces the other's result.
     */
    Bitmap effectBitmap;
    /**
     * Decode limit for the first photo; onCreate overwrites it with the MAX_SIZE extra, which
     * reads as 0 when the extra is absent.
     */
    int maxSize = 600;
    // Define task and request codes
    private final int saveRequestCode = 357;
    /**
     * Action codes passed to SaveTask: saveToGalleryAction comes from the save button, saveAction
     * from the save dialog's positive button, and onPostExecute branches on all three.
     */
    int saveAction = 4;
    int shareAction = 5;
    int saveToGalleryAction = 3;
    /**
     * Request codes for the two image picks; onActivityResult copies the matching one into
     * pendingPickRequest so PickerResultHandler knows whether the photo or the background is being
     * replaced.
     */
    private final int backgroundPickRequest = 221;
    private final int foregroundPickRequest = 443;
    FragmentActivity activity = this;
    Context context = this;
    /**
     * With effectMode at 2, the edited bitmap wins over the photo in drawContent, openCropFragment
     * and the crop bitmap choice whenever it exists and is not recycled.
     */
    int effectMode = 2;
    ImagePicker.ImagePickerCallback pickerCallback = new PickerResultHandler();
    final int initialMode = 1;
    /**
     * Shared result buffer of getTransformMatrix; each call overwrites it, so callers use the
     * returned matrix at once and do not keep it.
     */
    Matrix transformMatrix = new Matrix();
    /**
     * Only extraMatrix is built here; resetLayout creates imageMatrix on first use and recreates
     * previewMatrix, frameMatrix and overlayMatrix on every run. imageMatrix maps photo pixels to
     * view pixels and is the matrix that panning, pinching, rotating and applyAction edit.
     */
    Matrix imageMatrix, previewMatrix, frameMatrix, overlayMatrix, extraMatrix = new Matrix();
    Button[] modeButtons;
    int screenHeight = 0, screenWidth = 0;
    TextManager textManager;
    StickerManager stickerManager;
    /**
     * Index into frameItems. 0 is the no-frame mode, where the photo is shown alone and touches do
     * not pan it; it starts at 1, matching the adapter item that onCreate selects when no position
     * is passed.
     */
    int currentFrame = 1;
    ArrayList<FrameItem> frameItems;
    /**
     * -1 means no pick is pending; it is set just before the picker result is handled and cleared
     * once the handler is done.
     */
    private int pendingPickRequest = -1;
    int stickerContainerId = R.id.sticker_grid_fragment_container;
    int textContainerId = R.id.pip_text_view_fragment_container;
    // UI elements
    @BindView(R.id.sticker_view_container)
    FrameLayout textAndStickerViewContainer;
    @BindView(R.id.layout_pip_main)
    RelativeLayout mainLayout;
    @BindView(R.id.pip_blur_text_view)
    TextView blurText;
    /**
     * Set in onCreate to 92dp and 140dp in pixels, so 276 and 420 at density 3; bottomOffset
     * shrinks availableHeight and topOffset shifts the unframed photo down.
     */
    float topOffset, bottomOffset;
    private int selectedMode = -1;
    private FrameAdapter frameAdapter;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onCreate from the smart banner ad height; resetLayout subtracts it from the body
     * height and adds it when centring the frame vertically.
     */
    private float statusBarHeight;
    /**
     * Measured once after the first layout pass; while it is still 0, resetLayout uses the
     * header_height dimension for the footer instead.
     */
    private int footerHeight;
    private CropFragment cropFragment;
    EditorView editorView;
    /**
     * Both outcomes remove the crop fragment. onApply first crops sourceBitmap, and effectBitmap
     * with it, through cropTo using the chosen rectangle in bitmap pixels, and then clears the
     * fragment's bitmap reference.
     */
    CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onApply(int left, int top, int right, int bottom) {
            editorView.cropTo(left, top, right, bottom);
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Acts only when the finger lifts, not on each progress step. The two opacity bars
            // pick a paint whose alpha is set straight from the progress; the blur bar returns
            // early so it never reaches the shared alpha code below.
            int seekBarId = seekBar.getId();
            int value = seekBar.getProgress();
            Paint paint;
            if (seekBarId == R.id.skb_pip_background) {
                // backgroundPaint draws the mask, and SRC_IN carries the mask's alpha over to the
                // photo, so this bar fades the framed photo; framePaint fades the frame picture,
                // and the whole photo in frame 0.
                paint = editorView.backgroundPaint;
            } else if (seekBarId == R.id.skb_pip_foreground) {
                paint = editorView.framePaint;
            } else {
                if (seekBarId == R.id.pip_blur_seek_bar) {
                    // Clamp the blur value and apply it
                    float blurValue = value / 4.0f;
                    if (blurValue > 25f) {
                        blurValue = 25f;
                    }
                    if (blurValue < 0) {
                        blurValue = 0f;
                    }
                    blurText.setText(Integer.toString((int) blurValue));
                    editorView.setBlurRadius((int) blurValue);
                }
                return;
            }
            // Paint alpha runs from 0 to 255; an alpha below 255 on either paint also makes
            // saveEditedImage write a PNG instead of a JPEG.
            paint.setAlpha(value);
            editorView.postInvalidate();
        }
    };
    boolean ready = true;

    public FrameActivity() {
    }

    /**
     * Copies a w by h window whose top-left is (x, y) in the source by drawing the source shifted
     * by (-x, -y) onto a new ARGB canvas; parts of the window outside the source stay transparent.
     * With x = 100 on an 800x600 source and w = h = 600, columns 100 to 699 are kept.
     */
    public static Bitmap cropBitmap(Bitmap sourceBitmap, int x, int y, int w, int h, boolean bilinear) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setFilterBitmap(bilinear);
        c.drawBitmap(sourceBitmap, -x, -y, paint);
        return b;
    }

    /**
     * Replaces the background: decodes the picked file at half the given size, crops it to a
     * centred square, then blurs it with a radius that grows with its width. The old background is
     * recycled only when it is not the photo itself, because the two start out as one object.
     */
    private void loadImage(String imagePath, int dimen) {
        {
            Bitmap croppedBitmap = null;
            if (squareBitmap != null && squareBitmap != sourceBitmap) {
                squareBitmap.recycle();
            }
            Bitmap original = ImageLoader.decodeBitmap(imagePath, dimen / 2);
            if (original != null) {
                squareBitmap = original;
                // A landscape 800x600 image starts its square at x = 400 - 300 = 100; a portrait
                // image is centred vertically the same way; a square image skips cropping, so
                // croppedBitmap stays null and the decoded bitmap is used as is.
                if (squareBitmap.getWidth() > squareBitmap.getHeight()) {
                    croppedBitmap = cropBitmap(squareBitmap, squareBitmap.getWidth() / 2
                            - squareBitmap.getHeight() / 2, 0, squareBitmap.getHeight(), squareBitmap.getHeight(), false);
                } else if (squareBitmap.getWidth() < squareBitmap.getHeight()) {
                    croppedBitmap = cropBitmap(squareBitmap, 0, squareBitmap.getHeight() / 2
                            - squareBitmap.getWidth() / 2, squareBitmap.getWidth(), squareBitmap.getWidth(), false);
                }
                if (croppedBitmap != null) {
                    if (squareBitmap != croppedBitmap) {
                        if (squareBitmap != null) {
                            squareBitmap.recycle();
                        }
                        squareBitmap = croppedBitmap;
                    }
                }
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
                scaledBitmap = null;
                // The square root of w*w/160000 is w/400, so the radius is 9*w/400 rounded: 800
                // pixels give 18, 100 pixels give 2.25 rounded to 2, and narrower images are held
                // at the minimum of 2.
                int blurRadius = Math.round((float) Math.sqrt(squareBitmap.getWidth() * squareBitmap.getWidth() / 160000.0f) * 9.0f);
                if (blurRadius < 2) {
                    blurRadius = 2;
                }
                // Without a context the square stays unblurred; with one, Blur.of returns the
                // blurred copy that becomes the background.
                if (context != null) {
                    BlurFactor options = new BlurFactor();
                    options.width = squareBitmap.getWidth();
                    options.height = squareBitmap.getHeight();
                    options.radius = blurRadius;
                    squareBitmap = Blur.of(context, squareBitmap, options);
                }
            }
        }
    }

    /**
     * Returns an opaque black bitmap of the source's size and recycles the source, so a mask keeps
     * only its dimensions; callers must not touch the argument afterwards.
     */
    private Bitmap fillBlack(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawColor(Color.BLACK);
        source.recycle();
        return result;
    }

    /**
     * Highlights one of the four footer mode buttons, which are looked up once and cached. The
     * previous button gets its pink icon and grey text back, and -1 clears the highlight without
     * selecting another; moving from 0 to 2 restores button 0 and paints button 2 red with its
     * white icon.
     */
    private void setSelectedMode(int modeIndex) {
        if (modeButtons == null) {
            modeButtons = new Button[4];
            modeButtons[0] = (Button) findViewById(R.id.button_pip);
            modeButtons[1] = (Button) findViewById(R.id.button_pip_layout);
            modeButtons[2] = (Button) findViewById(R.id.button_pip_blender);
            modeButtons[3] = (Button) findViewById(R.id.button_pip_blur);
        }
        if (selectedMode >= 0) {
            Button previousButton = modeButtons[selectedMode];
            previousButton.setBackgroundResource(R.drawable.collage_footer_button);
            previousButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, inactiveIcons[selectedMode]), null, null);
            previousButton.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }
        if (modeIndex >= 0) {
            modeButtons[modeIndex].setBackgroundResource(R.color.red_main);
            modeButtons[modeIndex].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, activeIcons[modeIndex]), null, null);
            modeButtons[modeIndex].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        selectedMode = modeIndex;
    }

    /**
     * Switches to frame frameIndex. Negative values become 0, the no-frame mode, which only redoes
     * the layout and keeps the previous frame's bitmaps because resetLayout still reads their
     * sizes. Other values are capped at the last item, so 15 with ten items shows item 9, and the
     * frame picture and its mask are decoded afresh after the old ones are recycled.
     */
    private void showFrame(int frameIndex) {
        if (frameIndex < 0) {
            frameIndex = 0;
        }
        if (frameIndex == 0) {
            currentFrame = frameIndex;
            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            return;
        }
        currentFrame = frameIndex > frameItems.size() - 1 ? frameItems.size() - 1 : frameIndex;
        if (frameImage != null) {
            frameImage.recycle();
        }
        frameImage = BitmapFactory.decodeResource(this.getResources(), frameItems.get(currentFrame).frameResId);
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        // The mask is decoded through decodeFrame, so only its size survives and the window it
        // defines is a full opaque rectangle.
        frameBitmap = decodeFrame(frameItems.get(currentFrame).maskResId);
        if (editorView != null) {
            editorView.resetLayout();
            editorView.invalidate();
        }
        ImageUtils.notifyFrameChanged(context);
    }

    /**
     * Copies the catalogue's frames in order into frameItems, so list positions are the frame
     * indexes used by showFrame and the adapter; a null catalogue leaves the list empty.
     */
    private void loadFrameList() {
        if (FrameCatalog.frames != null) {
            for (FrameItem frameItem : FrameCatalog.frames) {
                frameItems.add(frameItem);
            }
        }
    }

    /**
     * Asks before leaving: the positive button saves through the permission check with saveAction,
     * after which SaveTask finishes the activity; the negative button only closes the dialog; the
     * neutral one finishes without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
        myDialog
            .setMessage(getString(R.string.bp_save_image_lib_save_image_message))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SaveHelper.saveWithPermissionCheck(FrameActivity.this, saveAction);
                }
            })
            .setNegativeButton(getString(R.string.negative_dialog_button), new NoopClickListener())
            .setNeutralButton(getString(R.string.bp_save_image_lib_save_no), new FinishClickListener());
        dialog = myDialog.create();
        dialog.show();
    }

    AlertDialog dialog;

    /**
     * onCreate passes sourceBitmap here, so background and photo start as the same object and
     * drawContent skips the background until loadImage replaces it.
     */
    public void setSquareBitmap(Bitmap bmp) {
        this.squareBitmap = bmp;
    }

    /**
     * Makes text and sticker items follow the photo. Each child of the container is cast to
     * TextStickerView, so the container must hold only such views. Items with a saved matrix get
     * their base matrix followed by transformMatrix, the same instance every caller here obtains
     * from getTransformMatrix; items without one stay where they are.
     */
    void applyMatrixToStickers(Matrix equivalentFrameMatrix) {
        if (equivalentFrameMatrix != null) {
            if (textAndStickerViewContainer != null) {
                if (textAndStickerViewContainer.getChildCount() > 0) {
                    int elementsNo = textAndStickerViewContainer.getChildCount();
                    for (int elementIndex = 0; elementIndex < elementsNo; elementIndex++) {
                        TextStickerView el = (TextStickerView) textAndStickerViewContainer.getChildAt(elementIndex);
                        CanvasItemData data = el.getData();
                        CanvasMatrix elMatrix = data.getSavedMatrix();
                        if (elMatrix != null) {
                            el.setMatrix(elMatrix);
                            CanvasMatrix combinedMatrix = new CanvasMatrix(data.getBaseMatrix());
                            combinedMatrix.postConcat(transformMatrix);
                            el.setMatrix(combinedMatrix);
                            el.postInvalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * The positive button calls callback.proceed() and the negative one callback.cancel().
     */
    public void requestStoragePermission(final PermissionRequest callback) {
        // Not cancelable, so the permission request stays pending until one of the two buttons
        // calls proceed or cancel on the callback.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.proceed();
                }
            })
            .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.cancel();
                }
            })
            .setTitle(R.string.permission_education_title)
            .setCancelable(false)
            .setMessage(R.string.permission_write_storage_rationale)
            .show();
    }

    /**
     * Opens SaveActivity only after runAfterAd lets it proceed. A null path starts
     * nothing. onActivityResult acts only on the two pick request codes.
     */
    void openSaveActivity(final String imagePath) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
            @Override
            public void proceed() {
                Intent i = new Intent(context, SaveActivity.class);
                // The extras hand SaveActivity the saved file, the folder name, the share text
                // with a trailing space, and whether to show ads, which is the inverse of the
                // ad-free purchase state.
                if (imagePath != null) {
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("folder", getString(R.string.directory));
                    i.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                    i.putExtra("should_show_ads", !PurchaseState.isAdFree(context));
                    i.putExtra("show_inter_ad", true);
                    startActivityForResult(i, saveRequestCode);
                }
            }
        }, interstitialAd, this, "");
    }

    /**
     * Shows or hides the effect fragment only when its state actually differs, using state-loss
     * commits so the call also works after onSaveInstanceState; the container is raised above its
     * siblings on every call.
     */
    void toggleEffectPanel(boolean shouldShow) {
        if (shouldShow) {
            if (fullEffectFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().show(fullEffectFragment).commitAllowingStateLoss();
            }
        }
        if (!shouldShow) {
            if (fullEffectFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(fullEffectFragment).commitAllowingStateLoss();
            }
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Starts a SaveTask with the action code as its only parameter; rendering and writing then
     * happen off the main thread.
     */
    public void runSaveTask(int saveMode) {
        new SaveTask().execute(saveMode);
    }

    /**
     * Flips the footer's ViewFlipper to panel 0 to 4 and picks the slide direction from the panel
     * being left. The mode highlight is set before each early return, so tapping the current
     * panel's button still refreshes it; panel 4, used while stickers, text or effects are open,
     * clears the highlight. Other values do nothing.
     */
    void switchPanel(int selectedPanel) {
        if (viewFlipper != null) {
            int currentPanel = viewFlipper.getDisplayedChild();
            if (selectedPanel == 0) {
                setSelectedMode(0);
                if (currentPanel == 0) {
                    return;
                }
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
                viewFlipper.setDisplayedChild(0);
            }
            if (selectedPanel == 1) {
                setSelectedMode(1);
                if (currentPanel == 1) {
                    return;
                }
                // Panel 1 slides in from the right when leaving panel 0 and from the left when
                // leaving any other panel.
                if (currentPanel == 0) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                } else {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                }
                viewFlipper.setDisplayedChild(1);
            }
            if (selectedPanel == 2) {
                setSelectedMode(2);
                if (currentPanel == 2) {
                    return;
                }
                // Panels 2 and 3 slide in from the left only when leaving panel 4; from panels 0
                // or 1 they slide in from the right.
                if (currentPanel == 4) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(2);
            }
            if (selectedPanel == 3) {
                setSelectedMode(3);
                if (currentPanel == 3) {
                    return;
                }
                if (currentPanel == 4) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(3);
            }
            if (selectedPanel == 4) {
                setSelectedMode(-1);
                if (currentPanel == 4) {
                    return;
                }
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
                viewFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * Decodes a mask resource and reduces it to an opaque black rectangle of the same size.
     */
    Bitmap decodeFrame(int frameResource) {
        return fillBlack(BitmapFactory.decodeResource(getResources(), frameResource));
    }

    /**
     * Runs once per activity instance. The fragment is looked up by tag first, so one that
     * survived recreation is reused and given the current photo and settings, while a new one is
     * added with the launch extras. Either way it is hidden at once and only shown later through
     * showEffectPanel.
     */
    void setupEffectFragment() {
        if (fullEffectFragment == null) {
            fullEffectFragment = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (fullEffectFragment == null) {
                fullEffectFragment = new FullEffectFragment();
                fullEffectFragment.setArguments(getIntent().getExtras());
                try {
                    getSupportFragmentManager().beginTransaction()
                        .add(R.id.pip_effect_fragment_container, fullEffectFragment, "FULL_FRAGMENT")
                        .commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                fullEffectFragment.setEditedBitmap(sourceBitmap, squareArtData);
            }
            // Hide the box
            try {
                getSupportFragmentManager()
                    .beginTransaction()
                    .hide(fullEffectFragment)
                    .commitAllowingStateLoss();
            } catch (Exception e) {
            }
            // Add the listener for the effect fragment
            fullEffectFragment.setCallback(new FullEffectFragment.FilterCallback() {
                @Override
                public void onCancel() {
                    toggleEffectPanel(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap resultBitmap, FilterSettings result) {
                    effectBitmap = resultBitmap;
                    editorView.setSquareArtData(result);
                    editorView.postInvalidate();
                    getSupportFragmentManager()
                        .beginTransaction()
                        .hide(fullEffectFragment)
                        .commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Hands the crop fragment whatever the editor currently shows, the effect result or the photo,
     * so crop coordinates refer to that bitmap, and cropTo later applies the same rectangle to
     * both. A fragment already found by tag is reused with a fresh callback and bitmap.
     */
    void openCropFragment() {
        FrameLayout cropContainer = (FrameLayout) findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCallback(cropListener);
            cropFragment.setBitmap(effectBitmap != null && !effectBitmap.isRecycled() && (effectMode == 0 || effectMode == 2) ? effectBitmap : sourceBitmap);
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                .add(R.id.crop_fragment_container, cropFragment, "crop_fragment")
                .commitAllowingStateLoss();
        } else {
            cropFragment.setCallback(cropListener);
            cropFragment.setBitmap(effectBitmap != null && !effectBitmap.isRecycled() && (effectMode == 0 || effectMode == 2) ? effectBitmap : sourceBitmap);
        }
    }

    /**
     * Creates a new picker and wires it to pickerCallback; PickerDialogListener calls this before
     * each pick, and onActivityResult calls it when no picker exists yet.
     */
    void initImagePicker() {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(pickerCallback);
    }

    /**
     * Passes the unedited sourceBitmap, not effectBitmap, together with the last applied settings,
     * then shows the panel.
     */
    public void showEffectPanel() {
        fullEffectFragment.setEditedBitmap(sourceBitmap, squareArtData);
        toggleEffectPanel(true);
    }

    /**
     * Returns the photo's current matrix in the shared transformMatrix: extraMatrix is reset to
     * identity first, so concatenating it leaves an exact copy of imageMatrix. imageMatrix must
     * already exist, which resetLayout ensures once it has run past its early return.
     */
    Matrix getTransformMatrix() {
        transformMatrix.reset();
        extraMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(extraMatrix);
        return transformMatrix;
    }

    /**
     * Single onClick target for the editor buttons. Sticker, text and adjustment buttons first
     * switch to panel 4; the straighten buttons map to applyAction codes (rotate left 3, rotate
     * right 2, flip horizontal 4, flip vertical 5, centre 0). Any other id is forwarded to the
     * effect fragment, and only while that fragment is visible.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_pip_replace) {
            // Item 0 picks a new photo and item 1 a new background; the third item, Cancel, starts
            // nothing in PickerDialogListener.
            final CharSequence[] items = {getString(R.string.bp_lib_foreground), getString(R.string.bp_lib_background), "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.bp_lib_select_image));
            builder.setItems(items, new PickerDialogListener());
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.button_pip_sticker) {
            switchPanel(4);
            if (stickerManager != null) {
                stickerManager.showStickerPanel(
                    activity, textAndStickerViewContainer, stickerContainerId);
            }
        } else if (id == R.id.button_pip_text) {
            switchPanel(4);
            if (textManager != null) {
                textManager.showTextPanel(
                    activity, textAndStickerViewContainer, textContainerId);
            }
        } else if (id == R.id.button_pip_adj) {
            switchPanel(4);
            showEffectPanel();
        } else if (id == R.id.button_pip) {
            switchPanel(0);
        } else if (id == R.id.button_save_pip_image) {
            SaveHelper.saveWithPermissionCheck(this, saveToGalleryAction);
        } else if (id == R.id.button_cancel_pip_image) {
            showSaveDialog();
        } else if (id == R.id.button_pip_layout) {
            switchPanel(1);
        } else if (id == R.id.button_straighten_rotate_left) {
            editorView.applyAction(3);
        } else if (id == R.id.button_straighten_rotate_right) {
            editorView.applyAction(2);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            editorView.applyAction(4);
        } else if (id == R.id.button_straighten_flip_vertical) {
            editorView.applyAction(5);
        } else if (id == R.id.nocrop_center) {
            editorView.applyAction(0);
        } else if (id == R.id.button_pip_crop) {
            openCropFragment();
        } else if (id == R.id.button_pip_blur) {
            switchPanel(3);
        } else if (id == R.id.button_pip_blender) {
            switchPanel(2);
        } else {
            if (fullEffectFragment != null) {
                if (fullEffectFragment.isVisible()) {
                    fullEffectFragment.myClickHandler(view);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is stored before handleResult so the callback knows which image to
        // replace.
        if (resultCode == RESULT_OK) {
            // imagePicker is set only by initImagePicker, so one is created here if this instance
            // has none before the result is handed over; cancelled results and other request
            // codes, including the save request, are ignored.
            if (imagePicker == null) {
                initImagePicker();
            }
            if (requestCode == foregroundPickRequest) {
                pendingPickRequest = foregroundPickRequest;
                imagePicker.handleResult(data);
            }
            if (requestCode == backgroundPickRequest) {
                pendingPickRequest = backgroundPickRequest;
                imagePicker.handleResult(data);
            }
        }
    }

    /**
     * Back is consumed by the first layer that handles it, in this order: a visible crop fragment,
     * the text panel, a secondary text step, the sticker panel, the container's own items, the
     * effect fragment, then a return to panel 4. Only on panel 4 with nothing else open does it
     * ask whether to save. The two managers are created first if they do not exist.
     */
    @Override
    public void onBackPressed() {
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }
        if (textManager == null) {
            textManager = new TextManager();
        }
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else if (textManager == null || !textManager.handleBack(activity)) {
            if (textManager != null && textManager.handleSecondaryBack(activity)) {
                return;
            }
            if (stickerManager != null && stickerManager.handleBackPressed()) {
                return;
            }
            if (textManager != null && textAndStickerViewContainer != null
                    && TextManager.handleContainerBack(textAndStickerViewContainer)) {
                return;
            }
            if (fullEffectFragment != null && fullEffectFragment.isVisible()) {
                // The fragment gets the first chance; when it reports false the whole effect panel
                // is hidden.
                if (fullEffectFragment.handleBackPressed() == false) {
                    toggleEffectPanel(false);
                }
            } else if (viewFlipper.getDisplayedChild() != 4) {
                switchPanel(4);
            } else {
                showSaveDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // setup comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        ButterKnife.bind(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        topOffset = 92 * metrics.density;
        bottomOffset = 140 * metrics.density;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launch intent must carry extras: selectedImagePath names the photo and MAX_SIZE
        // bounds its decode.
        final String selectedImagePath = extras.getString("selectedImagePath");
        maxSize = extras.getInt("MAX_SIZE");
        sourceBitmap = ImageLoader.decodeBitmap(selectedImagePath, maxSize);
        // A photo that cannot be decoded ends the activity at once, before any view, frame or ad
        // below is set up.
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(
                Gravity.CENTER_VERTICAL
                    | Gravity.CENTER_HORIZONTAL,
                toast.getXOffset() / 2,
                toast.getYOffset() / 2);
            toast.show();
            this.finish();
            return;
        }
        setSquareBitmap(sourceBitmap);
        WindowManager windowManager = getWindowManager();
        // getSize is used from API 13 on; older devices fall back to the display's width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point pt = new Point();
            windowManager.getDefaultDisplay().getSize(pt);
            screenWidth = pt.x;
            screenHeight = pt.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The frame list and first frame are loaded before EditorView is built, because its
        // constructor runs resetLayout, which returns early without a mask and otherwise reads
        // frameImage.
        frameItems = new ArrayList<>();
        loadFrameList();
        frameAdapter = new FrameAdapter(frameItems);
        frameAdapter.setListener(new FrameSelectionListener());
        showFrame(currentFrame);
        mRecyclerView.setAdapter(frameAdapter);
        // Set selected outfit frame
        int selectedPosition = extras.getInt("selected_position", -1);
        // selected_position is shifted by one, so position 0 selects adapter item 1; with no
        // extra, item 1 is selected, matching currentFrame's starting value, and the list scrolls
        // only when a position was passed.
        if (selectedPosition == -1) {
            frameAdapter.selectItem(1, false);
        } else {
            frameAdapter.selectItem(selectedPosition + 1, false);
            layoutManager.scrollToPosition(selectedPosition + 1);
        }
        statusBarHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        // The editor view is centred in the main layout; its size is wrap-content, and its drawing
        // uses screen-sized coordinates set by resetLayout.
        editorView = new EditorView(this);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(editorView, p);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
        // Starts on panel 0 with the first mode button highlighted.
        switchPanel(0);
        // Start ads handler
        adView = new AdView(this);
        // A banner goes into the ad container, and the interstitial is loaded now so
        // openSaveActivity can hand it to runAfterAd later.
        adView.setAdUnitId(ApiKeys.getFallbackKey1(this));
        adView.setAdSize(AdSize.SMART_BANNER);
        FrameLayout fml = (FrameLayout) findViewById(R.id.fml_frame_sp);
        fml.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ApiKeys.getSecondaryKey(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Bring view above editor view
        textAndStickerViewContainer.bringToFront();
        // Set hierarchy change listener for the text & sticker container
        textAndStickerViewContainer.setOnHierarchyChangeListener(new HierarchyListener());
        // Each bringToFront raises a view above its siblings, so the order of these calls sets the
        // stacking, with the text and sticker fragment containers raised last.
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final View pipFooter = findViewById(R.id.pip_footer);
        // calculate footer height once the layout is done
        ViewTreeObserver vto = pipFooter.getViewTreeObserver();
        // Removes itself after the first layout pass so footerHeight is measured once; the removal
        // call depends on the API level because the older method name was replaced at API 16.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pipFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    pipFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = pipFooter.getHeight();
            }
        });
        pipFooter.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(textContainerId).bringToFront();
        textManager = new TextManager();
        findViewById(stickerContainerId).bringToFront();
        stickerManager = new StickerManager();
        // On recreation, text and sticker items are rebuilt into the container from what the
        // managers kept.
        if (savedInstanceState != null) {
            // Try to restore stickers and text
            if (textManager != null) {
                textManager.restoreTextPanel(
                    activity, textAndStickerViewContainer, textContainerId);
            }
            if (stickerManager != null) {
                stickerManager.restoreStickers(activity, textAndStickerViewContainer);
            }
        }
        // Assign seekbar listeners
        SeekBar overlaySeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        overlaySeekBar.setOnSeekBarChangeListener(seekBarListener);
        SeekBar backgroundSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // squareArtData must exist before setupEffectFragment, which passes it to a reused
        // fragment.
        squareArtData = new FilterSettings();
        setupEffectFragment();
    }

    /**
     * Releases the bitmaps and the banner ad before the activity goes away; each reference is
     * nulled after recycling.
     */
    @Override
    public void onDestroy() {
        // Recycle the bitmaps
        if (this.squareBitmap != null) {
            this.squareBitmap.recycle();
        }
        squareBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (frameImage != null) {
            frameImage.recycle();
        }
        frameImage = null;
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission outcome on to SaveHelper, which started the request from the save
        // paths.
        SaveHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Recreates missing managers and the container reference before handing the bundle to the text
     * manager, which restores its state into that container.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (textManager == null) {
            textManager = new TextManager();
        }
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }
        if (textAndStickerViewContainer == null) {
            textAndStickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            textAndStickerViewContainer.bringToFront();
        }
        if (textManager != null) {
            textManager.restoreInstanceState(activity, savedInstanceState, textAndStickerViewContainer, textContainerId,
                null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text state is written into outState before super stores the rest of the activity state.
        if (textManager != null) {
            textManager.saveInstanceState(outState, textAndStickerViewContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    // Changes the selected frame
    class FrameSelectionListener implements FrameAdapter.FrameSelectListener {
        @Override
        public void onFrameSelected(int currentFrame, boolean smooth) {
            // Reloads only when a different frame is chosen or smooth is set; re-selecting the
            // current frame with smooth false changes nothing.
            if (FrameActivity.this.currentFrame != currentFrame || smooth) {
                showFrame(currentFrame);
            }
        }
    }

    /**
     * Shows a progress dialog, renders and writes the image in the background, then dismisses the
     * dialog and acts on the action code: saveAction announces the folder, scans the file and
     * finishes; shareAction sends the file to one app, falling back to SaveActivity if that fails;
     * saveToGalleryAction opens SaveActivity.
     */
    private class SaveTask extends BaseAsyncTask<Object, Object, Object> {

        ProgressDialog pd;
        int action = 0;
        String savedPath = null;

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                // params[0] must be an Integer action code; without params the action stays 0,
                // which matches none of the branches after saving.
                action = (Integer) params[0];
            }
            // Runs on the worker thread and draws from the editor's shared bitmaps and matrices;
            // the returned path is null when writing failed.
            savedPath = editorView.saveEditedImage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (this.pd != null) {
                    if (this.pd.isShowing() == true) {
                        this.pd.cancel();
                    }
                }
            } catch (Exception e) {
            }
            // A failed save leaves the editor open and starts nothing.
            if (savedPath == null) {
                return;
            }
            if (action == FrameActivity.this.saveAction) {
                super.onPostExecute(result);
                // show message
                Toast toast = Toast.makeText(FrameActivity.this.context,
                    String.format(
                        getString(R.string.save_image_lib_image_saved_message),
                        getString(R.string.directory)),
                    Toast.LENGTH_LONG);
                toast.setGravity(
                    Gravity.CENTER_VERTICAL
                        | Gravity.CENTER_HORIZONTAL,
                    toast.getXOffset() / 2,
                    toast.getYOffset() / 2);
                toast.show();
                //gallery scan
                new MediaScanner(getApplicationContext(), new File(savedPath),
                    null);
                finish();
            } else if (action == FrameActivity.this.shareAction) {
                // Share to instagram
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The intent points at the file through a file URI and is limited to one
                    // package; if no app handles it, startActivity throws and the catch shows a
                    // message and opens SaveActivity instead.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedPath)));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(FrameActivity.this.context, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    toast.setGravity(
                        Gravity.CENTER_VERTICAL
                            | Gravity.CENTER_HORIZONTAL,
                        toast.getXOffset() / 2,
                        toast.getYOffset() / 2);
                    toast.show();
                    openSaveActivity(savedPath);
                }
            } else if (action == FrameActivity.this.saveToGalleryAction) {
                openSaveActivity(savedPath);
            }
            //gallery scan
            new MediaScanner(getApplicationContext(), new File(savedPath),
                null);
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before doInBackground starts, so it is showing while the
            // image renders.
            pd = new ProgressDialog(context);
            pd.setMessage("Saving image ...");
            pd.show();
        }
    }

    /**
     * Called once imagePicker has resolved the picked file to imagePath. pendingPickRequest
     * decides what is replaced: the photo, decoded within size, or the background through
     * loadImage. A photo that fails to decode leaves everything unchanged and returns before the
     * redraw.
     */
    class PickerResultHandler implements ImagePicker.ImagePickerCallback {
        @Override
        public void onImagePicked() {
            final int size = ImageUtils.getMaxImageSize(context, 1, 600.0f);
            String path = imagePicker.imagePath;
            if (pendingPickRequest == foregroundPickRequest) {
                // Try to decode the selected file
                Bitmap img = ImageLoader.decodeBitmap(path, size);
                if (img == null) {
                    pendingPickRequest = -1;
                    return;
                } else {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    sourceBitmap = img;
                    // The old filter or blur result belongs to the old photo, so it is dropped,
                    // and the next effect starts from the new one.
                    if (effectBitmap != null) {
                        effectBitmap.recycle();
                    }
                    effectBitmap = null;
                    if (editorView != null) {
                        // The view's size fields feed the rotation centre and guides; resetLayout
                        // then refits the new photo to the current frame.
                        editorView.imageWidth = img.getWidth();
                        editorView.imageHeight = img.getHeight();
                        editorView.resetLayout();
                        editorView.invalidate();
                    }
                    // Cleared here so the background branch below does not also run for a photo
                    // pick.
                    pendingPickRequest = -1;
                }
            }
            if (pendingPickRequest == backgroundPickRequest) {
                loadImage(path, size);
            }
            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            pendingPickRequest = -1;
        }
    }

    /**
     * Items 0 and 1 launch a system chooser for any image with the foreground or background
     * request code; any other item does nothing.
     */
    class PickerDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // FOREGROUND
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), foregroundPickRequest);
            }
            if (which == 1) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), backgroundPickRequest);
            }
        }
    }

    /**
     * Every view added to the container is cast to TextStickerView and given a touch-up listener,
     * so the container must hold only such views; on touch-up the item's data records the photo's
     * current matrix.
     */
    class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            TextStickerView textStickerView = (TextStickerView) child;
            textStickerView.setOnDecorateViewTouchUp(new DecorateTouchUpListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        class DecorateTouchUpListener implements TextStickerView.TouchUpListener {
            @Override
            public void onTouchUp(CanvasItemData data) {
                data.setCanvasMatrix(getTransformMatrix());
            }
        }
    }

    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Neutral button of the save dialog: leaves the editor without saving.
            finish();
        }
    }

    class NoopClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /** Draws the StickerView and TextCanvasView children of the container into the saved canvas. */
    public static void drawStickersAndText(Canvas canvas, FrameLayout textAndStickerViewContainer, float cropX, float cropY,
            float scaleFactor, int screenWidth) {
        for (int i = 0; i < textAndStickerViewContainer.getChildCount(); i++) {
            // canvas.setMatrix replaces rather than concatenates, so each child's matrix repeats
            // the crop shift and output scale that saveEditedImage gave the photo; without them
            // items would land at their screen positions in the output. A fresh identity matrix
            // per child matters for text that ignores its own matrix.
            Matrix childMatrix = new Matrix();
            View child = textAndStickerViewContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                StickerData stickerData = stickerView.getStickerData();
                childMatrix.set(stickerData.getStickerMatrix());
                childMatrix.postTranslate(-cropX, -cropY);
                childMatrix.postScale(scaleFactor, scaleFactor);
                canvas.setMatrix(childMatrix);
                // The sticker bitmap is drawn at its stored left and top under its matrix; a
                // missing or recycled bitmap is skipped.
                if (stickerView.bitmap != null) {
                    if (!stickerView.bitmap.isRecycled()) {
                        canvas.drawBitmap(stickerView.bitmap, stickerData.left, stickerData.top, stickerView.paint);
                    }
                }
            } else if (child instanceof TextCanvasView) {
                TextCanvasView textView = (TextCanvasView) child;
                TextData textData = textView.getTextData();
                if (textData.ignoresMatrix() == false) {
                    childMatrix.set(textData.getTextMatrix());
                }
                childMatrix.postTranslate(-cropX, -cropY);
                childMatrix.postScale(scaleFactor, scaleFactor);
                canvas.setMatrix(childMatrix);
                // Text is laid out against screenWidth, the same width used on screen, so line
                // breaks match the preview.
                TextManager.drawText(
                    canvas, textData, screenWidth);
            }
        }
    }

    // class to handle all drawing logics
    class EditorView extends View {

        /**
         * Requested output edge passed to ImageUtils.getOutputSize; the returned maxSide becomes
         * the longer side of the saved image.
         */
        int maxDimension = 1280;
        /**
         * Mask rectangle in view pixels, refreshed by resetLayout; an ACTION_DOWN inside it
         * enables panning.
         */
        RectF overlayBounds = new RectF();
        RectF imageBounds = new RectF();
        RectF frameBounds = new RectF();
        float scaleStep = 0.05f;
        // UI logic
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        PointF rotationCenter = new PointF();
        float lastX, lastY;
        /**
         * availableWidth and availableHeight are the screen size less bottomOffset, set by
         * updateBounds; imageWidth and imageHeight track the photo size for the rotation centre
         * and guides.
         */
        float availableWidth, availableHeight, layoutWidth, imageWidth, imageHeight;
        /**
         * Top-left of the frame picture in view pixels, set by resetLayout; with a frame it is
         * also the output crop origin.
         */
        float offsetX, offsetY;
        /**
         * View pixels per frame-picture pixel, chosen by resetLayout to fit the frame to the width
         * or the body height.
         */
        private float frameScale;
        /**
         * Screen height left after padding, banner, header and footer; isTallFrame compares the
         * width-fitted frame against it.
         */
        private float availableBodyHeight;
        float[] matrixValues = new float[9];
        float[] overlayCenter = new float[2];
        float[] pointBuffer = new float[2];
        // UI detection logic
        boolean touchOutside = true;
        private ScaleGestureDetector scaleDetector;
        private int activePointerId = -1;
        RectF layerBounds = new RectF();
        private RotationDetector rotationDetector;
        private RectF viewBounds = new RectF();
        Path horizontalGuide = new Path();
        Path verticalGuide = new Path();
        /**
         * Gesture angle already applied; reset to 0 on ACTION_POINTER_UP so each new two-finger
         * gesture starts from zero.
         */
        float lastAngle = 0.0f;
        /**
         * Snap range in degrees for the rotation gesture and the guide display.
         */
        float snapThreshold = 4.0f;
        boolean showGuides = false;
        /**
         * Rotates the photo about its centre by the change in gesture angle, with a snap: while
         * the photo sits at 0, ±90 or 180 degrees and the gesture is within 4 degrees of
         * lastAngle, nothing turns and the guides stay on. Since lastAngle is not advanced then,
         * the fingers must move a full 4 degrees before the photo breaks away. Otherwise the
         * guides turn on when photoAngle - lastAngle + angle lies within 4 degrees of a right
         * angle.
         */
        RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotation(RotationDetector detector) {
                float angle = detector.getAngle();
                float previousAngle = lastAngle;
                float photoAngle = computeRotation(imageMatrix);
                if ((photoAngle != 0.0f && photoAngle != 90.0f && photoAngle != 180.0f && photoAngle != -180.0f && photoAngle != -90.0f)
                    || !(Math.abs(previousAngle - angle) < snapThreshold)) {
                    if (Math.abs((photoAngle - previousAngle) + angle) < snapThreshold || Math.abs(90.0f - ((photoAngle - previousAngle) + angle)) < snapThreshold || Math.abs(180.0f - ((photoAngle - previousAngle) + angle)) < snapThreshold || Math.abs(-180.0f - ((photoAngle - previousAngle) + angle)) < snapThreshold || Math.abs(-90.0f - ((photoAngle - previousAngle) + angle)) < snapThreshold) {
                        showGuides = true;
                    } else {
                        showGuides = false;
                    }
                    PointF center = getRotationCenter();
                    // Example: lastAngle 0 and a gesture at 5 degrees on an upright photo escape
                    // the snap, the predicted 5 is not near a right angle so guides go off, and
                    // the matrix turns by -5; lastAngle becomes 5, so the next event turns only by
                    // the difference.
                    imageMatrix.postRotate(previousAngle - angle, center.x, center.y);
                    lastAngle = angle;
                    invalidate();
                } else {
                    showGuides = true;
                }
            }
        };
        Paint guidePaint = new Paint();
        public int blurRadius = 0;
        private int rotationDegrees = 0;
        Path horizontalPath = new Path();
        Path verticalPath = new Path();

        /**
         * Builds the view from the activity's state, so sourceBitmap, the screen size and the
         * frame must be ready. The mask paint uses SRC_IN so the photo keeps only the pixels the
         * mask covers.
         */
        public EditorView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Get the screen dimensions
            layoutWidth = screenWidth;
            updateBounds();
            // Set initial transforms
            resetLayout();
            // Create the scale detector
            scaleDetector = new ScaleGestureDetector(context, new EditorScaleListener());
            // imageWidth and imageHeight are still 0 when updateBounds above calls resetGuides, so
            // resetGuides runs again at the end with the real photo size.
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            viewBounds.set(0, 0, imageWidth, imageHeight);
            // Dash and gap are a fortieth of the screen width and the stroke a sixth of that, so
            // 1080 pixels give 27-pixel dashes 4.5 pixels thick; a width of zero falls back to 5.
            float lineLength = screenWidth / 40.0f;
            if (lineLength <= 0) {
                lineLength = 5;
            }
            float lineWidth = lineLength / 6.0f;
            if (lineWidth <= 0) {
                lineWidth = 5;
            }
            guidePaint.setStrokeWidth(lineWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{lineLength, lineLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * Draws the editor picture, for the screen through onDraw and for output through
         * saveEditedImage with a canvas matrix already set. With a frame: the optional background,
         * then the mask and photo composited in an offscreen layer, then the frame picture on top.
         * Without a frame the photo is drawn alone. Guides, when on, are the two centre lines
         * mapped through imageMatrix.
         */
        private void drawContent(Canvas canvas) {
            if (currentFrame != 0) {
                layerBounds.set(0, 0, screenWidth, screenHeight);
                // A picked background shows wherever the photo leaves the window open.
                if (squareBitmap != null && squareBitmap != sourceBitmap && !squareBitmap.isRecycled()) {
                    canvas.drawBitmap(squareBitmap, previewMatrix, null);
                }
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    // The layer isolates the SRC_IN step: the mask is drawn first, and the photo
                    // then appears only where the mask has pixels, scaled by their alpha. Without
                    // the layer SRC_IN would also cut against whatever the canvas already held,
                    // the background included.
                    int saveCount = canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(frameBitmap, overlayMatrix, backgroundPaint);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        canvas.drawBitmap(
                            effectBitmap != null && !effectBitmap.isRecycled()
                                && (effectMode == 0
                                || effectMode == 2)
                                ? effectBitmap
                                : sourceBitmap,
                            imageMatrix, maskPaint);
                    }
                    canvas.restoreToCount(saveCount);
                }
                if (frameImage != null && !frameImage.isRecycled()) {
                    canvas.drawBitmap(frameImage, frameMatrix, framePaint);
                }
            } else {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    Bitmap originalBitmap = effectBitmap != null && !effectBitmap.isRecycled() && (effectMode == 0 || effectMode == 2) ? effectBitmap : sourceBitmap;
                    canvas.drawBitmap(originalBitmap, imageMatrix, framePaint);
                }
            }
            if (showGuides) {
                // Path.transform writes the mapped copy into the second path, so the unmapped
                // guide lines stay intact for the next draw.
                horizontalPath.transform(imageMatrix, horizontalGuide);
                verticalPath.transform(imageMatrix, verticalGuide);
                canvas.drawPath(horizontalGuide, guidePaint);
                canvas.drawPath(verticalGuide, guidePaint);
            }
        }

        /**
         * For a 1000x500 photo, horizontalPath runs from (500, -100) to (500, 600) down the
         * photo's vertical centre line and verticalPath from (-200, 250) to (1200, 250) across it;
         * both overhang by a fifth of the photo size.
         */
        private void resetGuides() {
            horizontalPath.reset();
            verticalPath.reset();
            horizontalPath.moveTo(imageWidth / 2.0f, -imageHeight / 5.0f);
            horizontalPath.lineTo(imageWidth / 2.0f, imageHeight * 6.0f / 5.0f);
            verticalPath.moveTo(-imageWidth / 5.0f, imageHeight / 2.0f);
            verticalPath.lineTo(imageWidth * 6.0f / 5.0f, imageHeight / 2.0f);
        }

        /**
         * Refreshes imageBounds as the photo's rectangle in view pixels and frameBounds as its
         * unmapped size, then repositions the text and sticker items after a pan or pinch.
         */
        private void applyTransform() {
            imageBounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            frameBounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            applyMatrixToStickers(getTransformMatrix());
        }

        /**
         * Renders the edit at output size and writes it to external storage. It returns the path,
         * or null when writing failed.
         */
        private String saveEditedImage() {
            String filename = "";
            String path = "";
            boolean transparent = false;
            Bitmap result = null;
            // maxSide is the longer edge of the output; the shorter edge follows the on-screen
            // aspect ratio.
            int maxSide = ImageUtils.getOutputSize(context, maxDimension);
            int renderWidth = 0;
            int renderHeight = 0;
            float scaleFactor = 1.0f;
            float cropX = 0;
            float cropY = 0;
            if (currentFrame == 0) {
                // Finds where resetLayout fits the unframed photo: with a 1080x1500 area and a
                // 4000x3000 photo, the scale is min(0.27, 0.5) = 0.27, giving 1080x810 at x 0 and
                // y topOffset + 345.
                float previewWidth = sourceBitmap.getWidth();
                float previewHeight = sourceBitmap.getHeight();
                float outputScale = Math.min(availableWidth / previewWidth, availableHeight / previewHeight);
                float scaledWidth = previewWidth * outputScale;
                float originX = availableWidth - scaledWidth;
                float scaledHeight = previewHeight * outputScale;
                float originY = availableHeight - scaledHeight;
                cropX = originX / 2;
                cropY = topOffset + originY / 2;
                renderWidth = (int) scaledWidth;
                renderHeight = (int) scaledHeight;
                // Scales the longer side to maxSide. Continuing the example with maxSide 1280,
                // the factor is 1280 / 1080 = 1.185 and the output is 1280x960.
                scaleFactor = (float) maxSide / Math.max(renderHeight, renderWidth);
                renderWidth = (int) (renderWidth * scaleFactor);
                renderHeight = (int) (renderHeight * scaleFactor);
                // If maxSide is 0 or less the scaled sizes collapse, and the on-screen size is
                // used instead.
                if (renderWidth <= 0) {
                    renderWidth = (int) scaledWidth;
                }
                if (renderHeight <= 0) {
                    renderHeight = (int) scaledHeight;
                }
                result = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
            } else {
                // With a frame, the output covers the frame picture, starting at the frame's
                // on-screen top-left.
                cropX = offsetX;
                cropY = offsetY;
                float previewWidth = frameImage.getWidth();
                float previewHeight = frameImage.getHeight();
                float outputScale;
                // A tall frame is measured with the same fit-inside rule as the unframed photo;
                // any other frame uses the frameScale resetLayout chose, which fits it to the body
                // height.
                if (isTallFrame()) {
                    outputScale = Math.min(availableWidth / previewWidth, availableHeight / previewHeight);
                } else {
                    outputScale = frameScale;
                }
                float scaledWidth = previewWidth * outputScale;
                float scaledHeight = previewHeight * outputScale;
                renderWidth = (int) scaledWidth;
                renderHeight = (int) scaledHeight;
                scaleFactor = (float) maxSide / Math.max(renderHeight, renderWidth);
                renderWidth = (int) (renderWidth * scaleFactor);
                renderHeight = (int) (renderHeight * scaleFactor);
                if (renderWidth <= 0) {
                    renderWidth = (int) scaledWidth;
                }
                if (renderHeight <= 0) {
                    renderHeight = (int) scaledHeight;
                }
                result = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            // Maps view pixels into the output: shift the crop origin to (0, 0), then scale by
            // scaleFactor. drawContent's matrices are in view pixels, so this one canvas matrix
            // renders the same picture at output size.
            Matrix postMapMatrix = new Matrix();
            postMapMatrix.reset();
            postMapMatrix.postTranslate(-cropX, -cropY);
            postMapMatrix.postScale(scaleFactor, scaleFactor);
            canvas.setMatrix(postMapMatrix);
            drawContent(canvas);
            // Items are drawn after the photo so they sit on top; the helper rebuilds the same
            // crop shift and scale per item.
            drawStickersAndText(canvas, textAndStickerViewContainer, cropX, cropY, scaleFactor, screenWidth);
            // Any reduced opacity leaves see-through pixels, so those edits are saved as PNG,
            // which keeps alpha; otherwise a JPEG at quality 90 is written.
            if (FrameActivity.this.editorView.framePaint.getAlpha() < 255 || FrameActivity.this.editorView.backgroundPaint.getAlpha() < 255) {
                transparent = true;
            }
            // The current time in milliseconds names the file, with the extension following the
            // chosen format.
            filename = System.currentTimeMillis() + (transparent ? ".png" : ".jpg");
            path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + filename;
            // Parent folders are created first so the stream can be opened on a fresh device.
            new File(path).getParentFile().mkdirs();
            // The stream is closed by try-with-resources; on a failed open or write the path
            // becomes null, which SaveTask treats as a failed save.
            try (OutputStream fOut = new FileOutputStream(path)) {
                if (transparent) {
                    result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                } else {
                    result.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                }
                fOut.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // The output bitmap is recycled on both paths, after it has been compressed or the
            // write has failed.
            result.recycle();
            return path;
        }

        /**
         * Reads the matrix's rotation in whole degrees from atan2(MSKEW_X, MSCALE_X), which a
         * uniform scale leaves unchanged. An unrotated matrix gives 0; one with MSCALE_X 0 and a
         * positive MSKEW_X gives 90.
         */
        float computeRotation(Matrix matrix) {
            float[] mapped = new float[9];
            matrix.getValues(mapped);
            // Radians to degrees, rounded
            return Math.round(Math.atan2(mapped[Matrix.MSKEW_X], mapped[Matrix.MSCALE_X]) * 57.29577951308232);
        }

        /**
         * Maps the photo's centre through imageMatrix into view pixels, reusing the same PointF on
         * every call: a 1000x500 photo scaled by 0.5 and moved by (40, 200) gives (290, 325).
         */
        PointF getRotationCenter() {
            if (rotationCenter == null) {
                rotationCenter = new PointF();
            }
            if (pointBuffer == null) {
                pointBuffer = new float[2];
            }
            pointBuffer[0] = imageWidth / 2;
            pointBuffer[1] = imageHeight / 2;
            imageMatrix.mapPoints(pointBuffer);
            rotationCenter.set(pointBuffer[0], pointBuffer[1]);
            return rotationCenter;
        }

        /**
         * Rebuilds effectBitmap as a blur of the unedited photo whenever the radius changes, so it
         * replaces any filter result; negative values count as 0 and repeating the current radius
         * does nothing. The radius starts at 0, so a first request for 0 does not blur.
         */
        public void setBlurRadius(int blurValue) {
            if (blurValue < 0) {
                blurValue = 0;
            }
            int blurToApply = blurValue;
            if (blurRadius != blurToApply) {
                BlurFactor options = new BlurFactor();
                options.width = sourceBitmap.getWidth();
                options.height = sourceBitmap.getHeight();
                options.radius = blurToApply;
                effectBitmap = Blur.of(context, sourceBitmap, options);
                blurRadius = blurToApply;
                postInvalidate();
            }
        }

        /**
         * Cuts the photo to the rectangle from (x, y) to (right, bottom), clamping only the right
         * and bottom edges: a 1000x800 photo with (100, 50, 1200, 700) becomes 900x650. Empty or
         * inverted rectangles change nothing.
         */
        public void cropTo(int x, int y, int right, int bottom) {
            Bitmap oldBitmap = sourceBitmap;
            if (right > imageWidth) {
                right = (int) imageWidth;
            }
            if (bottom > imageHeight) {
                bottom = (int) imageHeight;
            }
            int cropWidth = right - x;
            if (cropWidth > 0) {
                int cropHeight = bottom - y;
                if (cropHeight > 0) {
                    // Bitmap.createBitmap may return the source itself when the window covers all
                    // of it, which is why the old photo is recycled only when a new object came
                    // back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        sourceBitmap = Bitmap
                            .createBitmap(oldBitmap, x, y, cropWidth, cropHeight);
                    } else {
                        sourceBitmap = BitmapUtils.createCroppedBitmap(oldBitmap, x, y, cropWidth, cropHeight, false);
                    }
                    if (oldBitmap != sourceBitmap) {
                        oldBitmap.recycle();
                    }
                    // The effect result is cut with the same rectangle so it stays aligned with
                    // the photo.
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap = Bitmap.createBitmap(effectBitmap, x, y, cropWidth, cropHeight);
                    }
                    imageHeight = sourceBitmap.getHeight();
                    imageWidth = sourceBitmap.getWidth();
                    viewBounds.set(0, 0, imageWidth, imageHeight);
                    updateBounds();
                    resetGuides();
                    // The new size invalidates the old placement, so the layout is rebuilt through
                    // action 0.
                    applyAction(0);
                }
            }
        }

        /**
         * Scales the size to cover the available area and centres it on the frame offset: 500x500
         * in 1080x1500 scales by 3 to 1500x1500 and moves by offsetX - 210, offsetY + 0. The local
         * offsets shadow the fields.
         */
        void fitMatrix(Matrix m, float width, float height) {
            m.reset();
            float scale = Math.max(availableWidth / width, availableHeight / height);
            float offsetX = this.offsetX + (availableWidth - (width * scale)) / 2;
            float offsetY = this.offsetY + (availableHeight - (height * scale)) / 2;
            m.postScale(scale, scale);
            m.postTranslate(offsetX, offsetY);
        }

        /**
         * Copies the settings into the activity field that showEffectPanel hands back to the
         * effect fragment.
         */
        void setSquareArtData(FilterSettings result) {
            squareArtData = new FilterSettings(result);
        }

        /**
         * The available area is the full screen width and the screen height less bottomOffset, so
         * 1920 - 420 = 1500 at density 3.
         */
        void updateBounds() {
            availableWidth = screenWidth;
            availableHeight = screenHeight - bottomOffset;
            resetGuides();
        }

        /**
         * Action codes: 0 rebuilds the layout, 1 fits the photo to cover the mask, 2 and 3 rotate
         * by +90 and -90 degrees, 4 and 5 flip horizontally and vertically, each about the photo's
         * current centre. Text and stickers are then moved to follow and the view redraws.
         */
        public void applyAction(int actionCode) {
            PointF center = getRotationCenter();
            if (actionCode == 0) {
                resetLayout();
            } else if (actionCode == 1) {
                fitMatrix(imageMatrix, frameBitmap.getWidth(), frameBitmap.getHeight());
            } else if (actionCode == 3) {
                rotationDegrees += -90;
                imageMatrix.postRotate(-90f, center.x, center.y);
            } else if (actionCode == 2) {
                rotationDegrees += 90;
                imageMatrix.postRotate(90f, center.x, center.y);
            } else if (actionCode == 4) {
                imageMatrix.postScale(-1, 1, center.x, center.y);
            } else if (actionCode == 5) {
                imageMatrix.postScale(1, -1, center.x, center.y);
            }
            applyMatrixToStickers(getTransformMatrix());
            postInvalidate();
        }

        /**
         * True when the frame fitted to the full width still fits the body height: a 540x720 frame
         * on a 1080-wide layout needs 1440, so a body of 1400 gives false and the frame is fitted
         * to the height instead. frameImage must exist.
         */
        public boolean isTallFrame() {
            float matchWidthScale = layoutWidth / frameImage.getWidth();
            if (availableBodyHeight >= frameImage.getHeight() * matchWidthScale) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Rebuilds every placement from scratch and needs the mask, photo and background; without
         * any of them it returns with the matrices untouched. It fits the frame to the screen,
         * fits the photo to cover the mask or, in frame 0, to fit inside the screen, and positions
         * background and mask relative to the frame.
         */
        public void resetLayout() {
            if (frameBitmap == null || sourceBitmap == null || squareBitmap == null) {
                return;
            }
            updateBounds();
            rotationDegrees = 0;
            // Get input dimensions
            layoutWidth = screenWidth;
            float overlayWidth = frameBitmap.getWidth();
            float overlayHeight = frameBitmap.getHeight();
            float imageWidth = sourceBitmap.getWidth();
            float imageHeight = sourceBitmap.getHeight();
            // Find frame scale to resize the image inside frame
            float frameScale = Math.max(overlayWidth / imageWidth, overlayHeight / imageHeight);
            float footerSpace;
            // Until the footer has been measured, the header height is subtracted in its place.
            if (footerHeight == 0) {
                footerSpace = getResources().getDimension(R.dimen.header_height);
            } else {
                footerSpace = footerHeight;
            }
            availableBodyHeight = screenHeight - getResources().getDimension(
                R.dimen.frame_editor_padding_bitmap) - statusBarHeight - getResources().getDimension(R.dimen.header_height) - footerSpace;
            // A frame that fits at full width sits at the left edge, which is x 0 because
            // availableWidth equals screenWidth; any other frame is fitted to the body height and
            // centred horizontally.
            if (isTallFrame()) {
                this.frameScale = layoutWidth / frameImage.getWidth();
                this.offsetX = (int) ((screenWidth - availableWidth) / 2);
            } else {
                this.frameScale = availableBodyHeight / frameImage.getHeight();
                this.offsetX = (screenWidth / 2.0f) - (frameImage.getWidth() * this.frameScale) / 2;
            }
            // The frame is centred vertically around the middle of the screen height plus the
            // banner height.
            this.offsetY = ((screenHeight + statusBarHeight) / 2) - ((frameImage.getHeight() * this.frameScale) / 2);
            // In frame 0 the scale is recomputed to fit the photo inside the available area, and
            // the photo is centred there below topOffset, which is where saveEditedImage expects
            // it.
            if (currentFrame == 0) {
                frameScale = Math.min(availableWidth / imageWidth, availableHeight / imageHeight);
                // Set initial transforms
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                imageMatrix.postScale(frameScale, frameScale);
                imageMatrix.postTranslate(
                    (availableWidth - (frameScale * imageWidth)) / 2,
                    topOffset + (availableHeight - (frameScale * imageHeight)) / 2);
            } else {
                // Set initial transforms
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                imageMatrix.postScale(frameScale, frameScale);
            }
            // Calculate position
            float translateX = -(imageWidth * frameScale - overlayWidth) / 2;
            float translateY = -(imageHeight * frameScale - overlayHeight) / 2;
            frameMatrix = new Matrix();
            frameMatrix.reset();
            frameMatrix.postScale(this.frameScale, this.frameScale);
            frameMatrix.postTranslate(offsetX, offsetY);
            // The background is scaled to the layout width and placed at the frame's top-left.
            float previewScale = layoutWidth / squareBitmap.getWidth();
            previewMatrix = new Matrix();
            previewMatrix.reset();
            previewMatrix.postScale(previewScale, previewScale);
            previewMatrix.postTranslate(offsetX, offsetY);
            overlayMatrix = new Matrix();
            overlayMatrix.reset();
            overlayMatrix.postScale(this.frameScale, this.frameScale);
            if (currentFrame != 0) {
                // With a frame, the photo's cover scale in mask pixels is followed by the frame
                // scale into view pixels, so both matrices share one pixel space.
                imageMatrix.postScale(this.frameScale, this.frameScale);
            }
            // The mask sits at maskLeft and maskTop inside the frame picture, scaled with it;
            // frameItems must hold an item at currentFrame, including item 0 in frame 0.
            float frameTranslateX = offsetX + this.frameScale * frameItems.get(currentFrame).maskLeft;
            float frameTranslateY = offsetY + this.frameScale * frameItems.get(currentFrame).maskTop;
            overlayMatrix.postTranslate(frameTranslateX, frameTranslateY);
            if (currentFrame != 0) {
                imageMatrix.postTranslate(frameTranslateX + translateX * this.frameScale, frameTranslateY + translateY * this.frameScale);
            }
            // overlayBounds is the mask's on-screen rectangle, used for touch hit tests.
            overlayBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            overlayMatrix.mapRect(overlayBounds);
            applyMatrixToStickers(getTransformMatrix());
            // This is for transformations
            imageMatrix.getValues(matrixValues);
        }

        /**
         * The mask's centre in view pixels, written into a reused array; pinch zoom scales the
         * photo about this point rather than between the fingers.
         */
        float[] getOverlayCenter() {
            overlayCenter[0] = frameBitmap.getWidth() / 2.0f;
            overlayCenter[1] = frameBitmap.getHeight() / 2.0f;
            overlayMatrix.mapPoints(overlayCenter);
            return overlayCenter;
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Both detectors see each event first, so a pinch or rotation is handled alongside the
         * single-finger pan below.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            scaleDetector.onTouchEvent(ev);
            rotationDetector.onTouchEvent(ev);
            // Get the action code
            final int action = ev.getAction();
            // In frame 0 the view declines the gesture, so no pan runs and the text and stickers
            // are not updated.
            if (currentFrame == 0) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Save pointer position
                    final float x = ev.getX();
                    final float y = ev.getY();
                    lastX = x;
                    lastY = y;
                    activePointerId = ev.getPointerId(0);
                    // Panning is allowed only for gestures that start inside the mask's on-screen
                    // rectangle.
                    if (x < overlayBounds.left || x > overlayBounds.right || y < overlayBounds.top || y > overlayBounds.bottom) {
                        touchOutside = true;
                    } else {
                        touchOutside = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Set reference.
                    lastAngle = 0.0f;
                    // Hide guide
                    showGuides = false;
                    // The lifted pointer's index is taken from the action bits; if it was the
                    // active one, tracking moves to index 1 when index 0 lifted and to index 0
                    // otherwise, and lastX and lastY are reset so the photo does not jump.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                        activePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Pan only when the touch started inside the overlay
                    {
                        // The photo moves by the finger's change since the last event, and lastX
                        // and lastY advance so the next move adds only its own change.
                        if (!touchOutside) {
                            final int pointerIndex = ev.findPointerIndex(activePointerId);
                            final float x = ev.getX(pointerIndex);
                            final float y = ev.getY(pointerIndex);
                            imageMatrix.postTranslate(x - lastX, y - lastY);
                            applyTransform();
                            lastX = x;
                            lastY = y;
                            invalidate();
                        } else {
                            // A drag that started outside the mask is declined here and skips the
                            // item update below.
                            return false;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    // Guide hidden
                    showGuides = false;
                    break;
                default:
                    break;
            }

            // After every handled event the text and sticker items are moved to follow the photo.
            applyMatrixToStickers(getTransformMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Each pinch step scales the photo about the mask centre by the detector's factor, clamped
         * to 0.1 to 5, so a reported 7 is applied as 5; both branches act the same.
         */
        private class EditorScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    float[] center = getOverlayCenter();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);
                    applyTransform();
                    invalidate();
                } else {
                    float[] center = getOverlayCenter();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    imageMatrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);
                    applyTransform();
                    invalidate();
                }
                return true;
            }
        }
    }

    /**
     * Adds the saved file to the media store: the connection opens on construction, the scan
     * starts once connected, and the connection closes when the scan completes.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mimeType;
        private MediaScannerConnection scanner;
        private String mediaPath;

        public MediaScanner(Context ctx, File file, String parsedMimeType) {
            this.mediaPath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(ctx, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // mimeType is never assigned, so the scan is requested with a null type.
            scanner.scanFile(mediaPath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects once the file has been scanned, which ends this scanner's work.
            scanner.disconnect();
        }
    }
}

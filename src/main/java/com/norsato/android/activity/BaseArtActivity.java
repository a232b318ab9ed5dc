/*
 * Holds the machinery the square and collage editors share. onCreate sets a full-screen window,
 * binds the views, lets the subclass read its photos through setUp, then adds artView, whose
 * onDraw centres a square and calls drawArt. drawArt paints the background (pattern shader, else
 * colour, else backgroundBitmap) and then the subclass's drawPicture. The background panel drives
 * setPattern, clearBackground and backgroundColor through PatternListListener. Saving goes through
 * saveWithPermissionCheck, SaveTask and saveArt, which renders drawOutput into a bitmap off the
 * main thread; finishAfterSave then decides between closing the activity and opening SaveActivity.
 */
package com.norsato.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.adapter.BaseItemAdapter;
import com.norsato.android.adapter.MyAdapter;
import com.norsato.android.adapter.PatternAdapter;
import com.norsato.android.collage.CollageAdapter;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.keys.ApiKeys;
import com.norsato.android.model.PatternItem;
import com.norsato.android.pattern.PatternLibrary;
import com.norsato.android.purchase.PurchaseState;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the square and collage editors share: a square over a background (the blurred photos, a
 * colour or a tiled pattern) chosen in the background panel, and saving it.
 */
public abstract class BaseArtActivity extends FragmentActivity {

    /**
     * The save's own request code, which lets onRequestPermissionsResult tell the save's result
     * apart from other permission results.
     */
    private static final int savePermissionRequest = 358;
    private static final String patternDetailTag = "pattern_detail";
    /** The colour picker's swatches, shown through CollageAdapter. */
    static final int[] swatches = {android.R.color.white, android.R.color.black, android.R.color.darker_gray,
            android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light,
            android.R.color.holo_blue_light, android.R.color.holo_purple};
    public LinearLayout colorContainer;
    public RecyclerView patternRecyclerView;
    public SeekBar seekbarCascadeBlur;
    public SeekBar seekbarCascadeNumber;
    public ViewFlipper viewFlipper;
    /** Draws the square centred in it. */
    public View artView;
    protected Context context = this;
    /**
     * Set by subclasses; drawArt stretches it over the whole square when neither a pattern nor a
     * colour is set.
     */
    protected Bitmap backgroundBitmap;
    /**
     * The picture drawCascade draws behind the main one; subclasses set it, possibly as a blurred
     * copy.
     */
    protected Bitmap cascadeBitmap;
    protected Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Holds the tiling shader of the chosen pattern; no shader means no pattern. */
    Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** 0 (transparent) means no colour is chosen. */
    int backgroundColor = 0;
    /** The group shown in color_container, or -1. */
    int currentGroup = -1;
    /** True when the save comes from the Back dialog: it then closes the activity. */
    boolean finishAfterSave;
    PatternAdapter patternAdapter;
    /**
     * The list inside color_container; showInnerList swaps its adapter for the swatches, a pattern
     * group or a pack's files.
     */
    RecyclerView innerRecyclerView;
    protected int normalBackground = Color.TRANSPARENT;
    /**
     * Set in onCreate from R.color.red_main, before any adapter is built with it.
     */
    protected int selectedBackground;
    InterstitialAd interstitialAd;
    /** The editor's layout, the RelativeLayout that holds artView and the inner list of color_container. */
    private final int layoutId;
    private final int mainLayoutId;
    private final int innerListId;

    /**
     * onCreate uses the three resource ids: the layout to inflate, the RelativeLayout that
     * receives artView, and the inner list.
     */
    protected BaseArtActivity(int layoutId, int mainLayoutId, int innerListId) {
        this.layoutId = layoutId;
        this.mainLayoutId = mainLayoutId;
        this.innerListId = innerListId;
    }

    /** Reads the photos of the intent and sets up the editor's own panels; false when no photo can be read. */
    protected abstract boolean setUp(Bundle extras);

    /** Draws the editor's picture over the background of the square of the given side. */
    protected abstract void drawPicture(Canvas canvas, float side);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Binding comes before setUp because subclasses read the bound seek bars and flipper
        // there.
        ButterKnife.bind(this);
        selectedBackground = ContextCompat.getColor(this, R.color.red_main);
        // On a failed setUp the activity finishes before artView, the lists and the ad exist, so
        // none of them may be assumed after setUp returns false.
        if (!setUp(getIntent().getExtras())) {
            Toast.makeText(context, getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        artView = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The view may be taller than wide. For example, 1080 by 1500 gives side 1080 and
                // a shift of (0, 210), so the square sits centred with equal bands above and
                // below.
                float side = Math.min(getWidth(), getHeight());
                canvas.save();
                canvas.translate((getWidth() - side) / 2, (getHeight() - side) / 2);
                drawArt(canvas, side);
                canvas.restore();
            }
        };
        ((RelativeLayout) findViewById(mainLayoutId)).addView(artView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        patternRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        patternAdapter = new PatternAdapter(PatternLibrary.createPatternItems(this), new PatternListListener(),
                normalBackground, selectedBackground, false, true);
        patternRecyclerView.setAdapter(patternAdapter);
        innerRecyclerView = (RecyclerView) findViewById(innerListId);
        innerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        interstitialAd = new InterstitialAd(context);
        // The ad is loaded once here and handed to ImageLoader.runAfterAd when SaveActivity is
        // opened.
        interstitialAd.setAdUnitId(ApiKeys.getSecondaryKey(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    protected Bitmap blur(Bitmap bitmap, int radius) {
        // A zero radius returns the very same bitmap rather than a copy, so callers may end up
        // sharing one instance.
        if (radius <= 0) {
            return bitmap;
        }
        BlurFactor options = new BlurFactor();
        options.width = bitmap.getWidth();
        options.height = bitmap.getHeight();
        options.radius = radius;
        return Blur.of(context, bitmap, options);
    }

    /** As in FrameActivity, progress / 4 gives a blur radius of 0..25. */
    protected static int radius(SeekBar seekBar) {
        // For example, progress 60 gives 15, and any progress from 100 up gives 25.
        return Math.min(seekBar.getProgress() / 4, 25);
    }

    /** The cascade copies behind a picture of the given size: larger than it, the biggest first. */
    protected void drawCascade(Canvas canvas, float size, float side, Paint paint) {
        // The count is read on every draw, so moving the count bar only needs a redraw. With
        // progress 3 the copies are 1.6, 1.4 and 1.2 times size, and each later copy is drawn over
        // the larger one before it.
        for (int i = seekbarCascadeNumber.getProgress(); i > 0; i--) {
            drawCentered(canvas, cascadeBitmap, size * (1 + i * 0.2f), side, paint);
        }
    }

    /** Draws the bitmap with its longer side scaled to size, centred in the square. */
    protected void drawCentered(Canvas canvas, Bitmap bitmap, float size, float side, Paint paint) {
        // Scaling by the longer side keeps the whole bitmap within size. For example, a 2000 by
        // 1000 bitmap with size and side 1000 gets scale 0.5, becomes 1000 by 500, and is shifted
        // down 250 to centre it.
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((side - bitmap.getWidth() * scale) / 2, (side - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /** Back to the blurred background: no pattern, no colour. */
    protected void clearBackground() {
        patternPaint.setShader(null);
        backgroundColor = 0;
        artView.invalidate();
    }

    void setPattern(Bitmap pattern) {
        // The colour is dropped too so that only one choice is active; drawArt would favour the
        // pattern anyway.
        backgroundColor = 0;
        // REPEAT in both directions tiles the bitmap across the square at its pixel size in canvas
        // units.
        patternPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        artView.invalidate();
    }

    /** Draws the square of the given side at the canvas origin. */
    void drawArt(Canvas canvas, float side) {
        canvas.save();
        // The clip keeps the cascade copies, which are larger than the square, and anything else
        // from drawing outside it.
        canvas.clipRect(0, 0, side, side);
        // A pattern wins over a colour, and either one wins over the blurred bitmap, which is
        // stretched to fill the square.
        if (patternPaint.getShader() != null) {
            canvas.drawRect(0, 0, side, side, patternPaint);
        } else if (backgroundColor != 0) {
            canvas.drawColor(backgroundColor);
        } else {
            canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, side, side), bitmapPaint);
        }
        drawPicture(canvas, side);
        canvas.restore();
    }

    void showInnerList(BaseItemAdapter adapter, int group) {
        currentGroup = group;
        // Nothing is highlighted until the user picks an entry.
        adapter.clearSelection();
        innerRecyclerView.setAdapter(adapter);
        // The more button applies only to a bundled group, whose index openPatternDetail turns
        // into a pack name; the swatches and downloaded packs pass -1 and hide it.
        findViewById(R.id.button_square_pattern_more).setVisibility(group >= 0 ? View.VISIBLE : View.GONE);
        colorContainer.setVisibility(View.VISIBLE);
    }

    /** Opens the download page of the pack that extends the shown pattern group. */
    protected void openPatternDetail() {
        // Groups count from 0 and packs from 1, so group 0 opens "pack1".
        PatternDetailFragment fragment = PatternDetailFragment.newInstance("pack" + (currentGroup + 1));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.pattern_detail_fragment_container, fragment, patternDetailTag).commit();
    }

    /** Closes the pack page, else the inner list; false when neither is open. */
    boolean closeBackgroundPanel() {
        Fragment patternDetail = getSupportFragmentManager().findFragmentByTag(patternDetailTag);
        if (patternDetail != null) {
            getSupportFragmentManager().beginTransaction().remove(patternDetail).commit();
            // A pack downloaded there now joins the pattern list.
            patternAdapter.setItems(PatternLibrary.createPatternItems(context));
        } else if (colorContainer.getVisibility() == View.VISIBLE) {
            colorContainer.setVisibility(View.GONE);
        } else {
            return false;
        }
        return true;
    }

    /** Back closes the pack page, then the inner list, then asks to save. */
    @Override
    public void onBackPressed() {
        if (!closeBackgroundPanel()) {
            showSaveDialog();
        }
    }

    protected void showSaveDialog() {
        // The positive button saves and then closes the activity, the neutral button closes
        // without saving, and the negative button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.bp_save_image_lib_save_image_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveWithPermissionCheck(true);
                    }
                })
                .setNegativeButton(getString(R.string.negative_dialog_button), null)
                .setNeutralButton(getString(R.string.bp_save_image_lib_save_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    protected void saveWithPermissionCheck(boolean finishAfter) {
        // The flag is stored before the permission check, so it still holds when SaveTask finishes
        // after a permission round-trip.
        finishAfterSave = finishAfter;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new SaveTask().execute();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, savePermissionRequest);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is asked for here, so the first result decides; a refusal leaves the
        // editor as it was, with nothing saved.
        if (requestCode == savePermissionRequest && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SaveTask().execute();
        }
    }

    /** Draws what is saved into the size x size output: the square. */
    void drawOutput(Canvas canvas, int size) {
        // Here the square is drawn straight at output size; a subclass that keeps more on screen
        // overrides this.
        drawArt(canvas, size);
    }

    /**
     * Renders the square at output size into the app's folder and has the media store scan it.
     * Returns null when the file can't be written.
     */
    String saveArt() {
        // The side comes from ImageUtils.getOutputSize with 1280 passed in, and the output is
        // always square.
        int size = ImageUtils.getOutputSize(context, 1280);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawOutput(new Canvas(result), size);
        // The name is built from the current time in milliseconds, placed under the app's
        // directory string.
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory)
                + System.currentTimeMillis() + ".jpg";
        // mkdirs creates the folder on the first save; a folder that can't be made surfaces as an
        // IOException from the stream below, which returns null.
        new File(path).getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(path);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            result.recycle();
            return null;
        }
        // Once compressed, the bitmap is recycled on both paths, since only the file is kept.
        result.recycle();
        // Scanning adds the new file to the media store so gallery apps can list it.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }

    void openSaveActivity(final String imagePath) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
            @Override
            public void proceed() {
                // SaveActivity gets the file, the folder name, the share text with a trailing
                // space, and whether to show ads, which is the opposite of PurchaseState.isAdFree.
                Intent i = new Intent(context, SaveActivity.class);
                i.putExtra("imagePath", imagePath);
                i.putExtra("folder", getString(R.string.directory));
                i.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                i.putExtra("should_show_ads", !PurchaseState.isAdFree(context));
                i.putExtra("show_inter_ad", true);
                startActivity(i);
            }
        }, interstitialAd, this, "");
    }

    private class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs saveArt off the main thread; the drawing there reads the editor's state as it
            // stands at that moment.
            return saveArt();
        }

        @Override
        protected void onPostExecute(String path) {
            // A failed save leaves the editor open and starts nothing.
            if (path == null) {
                return;
            }
            // After the Back dialog the user sees only a toast naming the folder, and the editor
            // closes; the save button instead opens SaveActivity with the new file.
            if (finishAfterSave) {
                Toast.makeText(context, String.format(getString(R.string.save_image_lib_image_saved_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG).show();
                finish();
            } else {
                openSaveActivity(path);
            }
        }
    }

    /** no_pattern clears the background, color_picker opens the swatches, a pack or group its patterns. */
    class PatternListListener implements PatternAdapter.PatternListener {
        @Override
        public void onItemClick(int position) {
            PatternItem item = patternAdapter.items.get(position);
            if (item.fromFile) {
                // A downloaded pack shows the files in its folder; -1 hides the more button
                // because the pack is not a bundled group.
                showInnerList(new PatternAdapter(PatternLibrary.listPatternsInDir(item.filePath), this,
                        normalBackground, selectedBackground, true, true), -1);
            } else if (item.resId == PatternLibrary.icons[0]) {
                clearBackground();
            } else if (item.resId == PatternLibrary.icons[1]) {
                showInnerList(new CollageAdapter(swatches, new CollageAdapter.OnColorSelectListener() {
                    @Override
                    public void onColorSelect(int position) {
                        // Clearing the shader matters because drawArt paints any pattern before it
                        // looks at the colour.
                        patternPaint.setShader(null);
                        backgroundColor = ContextCompat.getColor(context, swatches[position]);
                        artView.invalidate();
                    }
                }, normalBackground, selectedBackground, false, true), -1);
            } else {
                // The bundled groups are the last entries of the list.
                int group = position - (patternAdapter.items.size() - PatternLibrary.patternGroups.length);
                showInnerList(new MyAdapter(PatternLibrary.patternGroups[group], new MyAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int resId) {
                        // Each tap decodes the resource anew and replaces the shader.
                        setPattern(BitmapFactory.decodeResource(getResources(), resId));
                    }
                }, normalBackground, selectedBackground, true, true), group);
            }
        }

        /** A pattern of a downloaded pack. */
        @Override
        public void onItemSelected(PatternItem patternItem) {
            setPattern(BitmapFactory.decodeFile(patternItem.filePath));
        }
    }
}

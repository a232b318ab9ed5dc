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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.adapter.BaseItemAdapter;
import com.norsato.android.adapter.MyAdapter;
import com.norsato.android.adapter.PatternAdapter;
import com.norsato.android.canvas.TextCanvasView;
import com.norsato.android.canvas.TextData;
import com.norsato.android.canvas.TextManager;
import com.norsato.android.collage.CollageAdapter;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.keys.ApiKeys;
import com.norsato.android.model.PatternItem;
import com.norsato.android.pattern.PatternLibrary;
import com.norsato.android.purchase.PurchaseState;
import com.norsato.android.stickerlibrary.StickerData;
import com.norsato.android.stickerlibrary.StickerManager;
import com.norsato.android.stickerlibrary.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The whole photo fitted inside a square over a background: the blurred photo, a colour or a
 * tiled pattern, with optional cascade copies of the photo behind it.
 */
public class SquareArtActivity extends FragmentActivity {

    private static final int savePermissionRequest = 358;
    private static final String patternDetailTag = "pattern_detail";
    /** The colour picker's swatches, shown through CollageAdapter. */
    static final int[] swatches = {android.R.color.white, android.R.color.black, android.R.color.darker_gray,
            android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light,
            android.R.color.holo_blue_light, android.R.color.holo_purple};
    TextView blurText;
    LinearLayout colorContainer;
    RelativeLayout mainLayout;
    RecyclerView recyclerViewInnerPattern;
    SeekBar seekBarBlur;
    SeekBar seekbarCascadeBlur;
    SeekBar seekbarCascadeNumber;
    FrameLayout textAndStickerViewContainer;
    ViewFlipper viewFlipper;
    FragmentActivity activity = this;
    Context context = this;
    Bitmap sourceBitmap;
    Bitmap backgroundBitmap;
    Bitmap cascadeBitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Half transparent, so the overlapping cascade copies show as steps. */
    Paint cascadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Holds the tiling shader of the chosen pattern; no shader means no pattern. */
    Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** 0 (transparent) means no colour is chosen. */
    int backgroundColor = 0;
    int cascadeNumber = 0;
    /** The group shown in color_container, or -1. */
    int currentGroup = -1;
    /** True when the save comes from the Back dialog: it then closes the activity. */
    boolean finishAfterSave;
    SquareView squareView;
    PatternAdapter patternAdapter;
    RecyclerView innerRecyclerView;
    int normalBackground = Color.TRANSPARENT;
    int selectedBackground;
    InterstitialAd interstitialAd;
    TextManager textManager;
    StickerManager stickerManager;
    int stickerContainerId = R.id.square_sticker_fragment_container;
    int textContainerId = R.id.square_text_fragment_container;
    int screenWidth;
    AlertDialog dialog;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // As in FrameActivity, progress / 4 gives a blur radius of 0..25.
            int radius = Math.min(seekBar.getProgress() / 4, 25);
            if (seekBar.getId() == R.id.nocrop_blur_seek_bar) {
                setBackgroundBlur(radius);
                clearBackground();
            } else if (seekBar.getId() == R.id.seekbar_square_cascade_blur) {
                cascadeBitmap = blur(sourceBitmap, radius);
            } else {
                cascadeNumber = seekBar.getProgress();
            }
            squareView.invalidate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_art);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        sourceBitmap = ImageLoader.decodeBitmap(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
        if (sourceBitmap == null) {
            Toast.makeText(context, getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        cascadeBitmap = sourceBitmap;
        setBackgroundBlur(Math.min(seekBarBlur.getProgress() / 4, 25));
        squareView = new SquareView(this);
        mainLayout.addView(squareView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        seekBarBlur.setOnSeekBarChangeListener(seekBarListener);
        seekbarCascadeBlur.setOnSeekBarChangeListener(seekBarListener);
        seekbarCascadeNumber.setOnSeekBarChangeListener(seekBarListener);
        selectedBackground = ContextCompat.getColor(this, R.color.red_main);
        cascadePaint.setAlpha(128);
        recyclerViewInnerPattern.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        patternAdapter = new PatternAdapter(PatternLibrary.createPatternItems(this), new PatternListListener(),
                normalBackground, selectedBackground, false, true);
        recyclerViewInnerPattern.setAdapter(patternAdapter);
        innerRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_square_inner);
        innerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ApiKeys.getSecondaryKey(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        textManager = new TextManager();
        stickerManager = new StickerManager();
        viewFlipper.setDisplayedChild(0);
    }

    Bitmap blur(Bitmap bitmap, int radius) {
        if (radius <= 0) {
            return bitmap;
        }
        a.a.a.a.b_2 options = new a.a.a.a.b_2();
        options.a = bitmap.getWidth();
        options.b = bitmap.getHeight();
        options.c = radius;
        return a.a.a.a.a_2.a(context, bitmap, options);
    }

    /** The photo's centred square, blurred, is the background while no colour or pattern is chosen. */
    void setBackgroundBlur(int radius) {
        blurText.setText(Integer.toString(radius));
        int side = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        backgroundBitmap = blur(Bitmap.createBitmap(sourceBitmap, (sourceBitmap.getWidth() - side) / 2,
                (sourceBitmap.getHeight() - side) / 2, side, side), radius);
    }

    void clearBackground() {
        patternPaint.setShader(null);
        backgroundColor = 0;
        squareView.invalidate();
    }

    void setPattern(Bitmap pattern) {
        backgroundColor = 0;
        patternPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        squareView.invalidate();
    }

    /** Draws the square of the given side at the canvas origin. */
    void drawSquare(Canvas canvas, float side) {
        canvas.save();
        canvas.clipRect(0, 0, side, side);
        if (patternPaint.getShader() != null) {
            canvas.drawRect(0, 0, side, side, patternPaint);
        } else if (backgroundColor != 0) {
            canvas.drawColor(backgroundColor);
        } else {
            canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, side, side), bitmapPaint);
        }
        // The cascade copies are larger than the photo, the biggest first, each next one smaller.
        for (int i = cascadeNumber; i > 0; i--) {
            drawCentered(canvas, cascadeBitmap, side * (1 + i * 0.2f), side, cascadePaint);
        }
        drawCentered(canvas, sourceBitmap, side, side, bitmapPaint);
        canvas.restore();
    }

    /** Draws the bitmap with its longer side scaled to size, centred in the square. */
    void drawCentered(Canvas canvas, Bitmap bitmap, float size, float side, Paint paint) {
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((side - bitmap.getWidth() * scale) / 2, (side - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    void showInnerList(BaseItemAdapter adapter, int group) {
        currentGroup = group;
        // Nothing is highlighted until the user picks an entry.
        adapter.clearSelection();
        innerRecyclerView.setAdapter(adapter);
        findViewById(R.id.button_square_pattern_more).setVisibility(group >= 0 ? View.VISIBLE : View.GONE);
        colorContainer.setVisibility(View.VISIBLE);
    }

    /** Opens the download page of the pack that extends the shown pattern group. */
    void openPatternDetail() {
        PatternDetailFragment fragment = PatternDetailFragment.newInstance("pack" + (currentGroup + 1));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.pattern_detail_fragment_container, fragment, patternDetailTag).commit();
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_square_blur) {
            viewFlipper.setDisplayedChild(0);
        } else if (id == R.id.button_square_background) {
            viewFlipper.setDisplayedChild(1);
        } else if (id == R.id.button_square_cascade) {
            viewFlipper.setDisplayedChild(2);
        } else if (id == R.id.button_square_sticker) {
            viewFlipper.setDisplayedChild(3);
            stickerManager.showStickerPanel(activity, textAndStickerViewContainer, stickerContainerId);
        } else if (id == R.id.button_square_text) {
            viewFlipper.setDisplayedChild(3);
            textManager.showTextPanel(activity, textAndStickerViewContainer, textContainerId);
        } else if (id == R.id.button_square_save) {
            saveWithPermissionCheck(false);
        } else if (id == R.id.button_square_cancel) {
            showSaveDialog();
        } else if (id == R.id.button_square_color_back) {
            colorContainer.setVisibility(View.GONE);
        } else if (id == R.id.button_square_pattern_more) {
            openPatternDetail();
        }
    }

    /** Back closes the text and sticker layers, the pack page, the inner list and the panel, then asks to save. */
    @Override
    public void onBackPressed() {
        Fragment patternDetail = getSupportFragmentManager().findFragmentByTag(patternDetailTag);
        if (textManager.handleBack(activity) || textManager.handleSecondaryBack(activity)
                || stickerManager.handleBackPressed() || TextManager.handleContainerBack(textAndStickerViewContainer)) {
            return;
        }
        if (patternDetail != null) {
            getSupportFragmentManager().beginTransaction().remove(patternDetail).commit();
            // A pack downloaded there now joins the pattern list.
            patternAdapter.setItems(PatternLibrary.createPatternItems(context));
        } else if (colorContainer.getVisibility() == View.VISIBLE) {
            colorContainer.setVisibility(View.GONE);
        } else if (viewFlipper.getDisplayedChild() != 3) {
            viewFlipper.setDisplayedChild(3);
        } else {
            showSaveDialog();
        }
    }

    private void showSaveDialog() {
        dialog = new AlertDialog.Builder(context)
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
                .create();
        dialog.show();
    }

    void saveWithPermissionCheck(boolean finishAfter) {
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
        if (requestCode == savePermissionRequest && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SaveTask().execute();
        }
    }

    /** Renders the square with its stickers and text at output size, as FrameActivity saves its edit. */
    String saveSquare() {
        float side = squareView.side();
        float left = (squareView.getWidth() - side) / 2;
        float top = (squareView.getHeight() - side) / 2;
        int size = ImageUtils.getOutputSize(context, 1280);
        float scale = size / side;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawSquare(canvas, side);
        for (int i = 0; i < textAndStickerViewContainer.getChildCount(); i++) {
            Matrix childMatrix = new Matrix();
            View child = textAndStickerViewContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                StickerData stickerData = stickerView.getStickerData();
                childMatrix.set(stickerData.getStickerMatrix());
                childMatrix.postTranslate(-left, -top);
                childMatrix.postScale(scale, scale);
                canvas.setMatrix(childMatrix);
                if (stickerView.bitmap != null && !stickerView.bitmap.isRecycled()) {
                    canvas.drawBitmap(stickerView.bitmap, stickerData.left, stickerData.top, stickerView.paint);
                }
            } else if (child instanceof TextCanvasView) {
                TextData textData = ((TextCanvasView) child).getTextData();
                if (textData.ignoresMatrix() == false) {
                    childMatrix.set(textData.getTextMatrix());
                }
                childMatrix.postTranslate(-left, -top);
                childMatrix.postScale(scale, scale);
                canvas.setMatrix(childMatrix);
                TextManager.drawText(canvas, textData, screenWidth);
            }
        }
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory)
                + System.currentTimeMillis() + ".jpg";
        new File(path).getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(path);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result.recycle();
        return path;
    }

    void openSaveActivity(final String imagePath) {
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
            @Override
            public void proceed() {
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
            return saveSquare();
        }

        @Override
        protected void onPostExecute(String path) {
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
                showInnerList(new PatternAdapter(PatternLibrary.listPatternsInDir(item.filePath), this,
                        normalBackground, selectedBackground, true, true), -1);
            } else if (item.resId == PatternLibrary.icons[0]) {
                clearBackground();
            } else if (item.resId == PatternLibrary.icons[1]) {
                showInnerList(new CollageAdapter(swatches, new CollageAdapter.OnColorSelectListener() {
                    @Override
                    public void onColorSelect(int position) {
                        patternPaint.setShader(null);
                        backgroundColor = ContextCompat.getColor(context, swatches[position]);
                        squareView.invalidate();
                    }
                }, normalBackground, selectedBackground, false, true), -1);
            } else {
                // The bundled groups are the last entries of the list.
                int group = position - (patternAdapter.items.size() - PatternLibrary.patternGroups.length);
                showInnerList(new MyAdapter(PatternLibrary.patternGroups[group], new MyAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int resId) {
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

    class SquareView extends View {
        SquareView(Context context) {
            super(context);
        }

        float side() {
            return Math.min(getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.translate((getWidth() - side()) / 2, (getHeight() - side()) / 2);
            drawSquare(canvas, side());
            canvas.restore();
        }
    }
}

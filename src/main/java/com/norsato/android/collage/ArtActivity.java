package com.norsato.android.collage;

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
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.activity.SaveActivity;
import com.norsato.android.adapter.BaseItemAdapter;
import com.norsato.android.adapter.MyAdapter;
import com.norsato.android.adapter.PatternAdapter;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.keys.ApiKeys;
import com.norsato.android.model.PatternItem;
import com.norsato.android.pattern.PatternLibrary;
import com.norsato.android.purchase.PurchaseState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The chosen photos in a square collage: a layout of cells, their spacing, margin, rounding and
 * size, over a background made from the photos (blurred), a colour or a pattern.
 */
public class ArtActivity extends FragmentActivity {

    private static final int savePermissionRequest = 359;
    static final int SHAPE_RECT = 0;
    static final int SHAPE_OVAL = 1;
    static final int SHAPE_HEART = 2;
    /** The colour picker's swatches, shown through CollageAdapter. */
    static final int[] swatches = {android.R.color.white, android.R.color.black, android.R.color.darker_gray,
            android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light,
            android.R.color.holo_blue_light, android.R.color.holo_purple};
    RecyclerView collageRecyclerView;
    LinearLayout colorContainer;
    RecyclerView recyclerViewInnerPattern;
    SeekBar seekBarBorder;
    SeekBar seekBarPadding;
    SeekBar seekBarRound;
    SeekBar seekbarBlur;
    SeekBar seekbarCascadeBlur;
    SeekBar seekbarCascadeNumber;
    SeekBar seekbarSize;
    ViewFlipper viewFlipper;
    Context context = this;
    Bitmap[] photos;
    /** The layouts for this many photos, each cell a rectangle in the unit square. */
    List<RectF[]> layouts;
    /** The layout list's entries: entryLayouts[i] drawn in entryShapes[i]. */
    int[] entryLayouts;
    int[] entryShapes;
    int entry = 0;
    int layout = 0;
    int shape;
    Bitmap backgroundSource;
    Bitmap backgroundBitmap;
    Bitmap cascadeBitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Holds the tiling shader of the chosen pattern; no shader means no pattern. */
    Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** 0 (transparent) means no colour is chosen. */
    int backgroundColor = 0;
    CollageView collageView;
    PatternAdapter patternAdapter;
    RecyclerView innerRecyclerView;
    int normalBackground = Color.TRANSPARENT;
    int selectedBackground;
    InterstitialAd interstitialAd;
    AlertDialog dialog;
    /** True when the save comes from the Back dialog: it then closes the activity. */
    boolean finishAfterSave;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == seekbarBlur) {
                backgroundBitmap = blur(backgroundSource, radius(seekbarBlur));
                patternPaint.setShader(null);
                backgroundColor = 0;
            } else if (seekBar == seekbarCascadeBlur) {
                cascadeBitmap = blur(backgroundSource, radius(seekbarCascadeBlur));
            }
            collageView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        List<Bitmap> decoded = new ArrayList<>();
        for (String path : extras.getStringArray("photo_paths")) {
            Bitmap photo = ImageLoader.decodeBitmap(path, extras.getInt("MAX_SIZE"));
            if (photo != null) {
                decoded.add(photo);
            }
        }
        if (decoded.isEmpty()) {
            Toast.makeText(context, getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        photos = decoded.toArray(new Bitmap[0]);
        layouts = layoutsFor(photos.length);
        shape = extras.getBoolean("is_shape") ? SHAPE_OVAL : SHAPE_RECT;
        int[] shapes = extras.getBoolean("shape_listing") ? new int[]{SHAPE_OVAL, SHAPE_HEART} : new int[]{shape};
        entryLayouts = new int[shapes.length * layouts.size()];
        entryShapes = new int[entryLayouts.length];
        for (int i = 0; i < entryLayouts.length; i++) {
            entryLayouts[i] = i % layouts.size();
            entryShapes[i] = shapes[i / layouts.size()];
        }
        shape = entryShapes[0];
        makeBackground();
        collageView = new CollageView(this);
        ((RelativeLayout) findViewById(R.id.collage_main_layout)).addView(collageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        for (SeekBar seekBar : new SeekBar[]{seekBarBorder, seekBarPadding, seekBarRound, seekbarBlur,
                seekbarCascadeBlur, seekbarCascadeNumber, seekbarSize}) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        selectedBackground = ContextCompat.getColor(this, R.color.red_main);
        collageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        collageRecyclerView.setAdapter(new LayoutListAdapter());
        recyclerViewInnerPattern.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        patternAdapter = new PatternAdapter(PatternLibrary.createPatternItems(this), new PatternListListener(),
                normalBackground, selectedBackground, false, true);
        recyclerViewInnerPattern.setAdapter(patternAdapter);
        innerRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_collage_inner);
        innerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ApiKeys.getSecondaryKey(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Layouts for count photos: a grid, the grid turned, a row, a column and one big cell beside the rest. */
    static List<RectF[]> layoutsFor(int count) {
        List<RectF[]> list = new ArrayList<>();
        int across = (int) Math.ceil(Math.sqrt(count));
        addLayout(list, grid(count, across, false));
        addLayout(list, grid(count, across, true));
        addLayout(list, grid(count, count, false));
        addLayout(list, grid(count, count, true));
        if (count > 1) {
            RectF[] cells = grid(count - 1, 1, false);
            RectF[] bigFirst = new RectF[count];
            bigFirst[0] = new RectF(0, 0, 0.5f, 1);
            for (int i = 1; i < count; i++) {
                bigFirst[i] = new RectF(0.5f, cells[i - 1].top, 1, cells[i - 1].bottom);
            }
            addLayout(list, bigFirst);
        } else {
            list.add(new RectF[]{new RectF(0, 1 / 6f, 1, 5 / 6f)});
        }
        return list;
    }

    /** count cells in rows of perRow, a short last row stretched across; turned swaps x and y. */
    static RectF[] grid(int count, int perRow, boolean turned) {
        int rows = (count + perRow - 1) / perRow;
        RectF[] cells = new RectF[count];
        for (int i = 0; i < count; i++) {
            int row = i / perRow;
            int inRow = Math.min(perRow, count - row * perRow);
            float left = (float) (i % perRow) / inRow;
            float right = (float) (i % perRow + 1) / inRow;
            float top = (float) row / rows;
            float bottom = (float) (row + 1) / rows;
            cells[i] = turned ? new RectF(top, left, bottom, right) : new RectF(left, top, right, bottom);
        }
        return cells;
    }

    /** Adds the layout unless one with the same cells is there already. */
    static void addLayout(List<RectF[]> list, RectF[] cells) {
        for (RectF[] other : list) {
            if (new HashSet<>(Arrays.asList(other)).equals(new HashSet<>(Arrays.asList(cells)))) {
                return;
            }
        }
        list.add(cells);
    }

    static Path cellPath(RectF cell, float radius, int shape) {
        Path path = new Path();
        if (shape == SHAPE_OVAL) {
            path.addOval(cell, Path.Direction.CW);
        } else if (shape == SHAPE_HEART) {
            path.moveTo(0.5f, 0.3f);
            path.cubicTo(0.5f, 0f, 0f, 0f, 0f, 0.35f);
            path.cubicTo(0f, 0.65f, 0.35f, 0.8f, 0.5f, 1f);
            path.cubicTo(0.65f, 0.8f, 1f, 0.65f, 1f, 0.35f);
            path.cubicTo(1f, 0f, 0.5f, 0f, 0.5f, 0.3f);
            path.close();
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, 1, 1), cell, Matrix.ScaleToFit.FILL);
            path.transform(matrix);
        } else {
            path.addRoundRect(cell, radius, radius, Path.Direction.CW);
        }
        return path;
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

    /** As in FrameActivity, progress / 4 gives a blur radius of 0..25. */
    static int radius(SeekBar seekBar) {
        return Math.min(seekBar.getProgress() / 4, 25);
    }

    /** The photos in the chosen layout, small and close together: blurred, the background and the cascade copies. */
    void makeBackground() {
        backgroundSource = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        drawCells(new Canvas(backgroundSource), layouts.get(layout), 0, 0, 256, 0, 0, 0, SHAPE_RECT);
        backgroundBitmap = blur(backgroundSource, radius(seekbarBlur));
        cascadeBitmap = blur(backgroundSource, radius(seekbarCascadeBlur));
    }

    /** Draws each photo, centre-cropped, into its cell of the size x size square at (left, top). */
    void drawCells(Canvas canvas, RectF[] cells, float left, float top, float size, float margin, float spacing, float round, int shape) {
        float inner = size - 2 * margin;
        for (int i = 0; i < cells.length; i++) {
            RectF cell = new RectF(left + margin + cells[i].left * inner + spacing / 2, top + margin + cells[i].top * inner + spacing / 2,
                    left + margin + cells[i].right * inner - spacing / 2, top + margin + cells[i].bottom * inner - spacing / 2);
            if (cell.width() <= 0 || cell.height() <= 0) {
                continue;
            }
            Bitmap photo = photos[i];
            float scale = Math.max(cell.width() / photo.getWidth(), cell.height() / photo.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(cell.centerX() - photo.getWidth() * scale / 2, cell.centerY() - photo.getHeight() * scale / 2);
            BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            cellPaint.setShader(shader);
            canvas.drawPath(cellPath(cell, round * Math.min(cell.width(), cell.height()) / 2, shape), cellPaint);
        }
    }

    /** Draws the collage as a square of the given side at the canvas origin. */
    void drawCollage(Canvas canvas, float side) {
        canvas.save();
        canvas.clipRect(0, 0, side, side);
        if (patternPaint.getShader() != null) {
            canvas.drawRect(0, 0, side, side, patternPaint);
        } else if (backgroundColor != 0) {
            canvas.drawColor(backgroundColor);
        } else {
            canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, side, side), bitmapPaint);
        }
        // seekbar_size 0..100 gives a collage of a third to all of the side.
        float size = side * (50 + seekbarSize.getProgress()) / 150f;
        // The cascade copies are larger than the collage, the biggest first.
        for (int i = seekbarCascadeNumber.getProgress(); i > 0; i--) {
            float copy = size * (1 + i * 0.2f);
            canvas.drawBitmap(cascadeBitmap, null, new RectF((side - copy) / 2, (side - copy) / 2,
                    (side + copy) / 2, (side + copy) / 2), bitmapPaint);
        }
        // Margin and spacing reach a quarter of the collage at 100; rounding a half-round corner.
        drawCells(canvas, layouts.get(layout), (side - size) / 2, (side - size) / 2, size, size * seekBarPadding.getProgress() / 400f,
                size * seekBarBorder.getProgress() / 400f, seekBarRound.getProgress() / 100f, shape);
        canvas.restore();
    }

    void selectEntry(int position) {
        entry = position;
        layout = entryLayouts[position];
        shape = entryShapes[position];
        makeBackground();
        collageView.invalidate();
    }

    void setPattern(Bitmap pattern) {
        backgroundColor = 0;
        patternPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        collageView.invalidate();
    }

    void showInnerList(BaseItemAdapter adapter) {
        // Nothing is highlighted until the user picks an entry.
        adapter.clearSelection();
        innerRecyclerView.setAdapter(adapter);
        colorContainer.setVisibility(View.VISIBLE);
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_collage_grid) {
            viewFlipper.setDisplayedChild(0);
        } else if (id == R.id.button_collage_border) {
            viewFlipper.setDisplayedChild(1);
        } else if (id == R.id.button_collage_background) {
            viewFlipper.setDisplayedChild(2);
        } else if (id == R.id.button_collage_cascade) {
            viewFlipper.setDisplayedChild(3);
        } else if (id == R.id.button_collage_color_back) {
            colorContainer.setVisibility(View.GONE);
        } else if (id == R.id.button_collage_save) {
            saveWithPermissionCheck(false);
        } else if (id == R.id.button_collage_cancel) {
            showSaveDialog();
        }
    }

    @Override
    public void onBackPressed() {
        if (colorContainer.getVisibility() == View.VISIBLE) {
            colorContainer.setVisibility(View.GONE);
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

    /** Renders the collage at output size into the app's folder and has the media store scan it. */
    String saveCollage() {
        int size = ImageUtils.getOutputSize(context, 1280);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(result), size);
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
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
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
            return saveCollage();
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

    /** no_pattern goes back to the blurred photos, color_picker opens the swatches, a pack or group its patterns. */
    class PatternListListener implements PatternAdapter.PatternListener {
        @Override
        public void onItemClick(int position) {
            PatternItem item = patternAdapter.items.get(position);
            if (item.fromFile) {
                showInnerList(new PatternAdapter(PatternLibrary.listPatternsInDir(item.filePath), this,
                        normalBackground, selectedBackground, true, true));
            } else if (item.resId == PatternLibrary.icons[0]) {
                patternPaint.setShader(null);
                backgroundColor = 0;
                collageView.invalidate();
            } else if (item.resId == PatternLibrary.icons[1]) {
                showInnerList(new CollageAdapter(swatches, new CollageAdapter.OnColorSelectListener() {
                    @Override
                    public void onColorSelect(int position) {
                        patternPaint.setShader(null);
                        backgroundColor = ContextCompat.getColor(context, swatches[position]);
                        collageView.invalidate();
                    }
                }, normalBackground, selectedBackground, false, true));
            } else {
                // The bundled groups are the last entries of the list.
                int group = position - (patternAdapter.items.size() - PatternLibrary.patternGroups.length);
                showInnerList(new MyAdapter(PatternLibrary.patternGroups[group], new MyAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int resId) {
                        setPattern(BitmapFactory.decodeResource(getResources(), resId));
                    }
                }, normalBackground, selectedBackground, true, true));
            }
        }

        /** A pattern of a downloaded pack. */
        @Override
        public void onItemSelected(PatternItem patternItem) {
            setPattern(BitmapFactory.decodeFile(patternItem.filePath));
        }
    }

    /** recyclerView_grid: each entry a small picture of the photos in that layout and shape. */
    class LayoutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return entryLayouts.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) {
            };
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectEntry(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Bitmap preview = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            drawCells(new Canvas(preview), layouts.get(entryLayouts[position]), 0, 0, 96, 4, 4, 0, entryShapes[position]);
            ((ImageView) holder.itemView.findViewById(R.id.image_view_collage_icon)).setImageBitmap(preview);
            holder.itemView.setBackgroundColor(position == entry ? selectedBackground : normalBackground);
        }
    }

    class CollageView extends View {
        CollageView(Context context) {
            super(context);
        }

        float side() {
            return Math.min(getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.translate((getWidth() - side()) / 2, (getHeight() - side()) / 2);
            drawCollage(canvas, side());
            canvas.restore();
        }
    }
}

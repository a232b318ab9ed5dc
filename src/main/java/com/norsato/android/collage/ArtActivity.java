/*
 * Builds a square collage from the photos decoded in setUp. layoutsFor gives the cell layouts for
 * that many photos, and each list entry pairs a layout with a shape. drawCells paints photo i into
 * cell i of the chosen layout: drawPicture uses it at full scale, makeBackground at 256 px for the
 * blurred background, and the list adapter at 96 px for previews. setUp must succeed before
 * anything draws, since every drawing step reads photos, layouts and the entry arrays. Picking an
 * entry rebuilds the background and redraws.
 */
package com.norsato.android.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.activity.BaseArtActivity;
import com.norsato.android.dialog2.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The chosen photos in a square collage: a layout of cells, their spacing, margin, rounding and
 * size, over a background made from the photos (blurred), a colour or a pattern.
 */
public class ArtActivity extends BaseArtActivity {

    static final int SHAPE_RECT = 0;
    static final int SHAPE_OVAL = 1;
    static final int SHAPE_HEART = 2;
    RecyclerView collageRecyclerView;
    SeekBar seekBarBorder;
    SeekBar seekBarPadding;
    SeekBar seekBarRound;
    SeekBar seekbarBlur;
    SeekBar seekbarSize;
    /**
     * Only the photos that decoded; their count decides the layouts, so every layout has exactly
     * one cell per photo.
     */
    Bitmap[] photos;
    /** The layouts for this many photos, each cell a rectangle in the unit square. */
    List<RectF[]> layouts;
    /** The layout list's entries: entryLayouts[i] drawn in entryShapes[i]. */
    int[] entryLayouts;
    int[] entryShapes;
    int entry = 0;
    /**
     * The sharp 256 x 256 render that both blurred bitmaps are made from, kept so the blur bars
     * can redo them.
     */
    Bitmap backgroundSource;
    /**
     * Shared by every cell; its shader is replaced before each cell is drawn.
     */
    Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == seekbarBlur) {
                // Blurring starts again from the sharp source each time, so blur does not build up
                // over repeated changes.
                backgroundBitmap = blur(backgroundSource, radius(seekbarBlur));
                clearBackground();
            } else if (seekBar == seekbarCascadeBlur) {
                cascadeBitmap = blur(backgroundSource, radius(seekbarCascadeBlur));
            }
            // Every bar ends in a redraw; border, padding, round and size are read only in
            // drawPicture.
            artView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public ArtActivity() {
        super(R.layout.activity_collage, R.id.collage_main_layout, R.id.recyclerView_collage_inner);
    }

    @Override
    protected boolean setUp(Bundle extras) {
        List<Bitmap> decoded = new ArrayList<>();
        for (String path : extras.getStringArray("photo_paths")) {
            Bitmap photo = ImageLoader.decodeBitmap(path, extras.getInt("MAX_SIZE"));
            // Photos that fail to decode are dropped rather than failing setUp.
            if (photo != null) {
                decoded.add(photo);
            }
        }
        // setUp reports failure only when no photo decoded.
        if (decoded.isEmpty()) {
            return false;
        }
        photos = decoded.toArray(new Bitmap[0]);
        layouts = layoutsFor(photos.length);
        // shape_listing gives oval and heart entries; otherwise there is one shape, oval when
        // is_shape is set and rectangles when it is not.
        int[] shapes = extras.getBoolean("shape_listing") ? new int[]{SHAPE_OVAL, SHAPE_HEART}
                : new int[]{extras.getBoolean("is_shape") ? SHAPE_OVAL : SHAPE_RECT};
        entryLayouts = new int[shapes.length * layouts.size()];
        entryShapes = new int[entryLayouts.length];
        for (int i = 0; i < entryLayouts.length; i++) {
            // Layouts repeat within each shape block; e.g. 3 layouts and shapes {oval, heart} give
            // layouts 0,1,2,0,1,2, with three ovals then three hearts.
            entryLayouts[i] = i % layouts.size();
            entryShapes[i] = shapes[i / layouts.size()];
        }
        // Needs layouts and the entry arrays already set, since it renders the current entry.
        makeBackground();
        for (SeekBar seekBar : new SeekBar[]{seekBarBorder, seekBarPadding, seekBarRound, seekbarBlur,
                seekbarCascadeBlur, seekbarCascadeNumber, seekbarSize}) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        collageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        collageRecyclerView.setAdapter(new LayoutListAdapter());
        return true;
    }

    /** Layouts for count photos: a grid, the grid turned, a row, a column and one big cell beside the rest. */
    static List<RectF[]> layoutsFor(int count) {
        List<RectF[]> list = new ArrayList<>();
        // Cells per row for a near-square grid: 5 photos give 3, 9 give 3, 10 give 4.
        int across = (int) Math.ceil(Math.sqrt(count));
        addLayout(list, grid(count, across, false));
        addLayout(list, grid(count, across, true));
        // All photos in one row, then the same turned into one column.
        addLayout(list, grid(count, count, false));
        addLayout(list, grid(count, count, true));
        // One big cell on the left half, with the others stacked in the right half as the rows of
        // a single column.
        if (count > 1) {
            RectF[] cells = grid(count - 1, 1, false);
            RectF[] bigFirst = new RectF[count];
            bigFirst[0] = new RectF(0, 0, 0.5f, 1);
            for (int i = 1; i < count; i++) {
                bigFirst[i] = new RectF(0.5f, cells[i - 1].top, 1, cells[i - 1].bottom);
            }
            addLayout(list, bigFirst);
        } else {
            // For a single photo the four grids are all the full square and collapse to one, so a
            // wide band from 1/6 to 5/6 of the height is added.
            list.add(new RectF[]{new RectF(0, 1 / 6f, 1, 5 / 6f)});
        }
        return list;
    }

    /** count cells in rows of perRow, a short last row stretched across; turned swaps x and y. */
    static RectF[] grid(int count, int perRow, boolean turned) {
        // Rows are rounded up; e.g. 5 cells at 3 per row make 2 rows.
        int rows = (count + perRow - 1) / perRow;
        RectF[] cells = new RectF[count];
        for (int i = 0; i < count; i++) {
            int row = i / perRow;
            // Full rows hold perRow cells and the last row holds what remains; e.g. cell 4 of 5 at
            // 3 per row lands in row 1 with 2 cells, spanning x 1/2 to 1 and y 1/2 to 1.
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
            // Compared as sets, so cell order is ignored and coordinates must match exactly; e.g.
            // with 2 photos both grids and bigFirst all give one row, leaving just a row and a
            // column.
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
            // The heart is drawn in the unit square and then stretched to fill the cell, so it
            // does not keep its proportions.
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

    /** The photos in the chosen layout, small and close together: blurred, the background and the cascade copies. */
    void makeBackground() {
        backgroundSource = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // No margin, spacing or rounding, and always rectangles, so the photos cover the square
        // whatever the entry's shape.
        drawCells(new Canvas(backgroundSource), layouts.get(entryLayouts[entry]), 0, 0, 256, 0, 0, 0, SHAPE_RECT);
        backgroundBitmap = blur(backgroundSource, radius(seekbarBlur));
        cascadeBitmap = blur(backgroundSource, radius(seekbarCascadeBlur));
    }

    /** Draws each photo, centre-cropped, into its cell of the size x size square at (left, top). */
    void drawCells(Canvas canvas, RectF[] cells, float left, float top, float size, float margin, float spacing, float round, int shape) {
        float inner = size - 2 * margin;
        for (int i = 0; i < cells.length; i++) {
            // Half the spacing comes off each side, so neighbours end up a full spacing apart and
            // the outer edges get half, inside the margin.
            RectF cell = new RectF(left + margin + cells[i].left * inner + spacing / 2, top + margin + cells[i].top * inner + spacing / 2,
                    left + margin + cells[i].right * inner - spacing / 2, top + margin + cells[i].bottom * inner - spacing / 2);
            // Spacing as large as a cell leaves it empty or inverted, so that cell is skipped.
            if (cell.width() <= 0 || cell.height() <= 0) {
                continue;
            }
            // photos[i] goes in cells[i]; layouts are built for photos.length, so the counts
            // match.
            Bitmap photo = photos[i];
            // The larger scale makes the photo cover the cell; e.g. 400 x 200 into 100 x 100
            // scales by 0.5 to 200 x 100, shifted 50 left so the middle shows.
            float scale = Math.max(cell.width() / photo.getWidth(), cell.height() / photo.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(cell.centerX() - photo.getWidth() * scale / 2, cell.centerY() - photo.getHeight() * scale / 2);
            BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            cellPaint.setShader(shader);
            // round 1 gives a radius of half the shorter side, so the short ends are fully
            // rounded.
            canvas.drawPath(cellPath(cell, round * Math.min(cell.width(), cell.height()) / 2, shape), cellPaint);
        }
    }

    /** Draws the collage over the background of the square of the given side. */
    @Override
    protected void drawPicture(Canvas canvas, float side) {
        // seekbar_size 0..100 gives a collage of a third to all of the side.
        float size = side * (50 + seekbarSize.getProgress()) / 150f;
        // Drawn before the cells, so the collage sits on top.
        drawCascade(canvas, size, side, bitmapPaint);
        // Margin and spacing reach a quarter of the collage at 100; rounding a half-round corner.
        drawCells(canvas, layouts.get(entryLayouts[entry]), (side - size) / 2, (side - size) / 2, size, size * seekBarPadding.getProgress() / 400f,
                size * seekBarBorder.getProgress() / 400f, seekBarRound.getProgress() / 100f, entryShapes[entry]);
    }

    void selectEntry(int position) {
        entry = position;
        // The background is rebuilt because it is made from the chosen layout.
        makeBackground();
        artView.invalidate();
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
        } else if (id == R.id.button_square_pattern_more) {
            openPatternDetail();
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
                    // The position is read at click time, because holders are rebound to other
                    // positions.
                    selectEntry(holder.getAdapterPosition());
                    // Rebinds every item so the highlight moves to the new entry.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A new 96 px preview is drawn on every bind, with 4 px margin and spacing and the
            // entry's own shape.
            Bitmap preview = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            drawCells(new Canvas(preview), layouts.get(entryLayouts[position]), 0, 0, 96, 4, 4, 0, entryShapes[position]);
            ((ImageView) holder.itemView.findViewById(R.id.image_view_collage_icon)).setImageBitmap(preview);
            holder.itemView.setBackgroundColor(position == entry ? selectedBackground : normalBackground);
        }
    }
}

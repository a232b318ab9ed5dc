/*
 * Fits the whole photo into the square editor of BaseArtActivity. setUp decodes the photo named in
 * the intent, builds the blurred centre square as backgroundBitmap and wires the blur and cascade
 * seek bars. drawPicture then lays the cascade copies and the photo over the background. Text and
 * stickers live in textAndStickerViewContainer through TextManager and StickerManager, come back
 * after recreation, and drawOutput draws them into the saved image where they sit on screen.
 */
package com.norsato.android.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.canvas.TextManager;
import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.framelibrary.FrameActivity;
import com.norsato.android.stickerlibrary.StickerManager;

/**
 * The whole photo fitted inside a square over a background: the blurred photo, a colour or a
 * tiled pattern, with optional cascade copies of the photo behind it.
 */
public class SquareArtActivity extends BaseArtActivity {

    TextView blurText;
    RelativeLayout mainLayout;
    SeekBar seekBarBlur;
    FrameLayout textAndStickerViewContainer;
    FragmentActivity activity = this;
    Bitmap sourceBitmap;
    /** Half transparent, so the overlapping cascade copies show as steps. */
    Paint cascadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    TextManager textManager;
    StickerManager stickerManager;
    int stickerContainerId = R.id.square_sticker_fragment_container;
    int textContainerId = R.id.square_text_fragment_container;
    int screenWidth;

    /**
     * Work happens only on touch release, so a blur is computed once per drag rather than on every
     * step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.nocrop_blur_seek_bar) {
                // Moving the blur bar also drops any pattern or colour, so the new blur is what
                // shows.
                setBackgroundBlur(radius(seekBar));
                clearBackground();
            } else if (seekBar.getId() == R.id.seekbar_square_cascade_blur) {
                // A zero radius leaves cascadeBitmap as sourceBitmap itself.
                cascadeBitmap = blur(sourceBitmap, radius(seekBar));
            }
            // The count bar needs only this redraw, since drawCascade reads its progress on each
            // draw.
            artView.invalidate();
        }
    };

    public SquareArtActivity() {
        super(R.layout.activity_square_art, R.id.nocrop_main_layout, R.id.recyclerView_square_inner);
    }

    @Override
    protected boolean setUp(Bundle extras) {
        // The photo is decoded with the MAX_SIZE extra as its limit; if it can't be read, the base
        // class closes the editor.
        sourceBitmap = ImageLoader.decodeBitmap(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
        if (sourceBitmap == null) {
            return false;
        }
        // Passed to FrameActivity.drawStickersAndText when saving.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The cascade stays unblurred until the cascade blur bar is first released.
        cascadeBitmap = sourceBitmap;
        // Reads the blur bar's current progress, which works because the base class binds the
        // views before calling setUp.
        setBackgroundBlur(radius(seekBarBlur));
        seekBarBlur.setOnSeekBarChangeListener(seekBarListener);
        seekbarCascadeBlur.setOnSeekBarChangeListener(seekBarListener);
        seekbarCascadeNumber.setOnSeekBarChangeListener(seekBarListener);
        cascadePaint.setAlpha(128);
        textManager = new TextManager();
        stickerManager = new StickerManager();
        viewFlipper.setDisplayedChild(0);
        return true;
    }

    /** The photo's centred square, blurred, is the background while no colour or pattern is chosen. */
    void setBackgroundBlur(int radius) {
        blurText.setText(Integer.toString(radius));
        // For example, a 1200 by 800 photo gives side 800 and a crop starting at (200, 0).
        int side = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        backgroundBitmap = blur(Bitmap.createBitmap(sourceBitmap, (sourceBitmap.getWidth() - side) / 2,
                (sourceBitmap.getHeight() - side) / 2, side, side), radius);
    }

    @Override
    protected void drawPicture(Canvas canvas, float side) {
        // Passing side as size fits the photo's longer side to the square; the cascade copies are
        // larger, and drawArt's clip cuts them off.
        drawCascade(canvas, side, side, cascadePaint);
        drawCentered(canvas, sourceBitmap, side, side, bitmapPaint);
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_square_blur) {
            // Child 0 is the blur panel, 1 the background list, 2 the cascade bars, and 3 the view
            // behind the sticker and text panels.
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
            // false means that after saving, SaveActivity opens instead of the editor closing.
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
        // The handlers are tried in order, and the first one that handles Back stops the rest.
        if (textManager.handleBack(activity) || textManager.handleSecondaryBack(activity)
                || stickerManager.handleBackPressed() || TextManager.handleContainerBack(textAndStickerViewContainer)
                || closeBackgroundPanel()) {
            return;
        }
        // With every layer closed, a first Back switches to child 3, and only a Back from there
        // asks to save.
        if (viewFlipper.getDisplayedChild() != 3) {
            viewFlipper.setDisplayedChild(3);
        } else {
            showSaveDialog();
        }
    }

    /** Stickers and text come back after the activity is recreated, as in FrameActivity. */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        textManager.restoreTextPanel(activity, textAndStickerViewContainer, textContainerId);
        stickerManager.restoreStickers(activity, textAndStickerViewContainer);
        textManager.restoreInstanceState(activity, savedInstanceState, textAndStickerViewContainer, textContainerId, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        textManager.saveInstanceState(outState, textAndStickerViewContainer, null);
        super.onSaveInstanceState(outState);
    }

    /** The square with its stickers and text at output size, as FrameActivity saves its edit. */
    @Override
    void drawOutput(Canvas canvas, int size) {
        // The side of the on-screen square. For example, a 1080-wide view and output 1280 give a
        // scale of about 1.185, so everything drawn in screen coordinates lands at output size.
        float side = Math.min(artView.getWidth(), artView.getHeight());
        float scale = size / side;
        canvas.scale(scale, scale);
        drawArt(canvas, side);
        // The offsets are the square's margins inside artView, passed with the scale and screen
        // width so the text and stickers line up with the square.
        FrameActivity.drawStickersAndText(canvas, textAndStickerViewContainer, (artView.getWidth() - side) / 2,
                (artView.getHeight() - side) / 2, scale, screenWidth);
    }
}

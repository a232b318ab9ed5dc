/*
 * Connects the text panel to a FrameLayout of placed items. showTextPanel adds or shows the panel
 * under its tag and hands it either nothing or a tapped text's data. The panel's OK comes back to
 * DoneListener, which restyles that text or adds a new one centred in the container. activity,
 * container and containerId are stored by each entry method and used later by the click handlers
 * and the listener. Saved state is the list of every child's data, rebuilt child by child.
 */
package com.norsato.android.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import com.norsato.android.stickerlibrary.StickerData;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.widget.TextStickerView;

import java.util.ArrayList;

/**
 * Shows TextLibFragment in its panel and places its text in the container, or restyles the text
 * that was tapped. Saves and restores every placed item of the container, stickers too.
 */
public class TextManager {
    /**
     * The one fragment per activity is found again by this tag, including after the activity is
     * recreated.
     */
    static final String TAG = "text_lib_fragment";
    static final String KEY = "canvas_items";
    /**
     * Indexed by TextData.alignment, in the same order as TextLibFragment.GRAVITIES.
     */
    static final Layout.Alignment[] ALIGNMENTS = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};

    FragmentActivity activity;
    FrameLayout container;
    int containerId;
    TextLibFragment textFragment;
    TextCanvasView editingView;
    /**
     * One listener object is reused for every opening of the panel, so restoreTextPanel can attach
     * it again.
     */
    TextLibFragment.TextDoneListener doneListener = new DoneListener();

    public void showTextPanel(FragmentActivity activity, FrameLayout container, int containerId) {
        showTextPanel(activity, container, containerId, null);
    }

    void showTextPanel(FragmentActivity activity, FrameLayout container, int containerId, TextCanvasView view) {
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
        editingView = view;
        FragmentManager fm = activity.getSupportFragmentManager();
        textFragment = (TextLibFragment) fm.findFragmentByTag(TAG);
        if (textFragment == null) {
            textFragment = new TextLibFragment();
            fm.beginTransaction().add(containerId, textFragment, TAG).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(textFragment).commitAllowingStateLoss();
        }
        // Runs the add or show now, so the fragment's views exist and are bound before setTextData
        // writes to them.
        fm.executePendingTransactions();
        textFragment.setListener(doneListener);
        textFragment.setTextData(view == null ? null : view.getTextData());
    }

    static TextLibFragment findFragment(FragmentActivity activity) {
        return (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    /**
     * Back with a font or colour grid open goes back to typing.
     */
    public boolean handleBack(FragmentActivity activity) {
        TextLibFragment fragment = findFragment(activity);
        return fragment != null && fragment.isVisible() && fragment.closePanels();
    }

    /**
     * Back with the text panel open closes it.
     */
    public boolean handleSecondaryBack(FragmentActivity activity) {
        TextLibFragment fragment = findFragment(activity);
        if (fragment != null && fragment.isVisible()) {
            fragment.editText.hideKeyboard();
            activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Back with an item selected unselects it.
     */
    public static boolean handleContainerBack(FrameLayout container) {
        boolean handled = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.isSelected()) {
                child.setSelected(false);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * After the activity is recreated the text panel comes back without its listener.
     */
    public void restoreTextPanel(FragmentActivity activity, FrameLayout container, int containerId) {
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
        textFragment = findFragment(activity);
        if (textFragment != null) {
            textFragment.setListener(doneListener);
        }
    }

    public void saveInstanceState(Bundle outState, FrameLayout container, String key) {
        ArrayList<CanvasItemData> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child must be a TextStickerView. The list keeps child order, and
            // restoreInstanceState re-adds the items in that order, so drawing order survives.
            items.add(((TextStickerView) container.getChildAt(i)).getData());
        }
        // A null key falls back to KEY; saving and restoring must use the same key.
        outState.putSerializable(key == null ? KEY : key, items);
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(FragmentActivity activity, Bundle savedInstanceState, FrameLayout container, int containerId, String key) {
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
        ArrayList<CanvasItemData> items = (ArrayList<CanvasItemData>) savedInstanceState.getSerializable(key == null ? KEY : key);
        if (items == null) {
            return;
        }
        // Cleared first so that restored items do not stack on children already present.
        container.removeAllViews();
        for (CanvasItemData item : items) {
            if (item instanceof StickerData) {
                container.addView(new StickerView(activity, (StickerData) item));
            } else {
                // Anything that is not StickerData is cast to TextData and gets the text click
                // handler.
                addTextView((TextData) item);
            }
        }
    }

    TextCanvasView addTextView(TextData data) {
        TextCanvasView view = new TextCanvasView(activity, data);
        // Tapping a placed text reopens the panel to restyle that view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextPanel(activity, container, containerId, (TextCanvasView) v);
            }
        });
        container.addView(view);
        return view;
    }

    static float padding(int screenWidth) {
        return screenWidth / 40f;
    }

    static StaticLayout makeLayout(TextData data, int screenWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(data.textColor);
        paint.setTypeface(data.typeface);
        // The text size is a tenth of the screen width, 108 px at 1080, so text takes the same
        // share of the screen on any device.
        paint.setTextSize(screenWidth / 10f);
        // The layout is as wide as the unwrapped text but never wider than the screen, where it
        // wraps; e.g. text measuring 1500 px at 1080 wraps within 1080.
        int width = (int) Math.ceil(Math.min(StaticLayout.getDesiredWidth(data.text, paint), screenWidth));
        // Clamped to at least 1 so that empty text, which measures 0, still gets a positive width.
        return new StaticLayout(data.text, paint, Math.max(width, 1), ALIGNMENTS[data.alignment], 1f, 0f, false);
    }

    /**
     * Draws the text with its top left at the origin, on its background colour if it has one.
     */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        StaticLayout layout = makeLayout(data, screenWidth);
        // TRANSPARENT means no background; the rectangle matches TextCanvasView.getContentBounds,
        // padding included, e.g. 27 px each side at 1080.
        if (data.backgroundColor != Color.TRANSPARENT) {
            Paint background = new Paint();
            background.setColor(data.backgroundColor);
            float pad = padding(screenWidth);
            canvas.drawRect(-pad, -pad, layout.getWidth() + pad, layout.getHeight() + pad, background);
        }
        layout.draw(canvas);
    }

    class DoneListener implements TextLibFragment.TextDoneListener {
        @Override
        public void onTextDone(TextData data) {
            // Closes the panel first, so it closes even when nothing is placed.
            handleSecondaryBack(activity);
            // Empty text adds nothing and leaves an edited text unchanged.
            if (data.text.length() == 0) {
                return;
            }
            if (editingView != null) {
                // Only style and text are copied; the placed text keeps its matrix and so its
                // position.
                editingView.getTextData().copyStyle(data);
                editingView.invalidate();
            } else {
                // The panel's object itself becomes the new view's data. The panel replaces its
                // own object at the next opening, so later edits do not share it.
                TextCanvasView view = addTextView(data);
                RectF bounds = new RectF();
                // Bounds are measured after addTextView; e.g. a 1080 x 1080 container and bounds
                // centred at (200, 60) give a translation of (340, 480).
                view.getContentBounds(bounds);
                // Centred in the container
                data.getTextMatrix().setTranslate(container.getWidth() / 2f - bounds.centerX(), container.getHeight() / 2f - bounds.centerY());
            }
            // The next OK adds a new text unless showTextPanel is given a view again.
            editingView = null;
        }
    }
}

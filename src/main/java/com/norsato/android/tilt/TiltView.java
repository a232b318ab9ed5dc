/*
 * Shows a photo with its tilt-shift and lets touches move the sharp area. onMeasure sizes the view
 * to the photo's aspect ratio, and onDraw builds the blended bitmap once, caches it in preview and
 * outlines the sharp area on top. The model is the caller's own object and is edited in place,
 * both by touches and by Controller.setMode; each clears preview and invalidates, so the next draw
 * rebuilds it. blurred must match original's size whenever the mode is not NONE.
 */
package com.norsato.android.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo with the tilt-shift of its controller's model, fitted in maxWidth x maxHeight;
 * a touch moves the sharp part.
 */
public class TiltView extends View {

    public Controller controller;
    Bitmap original;
    Bitmap blurred;
    /**
     * The cached blend at the photo's full size; null means the next onDraw must rebuild it.
     */
    Bitmap preview;
    int maxWidth, maxHeight;
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TiltView(Context context, Bitmap original, Bitmap blurred, int maxWidth, int maxHeight, TiltModel model) {
        super(context);
        this.original = original;
        this.blurred = blurred;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        controller = new Controller(model != null ? model : new TiltModel());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
        // Fits the photo inside the bound and keeps its aspect ratio: a 2000 x 1000 photo in 720 x
        // 1280 gives scale 0.36 and a 720 x 360 view.
        float scale = Math.min(w / (float) original.getWidth(), h / (float) original.getHeight());
        setMeasuredDimension(Math.round(original.getWidth() * scale), Math.round(original.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TiltModel model = controller.model;
        if (preview == null) {
            preview = model.mode == TiltModel.TiltMode.NONE ? original : model.apply(original, blurred);
        }
        canvas.drawBitmap(preview, null, new Rect(0, 0, getWidth(), getHeight()), null);
        // The outline uses the same fractions and shorter-side rule as blurWeight, in view pixels.
        // It lines up with the scaled preview because the view keeps the photo's aspect ratio.
        float unit = Math.min(getWidth(), getHeight()) * model.size;
        float cx = model.centerX * getWidth(), cy = model.centerY * getHeight();
        if (model.mode == TiltModel.TiltMode.RADIAL) {
            canvas.drawCircle(cx, cy, unit, linePaint);
        } else if (model.mode == TiltModel.TiltMode.LINEAR) {
            canvas.drawLine(0, cy - unit, getWidth(), cy - unit, linePaint);
            canvas.drawLine(0, cy + unit, getWidth(), cy + unit, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is no mode, or before layout, lets the touch go elsewhere and
        // avoids dividing by a zero size.
        if (controller.model.mode == TiltModel.TiltMode.NONE || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Every touch action, down and up included, moves the center to the finger, clamped to the
        // photo.
        controller.model.centerX = Math.max(0, Math.min(1, event.getX() / getWidth()));
        controller.model.centerY = Math.max(0, Math.min(1, event.getY() / getHeight()));
        preview = null;
        invalidate();
        return true;
    }

    /**
     * An inner class, so setMode can clear the enclosing view's preview and redraw it.
     */
    public class Controller {
        public TiltModel model;

        Controller(TiltModel model) {
            this.model = model;
        }

        public void setMode(TiltModel.TiltMode mode) {
            model.mode = mode;
            preview = null;
            invalidate();
        }
    }
}

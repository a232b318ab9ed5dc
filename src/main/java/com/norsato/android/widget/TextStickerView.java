/*
 * Base view for an item placed over a photo. Subclasses give the content's bounds and draw it in
 * their own coordinates, and the data's matrix maps those into the view. onTouchEvent handles
 * dragging, pinch scaling and rotation by saving a copy of the matrix at each anchor and
 * rebuilding the matrix from that copy on every move. Selection is shared among the children of
 * one parent, and the delete corner is hit-tested before the content. point and bounds are scratch
 * fields overwritten by mapCorner, contains and onDraw, so each value holds only right after the
 * call that filled it.
 */
package com.norsato.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.norsato.android.canvas.CanvasItemData;

/**
 * A sticker or text over the photo, drawn through its data's matrix. One finger drags it, two
 * fingers scale and rotate it; a tap selects it, and a selected item is removed by its delete
 * corner. Touches outside it fall through to the views below.
 */
public abstract class TextStickerView extends View {

    public interface TouchUpListener {
        void onTouchUp(CanvasItemData data);
    }

    protected final CanvasItemData data;
    TouchUpListener touchUpListener;
    /**
     * The matrix at the last anchor. Each move restarts from it, so the gesture's total offset is
     * applied once and rounding does not build up.
     */
    final Matrix startMatrix = new Matrix();
    final RectF bounds = new RectF();
    final float[] point = new float[2];
    final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float cornerRadius;
    final int touchSlop;
    /**
     * Anchor state: the one-finger start point, or the two-finger midpoint, spacing and line
     * angle.
     */
    float startX, startY, startDistance, startAngle;
    /**
     * moved stays false only while a single finger stays within touch slop, and that is what makes
     * the up a click.
     */
    boolean twoFingers, moved;

    public TextStickerView(Context context, CanvasItemData data) {
        super(context);
        this.data = data;
        cornerRadius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // cornerRadius is 12 dp, and the frame and cross strokes are a quarter of it wide.
        framePaint.setStrokeWidth(cornerRadius / 4);
    }

    public CanvasItemData getData() {
        return data;
    }

    public void setMatrix(Matrix matrix) {
        data.getMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    /** The item's bounds in its own coordinates, before its matrix. */
    protected abstract void getContentBounds(RectF out);

    protected abstract void drawContent(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(data.getMatrix());
        drawContent(canvas);
        canvas.restore();
        if (isSelected()) {
            // The frame path is transformed instead of drawn under the matrix, so its stroke keeps
            // its width however far the item is scaled.
            Path frame = new Path();
            getContentBounds(bounds);
            frame.addRect(bounds, Path.Direction.CW);
            frame.transform(data.getMatrix());
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            canvas.drawPath(frame, framePaint);
            mapCorner();
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.RED);
            canvas.drawCircle(point[0], point[1], cornerRadius, framePaint);
            framePaint.setColor(Color.WHITE);
            float d = cornerRadius / 2;
            canvas.drawLine(point[0] - d, point[1] - d, point[0] + d, point[1] + d, framePaint);
            canvas.drawLine(point[0] - d, point[1] + d, point[0] + d, point[1] - d, framePaint);
        }
    }

    /** The delete corner (top right of the content) in container coordinates, into point. */
    void mapCorner() {
        getContentBounds(bounds);
        point[0] = bounds.right;
        point[1] = bounds.top;
        data.getMatrix().mapPoints(point);
    }

    /**
     * Maps the container point back into content coordinates with the inverted matrix, so rotated
     * and scaled items are hit-tested on their real outline.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        data.getMatrix().invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        getContentBounds(bounds);
        return bounds.contains(point[0], point[1]);
    }

    /**
     * Clears selection on every child of the parent, so at most one item there is selected; the
     * parent must be a ViewGroup.
     */
    void select() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(false);
        }
        setSelected(true);
    }

    void anchor(MotionEvent event, int index) {
        startMatrix.set(data.getMatrix());
        startX = event.getX(index);
        startY = event.getY(index);
        twoFingers = false;
    }

    void anchorTwo(MotionEvent event) {
        startMatrix.set(data.getMatrix());
        startX = (event.getX(0) + event.getX(1)) / 2;
        startY = (event.getY(0) + event.getY(1)) / 2;
        startDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        startAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        // Two fingers at the same spot give a zero spacing, and scaling by distance over it would
        // divide by zero. In that case the gesture falls back to one-finger dragging.
        twoFingers = startDistance > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix matrix = data.getMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isSelected()) {
                    mapCorner();
                    // The corner is tested before contains, with a hit radius of 1.5 times the
                    // drawn circle, because half of the circle lies outside the content.
                    if (Math.hypot(event.getX() - point[0], event.getY() - point[1]) <= cornerRadius * 1.5) {
                        ((ViewGroup) getParent()).removeView(this);
                        return true;
                    }
                }
                if (!contains(event.getX(), event.getY())) {
                    // Returning false on down leaves the gesture to the views below, and this view
                    // gets none of its later events.
                    return false;
                }
                select();
                moved = false;
                anchor(event, 0);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger is ignored; the two-finger gesture keeps using pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    anchorTwo(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // With two fingers down before the lift, the remaining one has index 1 minus
                    // the lifting index. The drag continues from that finger without a jump.
                    anchor(event, 1 - event.getActionIndex());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                matrix.set(startMatrix);
                if (twoFingers && event.getPointerCount() > 1) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float distance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    // Translating by the midpoint's shift first, then scaling and rotating around
                    // the new midpoint, keeps the content under the fingers. For example,
                    // spreading the fingers from 100 to 150 pixels apart scales the item by 1.5.
                    matrix.postTranslate(midX - startX, midY - startY);
                    matrix.postScale(distance / startDistance, distance / startDistance, midX, midY);
                    matrix.postRotate(angle - startAngle, midX, midY);
                    moved = true;
                } else {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                    moved |= Math.hypot(event.getX() - startX, event.getY() - startY) > touchSlop;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never moved counts as a click, but the listener hears every
                // up, moved or not.
                if (!moved) {
                    performClick();
                }
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(data);
                }
                return true;
            default:
                return true;
        }
    }
}

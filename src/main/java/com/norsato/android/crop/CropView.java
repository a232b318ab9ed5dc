/*
 * Draws a bitmap scaled to fit with a margin and lets the user drag a crop box over it, then
 * reports that box in pixels of the source image. The constructor sizes padding, handles and
 * minimum box size from the smaller view side, decodes or takes the bitmap, and sets the box to
 * the whole scaled image, bounded by left, top, right and bottom. onTouchEvent picks a corner, an
 * edge bar in free mode, or a drag inside the box; moveHandle and moveBy clamp to those bounds and
 * call updateHandles. setMode picks a width-to-height ratio, and the get...Pos methods undo scale
 * and sampleSize.
 */
package com.norsato.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import beauty.plus.garden.photo.frame.R;

public class CropView extends View {

    final float minScale = 2;
    float touchDownX, touchDownY;
    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int bitmapWidth;
    int bitmapHeight;
    float scale = 1.0f;
    int padding = 50;
    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int margin = padding / 2;
    /**
     * Factor by which the shown bitmap was downsampled from the source; the get...Pos methods
     * multiply by it to return source pixels.
     */
    public int sampleSize = 1;
    Matrix matrix;
    float scaledWidth;
    float scaledHeight;
    int viewWidth;
    int viewHeight;
    boolean moved = false;
    /**
     * left, top, right and bottom bound the scaled image in view coordinates and the box is kept
     * inside them; left and top both equal margin, and the code uses them interchangeably.
     */
    int left = margin;
    int top;
    int right;
    int bottom;
    PointF topLeft;
    PointF bottomLeft;
    PointF topRight;
    PointF bottomRight;
    PointF leftMid;
    PointF topMid;
    PointF rightMid;
    PointF bottomMid;
    /**
     * The corner or edge point being dragged, or null while moving the whole box or when the touch
     * hit nothing.
     */
    PointF activeHandle;
    PointF origin;
    RectF topHandle;
    RectF bottomHandle;
    RectF leftHandle;
    RectF rightHandle;
    /**
     * 0 is free resizing with edge bars; 1 to 10 keep the fixed aspect chosen in setMode.
     */
    int mode = 0;
    boolean dragging = false;
    float aspect = 1.0f;
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float handleRadius = 25;
    float handleHalfWidth = handleRadius * 0.6f;
    float cornerRadius = handleRadius * 0.25f;
    float handleHalfLength = handleRadius * 0.4f;
    /**
     * Set only when the bitmap is decoded here from path; stays 0 when a bitmap is passed in.
     */
    int sourceHeight = 0;
    Paint borderPaint;
    float minSize = 70;
    Paint clearPaint;

    public CropView(Context context, String path, int viewWidth, int viewHeight, Bitmap bitmap, int sampleSize) {

        super(context);
        top = left;

        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);

        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);

        handlePaint.setColor(Color.WHITE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        int size = viewWidth < viewHeight ? viewWidth : viewHeight;
        // padding is a fifteenth of the smaller side, made even so margin splits it exactly: a
        // 1080 side gives 72 and margin 36, while 1095 gives 73, lowered to 72.
        padding = (int) (size / 15f);

        if (padding % 2 == 1)
            padding--;

        margin = padding / 2;
        left = margin;
        top = left;
        // Corner circles take the margin as radius, so one at the image edge reaches the view
        // edge; minSize, the smallest box side moveHandle allows, is a sixth of the view, 180 for
        // 1080.
        handleRadius = margin;
        minSize = size / 6f;
        handleHalfLength = size / 40f;
        handleHalfWidth = size / 30f;
        cornerRadius = size / 50f;

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Without a bitmap, one is decoded from path, bounded by BitmapSizeUtils.getMaxImageSize,
        // and the one-element arrays carry back the values kept in sampleSize and sourceHeight.
        if (bitmap == null) {
            int[] sampleOut = new int[1];
            int[] heightOut = new int[1];
            this.bitmap = BitmapSizeUtils.decodeSampledBitmap(path, BitmapSizeUtils.getMaxImageSize(context), sampleOut, heightOut);
            this.sampleSize = sampleOut[0];
            sourceHeight = heightOut[0];
        } else {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }

        // Space below the image is reserved for the crop buttons, at 1.2 times their size, and for
        // the toolbar.
        float buttonStripHeight = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

        if (this.bitmap != null) {
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();

            // The smaller of the two ratios fits the image both ways. Example: view 1080 by 1920,
            // padding 72, 300 reserved, bitmap 2000 by 1500 gives 1008/2000 = 0.504 and 1548/1500
            // = 1.032, so scale is 0.504 and the image shows at 1008 by 756.
            scale = Math.min((viewWidth - padding) / (float) bitmapWidth,
                    (viewHeight - padding - buttonStripHeight - toolbarHeight) / (float) bitmapHeight);

            matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scaling then translating by margin puts the image's top-left corner at (left, top),
            // the origin the get...Pos methods subtract.
            matrix.postTranslate(margin, margin);

            scaledWidth = Math.round(bitmapWidth * scale);
            scaledHeight = Math.round(bitmapHeight * scale);
        }

        // The first crop box covers the whole scaled image. Without a bitmap the corners and
        // handles still exist, as an empty box at the margin.
        origin = new PointF(left, top);
        topLeft = new PointF(left, top);
        bottomLeft = new PointF(left, top + scaledHeight);
        topRight = new PointF(left + scaledWidth, top);
        bottomRight = new PointF(left + scaledWidth, top + scaledHeight);
        right = (int) (left + scaledWidth);
        bottom = (int) (left + scaledHeight);

        leftMid = new PointF(left, top + (scaledHeight / 2));
        rightMid = new PointF(right, top + (scaledHeight / 2));
        topMid = new PointF(left + (scaledWidth / 2), top);
        bottomMid = new PointF(left + (scaledWidth / 2), bottom);

        topHandle = new RectF(topMid.x - handleHalfWidth, topMid.y - handleHalfLength,
                topMid.x + handleHalfWidth, topMid.y + handleHalfLength);
        bottomHandle = new RectF(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfLength,
                bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfLength);
        leftHandle = new RectF(leftMid.x - handleHalfLength, leftMid.y - handleHalfWidth,
                leftMid.x + handleHalfLength, leftMid.y + handleHalfWidth);
        rightHandle = new RectF(rightMid.x - handleHalfLength, rightMid.y - handleHalfWidth,
                rightMid.x + handleHalfLength, rightMid.y + handleHalfWidth);

    }

    /**
     * Replaces the box with the largest box of the current aspect that fits the scaled image,
     * centered along the longer axis. Example: a 1000 by 500 image with aspect 1 is wider, so the
     * box is 500 by 500 with its left edge 250 past left.
     */
    private void applyAspect() {

        // These resets supply the edges neither branch sets: the wide branch keeps the top at
        // margin, the tall branch keeps the left at margin.
        topLeft.x = margin;
        topLeft.y = margin;
        bottomLeft.x = margin;
        topRight.y = margin;

        if (scaledWidth / scaledHeight > aspect) {
            topLeft.x = left + (scaledWidth - Math.round(scaledHeight * aspect)) / 2;
            bottomLeft.x = left + (scaledWidth - Math.round(scaledHeight * aspect)) / 2;
            bottomLeft.y = bottom;
            bottomRight.y = bottom;

            topRight.x = topLeft.x + scaledHeight * aspect;
            bottomRight.x = topLeft.x + scaledHeight * aspect;
        } else {
            topLeft.y = top + (scaledHeight - Math.round(scaledWidth / aspect)) / 2;
            topRight.y = top + (scaledHeight - Math.round(scaledWidth / aspect)) / 2;
            bottomRight.y = topRight.y + scaledWidth / aspect;
            bottomLeft.y = topRight.y + scaledWidth / aspect;

            topRight.x = right;
            bottomRight.x = right;
        }

        updateHandles();

    }

    /**
     * Returns the first corner whose squared distance is under twice handleRadius squared, so the
     * hit area is the radius times the square root of two; with radius 36 that is about 51 pixels.
     * The check order decides which corner wins on small boxes.
     */
    PointF findCorner(float x, float y) {

        if (((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y)) <
                (handleRadius * handleRadius * 2)) {
            return topLeft;
        }

        if (((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y)) <
                (handleRadius * handleRadius * 2)) {
            return bottomLeft;
        }

        if (((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y)) <
                (handleRadius * handleRadius * 2)) {
            return topRight;
        }

        if (((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) *
                (y - bottomRight.y)) < (handleRadius * handleRadius * 2)) {
            return bottomRight;
        }

        return null;

    }

    /**
     * Recomputes the edge midpoints and their bars from the corners; every change to a corner must
     * end here or the bars and findEdge lag behind.
     */
    void updateHandles() {

        rightMid.x = topRight.x;
        leftMid.x = topLeft.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;
        rightMid.y = leftMid.y = topLeft.y + ((bottomLeft.y - topLeft.y) / 2);
        bottomMid.x = topMid.x = topLeft.x + ((topRight.x - topLeft.x) / 2);

        topHandle.set(topMid.x - handleHalfWidth, topMid.y - handleHalfLength,
                topMid.x + handleHalfWidth, topMid.y + handleHalfLength);
        bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfLength,
                bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfLength);
        leftHandle.set(leftMid.x - handleHalfLength, leftMid.y - handleHalfWidth,
                leftMid.x + handleHalfLength, leftMid.y + handleHalfWidth);
        rightHandle.set(rightMid.x - handleHalfLength, rightMid.y - handleHalfWidth,
                rightMid.x + handleHalfLength, rightMid.y + handleHalfWidth);

    }

    void moveHandle(PointF handle, float x, float y) {

        // The touch is clamped to the image bounds first; the lower y bound uses left, which
        // equals top.
        if (x < left) {
            x = left;
        }

        if (x > right) {
            x = right;
        }

        if (y < left) {
            y = left;
        }

        if (y > bottom) {
            y = bottom;
        }

        // An edge point moves its neighbouring corner with one axis pinned: leftMid drags topLeft
        // with y held, so only the left edge moves.
        if (handle == leftMid) {
            handle = topLeft;
            y = topLeft.y;
        } else if (handle == topMid) {
            handle = topLeft;
            x = topLeft.x;
        } else if (handle == rightMid) {
            handle = bottomRight;
            y = bottomRight.y;
        } else if (handle == bottomMid) {
            handle = bottomRight;
            x = bottomRight.x;
        }

        if (handle == topLeft) {

            // In fixed modes y follows the x change divided by aspect, keeping the opposite corner
            // still. If that pushes past the top, y is pinned to top and x is recomputed from the
            // box height so the ratio holds.
            if (mode != 0) {
                y = topLeft.y + (x - topLeft.x) / aspect;
                if (y < left) {
                    y = top;
                    x = topRight.x - (bottomLeft.y - top) * aspect;
                }
            }

            // A move that would leave the box narrower or shorter than minSize is dropped whole,
            // with no partial update and no updateHandles.
            if (x <= (topRight.x - minSize) && y <= (bottomLeft.y - minSize)) {
                topLeft.x = bottomLeft.x = leftMid.x = x;
                topLeft.y = topRight.y = topMid.y = y;
            } else {
                return;
            }

        } else if (handle == bottomLeft) {

            if (mode != 0) {
                y = bottomLeft.y + (bottomLeft.x - x) / aspect;
                if (y > bottom) {
                    y = bottom;
                    x = bottomRight.x - aspect * (bottom - topLeft.y);
                }
            }

            if (x <= (bottomRight.x - minSize) && y >= (topLeft.y + minSize)) {

                topLeft.x = bottomLeft.x = leftMid.x = x;
                bottomLeft.y = bottomRight.y = bottomMid.y = y;
            } else {
                return;
            }

        } else if (handle == topRight) {

            if (mode != 0) {
                y = topRight.y + (topRight.x - x) / aspect;
                if (y < top) {
                    y = top;
                    x = topLeft.x + (bottomRight.y - top) * aspect;
                }
            }

            if (x >= (topLeft.x + minSize) && y <= (bottomRight.y - minSize)) {
                topRight.x = bottomRight.x = rightMid.x = x;
                topRight.y = topLeft.y = topMid.y = y;
            } else {
                return;
            }

        } else if (handle == bottomRight) {

            if (mode != 0) {
                y = bottomRight.y + (x - bottomRight.x) / aspect;
                if (y > bottom) {
                    y = bottom;
                    x = bottomLeft.x + aspect * (bottom - topRight.y);
                }
            }

            if (x >= (bottomLeft.x + minSize) && y >= (topRight.y + minSize)) {
                bottomRight.x = topRight.x = rightMid.x = x;
                bottomRight.y = bottomLeft.y = bottomMid.y = y;
            } else {
                return;
            }

        }

        // A null handle, as sent by onTouchEvent when nothing is active, matches no branch and
        // only reaches this call.
        updateHandles();

    }

    /**
     * Same hit test as findCorner, on the edge midpoints; onTouchEvent uses it only in free mode.
     */
    PointF findEdge(float x, float y) {

        if (((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y)) <
                (handleRadius * handleRadius * 2)) {
            return leftMid;
        }

        if (((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y)) <
                (handleRadius * handleRadius * 2)) {
            return topMid;
        }

        if (((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y)) <
                (handleRadius * handleRadius * 2)) {
            return rightMid;
        }

        if (((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y)) <
                (handleRadius * handleRadius * 2)) {
            return bottomMid;
        }

        return null;

    }

    boolean isInside(float x, float y) {

        if (x <= topLeft.x)
            return false;

        if (x >= bottomRight.x)
            return false;

        if (y <= topLeft.y)
            return false;

        if (y >= bottomRight.y)
            return false;

        return true;

    }

    /**
     * Shrinks the delta so the whole box stays within the image and keeps its size. Example:
     * topLeft.x 40, left 36 and dx -10 become dx -4.
     */
    void moveBy(float dx, float dy) {

        if (topLeft.x + dx < left) {
            dx = left - topLeft.x;
        }

        if (topLeft.y + dy < left) {
            dy = left - topLeft.y;
        }

        if (bottomRight.x + dx > right) {
            dx = right - bottomRight.x;
        }

        if (bottomRight.y + dy > bottom) {
            dy = bottom - bottomRight.y;
        }

        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;

        updateHandles();

    }

    public int getBottomPos() {

        // Box edge minus image origin, divided by scale, rounded, times sampleSize. Example:
        // bottom edge 411 with top 36, scale 0.5 and sampleSize 2 gives 750 times 2 = 1500.
        // Negatives clamp to 0; the other three getters work the same way.
        int y = sampleSize * Math.round((bottomRight.y - top) / scale);

        if (y < 0) y = 0;

        return y;

    }

    public int getLeftPos() {

        int x = sampleSize * Math.round((topLeft.x - left) / scale);

        if (x < 0) x = 0;

        return x;

    }

    public int getRightPos() {

        int x = sampleSize * Math.round((bottomRight.x - left) / scale);

        if (x < 0) x = 0;

        return x;

    }

    public int getTopPos() {

        int y = sampleSize * Math.round((topLeft.y - top) / scale);

        if (y < 0) y = 0;

        return y;

    }

    @Override
    public void onDraw(Canvas canvas) {

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }

        // Dims the image area: the layer covers the image bounds, the translucent black fills it,
        // and DST_OUT erases that fill inside the box, so only the outside stays darkened once the
        // layer is restored.
        int saveCount = canvas.saveLayer(left, top, right, bottom, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        canvas.restoreToCount(saveCount);

        float x = topLeft.x;
        float y = topLeft.y;
        float xi = (topRight.x - topLeft.x) / 3.f;
        float yi = (bottomLeft.y - topLeft.y) / 3.f;

        // Four lines each way at thirds of the box; the first and last are its outline in the
        // thicker borderPaint, the middle two the grid.
        for (int i = 0; i < 4; i++) {
            if (i != 0 && i != 3) {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, gridPaint);
            } else {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, borderPaint);
            }

            x += xi;
            y += yi;
        }

        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);

        // Edge bars are drawn only in free mode, matching the edge hit test in onTouchEvent.
        if (mode == 0) {
            canvas.drawRoundRect(leftHandle, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, cornerRadius, cornerRadius, handlePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is the scaled image plus padding, whatever the parent's specs; without
        // a bitmap only padding remains.
        setMeasuredDimension(
                Math.round(bitmapWidth * scale) + padding,
                Math.round(bitmapHeight * scale) + padding);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // moved is reset on every event and set only when the moveHandle branch runs.
        moved = false;

        switch (event.getAction()) {

            // Corners win over edges, and edges over a drag; the down point is kept only when no
            // handle was hit.
            case MotionEvent.ACTION_DOWN:
                activeHandle = findCorner(x, y);
                if (activeHandle == null) {
                    if (mode == 0) activeHandle = findEdge(x, y);
                    if (activeHandle == null) {
                        dragging = isInside(x, y);
                        touchDownX = x;
                        touchDownY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (activeHandle != null) {
                    dragging = false;
                    break;
                }

                dragging = false;
                // falls through to ACTION_MOVE

            case MotionEvent.ACTION_MOVE:
                // With no handle and no drag, including the fall-through from an up after a drag,
                // this calls moveHandle with null, which changes no corner.
                if (activeHandle != null || !dragging) {
                    moved = true;
                    moveHandle(activeHandle, x, y);
                } else {
                    // Deltas are measured from the previous event, so the start point is reset
                    // after each step.
                    moveBy(x - touchDownX, y - touchDownY);
                    touchDownX = x;
                    touchDownY = y;
                }
                break;
        }

        // Returning true keeps the whole gesture coming to this view; each event schedules a
        // redraw.
        postInvalidate();
        return true;

    }

    public void setMode(int mode) {

        // Values outside 0 to 10 are ignored and the aspect is derived from the current mode
        // instead.
        if (mode >= 0 && mode < 11)
            this.mode = mode;

        if (this.mode == 0)
            this.aspect = 1.0f;

        if (this.mode == 1) {
            aspect = 1.0f;
        } else if (this.mode == 2) {
            aspect = 2.0f;
        } else if (this.mode == 3) {
            aspect = 0.5f;
        } else if (this.mode == 4) {
            aspect = 1.5f;
        } else if (this.mode == 5) {
            aspect = 0.6666667f;
        } else if (this.mode == 6) {
            aspect = 1.3333334f;
        } else if (this.mode == 7) {
            aspect = 0.75f;
        } else if (this.mode == 8) {
            aspect = 0.8f;
        } else if (this.mode == 9) {
            aspect = 0.71428573f;
        } else if (this.mode == 10) {
            aspect = 1.7777778f;
        }

        // Any fixed mode resets the box through applyAspect, discarding the user's box; mode 0
        // leaves it as it is.
        if (this.mode != 0)
            applyAspect();

        postInvalidate();
    }

}

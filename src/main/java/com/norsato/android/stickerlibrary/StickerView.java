/*
 * Fills TextStickerView's two hooks for a bitmap sticker: getContentBounds and drawContent both
 * use the bitmap-sized rectangle at (left, top), so the bounds and the drawing always match.
 */
package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norsato.android.widget.TextStickerView;

/**
 * A sticker over the photo: its bitmap drawn at (left, top) through the sticker's matrix, the
 * same way the saved image draws it.
 */
public class StickerView extends TextStickerView {
    public Bitmap bitmap;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context, StickerData data) {
        super(context, data);
        bitmap = BitmapFactory.decodeResource(getResources(), data.drawableId);
        // Centres the bitmap on the origin: a 200 x 100 bitmap gets left -100 and top -50, so the
        // matrix translation places its centre.
        data.left = -bitmap.getWidth() / 2f;
        data.top = -bitmap.getHeight() / 2f;
    }

    public StickerData getStickerData() {
        return (StickerData) data;
    }

    @Override
    protected void getContentBounds(RectF out) {
        StickerData d = getStickerData();
        out.set(d.left, d.top, d.left + bitmap.getWidth(), d.top + bitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, getStickerData().left, getStickerData().top, paint);
    }
}

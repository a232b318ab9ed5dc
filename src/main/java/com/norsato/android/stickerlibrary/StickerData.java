/*
 * Data for a sticker on the canvas: StickerView fills left and top, and getStickerMatrix returns
 * the inherited matrix object itself, so changing it moves the sticker.
 */
package com.norsato.android.stickerlibrary;

import android.graphics.Matrix;

import com.norsato.android.canvas.CanvasItemData;

/**
 * A placed sticker: its drawable, and where its bitmap's corner sits in its own coordinates
 * (the bitmap is centred on the origin, which the matrix places).
 */
public class StickerData extends CanvasItemData {
    public int drawableId;
    public float left, top;

    public StickerData(int drawableId) {
        this.drawableId = drawableId;
    }

    public Matrix getStickerMatrix() {
        return matrix;
    }
}

/*
 * Keeps each overlay item's placement in three matrices so that the item can follow later changes
 * to the photo's transform.
 */
package com.norsato.android.canvas;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * A sticker or text placed over the photo. matrix maps the item onto the container. At touch-up
 * the photo's transform is saved, and the base matrix is the item's matrix relative to it, so
 * base followed by a later photo transform keeps the item where it sits on the photo.
 */
public class CanvasItemData implements Serializable {
    protected CanvasMatrix matrix = new CanvasMatrix(null);
    CanvasMatrix savedMatrix;
    CanvasMatrix baseMatrix = new CanvasMatrix(null);

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The photo transform at the last touch-up, or null before the first.
     */
    public CanvasMatrix getSavedMatrix() {
        return savedMatrix;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    public void setCanvasMatrix(Matrix photoTransform) {
        savedMatrix = new CanvasMatrix(photoTransform);
        Matrix inverse = new Matrix();
        photoTransform.invert(inverse);
        // base = matrix, then the inverse photo transform: base.postConcat(photoTransform) == matrix
        baseMatrix.set(matrix);
        // For example, a photo shift of 50 and an item shift of 80 give a base shift of 30; a
        // later photo shift of 100 then places the item at 130.
        baseMatrix.postConcat(inverse);
    }
}

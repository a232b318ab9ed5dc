/*
 * Lets a Matrix go through Java serialization by writing its nine values as one float array and
 * setting them back when the object is read.
 */
package com.norsato.android.canvas;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that can be kept in a saved instance state (its nine values).
 */
public class CanvasMatrix extends Matrix implements Serializable {

    public CanvasMatrix(Matrix src) {
        super(src);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    /**
     * Serialization builds the object through Matrix's no-argument constructor, so it starts as
     * identity before these values overwrite it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }
}

/*
 * Holds a placed text and its style; where it sits lives in the inherited matrix, which copyStyle
 * leaves alone, so restyling a text keeps its position.
 */
package com.norsato.android.canvas;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;

/**
 * A placed text and the style the text panel gave it. alignment: 0 left, 1 centre, 2 right.
 */
public class TextData extends CanvasItemData {
    public String text = "";
    public String fontName;
    public int textColor = Color.WHITE;
    public int backgroundColor = Color.TRANSPARENT;
    /**
     * Indexes both GRAVITIES in the panel and ALIGNMENTS in the layout, so it must stay within 0
     * to 2.
     */
    public int alignment = 1;
    /**
     * Not serialized; TextCanvasView reloads it from fontName.
     */
    transient Typeface typeface;

    public Matrix getTextMatrix() {
        return matrix;
    }

    /**
     * An identity matrix changes nothing, so it needn't be applied.
     */
    public boolean ignoresMatrix() {
        return matrix.isIdentity();
    }

    void copyStyle(TextData from) {
        text = from.text;
        fontName = from.fontName;
        typeface = from.typeface;
        textColor = from.textColor;
        backgroundColor = from.backgroundColor;
        alignment = from.alignment;
    }
}

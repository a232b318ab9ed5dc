/*
 * Places one TextData over the photo; its bounds and its drawing both come from the layout
 * TextManager builds for the screen width, with the same padding that the background colour uses.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.StaticLayout;

import com.norsato.android.widget.TextStickerView;

/**
 * A text over the photo, drawn by TextManager.drawText through the text's matrix.
 */
public class TextCanvasView extends TextStickerView {
    final int screenWidth;

    public TextCanvasView(Context context, TextData data) {
        super(context, data);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // typeface is transient, so after saved state is restored it is loaded again from
        // fontName; a font that fails to load leaves it null.
        if (data.fontName != null) {
            data.typeface = TypefaceLoader.getTypeface(context, data.fontName);
        }
    }

    public TextData getTextData() {
        return (TextData) data;
    }

    @Override
    protected void getContentBounds(RectF out) {
        StaticLayout layout = TextManager.makeLayout(getTextData(), screenWidth);
        float pad = TextManager.padding(screenWidth);
        out.set(-pad, -pad, layout.getWidth() + pad, layout.getHeight() + pad);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextManager.drawText(canvas, getTextData(), screenWidth);
    }
}

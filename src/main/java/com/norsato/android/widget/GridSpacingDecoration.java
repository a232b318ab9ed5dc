/*
 * Gives each grid cell left and right offsets whose shares add up to px between neighbours. With
 * edge, span 3 and px 30, the three columns get left/right offsets of 30/10, 20/20 and 10/30, so
 * every gap and both outer edges are 30. Without edge they get 0/20, 10/10 and 20/0, leaving the
 * outer edges at 0. Integer division can leave a pixel of difference when px is not a multiple of
 * span.
 */
package com.norsato.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Equal gaps of px between the cells of a grid of span columns, and around it when edge. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int span;
    private final int px;
    private final boolean edge;

    public GridSpacingDecoration(int span, int px, boolean edge) {
        this.span = span;
        this.px = px;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % span;
        if (edge) {
            outRect.left = px - column * px / span;
            outRect.right = (column + 1) * px / span;
            if (position < span) outRect.top = px;
            outRect.bottom = px;
        } else {
            outRect.left = column * px / span;
            outRect.right = px - (column + 1) * px / span;
            if (position >= span) outRect.top = px;
        }
    }
}

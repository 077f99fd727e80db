/*
 * Item decoration that gives every grid cell the same inset on all four sides, worked out once
 * from a spacing in dp.
 */
package com.mivorio.dev811354.app940118;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts spacing dp between grid cells: half of it on each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // Converts dp to pixels for the screen's density and keeps half, rounded; at density 1, 4
        // dp gives 4 px and an inset of 2.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
        halfSpacing = Math.round(pixels / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The halves of two neighbouring cells add up to the full spacing between them.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}

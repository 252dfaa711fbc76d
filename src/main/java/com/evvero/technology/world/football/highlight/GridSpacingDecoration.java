/*
 * Gives every cell the same inset on all four sides, so neighbouring cells sit two insets apart.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps one dp between the cells of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context) {
        // The inset is half the density, rounded, and at least 1 px. At density 2.0 each side gets
        // round(1.0) = 1 px, so cells sit 2 px apart, which is one dp.
        halfSpacing = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}

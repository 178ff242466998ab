package com.dratatra.atfaltube.view.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the spacing on every side of each item, so neighbouring items are one spacing apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpaceItemDecoration(int spacing) {
        // This is integer division, so an odd spacing loses a pixel. For example, 9 gives 4 per
        // side and 8 between items.
        this.halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}

/*
 * Reserves size px below each item in getItemOffsets and paints that gap in the given colour in
 * onDraw.
 */
package com.zaldevel.ard.hsfs.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线: a line of the given height (px) and colour under every item
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int size;
    private Paint paint = new Paint();

    public GridSpacingItemDecoration(int size, int color) {
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one included, gets the bottom gap; left, top and right stay 0.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Spans each child's width from its bottom edge down. With size 3, a child ending at
            // y=100 gets 100 to 103 filled, inside the space the offset reserved.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}

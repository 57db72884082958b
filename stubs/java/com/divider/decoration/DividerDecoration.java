// Stand-in for com.divider.decoration.DividerDecoration: a RecyclerView item decoration, made by a builder, that draws a solid line of one colour and size below each item.
package com.divider.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mHideLast;
    private final Padding mPadding;

    /** Left and right inset of the line, in px. */
    public static class Padding {
        final int left, right;

        public Padding(int left, int right) {
            this.left = left;
            this.right = right;
        }
    }

    public static class Builder {
        private int color;
        private int size;
        private boolean hideLast;
        public Padding padding = new Padding(0, 0);

        public Builder color(int color) { this.color = color; return this; }

        /** Line thickness in px. */
        public Builder size(int size) { this.size = size; return this; }

        public Builder hideLastDivider() { this.hideLast = true; return this; }

        public DividerDecoration build() { return new DividerDecoration(this); }
    }

    private DividerDecoration(Builder builder) {
        mPaint.setColor(builder.color);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.size;
        mHideLast = builder.hideLast;
        mPadding = builder.padding;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    private boolean hidden(View child, RecyclerView parent) {
        return mHideLast && parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hidden(view, parent) ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hidden(child, parent)) continue;
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(child.getLeft() + mPadding.left, top, child.getRight() - mPadding.right, top + mSize, mPaint);
        }
    }
}

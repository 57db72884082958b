/*
 * Fixes the view's measured size: once setVideoSize has stored two positive values, onMeasure
 * reports exactly them and ignores the parent's measure specs; until then measuring falls through
 * to VideoView.
 */
package com.zaldevel.ard.hsfs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes the size set with setVideoSize, so VideoActivity can fit the video into its
 * container; before that it measures as a plain VideoView.
 */
public class MyVideoView extends VideoView {
    private int width, height;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the size and requests no new layout here, so the size takes effect at the next
     * measure pass.
     */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative value in either dimension, including the unset default of 0, keeps
        // the stock measurement.
        if (width > 0 && height > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

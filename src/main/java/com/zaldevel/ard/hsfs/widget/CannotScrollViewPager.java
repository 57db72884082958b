/*
 * A ViewPager that ignores all touches, so pages change only through setCurrentItem calls in code.
 */
package com.zaldevel.ard.hsfs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只能由代码切换页面
 */
public class CannotScrollViewPager extends ViewPager {

    public CannotScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means swipes on the pager itself are never handled.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the page's child views, so buttons inside pages
        // still work.
        return false;
    }
}

/*
 * Makes an activity's status bar transparent and then colors it, draws a drawable behind it, or
 * pads content below it, depending on fields read by apply. Content is let under the bar first;
 * each later step adds a strip view of bar height or top padding so content does not sit beneath
 * the bar. In drawer mode the strip goes into a vertical wrapper that replaces the main content
 * inside a DrawerLayout. Status bar and action bar heights come from framework resources and the
 * theme.
 */
package com.zaldevel.ard.hsfs.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 状态栏工具类
 */
public class StatusBarHelper {

    private Activity activity;
    private boolean drawerMode;
    /**
     * Id of the DrawerLayout child that drawer mode moves below the status-bar strip.
     */
    private int contentViewId;
    /**
     * White doubles as "unset": apply skips applyColor for it, so white itself is never applied
     * through this field.
     */
    private int statusBarColor = Color.WHITE;
    private boolean translucent;
    private Drawable background;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper of(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public boolean isDrawerMode() {
        return drawerMode;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    public void apply() {
        // Runs first so the later color, drawable and padding steps act on a window whose content
        // already extends under the bar.
        makeStatusBarTransparent(activity);
        if (statusBarColor != Color.WHITE) {
            applyColor(activity, statusBarColor);
        }

        if (background != null) {
            applyDrawable(activity, background);
        }

        if (isDrawerMode()) {
            setChildFitsSystemWindows(activity);
        }

        // This padding overwrites any set by applyColor or applyDrawable: a 72 px status bar and a
        // 168 px action bar give a top padding of 240 px.
        if (isTranslucent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup winContent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            int pt = getStatusBarHeight(activity) + getActionBarSize(activity);
            winContent.setPadding(0, pt, 0, 0);
        }
    }

    private void setChildFitsSystemWindows(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;
        ViewGroup winContent = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the content view's first child is changed; if there is none, nothing happens.
        View rootView = winContent.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
            // Turning clipping off lets the DrawerLayout draw into the padding that
            // fitsSystemWindows adds at the top.
            if (rootView instanceof DrawerLayout) {
                ((DrawerLayout) rootView).setClipToPadding(false);
            }
        }
    }

    /**
     * 获取手机状态栏的高度：
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the framework dimension by name; with no such resource the result stays 0.
        // Every call logs the value at error level.
        int resourceId = activity.getResources().getIdentifier
                ("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("getStatusBarHeight", "" + result);
        return result;
    }

    /**
     * 获取ActionBar高度
     */
    public static int getActionBarSize(Context context) {

        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedValue tv = new TypedValue();
            // Resolves the theme's actionBarSize attribute and converts that dimension to pixels
            // with the screen's metrics; below API 14 the result is 0.
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return result;
    }

    /**
     * 状态栏颜色
     */
    private void applyColor(Activity activity, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isDrawerMode()) {
                ViewGroup winContent = (ViewGroup) activity.findViewById(android.R.id.content);
                View rootView = winContent.getChildAt(0);
                // Drawer mode needs the content view's first child to be a DrawerLayout and
                // contentViewId to name one of its direct children, or the cast or the lookups
                // fail.
                LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                View statusBarView = new View(activity);
                ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                statusBarView.setBackgroundColor(color);
                wrapper.addView(statusBarView, viewLayoutParams);
                DrawerLayout drawerLayout = (DrawerLayout) rootView;
                View viewNeedToTranslucent = activity.findViewById(contentViewId);
                drawerLayout.removeView(viewNeedToTranslucent);
                wrapper.addView(viewNeedToTranslucent, viewNeedToTranslucent.getLayoutParams());
                // Inserted at index 0 so the wrapper, with the colored strip above the moved view,
                // becomes the DrawerLayout's first child.
                drawerLayout.addView(wrapper, 0);
            } else {
                ViewGroup winContent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                // Pads content by the bar height because makeStatusBarTransparent let it draw
                // under the bar.
                winContent.setPadding(0, getStatusBarHeight(activity), 0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lollipop and later can color the bar itself; KitKat has no such call, so a
                    // colored view of bar height is laid over the top of the decor view.
                    activity.getWindow().setStatusBarColor(color);
                } else {
                    ViewGroup decorViewgroup = (ViewGroup) activity.getWindow().getDecorView();
                    View statusBarView = new View(activity);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                    statusBarView.setBackgroundColor(color);
                    decorViewgroup.addView(statusBarView, layoutParams);
                }
            }
        }
    }

    /**
     * 状态栏背景
     */
    private void applyDrawable(Activity activity, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A view is used on every version because the window's own status bar color takes only
            // a color, not a drawable.
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarView.setBackground(drawable);
            } else {
                statusBarView.setBackgroundDrawable(drawable);
            }
            if (isDrawerMode()) {
                ViewGroup winContent = (ViewGroup) activity.findViewById(android.R.id.content);
                View rootView = winContent.getChildAt(0);
                LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.addView(statusBarView, layoutParams);
                DrawerLayout drawerLayout = (DrawerLayout) rootView;
                View viewNeedToTranslucent = activity.findViewById(contentViewId);
                drawerLayout.removeView(viewNeedToTranslucent);
                wrapper.addView(viewNeedToTranslucent, viewNeedToTranslucent.getLayoutParams());
                drawerLayout.addView(wrapper, 0);
            } else {
                ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
                // Added at the top of the decor view, with content padded down by the same height.
                decorViewGroup.addView(statusBarView, layoutParams);
                ViewGroup winContent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                winContent.setPadding(0, getStatusBarHeight(activity), 0, 0);
            }
        }
    }

    private void makeStatusBarTransparent(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lollipop path: drop the translucent flag, lay content out under the bar with stable
            // insets, and draw a transparent system bar background;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // KitKat has no status bar color call, so the bar is only made translucent, which
                // also lets content extend beneath it.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }
}

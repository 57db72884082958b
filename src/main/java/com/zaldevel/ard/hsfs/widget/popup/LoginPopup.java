/*
 * Shows a bottom login sheet with QQ, WeChat and close buttons over a dimmed activity window. The
 * constructor builds the views and popup at once, so show, dismiss and setWxVisible work right
 * after construction. show lowers the window alpha to 0.8, and the dismiss listener sets it back
 * to 1.0 however the popup closes: dismiss, the close button or an outside touch. Taps on the QQ
 * and WeChat rows go to the two callbacks from the constructor and do not close the popup.
 */
package com.zaldevel.ard.hsfs.widget.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;

public class LoginPopup implements View.OnClickListener {

    private BaseActivity activity;
    private PopupWindow popupWindow;
    private View contentView;

    private View anchor;
    private View wxView;

    private QqCallback qqCallback;
    private WxCallback wxCallback;

    public LoginPopup(BaseActivity activity, View anchor, QqCallback qqCallback, WxCallback wxCallback) {
        this.activity = activity;
        this.anchor = anchor;
        this.qqCallback = qqCallback;
        this.wxCallback = wxCallback;
        initViews();
    }

    /**
     * INVISIBLE rather than GONE keeps the WeChat row's space, so the other buttons stay in place
     * when it is hidden.
     */
    public void setWxVisible(boolean visible){
        wxView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean initViews() {

        contentView = LayoutInflater.from(activity)
                .inflate(R.layout.widget_login, null, false);

        // All three clickable rows share this object as their listener, and onClick tells them
        // apart by view id.
        contentView.findViewById(R.id.qq_ll).setOnClickListener(LoginPopup.this);
        contentView.findViewById(R.id.close_iv).setOnClickListener(LoginPopup.this);

        wxView = contentView.findViewById(R.id.wx_ll);
        wxView.setOnClickListener(LoginPopup.this);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.anim_marquee_in_out);
        // An empty but non-null background works with setOutsideTouchable so that a touch outside
        // the content dismisses the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),(Bitmap)null));

        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1.0f));

        return true;

    }

    /**
     * Changes the alpha of the whole activity window, not the popup, which gives the dimmed
     * backdrop: 0.8 on show and 1.0 on dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void show() {

        // The guard keeps a second call from dimming and showing again while the popup is already
        // visible.
        if (!popupWindow.isShowing()) {
            setBackgroundAlpha(0.8f);
            // The anchor only supplies the window to attach to, and Gravity.BOTTOM with zero
            // offsets pins the sheet to that window's bottom edge.
            popupWindow.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
        }

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.qq_ll:
                // The callback runs while the popup stays open, so closing it is left to the
                // caller through dismiss.
                qqCallback.onQqClick();
                break;
            case R.id.wx_ll:
                wxCallback.onWxClick();
                break;
            default:
                break;
        }
    }

    public interface QqCallback {
        void onQqClick();
    }

    public interface WxCallback {
        void onWxClick();
    }
}

/*
 * Shows a bottom share sheet with four targets for one piece of content fixed at construction: QQ,
 * Qzone, WeChat chat and WeChat timeline. Title, summary and image URL are held in fields and
 * passed to the activity's QQ or WeChat helper when a row is tapped. The target URL goes only to
 * the QQ helper. The QQ paths also pass the IUiListener so the caller hears the share result, and
 * the WeChat paths pass no listener. The window is dimmed to 0.8 alpha on show, and the dismiss
 * listener restores it to 1.0.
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

import com.tencent.tauth.IUiListener;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;

public class SharePopup implements View.OnClickListener {

    private BaseActivity activity;
    private PopupWindow popupWindow;
    private View contentView;

    private View anchor;

    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;

    private View wxView;
    private View wxZoneView;

    private IUiListener shareListener;

    public SharePopup(BaseActivity activity, View anchor, String title, String summary,
                      String targetUrl, String imageUrl, IUiListener shareListener) {
        this.activity = activity;
        this.anchor = anchor;
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.shareListener = shareListener;

        initViews();
    }


    /**
     * Both WeChat rows are hidden or shown together, and INVISIBLE keeps their layout space so the
     * QQ rows do not shift.
     */
    public void setShareButtonsVisible(boolean visible){
        wxView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        wxZoneView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean initViews() {

        contentView = LayoutInflater.from(activity)
                .inflate(R.layout.widget_share, null, false);

        contentView.findViewById(R.id.qq_ll).setOnClickListener(this);
        contentView.findViewById(R.id.qzone_ll).setOnClickListener(this);

        wxView = contentView.findViewById(R.id.wx_ll);
        wxZoneView = contentView.findViewById(R.id.wxzone_ll);
        wxView.setOnClickListener(this);
        wxZoneView.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.anim_marquee_in_out);
        // An empty, non-null background, so a touch outside the sheet can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));

        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1.0f));

        return true;

    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The isShowing guard stops a repeat call from dimming and showing a second time.
     */
    public void show() {
        if (!popupWindow.isShowing()) {
            setBackgroundAlpha(0.8f);
            popupWindow.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The last argument selects the WeChat destination: false here for a chat, true in
     * shareToWxTimeline for the timeline. targetUrl is not passed on either WeChat path.
     */
    public void shareToWxSession() {
        activity.getWechatHelper().share(activity, title, summary, imageUrl, false);
    }

    public void shareToWxTimeline() {
        activity.getWechatHelper().share(activity, title, summary, imageUrl, true);
    }

    /**
     * The two QQ variants get the same content and listener and differ only in which helper method
     * they call.
     */
    public void shareToQzone() {
        activity.getQqHelper().shareToQzone(activity, title, summary, targetUrl, imageUrl, shareListener);
    }

    public void shareToQq() {
        activity.getQqHelper().shareToQq(activity,title, summary, targetUrl, imageUrl, shareListener);
    }

    @Override
    public void onClick(View v) {

        // The sheet closes before any share starts, so the window alpha is back to 1.0 when the
        // helper takes over. An unknown id still closes the sheet.
        dismiss();

        switch (v.getId()) {
            case R.id.qq_ll:
                shareToQq();
                break;
            case R.id.qzone_ll:
                shareToQzone();
                break;
            case R.id.wx_ll:
                shareToWxSession();
                break;
            case R.id.wxzone_ll:
                shareToWxTimeline();
                break;
            default:
                break;
        }
    }
}

/*
 * Wraps one Tencent SDK instance created in the constructor. login and logout use the activity and
 * listener given there. The two share methods take their own activity and listener and build the
 * same four-key Bundle through shareParams.
 */
package com.zaldevel.ard.hsfs.utils.tencent.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ登录与分享
 */
public class QQLoginManager {
    /**
     * Read when each manager is constructed, so it must be set before new QQLoginManager. Changing
     * it later does not affect instances that already exist.
     */
    public static String appId = "";

    private Activity activity;
    private IUiListener listener;
    public Tencent tencent;

    public QQLoginManager(Activity activity, IUiListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Given the application context rather than the activity.
        tencent = Tencent.createInstance(appId, activity.getApplicationContext());
    }

    public void login() {
        // Requests the "all" scope; the outcome arrives on the listener passed to the constructor.
        tencent.login(activity, "all", listener);
    }

    public void logout() {
        tencent.logout(activity);
    }

    /**
     * This activity may differ from the one held in the field, and the result goes to
     * shareListener rather than the login listener.
     */
    public void shareToQq(Activity activity, String title, String summary, String targetUrl, String imageUrl, IUiListener shareListener) {
        tencent.shareToQQ(activity, shareParams(title, summary, targetUrl, imageUrl), shareListener);
    }

    public void shareToQzone(Activity activity, String title, String summary, String targetUrl, String imageUrl, IUiListener shareListener) {
        tencent.shareToQzone(activity, shareParams(title, summary, targetUrl, imageUrl), shareListener);
    }

    private Bundle shareParams(String title, String summary, String targetUrl, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        return params;
    }
}

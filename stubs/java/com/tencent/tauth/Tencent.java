// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): no QQ app is available, so login answers with an identity made for this device and shares answer done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        // This stub makes a new instance on every call and ignores appId and context; the QQ SDK
        // keeps one shared instance and replaces it only for a different app id.
        return new Tencent();
    }

    /** Answers listener on the main thread with {openid (kept per device), access_token, expires_in}. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).apply();
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("openid", openId).put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    /** Nothing here reads the token: UserInfo answers from the openid alone. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** login answers at once, so no result from another activity is ever pending here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener);
    }

    private static void answerShare(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new JSONObject()));
    }
}

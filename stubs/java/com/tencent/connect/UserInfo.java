// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): answers the profile of the stand-in QQ identity held in the token.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** Answers listener on the main thread with {ret, nickname, figureurl_qq_1, figureurl_qq_2}. */
    public void getUserInfo(final IUiListener listener) {
        String openId = mToken.getOpenId();
        String avatar = "http://localhost/qq/" + openId + ".png";
        // Only these four fields are filled in this stub; the QQ SDK's get_user_info reply also
        // carries msg, gender and other avatar sizes.
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0).put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())))
                    .put("figureurl_qq_1", avatar).put("figureurl_qq_2", avatar);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
    }
}

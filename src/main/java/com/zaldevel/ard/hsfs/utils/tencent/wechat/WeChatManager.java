/*
 * Creates a WeChat API object for appId in init, then sends it auth or share requests. init must
 * run before login or share, since both use api, which is null until then.
 */
package com.zaldevel.ard.hsfs.utils.tencent.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享；appId 来自服务器 (public/loginC 的 P3LK)，为空时不显示微信入口
 */
public class WeChatManager {
    public static String appId = "";

    private IWXAPI api;

    public WeChatManager init(Activity activity) {
        // The true argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        return this;
    }

    /**
     * 微信以 SendAuth.Resp 启动 wxapi.WXEntryActivity 作答
     */
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string comes back in the auth response, which lets the handler match it to
        // this request.
        req.state = "login";
        api.sendReq(req);
    }

    public void share(Activity activity, String title, String summary, String imageUrl, boolean timeline) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = imageUrl;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id, so two shares in the same
        // millisecond get the same id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // timeline true posts to Moments, false to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}

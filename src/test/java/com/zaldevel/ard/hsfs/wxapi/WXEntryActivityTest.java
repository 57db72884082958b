/*
 * Tests WeChat sign-in, sharing to Moments, and a share reward that fails. The WeChat side is
 * played by answer(), which sends a response through the opensdk channel as WeChat's package. It
 * then builds WXEntryActivity from the intent that send starts. server.setP3lk gives the app a
 * WeChat app id, and the @After hook resets it for later tests. installWeChat registers a package
 * carrying the signature the opensdk checks, for the share test.
 */
package com.zaldevel.ard.hsfs.wxapi;

import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.balance;
import static com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.ServerTest;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_option.VipAuthOptionModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliActivityTest;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.tencent.wechat.WeChatManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.zaldevel.ard.hsfs.ui.main.SignInTest.prompt;
import static com.zaldevel.ard.hsfs.ui.main.SignInTest.sessionUser;

/**
 * WeChat sign-in and share: the WeChat app's part is played by the intent it answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends ServerTest {
    /**
     * The app id served to the app; the share test waits until WeChatManager.appId equals it.
     */
    private static final String APP_ID = "wx5e1f00c0ffee0005";

    @After
    public void noWeChat() {
        server.setP3lk("");
    }

    /**
     * What the WeChat app starts this app with: resp in the extras, sent through the opensdk's
     * channel from the WeChat app's package.
     */
    private static WXEntryActivity answer(BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target package is this app's own, so the intent MMessageActV2 starts is for this
        // app.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + WeChatManager.appId;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The sending context reports WeChat's package, so the answer looks as if WeChat sent it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The intent was started on the application, so it is taken from the application's shadow
        // and the entry activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** A WeChat app as the opensdk checks it: the package with the signature the opensdk expects. */
    private static void installWeChat() throws Exception {
        // The expected signature is read by reflection from the opensdk itself, so the installed
        // package matches whatever the library compares against.
        Field expected = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        expected.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) expected.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void weChatSignInFromTheLoginPromptStartsASession() {
        // With the app id served, the WeChat button on the login prompt must become visible;
        // tapping it shows a progress dialog.
        server.setP3lk(APP_ID);
        Robolectric.buildActivity(MainActivity.class).setup();
        View wx = prompt(R.id.wx_ll);
        waitFor(() -> wx.getVisibility() == View.VISIBLE);
        wx.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "微信登录中..."

        // An OK auth answer with a code. The server must store that code as the user's openid,
        // with login_type "1".
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wechat-auth-code-5";
        WXEntryActivity entry = answer(resp);
        // Handling the answer closes the progress dialog at once. The session and the finish come
        // later, hence the waits.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !UserPrefs.isTourist());
        waitFor(entry::isFinishing);
        Store.User user = sessionUser();
        assertEquals("1", user.login_type);
        assertEquals(resp.code, user.openid);
    }

    @Test
    public void aWeChatShareResultCreditsTheShareReward() throws Exception {
        server.setP3lk(APP_ID);
        UserLoginModel user = signIn("wechat-share");
        installWeChat();
        // The balance is read first so the reward can be checked as a difference.
        long before = balance(user.uid);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> APP_ID.equals(WeChatManager.appId));
        TiliActivity tili = Robolectric.buildActivity(TiliActivity.class).setup().get();
        waitFor(() -> count(tili.adapter) > 0);
        // Searches for the first option whose type is share. Its row is taken at i + 1, one past
        // its data position.
        for (int i = 0; ; i++)
            if ("share".equals(((VipAuthOptionModel.VipAuthOption) tili.adapter.getItem(i)).recharge_option_type)) {
                TiliActivityTest.row(tili.recyclerView, i + 1).performClick();
                break;
            }
        // The share choice opens a popup, and its Moments entry must be visible.
        View moments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wxzone_ll);
        assertEquals(View.VISIBLE, moments.getVisibility());
        moments.performClick();
        // The share request sent to WeChat is read back from the started intent's extras; it must
        // target Moments and link the server's share icon.
        Bundle sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(server.baseUrl() + "static/share_icon.png", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // WeChat's OK answer must raise the balance by exactly shareReward and toast that amount.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = answer(resp);
        waitFor(() -> balance(user.uid) == before + server.store.shareReward);
        waitFor(() -> ("share reward +" + server.store.shareReward).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(entry::isFinishing);
    }

    @Test
    public void aShareRewardThatFailsIsAskedForOnce() {
        UserLoginModel user = signIn("wechat-share-offline");
        long before = balance(user.uid);
        Robolectric.buildActivity(MainActivity.class).setup();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity[] entry = new WXEntryActivity[1];
        // With the share route down, the answer must cause exactly one request. entry is an array
        // so the lambda can store the activity.
        assertEquals(1, callsWhileDown("user/auth_share", () -> entry[0] = answer(resp)));
        assertEquals("网络出错了！", ShadowToast.getTextOfLatestToast());
        // The entry activity finishes even though the reward failed, and the balance is left
        // unchanged.
        assertTrue(entry[0].isFinishing());
        assertEquals(before, balance(user.uid));
    }
}

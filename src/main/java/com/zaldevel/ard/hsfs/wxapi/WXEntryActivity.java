/*
 * Handles the callbacks the WeChat SDK delivers when it returns to this activity. registerWxApi
 * creates the SDK handle and passes the launching intent to handleIntent, which calls back onReq
 * or onResp on this object. In onResp, a successful share asks the server for the share reward,
 * shows its message and refreshes the home screen. The activity closes once that request ends. A
 * successful login passes the returned code to login. Error results close the activity at once.
 * Every onResp branch notifies the shared MainActivity.instance through onWeChatResult, so that
 * static field must be set before any result arrives.
 */
package com.zaldevel.ard.hsfs.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.base.RequestCode;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_share.UserAuthShareModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.tencent.wechat.WeChatManager;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Assigned only in registerWxApi and stays null until then.
     */
    private IWXAPI wxApi;

    @Override protected int getLayoutId() {
        return 0;
    }

    /**
     * Registering here makes the intent dispatch a side effect of this query, so onReq or onResp
     * run before true is returned.
     */
    @Override protected boolean isInitRequired() {
        registerWxApi(this);
        return true;
    }

    @Override protected void init() {

    }

    @Override protected void release() {

    }

    @Override protected void refreshOnResume() {

    }

    @Override public void refresh() {
    }

    @Override protected String getPageName() {
        return WXEntryActivity.class.getSimpleName();
    }

    public void registerWxApi(Activity activity) {
        // handleIntent reads the intent WeChat launched this activity with and dispatches the
        // request or response to this handler.
        wxApi = WXAPIFactory.createWXAPI(activity, WeChatManager.appId, true);
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * The share reward changed the balance and VIP level: the home screen fetches them again.
     */
    private void onVipUpdated() {
        // MainActivity.instance must be non-null here, otherwise this throws a
        // NullPointerException.
        MainActivity.instance.refresh();
    }

    @Override public void onReq(BaseReq baseReq) {
        LogUtils.error("onReq-->" + baseReq.toString());
    }

    @Override public void onResp(BaseResp baseResp) {

        // Only ERR_OK goes on to check which command succeeded; denial, cancel and any other code
        // just close the activity and notify the home screen.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.error("onResp OK");
                // The response type tells a share result apart from a login result.
                int type = baseResp.getType();
                switch (type) {
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享
                        LogUtils.error("分享成功");
                        GetRequest shareRequest = RequestFactory.authShareRequest(getPageName());
                        shareRequest.execute(new JsonCallback<VipResponse<UserAuthShareModel>>() {
                            @Override
                            public void onSuccess(Response<VipResponse<UserAuthShareModel>> response) {
                                // The toast and refresh happen only when the body carries data
                                // with a non-empty vip_lv; any other reply is dropped without a
                                // message.
                                if (null != response && null != response.body()  &&  null !=  response.body().data
                                        && !ValueUtils.isEmptyString(response.body().data.vip_lv)) {
                                    showToast(response.body().data.msg);
                                    onVipUpdated();
                                }
                            }

                            @Override
                            public void onFailure(Response response, Throwable e) {
                                showToast("网络出错了！");
                            }

                            @Override
                            public void onFinish() {
                                // onFinish runs after either success or failure, so the activity
                                // closes with RESULT_OK whatever the reward request returned.
                                super.onFinish();
                                finishWithResult(RESULT_OK, getIntent());
                            }
                        });

                        // The home screen is notified right away, without waiting for the reward
                        // request to finish.
                        MainActivity.instance.onWeChatResult();
                        break;
                    case ConstantsAPI.COMMAND_SENDAUTH://登录
                        //登录后回调获得code
                        SendAuth.Resp r = (SendAuth.Resp) baseResp;
                        String code = r.code;
                        LogUtils.error("onResp-->" + code);
                        // Unlike the error branches, this branch does not call finish itself.
                        login(2, "1", "", "", code);
                        MainActivity.instance.onWeChatResult();
                        break;
                    default:
                        // Other successful command types only notify the home screen and leave the
                        // activity open.
                        MainActivity.instance.onWeChatResult();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.error("onResp-->ERR_AUTH_DENIED");
                // finish comes before the notification, so the home screen is told only after this
                // activity has been asked to close.
                finish();
                MainActivity.instance.onWeChatResult();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.error("onResp-->ERR_USER_CANCEL");
                finish();
                MainActivity.instance.onWeChatResult();
                break;
            default:
                LogUtils.error("onResp default errCode-->" + baseResp.errCode);
                finish();
                MainActivity.instance.onWeChatResult();

                break;
        }

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.error("WXEntryActivity------->");
        switch (requestCode) {
            // Only results for request code _10002 are passed back to the caller with
            // finishWithResult; other codes are ignored.
            case RequestCode._10002:
                finishWithResult(resultCode, data);
                break;
            default:
                break;
        }

    }

}

/*
 * A settings screen that lists the bound Alipay and WeChat payout accounts, shows the app version
 * and lets a logged-in user sign out. Both account rows start hidden. onRefresh, reached through
 * refreshOnResume, reads the cached payout bindings from BindCache and reveals the row for each
 * kind it finds. It also keeps that binding's info so a click on the row can hand it to the
 * matching edit screen. Signing out takes two steps: a confirmation dialog, then a logout request
 * whose onFinish clears stored user data and closes the screen with RESULT_OK.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.ui.tixian.TixianEditWXActivity;
import com.zaldevel.ard.hsfs.ui.tixian.TixianEditZFBActivity;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView alipayText, wechatText;
    /**
     * These stay null until onRefresh finds a binding of that kind; a click on a row with no
     * binding passes null as the "item" extra.
     */
    private UserAuthBindinfoModel.TixianInfo alipayInfo, wechatInfo;
    private View alipayContainer, wechatContainer;
    private TextView versionText;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_wode_set;
    }

    @Override
    public final void init() {
    }

    @Override
    public final boolean isInitRequired() {
        TextView toolbar_tv = findViewById(R.id.toolbar_cent_tv);
        toolbar_tv.setVisibility(View.VISIBLE);
        toolbar_tv.setText("设置");
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> onBackClick(v));
        wechatContainer = findViewById(R.id.content_set_wx);
        alipayContainer = findViewById(R.id.content_set_zfb);
        alipayText = findViewById(R.id.zfb_tv);
        wechatText = findViewById(R.id.wx_tv);
        versionText = findViewById(R.id.version_tv);
        findViewById(R.id.zfb_ll).setOnClickListener(this);
        findViewById(R.id.wx_ll).setOnClickListener(this);
        findViewById(R.id.exit_ll).setOnClickListener(this);
        findViewById(R.id.version_ll).setOnClickListener(this);
        // Each row stays hidden until onRefresh finds a binding for it.
        wechatContainer.setVisibility(View.GONE);
        alipayContainer.setVisibility(View.GONE);
        return true;
    }

    private void onBackClick(View v) {
        finishWithResult(RESULT_CANCELED, getIntent());
    }

    @Override
    public final void onRefresh() {
        versionText.setText("" + MainApplication.versionName);
        List<UserAuthBindinfoModel.TixianInfo> infos = BindCache.getTixianInfos();
        // pay_type 1 maps to the Alipay row and 2 to the WeChat row; other types are skipped. If
        // two entries share a type, the later one wins. Rows are only ever shown here and never
        // hidden again, so an empty list leaves them as they were.
        for (UserAuthBindinfoModel.TixianInfo info : infos) {
            if (info.pay_type == 1) {
                //支付宝
                alipayInfo = info;
                alipayContainer.setVisibility(View.VISIBLE);
                alipayText.setText(alipayInfo.payee_account);
            } else if (info.pay_type == 2) {
                //微信
                wechatInfo = info;
                wechatText.setText(wechatInfo.payee_account);
                wechatContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void refreshOnResume() {
        // Reports statistic 26; the account rows and the version are filled in
        // onRefresh.
        StatUtils.trackEvent(26);
        onRefresh();
    }

    /**
     * Used by the dialog's negative button; the View parameter only matches the click lambda and
     * is not read.
     */
    private static void dismissDialog(DialogBuilder builder, View v) {
        builder.dialog.dismiss();
    }

    private void logout(DialogBuilder builder, View v) {
        // The confirmation dialog is closed before the request starts; onStart then shows its own
        // loading dialog.
        builder.dialog.dismiss();
        //请求net
        RequestFactory.logoutRequest("设置").execute(new JsonCallback<VipResponse<String>>() {

            @Override
            public void onStart(Request<VipResponse<String>, ? extends Request> request) {
                super.onStart(request);
                showLoadingDialog("退出中...");
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs when the request ends. Because onSuccess and onFailure are both empty,
                // stored user data is cleared and RESULT_OK is returned whatever the server
                // replied.
                UserPrefs.clearCache(getAppContext());
                finishWithResult(RESULT_OK, getIntent());
            }

            @Override
            public void onSuccess(Response<VipResponse<String>> response) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zfb_ll:
                Intent zfbIntent = new Intent(getInstance(), TixianEditZFBActivity.class);
                zfbIntent.putExtra("item", alipayInfo);
                // The Alipay editor is started for a result with request code 10004, whereas the
                // WeChat editor below is started without one.
                startActivityForResult(zfbIntent, 10004);
                break;
            case R.id.wx_ll:
                Intent wxIntent = new Intent(getInstance(), TixianEditWXActivity.class);
                wxIntent.putExtra("item", wechatInfo);
                startActivity(wxIntent);
                break;
            case R.id.exit_ll: {
                // Guests get a toast instead of the confirmation dialog, and return leaves onClick
                // at once.
                if (!UserPrefs.isLoggedIn()) {
                    showToast("游客不能注销！");
                    return;
                }
                DialogBuilder builder = DialogBuilder.create(getInstance()).build();
                // The positive button runs logout and the negative one only dismisses; back and an
                // outside touch can also cancel the dialog.
                builder.setTitle("温馨提示").setMessage("是否注销登录？", AppUtils.getColor(R.color.app_zt_black)).setCancelable(true).setCanceledOnTouchOutside(true)
                        .setPositiveButton("注销", v1 -> logout(builder, v1))
                        .setNegativeButton("取消", v1 -> dismissDialog(builder, v1)).show();
            }
            break;
            case R.id.version_ll: {
                // The version name and version code from MainApplication are shown on two lines of
                // one toast.
                showToast("当前版本：" + MainApplication.versionName + "\n" + "当前版本号：" + MainApplication.versionCode);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    protected void release() {
    }

    @Override
    public final String getPageName() {
        return "设置";
    }
}

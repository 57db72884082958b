/*
 * Abstract base for the app's screens. onCreate sets the layout, registers the activity in
 * ActivityStack and stores it as the static instance and app context that the helpers below read
 * back. The subclass page name tags every network request so onDestroy can cancel them, and it
 * also names the analytics page opened in onResume and closed in onPause. Login runs from
 * startQqLogin or startWechatLogin into login(). login() either opens the bind screen, whose
 * result returns through onActivityResult, or saves the user data at once. Either way it then
 * refreshes every stacked activity and sends the channel request. Balance views bound through
 * bindBalanceViews are filled from UserPrefs after fetchUserCash finishes.
 */
package com.zaldevel.ard.hsfs.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.tencent.QQUserInfoModel;
import com.zaldevel.ard.hsfs.network.model.tencent.QQUserLoginModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_cash.UserAuthCashModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_cellphone.UserAuthCellphoneModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.ui.setting.BindActivity;
import com.zaldevel.ard.hsfs.utils.ActivityStack;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.JsonUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.StatusBarHelper;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;
import com.zaldevel.ard.hsfs.utils.tencent.qq.QQLoginManager;
import com.zaldevel.ard.hsfs.utils.tencent.wechat.WeChatManager;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;
import com.zaldevel.ard.hsfs.widget.popup.LoginPopup;
import com.zaldevel.ard.hsfs.widget.popup.SharePopup;

import java.util.ArrayList;

/**
 * @description activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so every screen
        // gets compat vector resources enabled.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Shared by all screens and overwritten in both onCreate and onResume, so it follows the most
     * recently created or resumed activity; it is null until the first onCreate.
     */
    private static Context appContext;
    /**
     * The login helpers pass this instance, not necessarily this, to the QQ and WeChat managers
     * and to UserPrefs.
     */
    private static BaseActivity instance;

    /**
     * Created on first queueToast; every toast in it is cancelled in onDestroy.
     */
    private ArrayList<Toast> toasts;
    /**
     * Created on first showMessageDialog; every dialog in it is dismissed in onDestroy.
     */
    private ArrayList<DialogBuilder> dialogs;

    protected ProgressDialog progressDialog;

    /**
     * The return type is inferred from the assignment target, so assigning to the wrong view type
     * fails with a ClassCastException at the call site.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returns 0 to skip setContentView and set its content itself.
        int layoutId = getLayoutId();
        if (layoutId != 0)
            setContentView(layoutId);

        // Applied after the content is set, so the status bar styling works on the inflated
        // window.
        StatusBarHelper.of(this).apply();
        appContext = getApplicationContext();
        instance = this;
        ActivityStack.addActivity(this);
        // init runs last, after the layout exists and the activity is registered, so it can find
        // views and rely on the stack.
        if (isInitRequired()) {
            init();
        }
    }

    /**
     * Sends the channel request tagged with this page's name. It runs in the background after a
     * login, so a failure is dropped: it is not sent again.
     */
    public void sendChannelId() {
        // Tagged with the page name, so onDestroy's cancelTag drops the request if the page closes
        // first.
        PostRequest<VipResponse<String>> request = RequestFactory.authChannelIdRequest(getPageName());
        request.execute(new JsonCallback<VipResponse<String>>() {
            @Override
            public void onFailure(Response response, Throwable cause) {
            }

            @Override
            public void onSuccess(Response<VipResponse<String>> response) {
            }

            @Override
            public void onError(Response<VipResponse<String>> response) {
                // Errors go only to JsonCallback's default handling; nothing is shown here.
                super.onError(response);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen, and super still receives the item and decides
        // the returned value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String message) {
        // Uses the application context so the toast is not tied to this window; unlike queueToast,
        // it is not cancelled on destroy.
        Toast.makeText(BaseActivity.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void queueToast(String message) {
        if (toasts == null) {
            toasts = new ArrayList<>();
        }
        Toast toast = Toast.makeText(BaseActivity.getAppContext(), message, Toast.LENGTH_SHORT);
        toasts.add(toast);
        toast.show();
    }

    /**
     * A message with one button, which closes the dialog and then runs listener.
     */
    public void showMessageDialog(String message, View.OnClickListener listener) {
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        // Each dialog is kept in the list so onDestroy can dismiss any that are still open.
        DialogBuilder builder = DialogBuilder.create(this).build();
        dialogs.add(builder);
        // Back and outside touches are disabled, so the positive button is the only way to close
        // the dialog.
        builder.setTitle("温馨提示")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(message, AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton("确定", v -> {
                    // The dialog is dismissed before the listener runs, so the listener may open
                    // another dialog or finish the screen.
                    builder.dismiss();
                    listener.onClick(v);
                })
                .show();
    }

    public void showRequestDialog() {
        showLoadingDialog("请求网络中...");
    }

    public void showLoadingDialog(String text) {
        // If a spinner is already showing, the call does nothing and the new text is ignored;
        // otherwise a new dialog replaces the old reference.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            // requestWindowFeature has to be called before show.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was made or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void dismissLoadingAfter(final long millis) {
        // Sleeping on a worker thread keeps the UI thread free; for example,
        // dismissLoadingAfter(500) hides the spinner about half a second later.
        new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // The finally block dismisses the spinner even after an interrupt, and posts it to
                // the UI thread because dialogs must be touched there.
                runOnUiThread(() -> dismissLoadingDialog());
            }
        }).start();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        // Reset here as well as in onCreate, so returning to an older screen makes it the static
        // instance again.
        appContext = getApplicationContext();
        instance = this;
        // Paired with onPageEnd in onPause under the same page name.
        StatService.onPageStart(this, getPageName());
        super.onResume();
        // Called after super.onResume, so subclasses refresh only once the activity is resumed.
        refreshOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, getPageName());
        super.onPause();
    }

    public void finishWithResult(int resultCode, Intent data) {
        // peekDecorView returns null when the window has no decor yet, and the keyboard hide is
        // then skipped.
        View peekDecorView = getWindow().peekDecorView();
        if (peekDecorView != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
        }
        // The result is set only when data is non-null; with null data resultCode is ignored and
        // the caller receives the default RESULT_CANCELED.
        if (data != null)
            setResult(resultCode, data);
        // Calls Activity's finish directly, so a subclass override of finish does not run here.
        super.finish();
    }

    /**
     * hide: hides the keyboard; otherwise edit takes the focus and the keyboard shows for it.
     */
    public void setEditFocus(boolean hide, EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            // Hides the keyboard of whichever view in the window holds focus, so edit may be null
            // on this branch.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else {
            edit.requestFocus();
            imm.showSoftInput(edit, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs together with the toast and dialog cleanup below, so nothing this screen opened
        // stays on screen after it is gone.
        dismissLoadingDialog();
        ActivityStack.removeActivity(this);
        if (!ValueUtils.isEmptyList(toasts))
            for (Toast toast : toasts)
                if (toast != null) {
                    toast.cancel();
                }

        if (!ValueUtils.isEmptyList(dialogs))
            for (DialogBuilder dialog : dialogs)
                if (dialog != null) {
                    dialog.dismiss();
                }
        // Cancels every pending request tagged with this page name: login, channel and cash
        // requests alike.
        RequestFactory.cancelTag(getPageName());
        release();
    }

    /**
     * Used both as the request tag and as the analytics page name.
     */
    protected abstract String getPageName();

    /**
     * Return 0 to make onCreate skip setContentView.
     */
    protected abstract int getLayoutId();

    protected abstract boolean isInitRequired();

    protected abstract void init();

    protected abstract void release();

    protected abstract void refreshOnResume();

    /**
     * Called on every activity in ActivityStack after a login or bind is saved.
     */
    public abstract void refresh();

    //region 分享

    protected SharePopup shareDialog;

    /**
     * 显示分享
     */
    public synchronized void showShareDialog(View v, String title, String summary, String url, String imageUrl, IUiListener listener) {
        // The popup is built only on the first call. Later calls reuse it and pass on none of
        // their new view, text, url, image or listener arguments.
        if (shareDialog == null) {
            shareDialog = new SharePopup(this, v, title, summary, url, imageUrl, listener);
        }
        // The share buttons are visible only while WeChatManager.appId is non-empty.
        shareDialog.setShareButtonsVisible(!ValueUtils.isEmptyString(WeChatManager.appId));
        shareDialog.show();
    }

    //endregion

    //region 登录

    protected LoginPopup popupDialog;

    /**
     * 显示登录
     */
    public synchronized void showPopupDialog(View v, LoginPopup.QqCallback qqCallback, LoginPopup.WxCallback wxCallback) {
        // Built once like the share popup, so the callbacks of the first call are kept.
        if (popupDialog == null) {
            popupDialog = new LoginPopup(this, v, qqCallback, wxCallback);
        }
        popupDialog.setWxVisible(!ValueUtils.isEmptyString(WeChatManager.appId));
        popupDialog.show();
    }

    public synchronized void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    public void startWechatLogin() {
        // For QQ the spinner is closed by qqListener's error and cancel paths or by login's
        // onFinish.
        showLoadingDialog("微信登录中...");
        getWechatHelper().login();
    }

    public UserLoginModel userLogin;

    public WeChatManager wechatLogin;

    public WeChatManager getWechatHelper() {
        if (wechatLogin == null)
            wechatLogin = new WeChatManager();
        // init is called on every access with the current instance, so the shared helper follows
        // whichever activity is in front.
        return wechatLogin.init(getInstance());
    }

    public void startQqLogin() {
        showLoadingDialog("QQ登录中...");
        getQqHelper().login();
    }

    public QQLoginManager qqLogin;

    public QQLoginManager getQqHelper() {
        // Created once with the instance current at that moment; login() clears it after a reply,
        // so the next login builds a new one.
        if (qqLogin == null)
            qqLogin = new QQLoginManager(getInstance(), qqListener);
        return qqLogin;
    }

    /**
     * A two-step chain. The first callback parses openid and token and sets them on the Tencent
     * object, then asks for the user profile. The inner callback calls login with type 1 and ditch
     * id "2".
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // If the helper was already cleared, the reply is ignored and the spinner stays until
            // another path dismisses it.
            if (qqLogin != null) {
                LogUtils.error("onComplete");
                QQUserLoginModel loginModel = JsonUtils.fromJson(response.toString(), QQUserLoginModel.class);
                // The openid and token must be set before UserInfo is built from getQQToken, or
                // the profile request carries no token.
                qqLogin.tencent.setOpenId(loginModel.openid);
                qqLogin.tencent.setAccessToken(loginModel.access_token, loginModel.expires_in);
                UserInfo info = new UserInfo(getInstance(), qqLogin.tencent.getQQToken());
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response2) {
                        LogUtils.error("onComplete2\to=" + response2.toString());
                        QQUserInfoModel model = JsonUtils.fromJson(response2.toString(), QQUserInfoModel.class);

                        // Passes loginType 1, so login's onFinish does not close the screen; only
                        // type 2 does.
                        login(1, "2", model.nickname, model.figureurl_qq_2, loginModel.openid);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtils.error("onError2\tuiError.errorCode=" + uiError.errorCode);
                        LogUtils.error("onError2\tuiError.errorMessage=" + uiError.errorMessage);
                        LogUtils.error("onError2\tuiError.errorDetail=" + uiError.errorDetail);

                        BaseActivity.this.showToast("登录失败：1 " + uiError.errorMessage);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.error("onCancel2");

                        dismissLoadingDialog();
                    }
                });
            }
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.error("onError\tuiError.errorCode=" + uiError.errorCode);
            LogUtils.error("onError\tuiError.errorMessage=" + uiError.errorMessage);
            LogUtils.error("onError\tuiError.errorDetail=" + uiError.errorDetail);

            dismissLoadingDialog();
        }

        @Override
        public void onCancel() {
            LogUtils.error("onCancel");

            dismissLoadingDialog();
        }
    };

    public void cancelQqLogin() {
        if (qqLogin != null) {
            qqLogin.logout();
        }
    }

    public void login(final int loginType, String ditchId, String nickname, String headerImg, String openid) {
        PostRequest<VipResponse<UserLoginModel>> request = RequestFactory.loginRequest(getPageName(), ditchId, nickname, headerImg, openid);
        request.execute(new JsonCallback<VipResponse<UserLoginModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserLoginModel>> response) {
                // With an empty reply or no data, nothing is saved or refreshed and the helpers
                // are kept; onFinish still hides the spinner.
                if (response == null || response.body() == null || response.body().data == null) {
                    new IllegalStateException("登录失败：2 " + (response == null || response.body() == null ? "" : response.body().code_str));
                    return;
                }

                // Kept in a field because saveUserData and the bind result arriving later through
                // onActivityResult both read it.
                userLogin = response.body().data;
                // When need_bind is "1", the bind screen opens and saving waits for its _10002
                // result, which leads to applyBindData; otherwise the login data is saved now.
                if (ValueUtils.equalsNullSafe("1", userLogin.need_bind)) {
                    LogUtils.error("BaseActivity------->去绑定页面了");

                    Intent intent = new Intent(BaseActivity.this, BindActivity.class);
                    startActivityForResult(intent, RequestCode._10002);
                } else {
                    applyLoginData();
                }
                // After a reply with data, both helpers are dropped, so the next login creates
                // fresh managers.
                if (qqLogin != null) {
                    qqLogin.logout();
                }
                qqLogin = null;
                wechatLogin = null;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                dismissLoadingDialog();

                // Only loginType 2 closes the screen, and only when a user was received that needs
                // no bind. For example, type 2 with need_bind "0" finishes, while need_bind "1"
                // keeps the screen open for the bind result.
                if (loginType == 2 && !ValueUtils.isNull(userLogin) && !ValueUtils.equalsNullSafe("1", userLogin.need_bind)) {
                    finish();
                }
            }

            @Override
            public void onFailure(Response response, Throwable cause) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * The bind reply supplies the name and cash fields; the other fields still come from
     * userLogin.
     */
    public void applyBindData(UserAuthCellphoneModel bindData) {
        saveUserData(bindData);
        refreshActivities();
    }

    public void applyLoginData() {
        saveUserData(null);
        refreshActivities();
    }

    /**
     * Requires userLogin to be set. With bindData null, every value comes from userLogin.
     * Otherwise nickname, the cash fields, vip level and need_bind come from bindData, while type,
     * ids, device, openid, header image, uid and token stay from userLogin.
     */
    private void saveUserData(UserAuthCellphoneModel bindData) {
        UserPrefs.saveAll(getInstance(), new UserPrefs.KeyValue[]{
                new UserPrefs.KeyValue(UserPrefs.loginType, userLogin.login_type),
                new UserPrefs.KeyValue(UserPrefs.ditchId, userLogin.ditch_id),
                new UserPrefs.KeyValue(UserPrefs.regIp, userLogin.reg_ip),
                new UserPrefs.KeyValue(UserPrefs.regDevice, userLogin.reg_device),
                new UserPrefs.KeyValue(UserPrefs.openid, userLogin.openid),
                new UserPrefs.KeyValue(UserPrefs.nickname, ValueUtils.isNull(bindData) ? userLogin.name : bindData.name),
                new UserPrefs.KeyValue(UserPrefs.headerImg, userLogin.header_img),
                new UserPrefs.KeyValue(UserPrefs.uid, userLogin.uid),
                new UserPrefs.KeyValue(UserPrefs.subCash, ValueUtils.isNull(bindData) ? userLogin.sub_cash : bindData.sub_cash),
                new UserPrefs.KeyValue(UserPrefs.vipLv, ValueUtils.isNull(bindData) ? userLogin.vip_lv : bindData.vip_lv),
                new UserPrefs.KeyValue(UserPrefs.sumCash, ValueUtils.isNull(bindData) ? userLogin.sum_cash : bindData.sum_cash),
                new UserPrefs.KeyValue(UserPrefs.nextLvCash, ValueUtils.isNull(bindData) ? userLogin.next_lv_cash : bindData.next_lv_cash),
                new UserPrefs.KeyValue(UserPrefs.token, userLogin.token),
                new UserPrefs.KeyValue(UserPrefs.needBind, ValueUtils.isNull(bindData) ? userLogin.need_bind : bindData.need_bind),
                new UserPrefs.KeyValue(UserPrefs.subCashFormat, ValueUtils.isNull(bindData) ? userLogin.sub_cash_format : bindData.sub_cash_format)});
    }

    /**
     * Keeps the profile of a user/auth_userinfo reply, and its kinds of works in BindCache.
     */
    public void saveUserInfo(UserAuthUserinfoModel info) {
        UserPrefs.saveAll(getAppContext(), new UserPrefs.KeyValue[]{
                new UserPrefs.KeyValue(UserPrefs.nickname, info.name),
                new UserPrefs.KeyValue(UserPrefs.headerImg, info.header_img),
                new UserPrefs.KeyValue(UserPrefs.uid, info.uid),
                new UserPrefs.KeyValue(UserPrefs.phone, info.phone),
                new UserPrefs.KeyValue(UserPrefs.tixianRmb, info.tixian_rmb),
                new UserPrefs.KeyValue(UserPrefs.totalYjRmb, info.total_yj_rmb),
                new UserPrefs.KeyValue(UserPrefs.totalRmb, info.total_rmb),
                new UserPrefs.KeyValue(UserPrefs.vipRank, info.vip_rank)});
        // Set in memory first and then persisted, so the stored cache matches this reply.
        BindCache.setBinds(info.bind_init);
        BindCache.persist(getAppContext());
    }

    private void refreshActivities() {
        try {
            // Every registered activity refreshes, this one included. An exception from one
            // refresh ends the loop for the rest, but it is caught so the channel request below is
            // still sent.
            for (BaseActivity nextActivity : ActivityStack.activities) {
                if (nextActivity != null) {
                    nextActivity.refresh();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        sendChannelId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.error("BaseActivity------->");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the Tencent SDK first with qqListener, so a QQ login returning
        // through activity results reaches the listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        switch (requestCode) {
            case RequestCode._10002:
                LogUtils.error("BaseActivity------->_10002");
                if (resultCode == RESULT_OK) {
                    // The bind_data extra is read only on RESULT_OK; any other result leaves the
                    // login unsaved.
                    UserAuthCellphoneModel bindData = (UserAuthCellphoneModel) data.getSerializableExtra("bind_data");
                    applyBindData(bindData);
                }
                break;
        }
    }

    //endregion

    //region 刷新

    public void setRefreshing(final boolean refreshing) {
        // The 1000 ms delay applies only when stopping; starting is always immediate.
        setRefreshingDelayed(refreshing, 1000L);
    }

    public void setRefreshingDelayed(final boolean refreshing, long delay) {
        // For example, setRefreshing(false) hides the spinner 1000 ms later, while
        // setRefreshing(true) posts with no delay. Nothing happens while swipeRefresh is null.
        if (refreshing) {
            delay = 0L;
        }

        if (swipeRefresh != null) {
            swipeRefresh.postDelayed(() -> swipeRefresh.setRefreshing(refreshing), delay);
        }
    }

    /**
     * Assigned by the subclass; the refresh helpers skip when it is null.
     */
    public SwipeRefreshLayout swipeRefresh;

    //endregion

    //region  余额

    public TextView balanceText;
    public ProgressBar balanceProgress;
    public ImageView balanceIcon;

    /**
     * All three views must be bound, or showBalance and hideBalance return without doing anything.
     */
    public void bindBalanceViews(final TextView balanceText, ProgressBar balanceProgress, final ImageView balanceIcon) {
        this.balanceText = balanceText;
        this.balanceProgress = balanceProgress;
        this.balanceIcon = balanceIcon;
    }

    public void showBalance() {
        if (balanceText == null || balanceProgress == null || balanceIcon == null) return;

        // After 1000 ms the text replaces the progress bar and shows subCashFormat, or "0" when
        // empty, and the icon becomes clickable. The color then changes at 125, 300, 450 and 600
        // ms and ends white at 750 ms.
        balanceText.postDelayed(() -> {
            balanceText.setVisibility(View.VISIBLE);
            balanceProgress.setVisibility(View.GONE);
            String nextBalance = UserPrefs.getString(getInstance(), UserPrefs.subCashFormat);
            balanceText.setText(ValueUtils.isEmptyString(nextBalance) ? "0" : nextBalance);

            balanceIcon.setClickable(true);

            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_blue_light)), 125L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_red_light)), 300L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_orange_light)), 450L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_green_light)), 600L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(R.color.app_zt_white)), 750L);
        }, 1000L);
    }

    public void hideBalance() {
        if (balanceText == null || balanceProgress == null || balanceIcon == null) return;

        // Swaps back to the progress bar; the icon keeps whatever clickable state it had.
        balanceText.setVisibility(View.GONE);
        balanceProgress.setVisibility(View.VISIBLE);
    }

    public void fetchUserCash() {
        // Tagged with the page name, so closing the page cancels it.
        GetRequest<VipResponse<UserAuthCashModel>> req = RequestFactory.authCashRequest(getPageName());
        req.execute(new JsonCallback<VipResponse<UserAuthCashModel>>() {
            @Override
            public void onFinish() {
                super.onFinish();

                // Runs after success and failure alike; showBalance reads UserPrefs only after its
                // 1000 ms delay, so it shows what onSuccess saved.
                showBalance();
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthCashModel>> response) {
                if (response == null || response.body() == null || response.body().data == null) {
                    // A reply without data clears the cached user prefs instead of saving.
                    UserPrefs.clearCache(getInstance());
                    return;
                }

                UserAuthCashModel acm = response.body().data;
                UserPrefs.saveAll(getInstance(), new UserPrefs.KeyValue[]{
                        new UserPrefs.KeyValue(UserPrefs.nickname, acm.name),
                        new UserPrefs.KeyValue(UserPrefs.headerImg, acm.header_img),
                        new UserPrefs.KeyValue(UserPrefs.subCash, acm.sub_cash),
                        new UserPrefs.KeyValue(UserPrefs.vipLv, acm.vip_lv),
                        new UserPrefs.KeyValue(UserPrefs.sumCash, acm.sum_cash),
                        new UserPrefs.KeyValue(UserPrefs.nextLvCash, acm.next_lv_cash),
                        new UserPrefs.KeyValue(UserPrefs.subCashFormat, acm.sub_cash_format)});
            }

            @Override
            public void onFailure(Response response, Throwable cause) {
            }
        });
    }

    //endregion
}

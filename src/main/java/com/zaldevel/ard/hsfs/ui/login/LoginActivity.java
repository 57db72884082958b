/*
 * Login screen that requires a non-empty phone and posts phone, password and device id through
 * ApiRequests.login. On a success code it stores the token and credentials, installs the token as
 * a cookie for the API host and fetches the user profile. Only after the profile also succeeds
 * does it close with RESULT_OK. The activity is the click listener for both inputs, the submit
 * button and the reset link, and it reports the reset screen's outcome through request code 10006.
 */
package com.zaldevel.ard.hsfs.ui.login;

import com.zaldevel.ard.hsfs.utils.HttpUtils;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.prefs.AccountStore;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText pwdEdit;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    /**
     * All view lookups and listener wiring happen here, so phoneEdit and pwdEdit are only usable
     * after this has run.
     */
    @Override
    public final boolean isInitRequired() {
        TextView toolbarCentTv = this.findViewById(R.id.toolbar_cent_tv);
        toolbarCentTv.setVisibility(View.VISIBLE);
        toolbarCentTv.setText("登录");
        this.findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        this.findViewById(R.id.toolbar_left_iv).setOnClickListener(this::onBackClick);
        this.findViewById(R.id.layout).setOnTouchListener(this::onLayoutTouch);
        this.phoneEdit = this.findViewById(R.id.input_phone_et);
        this.pwdEdit = this.findViewById(R.id.input_pwd_et);
        this.phoneEdit.setOnClickListener(this);
        this.pwdEdit.setOnClickListener(this);
        this.findViewById(R.id.next_btn).setOnClickListener(this);
        this.findViewById(R.id.zhmm_tv).setOnClickListener(this);
        return true;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void init() {
    }

    @Override
    protected void release() {
    }

    @Override
    public final String getPageName() {
        return "登录_输入手机号码";
    }

    private void onBackClick(View view) {
        // The toolbar back arrow ends the screen with RESULT_CANCELED and hands the starting
        // intent back.
        finishWithResult(RESULT_CANCELED, getIntent());
    }

    /**
     * Touching the background calls setEditFocus with true and no field; returning false leaves
     * the touch unconsumed.
     */
    private boolean onLayoutTouch(View view, MotionEvent event) {
        setEditFocus(true, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_phone_et:
                // Tapping a field passes that field to setEditFocus with false, the counterpart of
                // the background-touch call.
                setEditFocus(false, this.phoneEdit);
                break;
            case R.id.input_pwd_et:
                setEditFocus(false, this.pwdEdit);
                break;
            case R.id.next_btn:
                final String phone = this.phoneEdit.getText().toString().trim();
                final String pwd = this.pwdEdit.getText().toString().trim();
                // Both values are trimmed first, so a phone made only of spaces stops here with a
                // toast and no request is sent.
                if (phone.length() <= 0) {
                    showToast("请输入正确的手机号码！");
                    return;
                }
                String deviceId = UserPrefs.getDeviceId();
                final PostRequest request = ApiRequests.login(getPageName(), CacheMode.NO_CACHE, deviceId, pwd, phone);
                // onStart and onFinish bracket the request with the loading dialog, so it is
                // dismissed whether the call succeeds or fails.
                request.execute(new JsonCallback<VipResponse<UserLoginModel>>() {
                    @Override
                    public void onStart(Request<VipResponse<UserLoginModel>, ? extends Request> request) {
                        super.onStart(request);
                        showLoadingDialog("登录中...");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response<VipResponse<UserLoginModel>> response) {
                        // A response counts as success only with a body whose code is 1; anything
                        // else, including a null response, is routed to onError.
                        if (response == null || response.body() == null || response.body().code != 1) {
                            onError(response);
                            return;
                        }
                        UserLoginModel login = response.body().data;
                        // The token and phone go to UserPrefs and the phone plus password to
                        // AccountStore, and each store is saved right after its setters.
                        UserPrefs.setToken(login.token);
                        UserPrefs.setPhone(phone);
                        UserPrefs.save(getAppContext());

                        AccountStore.setPhone(phone);
                        AccountStore.setPassword(pwd);
                        AccountStore.save(getAppContext());

                        // replace the token cookie for the API host
                        HttpUrl url = HttpUrl.parse(HttpUtils.getBaseUrl());
                        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                        // getBaseUrl must parse as an http or https URL, because HttpUrl.parse
                        // gives null otherwise and the cookie is scoped to url.host().
                        Cookie cookie = new Cookie.Builder()
                                .name("token")
                                .value(UserPrefs.getToken())
                                .domain(url.host())
                                .build();
                        // Clearing the cookies stored for the base URL before saving leaves the
                        // new token as the host's cookie. This happens before the profile request
                        // below, so that request goes out with the fresh token.
                        cookieStore.removeCookie(url);
                        cookieStore.saveCookie(url, cookie);

                        // The profile request runs only after login succeeded;
                        // FIRST_CACHE_THEN_REQUEST lets a cached copy be delivered before the
                        // network reply.
                        PostRequest request = ApiRequests.userInfo(getPageName(), CacheMode.FIRST_CACHE_THEN_REQUEST);
                        request.execute(new JsonCallback<VipResponse<UserAuthUserinfoModel>>() {
                            @Override
                            public void onSuccess(Response<VipResponse<UserAuthUserinfoModel>> response) {
                                if (response == null || response.body() == null || response.body().code != 1) {
                                    onError(response);
                                    return;
                                }
                                // Completion needs both requests to succeed: the profile is saved,
                                // the application's loginCount is incremented, then the screen
                                // closes with RESULT_OK.
                                saveUserInfo(response.body().data);
                                MainApplication.loginCount++;
                                finishWithResult(RESULT_OK, getIntent());
                            }

                            @Override
                            public void onFailure(Response<VipResponse<UserAuthUserinfoModel>> response, Throwable throwable) {
                                // A failure here keeps the screen open, with the token and cookie
                                // from the login step already stored.
                                showToast("网络出错了！");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Response<VipResponse<UserLoginModel>> response, Throwable throwable) {
                        showToast("网络出错了！");
                    }
                });
                break;
            case R.id.zhmm_tv:
                // Request code 10006 ties the reset screen's result to onActivityResult below.
                startActivityForResult(new Intent(getAppContext(), ResetActivity.class), 10006);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10006:
                // Only RESULT_OK shows the reset-success toast; other results from the reset
                // screen are ignored.
                if (resultCode == RESULT_OK) {
                    showToast("密码重置成功！");
                }
                break;
        }
    }
}

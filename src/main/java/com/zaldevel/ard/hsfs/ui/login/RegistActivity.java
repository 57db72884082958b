/*
 * Registration screen with phone, verification code and password inputs. Sending a code disables
 * the send button and starts a once-per-second countdown on it, then posts ApiRequests.sendCode.
 * Registering posts all three values plus the device id and, on a success code, follows the same
 * path as login: it stores the token and credentials, installs the token cookie, fetches and saves
 * the profile, and closes with RESULT_OK. An isLock intent extra hides the back arrow and swallows
 * the back key. Choosing to log in instead opens LoginActivity and, if that succeeds, closes this
 * screen with RESULT_FIRST_USER.
 */
package com.zaldevel.ard.hsfs.ui.login;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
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
import com.zaldevel.ard.hsfs.network.model.SimpleResponse;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.prefs.AccountStore;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    /**
     * codeButton is assigned in isInitRequired and shared by onClick, the send-code callbacks and
     * countdownRunnable.
     */
    TextView codeButton;
    /**
     * Read once from the intent extra isLock, default false; while true the toolbar back arrow is
     * hidden and back key releases are consumed.
     */
    private boolean isLock;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    @Override
    public final boolean isInitRequired() {
        this.isLock = this.getIntent().getBooleanExtra("isLock", false);
        TextView toolbarCentTv = this.findViewById(R.id.toolbar_cent_tv);
        toolbarCentTv.setVisibility(View.VISIBLE);
        toolbarCentTv.setText("注册");
        this.findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        // The click listener below is still attached when locked; only the arrow's visibility
        // changes.
        if (this.isLock) {
            this.findViewById(R.id.toolbar_left_iv).setVisibility(View.GONE);
        }
        this.findViewById(R.id.toolbar_left_iv).setOnClickListener(this::onBackClick);
        this.findViewById(R.id.layout).setOnTouchListener(this::onLayoutTouch);
        this.phoneEdit = this.findViewById(R.id.input_phone_et);
        this.codeEdit = this.findViewById(R.id.input_yzm_et);
        this.pwdEdit = this.findViewById(R.id.input_pwd_et);
        ((TextView) this.findViewById(R.id.dl_tv)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.phoneEdit.setOnClickListener(this);
        this.codeEdit.setOnClickListener(this);
        this.pwdEdit.setOnClickListener(this);

        this.findViewById(R.id.dl_ll).setOnClickListener(this);
        this.findViewById(R.id.next_btn).setOnClickListener(this);
        this.codeButton = this.findViewById(R.id.fsyzm_tv);
        this.codeButton.setOnClickListener(this);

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
        return "注册_输入手机号码";
    }

    private void onBackClick(View view) {
        finishWithResult(RESULT_CANCELED, getIntent());
    }

    /**
     * Same background-touch handling as LoginActivity: setEditFocus(true, null), with the touch
     * left unconsumed.
     */
    private boolean onLayoutTouch(View view, MotionEvent event) {
        setEditFocus(true, null);
        return false;
    }

    /**
     * Only the release of the back key is intercepted; returning true on it keeps the default back
     * handling from running, so a locked screen stays open.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // back is blocked while the screen is locked
        if (this.isLock && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The trimmed phone is read on every click and captured by the callbacks below, so later
        // edits to the field do not change what a pending request stores.
        final String phone = this.phoneEdit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.input_phone_et:
                setEditFocus(false, this.phoneEdit);
                break;
            case R.id.input_yzm_et:
                setEditFocus(false, this.codeEdit);
                break;
            case R.id.input_pwd_et:
                setEditFocus(false, this.pwdEdit);
                break;
            case R.id.dl_ll:
                // Request code 10007 is matched in onActivityResult, which closes this screen when
                // login succeeds there.
                startActivityForResult(new Intent(getAppContext(), LoginActivity.class), 10007);
                break;
            case R.id.fsyzm_tv:
                if (ValueUtils.isEmptyString(phone)) {
                    showToast("请输入手机号码");
                    return;
                }
                // The button is disabled and the countdown started before the request is sent, so
                // repeated taps cannot fire duplicate code requests while the seconds run.
                this.codeButton.setClickable(false);
                this.codeButton.setFocusable(false);
                this.codeButton.setTextColor(AppUtils.getColor(R.color.app_zt_glay));
                this.codeButton.post(countdownRunnable);
                final PostRequest request = ApiRequests.sendCode(getPageName(), CacheMode.NO_CACHE, phone, 1);
                request.execute(new JsonCallback<SimpleResponse>() {
                    @Override
                    public void onStart(Request<SimpleResponse, ? extends Request> request) {
                        super.onStart(request);
                        showRequestDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        // A body with code 1 shows the server's code_str text; any other outcome
                        // goes through onError, which also touches the countdown.
                        if (response == null || response.body() == null || response.body().code != 1) {
                            onError(response);
                            return;
                        }
                        showToast(response.body().code_str);
                    }

                    // Called by onSuccess for any response without code 1; super.onError runs
                    // before the countdown fields are changed.
                    @Override
                    public void onError(Response<SimpleResponse> response) {
                        super.onError(response);
                        // stop the countdown
                        countdown = -1;
                        codeButton.removeCallbacks(countdownRunnable);
                    }

                    @Override
                    public void onFailure(Response<SimpleResponse> response, Throwable throwable) {
                        showToast("网络出错了！");
                    }
                });
                break;
            case R.id.next_btn:
                final String code = this.codeEdit.getText().toString().trim();
                final String pwd = this.pwdEdit.getText().toString().trim();
                // Checks run in field order and stop at the first empty one, so each tap shows at
                // most one toast; the request is sent only when all three are filled.
                if (ValueUtils.isEmptyString(phone)) {
                    showToast("请输入手机号码");
                } else if (ValueUtils.isEmptyString(code)) {
                    showToast("请输入验证码");
                } else if (ValueUtils.isEmptyString(pwd)) {
                    showToast("请输入密码");
                } else {
                    String deviceId = UserPrefs.getDeviceId();
                    final PostRequest registerRequest = ApiRequests.register(getPageName(), CacheMode.NO_CACHE, deviceId, pwd, phone, code);
                    registerRequest.execute(new JsonCallback<VipResponse<UserLoginModel>>() {
                        @Override
                        public void onStart(Request<VipResponse<UserLoginModel>, ? extends Request> request) {
                            super.onStart(request);
                            // Both send-code and register show showRequestDialog, while dismissal
                            // goes through dismissLoadingDialog in onFinish.
                            showRequestDialog();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(Response<VipResponse<UserLoginModel>> response) {
                            // Same success rule and storage order as LoginActivity: code 1 is
                            // required, the token and phone go to UserPrefs, and the phone and
                            // password go to AccountStore, each saved at once.
                            if (response == null || response.body() == null || response.body().code != 1) {
                                onError(response);
                                return;
                            }
                            UserLoginModel login = response.body().data;
                            UserPrefs.setToken(login.token);
                            UserPrefs.setPhone(phone);
                            UserPrefs.save(getAppContext());

                            AccountStore.setPhone(phone);
                            AccountStore.setPassword(pwd);
                            AccountStore.save(getAppContext());

                            // replace the token cookie for the API host
                            HttpUrl url = HttpUrl.parse(HttpUtils.getBaseUrl());
                            CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
                            // getBaseUrl must parse as an http or https URL. The token cookie is
                            // scoped to its host and replaces what was stored for it before the
                            // profile request goes out.
                            Cookie cookie = new Cookie.Builder()
                                    .name("token")
                                    .value(UserPrefs.getToken())
                                    .domain(url.host())
                                    .build();
                            cookieStore.removeCookie(url);
                            cookieStore.saveCookie(url, cookie);

                            // Registration finishes only when this profile request also succeeds;
                            // a failure shows a toast and leaves the newly stored token in place
                            // with the screen open.
                            PostRequest request = ApiRequests.userInfo(getPageName(), CacheMode.FIRST_CACHE_THEN_REQUEST);
                            request.execute(new JsonCallback<VipResponse<UserAuthUserinfoModel>>() {
                                @Override
                                public void onSuccess(Response<VipResponse<UserAuthUserinfoModel>> response) {
                                    if (response == null || response.body() == null || response.body().code != 1) {
                                        onError(response);
                                        return;
                                    }
                                    saveUserInfo(response.body().data);
                                    MainApplication.loginCount++;
                                    finishWithResult(RESULT_OK, getIntent());
                                }

                                @Override
                                public void onFailure(Response<VipResponse<UserAuthUserinfoModel>> response, Throwable throwable) {
                                    showToast("网络出错了！");
                                }
                            });
                        }

                        @Override
                        public void onFailure(Response<VipResponse<UserLoginModel>> response, Throwable throwable) {
                            showToast("网络出错了！");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Seconds left on the send button; countdownRunnable counts it down and restores 60 when it
     * reaches zero, ready for the next send.
     */
    int countdown = 60;
    /**
     * Each run with countdown above zero shows the value with an S suffix, decrements it and
     * reposts itself one second later. Starting from 60, the first run shows 60S immediately and
     * the 60th shows 1S after 59 seconds. The next run, at about 60 seconds, sees 0, resets the
     * text and red colour and makes the button clickable again.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                codeButton.setText(countdown + "S");
                countdown--;
                codeButton.postDelayed(this::run, 1000);
            } else {
                countdown = 60;
                codeButton.setText("发送验证码");
                codeButton.setTextColor(AppUtils.getColor(R.color.app_zt_red));
                codeButton.setClickable(true);
                codeButton.setFocusable(true);
            }
        }
    };


    /**
     * Request 10007 is handled without calling super: a RESULT_OK from LoginActivity closes this
     * screen with RESULT_FIRST_USER and login's result intent, so the caller can tell a login from
     * a registration. Any other result just returns, and every other request code falls through to
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10007:
                if (resultCode == RESULT_OK) {
                    finishWithResult(RESULT_FIRST_USER, data);
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

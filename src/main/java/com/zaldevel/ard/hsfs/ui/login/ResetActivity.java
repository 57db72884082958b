/*
 * Resets a password from a phone number, a verification code and a new password. Tapping the
 * send-code label greys and disables it, starts a countdown runnable that reposts itself each
 * second on that label, and posts a code request for the phone. An error or non-success response
 * cuts the countdown short through countdownSeconds. The next button checks that all three fields
 * are filled, posts the reset and finishes with RESULT_OK on success. isInitRequired wires every
 * view and listener; the other lifecycle hooks are empty.
 */
package com.zaldevel.ard.hsfs.ui.login;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.SimpleResponse;
import com.zaldevel.ard.hsfs.utils.StatUtils;

/**
 * 重置密码
 */

public class ResetActivity extends BaseActivity implements View.OnClickListener {
    TextView sendCodeTv;
    /**
     * Seconds left on the code countdown; countdownRunnable shows the value and then decrements
     * it. 60 is both the start value and the value the reset branch restores, and onError sets -1
     * to end the count early.
     */
    int countdownSeconds = 60;
    /**
     * Each tick with a positive count shows it as "60S" and the like, decrements it and schedules
     * another tick 1000 ms later. Started by post(), ticks show 60S down to 1S over about 59
     * seconds. The tick after that sees 0, sets the count back to 60, restores the label, red
     * color and clickability, and schedules nothing more.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public final void run() {
            if (ResetActivity.this.countdownSeconds > 0) {
                ResetActivity.this.sendCodeTv.setText(ResetActivity.this.countdownSeconds + "S");
                ResetActivity.this.countdownSeconds--;
                // The repost wraps run in a new Runnable through this::run instead of posting
                // countdownRunnable itself.
                ResetActivity.this.sendCodeTv.postDelayed(this::run, 1000L);
                return;
            }
            ResetActivity.this.countdownSeconds = 60;
            ResetActivity.this.sendCodeTv.setText("发送验证码");
            ResetActivity.this.sendCodeTv.setTextColor(AppUtils.getColor(R.color.app_zt_red));
            ResetActivity.this.sendCodeTv.setClickable(true);
            ResetActivity.this.sendCodeTv.setFocusable(true);
        }
    };
    private EditText phoneEt;
    private EditText codeEt;
    private EditText pwdEt;


    private void onBackClick(View view) {
        // Back returns RESULT_CANCELED.
        finishWithResult(RESULT_CANCELED, getIntent());
    }

    /**
     * Any touch on the root layout calls setEditFocus(true, null); returning false leaves the
     * event unconsumed.
     */
    private boolean onLayoutTouch(View view, MotionEvent motionEvent) {
        this.setEditFocus(true, null);
        return false;
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    @Override
    public final boolean isInitRequired() {
        // Sets the toolbar title, hides the right icon and binds the back icon, the root touch
        // handler and the click handlers of the three fields, the next button and the send-code
        // label; it returns true in every case.
        TextView titleTv = this.findViewById(R.id.toolbar_cent_tv);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("重置密码");
        this.findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(view -> this.onBackClick(view));
        findViewById(R.id.layout).setOnTouchListener((view, motionEvent) -> this.onLayoutTouch(view, motionEvent));

        phoneEt = this.findViewById(R.id.input_phone_et);
        codeEt = this.findViewById(R.id.input_yzm_et);
        pwdEt = this.findViewById(R.id.input_pwd_et);
        sendCodeTv = this.findViewById(R.id.fsyzm_tv);
        phoneEt.setOnClickListener(this::onClick);
        codeEt.setOnClickListener(this::onClick);
        pwdEt.setOnClickListener(this::onClick);
        findViewById(R.id.next_btn).setOnClickListener(this::onClick);
        sendCodeTv.setOnClickListener(this::onClick);
        return true;
    }

    @Override
    public final void init() {
    }

    @Override
    public final void refresh() {
    }

    @Override
    protected void release() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_reset;
    }

    @Override
    public final String getPageName() {
        return "重置密码";
    }

    @Override
    public void onClick(View view) {
        // The trimmed phone is read once because both the send-code and next branches need it.
        String phone = phoneEt.getText().toString().trim();
        switch (view.getId()) {
            case R.id.fsyzm_tv:
                // Only the phone is checked here; an empty one stops before the label is disabled
                // or the countdown starts.
                if (ValueUtils.isEmptyString(phone)) {
                    showToast("请输入手机号码");
                    return;
                }
                // The label is disabled and greyed before the request goes out, so taps are
                // ignored until the reset branch re-enables it; post runs the first tick at once.
                sendCodeTv.setClickable(false);
                sendCodeTv.setFocusable(false);
                sendCodeTv.setTextColor(AppUtils.getColor(R.color.app_zt_glay));
                sendCodeTv.post(countdownRunnable);
                PostRequest request = ApiRequests.sendCode("重置密码", CacheMode.NO_CACHE, phone, 2);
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
                    public void onError(Response<SimpleResponse> response) {
                        super.onError(response);
                        // With -1, any tick still scheduled takes the reset branch and restores
                        // the label instead of counting on.
                        countdownSeconds = -1;
                        sendCodeTv.removeCallbacks(countdownRunnable);
                    }

                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        // Code 1 is success and shows the server's code_str as a toast; any other
                        // code or a missing body goes to onError, which ends the countdown.
                        if (response != null && response.body() != null && response.body().code == 1) {
                            showToast(response.body().code_str);
                            return;
                        }
                        onError(response);
                    }

                    @Override
                    public void onFailure(Response response, Throwable throwable) {
                        showToast("网络出错了！");
                    }
                });
                break;
            // Fields are checked in the order phone, code, password, and the first empty one is
            // named in a toast before anything is sent.
            case R.id.next_btn:
                String code = codeEt.getText().toString().trim();
                String password = pwdEt.getText().toString().trim();
                if (ValueUtils.isEmptyString(phone)) {
                    showToast("请输入手机号码");
                    return;
                }
                if (ValueUtils.isEmptyString(code)) {
                    showToast("请输入验证码");
                    return;
                }
                if (ValueUtils.isEmptyString(password)) {
                    showToast("请输入密码");
                    return;
                }
                PostRequest resetRequest = ApiRequests.resetPassword("重置密码", CacheMode.NO_CACHE, password, phone, code);
                resetRequest.execute(new JsonCallback<SimpleResponse>() {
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
                        // Success closes the screen with RESULT_OK and the incoming intent; this
                        // callback has no onError override, so other codes get JsonCallback's own
                        // handling.
                        if (response != null && response.body() != null && response.body().code == 1) {
                            finishWithResult(RESULT_OK, getIntent());
                            return;
                        }
                        onError(response);
                    }

                    @Override
                    public void onFailure(Response response, Throwable throwable) {
                        showToast("网络出错了！");
                    }
                });
                break;
            // Tapping one of the fields passes it to setEditFocus with false.
            case R.id.input_phone_et:
                setEditFocus(false, phoneEt);
                break;
            case R.id.input_yzm_et:
                setEditFocus(false, codeEt);
                break;
            case R.id.input_pwd_et:
                this.setEditFocus(false, this.pwdEt);
                break;
        }
    }
}

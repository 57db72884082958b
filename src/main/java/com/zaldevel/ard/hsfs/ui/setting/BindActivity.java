/*
 * Lets the user bind a phone number: enter a number, request a verification code, then submit the
 * number and code. Tapping the code label calls requestCode, and a successful reply starts a
 * 60-second countdown that repaints that label once a second. The label's text also decides
 * whether another code request is allowed. The bind button posts the number and code through
 * bindPhone. A returned data object goes back on the launching intent as bind_data, and the screen
 * finishes with RESULT_OK.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_cellphone.UserAuthCellphoneModel;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput, codeInput;
    /**
     * Seconds left before another code may be requested. It is set by startCountdown and
     * decremented by the runnable it posts, both on the UI thread.
     */
    private int countdown;
    /**
     * The code label. Its text is the countdown display and also the gate that onClick checks
     * before sending a request.
     */
    private TextView getCodeView;

    @Override
    protected String getPageName() {
        return "绑定手机号页面";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind;
    }

    @Override
    protected boolean isInitRequired() {
        initToolbar();
        initViews();
        return true;
    }

    private void initToolbar() {
        TextView title = findViewById(R.id.toolbar_cent_tv);
        title.setVisibility(View.VISIBLE);
        title.setText("绑定手机");

        findViewById(R.id.toolbar_right_rl).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_shuaxin_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_jia_iv).setVisibility(View.INVISIBLE);
        // The back arrow returns RESULT_CANCELED with the launching intent unchanged.
        findView(R.id.toolbar_left_iv).setOnClickListener(v -> finishWithResult(RESULT_CANCELED, getIntent()));
    }

    private void initViews() {
        phoneInput = findViewById(R.id.phone_et);
        codeInput = findViewById(R.id.code_et);
        getCodeView = findViewById(R.id.getcode_tv);
        findView(R.id.getcode_tv).setOnClickListener(this::onClick);

        findView(R.id.bd_btn).setOnClickListener(this::onClick);
    }

    @Override
    protected void init() {

    }

    /**
     * Shows 60S at once, then the runnable repaints every 1000 ms. Because of the post-decrement,
     * the label reads 60S, 59S and so on down to 1S. When countdown reaches 0 it shows 重新获取 (get
     * again) and restores the orange background.
     */
    private void startCountdown() {
        countdown = 60;
        getCodeView.setText((countdown--) + "S");
        // The grey background marks the label as counting down.
        getCodeView.setBackgroundResource(R.drawable.login_right_shixin_gary);

        getCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (countdown <= 0) {
                    getCodeView.setText("重新获取");
                    getCodeView.setBackgroundResource(R.drawable.login_right_shixin_orange);
                } else {
                    getCodeView.setText((countdown--) + "S");
                    // The runnable re-posts itself only while counting, so the chain stops by
                    // itself at zero.
                    getCodeView.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Sends the auth-code GET for the given number, with a loading dialog shown from onStart until
     * onFinish.
     */
    private void requestCode(String phone) {
        GetRequest<VipResponse> request = RequestFactory.authCodeRequest(getPageName(), phone);
        request.execute(new JsonCallback<VipResponse>() {
            @Override
            public void onStart(Request<VipResponse, ? extends Request> request) {
                super.onStart(request);
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VipResponse> response) {
                // A body code of 4036 is shown as the server's code_str and starts no countdown.
                // The label keeps its idle text and can be tapped again.
                if (response.body().code == 4036) {
                    showToast(response.body().code_str);
                    return;
                }

                // Any other code starts the countdown. That changes the label text, so onClick
                // ignores taps until the label resets.
                startCountdown();
            }

            // A failure is told by a toast; the user can tap again
            @Override
            public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    @Override
    protected void release() {

    }

    @Override
    protected void refreshOnResume() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bd_btn:
                bindPhone(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim());
                break;

            case R.id.getcode_tv:
                // A request is allowed only while the label shows its idle text, 获取验证码 (get code)
                // or 重新获取 (get again). During a countdown it reads something like 42S and taps do
                // nothing.
                if (ValueUtils.equalsNullSafe("获取验证码", getCodeView.getText().toString().trim())
                        || ValueUtils.equalsNullSafe("重新获取", getCodeView.getText().toString().trim())) {
                    String phone = phoneInput.getText().toString().trim();
                    // Only length is checked: a trimmed number shorter than 11 characters is
                    // rejected with a toast. Longer or non-digit input passes.
                    if (ValueUtils.isEmptyString(phone) || phone.length() < 11) {
                        showToast("请输入正确的手机号码！");
                        return;
                    }
                    requestCode(phone);
                }
                break;
        }
    }

    /**
     * Posts the number and code as typed, even if empty. Unlike requestCode, this shows no loading
     * dialog.
     */
    private void bindPhone(String phone, String code) {
        PostRequest<VipResponse<UserAuthCellphoneModel>> request = RequestFactory.authCellphoneRequest(getPageName(), phone, code);
        request.execute(new JsonCallback<VipResponse<UserAuthCellphoneModel>>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VipResponse<UserAuthCellphoneModel>> response) {
                // A missing response, body or data object counts as failure, and the screen stays
                // open for another attempt.
                if (response == null || response.body() == null || response.body().data == null) {
                    showToast("绑定失败，请重试！");
                    return;
                }

                showToast("绑定成功！");
                // The result goes back on the same intent that started this screen, under the key
                // bind_data.
                Intent intent = getIntent();
                intent.putExtra("bind_data", response.body().data);
                finishWithResult(RESULT_OK, intent);
            }

            // A failure is told by a toast; the user can tap again
            @Override
            public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }
}

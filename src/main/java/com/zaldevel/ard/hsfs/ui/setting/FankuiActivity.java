/*
 * Feedback form with a contact field and a message field. Both are read when the submit button is
 * tapped and posted through RequestFactory.feedbackRequest, with a loading dialog shown while the
 * request runs. A successful reply thanks the user and finishes with RESULT_OK on the launching
 * intent. The back arrow finishes with RESULT_CANCELED.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;

public class FankuiActivity extends BaseActivity implements View.OnClickListener {
    private EditText contactInput, contentInput;

    @Override
    protected String getPageName() {
        return "留言反馈";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fankui;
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
        title.setText("留言反馈");

        findViewById(R.id.toolbar_right_rl).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_shuaxin_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_jia_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> finishWithResult(RESULT_CANCELED, getIntent()));

    }

    private void initViews() {
        contactInput = findViewById(R.id.lianxi_et);
        contentInput = findViewById(R.id.content_et);

        // Only the submit button is wired to onClick. The text fields are read at tap time, not
        // tracked while typing.
        findView(R.id.tj_btn).setOnClickListener(this::onClick);
    }

    @Override
    protected void init() {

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
            case R.id.tj_btn:
                // Both inputs are trimmed and sent as they are, with no check for empty text, so
                // an empty message is still posted.
                String contact = contactInput.getText().toString().trim();
                String content = contentInput.getText().toString().trim();
                PostRequest<VipResponse<String>> request = RequestFactory.feedbackRequest(getPageName(), contact, content);
                request.execute(new JsonCallback<VipResponse<String>>() {
                    @Override
                    public void onStart(Request<VipResponse<String>, ? extends Request> request) {
                        super.onStart(request);
                        // The dialog opened here is closed by dismissLoadingDialog in onFinish
                        // below.
                        showRequestDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<VipResponse<String>> response) {
                        // The response body is not inspected, so any reply delivered to onSuccess
                        // closes the form.
                        showToast("已提交，感谢您的反馈！");
                        finishWithResult(RESULT_OK, getIntent());
                    }

                    // A failure is told by a toast; the user can tap again
                    @Override
                    public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                        showToast("网络出错了！");
                    }
                });
                break;
        }
    }
}

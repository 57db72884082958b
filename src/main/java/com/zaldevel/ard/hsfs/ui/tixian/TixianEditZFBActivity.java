/*
 * Collects a real name and payee account, each typed twice, for the account entry passed under
 * "item", and binds them on the server. isInitRequired reads that entry and wires the four fields,
 * and init then prefills both copies of each when the entry is already bound. The save card checks
 * the inputs in order, then sends pay_type, name and account. After a code 1 reply and the user
 * dismissing the message, it writes the new values into every cached entry with the same pay_type.
 * It then saves the cache and finishes with RESULT_OK and an "account" extra.
 */
package com.zaldevel.ard.hsfs.ui.tixian;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.SimpleResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;

public class TixianEditZFBActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private EditText nameEdit, name2Edit, accountEdit, account2Edit;
    /**
     * Read from the intent in isInitRequired; init and the save path read it, so it must be set
     * first.
     */
    UserAuthBindinfoModel.TixianInfo tixianInfo;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_tixianedit_zfb;
    }

    @Override
    public final boolean isInitRequired() {
        // A missing extra finishes the screen as cancelled and returns false before any field is
        // looked up, so nameEdit and the others stay null.
        tixianInfo = (UserAuthBindinfoModel.TixianInfo) getIntent().getSerializableExtra("item");
        if (tixianInfo == null) {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
            return false;
        }
        TextView toolbar_cent_tv = findViewById(R.id.toolbar_cent_tv);
        toolbar_cent_tv.setVisibility(View.VISIBLE);
        toolbar_cent_tv.setText("添加提现信息");
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
        });
        NestedScrollView nsv = findViewById(R.id.nsv);
        // Returning false keeps the touch unconsumed, so scrolling still works after the focus
        // call.
        nsv.setOnTouchListener((v, event) -> {
            setEditFocus(true,null);
            return false;
        });
        nameEdit = findViewById(R.id.name_et);
        name2Edit = findViewById(R.id.name2_et);
        accountEdit = findViewById(R.id.account_et);
        account2Edit = findViewById(R.id.account2_et);
        findViewById(R.id.name_ll).setOnClickListener(this);
        findViewById(R.id.name2_ll).setOnClickListener(this);
        findViewById(R.id.account_ll).setOnClickListener(this);
        findViewById(R.id.account2_ll).setOnClickListener(this);
        findViewById(R.id.save_cv).setOnClickListener(this);
        return true;
    }

    @Override
    public final void init() {
        // Only a bound entry (is_bind 1) is prefilled; both confirmation fields get the same
        // value, so an untouched save passes the match checks.
        if (tixianInfo.is_bind == 1) {
            nameEdit.setText(StringUtils.nullToEmpty(tixianInfo.real_name));
            name2Edit.setText(StringUtils.nullToEmpty(tixianInfo.real_name));
            accountEdit.setText(StringUtils.nullToEmpty(tixianInfo.payee_account));
            account2Edit.setText(StringUtils.nullToEmpty(tixianInfo.payee_account));
        }
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_ll:
                // requestFocus has no effect on a view that is not focusable, so each row tap
                // first makes its field focusable, including in touch mode.
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocus();
                break;
            case R.id.name2_ll:
                name2Edit.setFocusable(true);
                name2Edit.setFocusableInTouchMode(true);
                name2Edit.requestFocus();
                break;
            case R.id.account_ll:
                accountEdit.setFocusable(true);
                accountEdit.setFocusableInTouchMode(true);
                accountEdit.requestFocus();
                break;
            case R.id.account2_ll:
                account2Edit.setFocusable(true);
                account2Edit.setFocusableInTouchMode(true);
                account2Edit.requestFocus();
                break;
            case R.id.save_cv:
                // Read before validating; the checks below return early and send nothing.
                int pay_type = tixianInfo.pay_type;
                String real_name = nameEdit.getText().toString();
                // Checks run in a fixed order and stop at the first failure: empty name, name
                // mismatch, empty account, account mismatch. For example, name "A" with
                // confirmation "B" shows the mismatch toast and no request is made.
                if (ValueUtils.isEmptyString(real_name)) {
                    showToast("请填写真实姓名！");
                    return;
                }
                if (!ValueUtils.equalsNullSafe(name2Edit.getText().toString(), real_name)) {
                    showToast("两次真实姓名不一致！");
                    return;
                }
                String payee_account = accountEdit.getText().toString();
                if (ValueUtils.isEmptyString(payee_account)) {
                    showToast("请填写支付宝账号！");
                    return;
                }
                if (!ValueUtils.equalsNullSafe(account2Edit.getText().toString(), payee_account)) {
                    showToast("两次支付宝账号不一致！");
                    return;
                }
                // real_name and payee_account are the checked values, and the success lambda below
                // captures them.
                GetRequest<SimpleResponse> request = ApiRequests.bindTixianInfo("提现信息录入", CacheMode.NO_CACHE, pay_type, real_name, payee_account);
                request.execute(new JsonCallback<SimpleResponse>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onStart(Request<SimpleResponse, ? extends Request> request) {
                        super.onStart(request);
                        showRequestDialog();
                    }

                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        // Only code 1 is success; anything else, including a null response or
                        // body, is passed to onFailure with a null throwable.
                        if (response != null && response.body() != null && response.body().code == 1) {
                            // The cache and the result are written only once the user closes the
                            // message dialog.
                            showMessageDialog(response.body().code_str, v -> {
                                // The loop variable shadows the field, hence the qualified
                                // this.tixianInfo; every cached entry with the same pay_type gets
                                // the new account and name and is marked bound.
                                for (UserAuthBindinfoModel.TixianInfo tixianInfo : BindCache.getTixianInfos()) {
                                    if (tixianInfo.pay_type == TixianEditZFBActivity.this.tixianInfo.pay_type) {
                                        tixianInfo.payee_account = payee_account;
                                        tixianInfo.real_name = real_name;
                                        tixianInfo.is_bind = 1;
                                    }
                                }
                                // Hands the edited list read from getTixianInfos back to
                                // saveTixianInfos.
                                BindCache.saveTixianInfos(BindCache.getTixianInfos());
                                // The caller receives the new account in the "account" extra of
                                // the returned intent.
                                getIntent().putExtra("account", payee_account);
                                finishWithResult(Activity.RESULT_OK, getIntent());
                            });
                            return;
                        }
                        onFailure(response, null);
                    }

                    @Override
                    public void onFailure(Response<SimpleResponse> response, Throwable e) {
                        // Shown once: a refusal's code_str, else the network message. Nothing
                        // is sent again.
                        showToast(response != null && response.body() != null ? response.body().code_str : "网络出错了！");
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getPageName() {
        return "提现信息录入";
    }

    @Override
    public final void refresh() {
    }

    @Override
    protected void release() {
    }

    /**
     * Does nothing; the form is filled only by init.
     */
    @Override
    public final void onRefresh() {

    }


}

/*
 * Screen that binds one account entry, described by the UserAuthUserinfoModel.Bind passed in the
 * intent extra "item". isInitRequired reads that extra and wires the views, and init fills the
 * texts from it. The commit button hands a query URL built from the typed text to
 * PhotoUploadHelper. When the helper confirms, its collected params are posted through
 * ApiRequests.createBind. A reply with code 1 shows a dialog whose confirmation ends the screen
 * with RESULT_OK, while the back arrow and a missing extra end it with RESULT_CANCELED.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.SimpleResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.ui.setting.WebViewActivity;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.upload.PhotoUploadHelper;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 绑定页面
 */
public class BindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt on each commit tap; the bind callbacks read params from, and dismiss, whatever
     * helper this field holds when they run.
     */
    public PhotoUploadHelper uploader;
    /**
     * Read from the "item" extra in isInitRequired, which ends the screen when it is missing; init
     * and onClick dereference it directly.
     */
    UserAuthUserinfoModel.Bind bindInfo;
    private EditText inputEdit;
    private TextView tipsText;
    private TextView subTitleText;
    private ImageView helpImage;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_wode_bind;
    }

    @Override
    public final void refresh() {

    }

    @Override
    protected void release() {
    }

    @Override
    public final boolean isInitRequired() {
        bindInfo = (UserAuthUserinfoModel.Bind) getIntent().getSerializableExtra("item");

        // Without bind data there is nothing to show, so the caller gets RESULT_CANCELED with the
        // original intent and false is returned.
        if (ValueUtils.isNull(bindInfo)) {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
            return false;
        }

        TextView toolbarTitle = findViewById(R.id.toolbar_cent_tv);
        ImageView toolbarLeft = findViewById(R.id.toolbar_left_iv);
        ImageView toolbarRight = findViewById(R.id.toolbar_right_iv);

        // Only the back arrow and the title are shown; the right toolbar icon stays hidden on this
        // screen.
        toolbarLeft.setVisibility(View.VISIBLE);
        toolbarRight.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText("绑定");

        inputEdit = findViewById(R.id.input_et);
        tipsText = findViewById(R.id.tips_tv);
        subTitleText = findViewById(R.id.help_tv);
        helpImage = findViewById(R.id.help_iv);

        // Both the commit card and the help image go to onClick, which dispatches on the view id.
        View commitCard = findViewById(R.id.commit_cv);
        commitCard.setOnClickListener(this);

        toolbarLeft.setOnClickListener((v) -> {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
        });

        helpImage.setOnClickListener(this);

        return true;
    }

    @Override
    public final String getPageName() {
        return "绑定";
    }

    @Override
    public final void init() {
        // bind_add_desc is parsed as HTML through Html.fromHtml, while the subtitle and the input
        // hint are set as plain text.
        tipsText.setText(Html.fromHtml(StringUtils.nullToEmpty(bindInfo.bind_add_desc)));
        subTitleText.setText(StringUtils.nullToEmpty(bindInfo.photo_use_tit));

        String helpImageUrl = bindInfo.bind_jiaocheng;
        // The help image is hidden when bind_jiaocheng is empty, which matches onClick opening the
        // tutorial only for a non-empty URL.
        helpImage.setVisibility(ValueUtils.isEmptyString(helpImageUrl) ? View.GONE : View.VISIBLE);

        inputEdit.setHint(StringUtils.nullToEmpty(bindInfo.photo_use_placeholder));
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_cv:
                // The listener is installed before start(url) below, so the helper already has it
                // when the upload flow begins.
                uploader = new PhotoUploadHelper(this);
                uploader.listener = new PhotoUploadHelper.Listener() {
                    @Override
                    public void onConfirm() {
                        // The request type comes from bind_api_type; NO_CACHE keeps a bind from
                        // being answered by a stored reply.
                        PostRequest<SimpleResponse> request = ApiRequests.createBind("绑定", CacheMode.NO_CACHE, bindInfo.bind_api_type);

                        // Every key/value the helper gathered is copied onto the POST as a param,
                        // alongside whatever createBind sets itself.
                        for (Map.Entry<String, String> entry : uploader.params.entrySet()) {
                            request.params(entry.getKey(), entry.getValue());
                        }

                        request.execute(new JsonCallback<SimpleResponse>() {
                            // The loading dialog spans the request: it is shown in onStart and
                            // dismissed in onFinish.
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
                                // A missing reply or body is dropped silently, with no toast and
                                // no result.
                                if (response == null || response.body() == null) {
                                    return;
                                }

                                // Only code 1 counts as success: the upload dialog closes and a
                                // message dialog waits, and its confirm button runs
                                // onSuccessConfirm.
                                if (response.body().code == 1) {
                                    uploader.dismiss();
                                    showMessageDialog("添加成功，您现在可以去做相应的任务赚钱了！", this::onSuccessConfirm);
                                } else {
                                    // Any other code goes through onError below, so server
                                    // messages reach the user the same way as error replies.
                                    onError(response);
                                }
                            }

                            @Override
                            public void onError(Response<SimpleResponse> response) {
                                // Shows the server's code_str when there is one; for example, a
                                // reply with code 0 and code_str set toasts that text, while a
                                // body without code_str falls back to JsonCallback's own handling.
                                if (response == null || response.body() == null || response.body().code_str == null) {
                                    super.onError(response);
                                } else {
                                    showToast(response.body().code_str);
                                }
                            }

                            // Confirming the success dialog returns RESULT_OK together with the
                            // launching intent.
                            private void onSuccessConfirm(View view) {
                                BindActivity.this.finishWithResult(Activity.RESULT_OK, BindActivity.this.getIntent());
                            }

                            @Override
                            public void onFailure(Response response, Throwable t) {
                                // The failure is reported once; the request is not sent again.
                                showToast("网络出错了！");
                            }
                        });
                    }
                };

                // The typed text is percent-encoded as UTF-8 before it goes into the query; for
                // example, "a b&c" becomes "a+b%26c", so a space or '&' cannot split the URL.
                String input = inputEdit.getText().toString();
                String inputEncode;

                try {
                    inputEncode = URLEncoder.encode(input, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run; if it did, a toast would replace the upload.
                    ex.printStackTrace();

                    showToast("解析出错了...");
                    return;
                }

                // The query carries the encoded text as s; web_type, the version fields, the
                // software id, os, the device fields and the login token are appended as they are,
                // without encoding.
                String url = HttpUtils.getBaseUrl() + "taskorder/auth_ckphoto?s=" + inputEncode;

                url += "&yw_id=" + bindInfo.web_type;
                url += "&protocol=hufenbao-new";
                url += "&v=" + MainApplication.versionCode;
                url += "&v_str=" + MainApplication.versionName;
                url += "&in_v=" + MainApplication.innerVersion;
                url += "&rj=" + ApiRequests.softId;
                url += "&os=1";
                url += "&did=" + MainApplication.deviceId;
                url += "&device=" + MainApplication.deviceModel;
                url += "&token=" + UserPrefs.getToken();

                // The helper takes over from here; the bind request is sent only when it later
                // calls onConfirm.
                uploader.start(url);
                break;

            // Opens the tutorial URL in WebViewActivity under a fixed title; the intent is built
            // from BaseActivity.getInstance() rather than this.
            case R.id.help_iv:
                Intent intent = new Intent(BaseActivity.getInstance(), WebViewActivity.class);
                String web_param = bindInfo.bind_jiaocheng;

                if (!ValueUtils.isEmptyString(web_param)) {
                    intent.putExtra("url", web_param);
                    intent.putExtra("title", "教程");
                    startActivity(intent);
                }
        }
    }

    /**
     * Left empty: results from screens started here are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

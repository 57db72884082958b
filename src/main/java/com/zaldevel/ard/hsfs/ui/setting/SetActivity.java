/*
 * Settings screen showing the app version, the image cache size, a cache-clear row and a logout
 * button. refreshCacheSize reads the cache size on a background thread and writes it to the label
 * on the UI thread. The volatile clearing flag is set before each such job starts and cleared by
 * refreshCacheSize once the label is updated, so a second clear cannot start while one runs.
 * Logout asks for confirmation, sends the logout request, then wipes stored user data and finishes
 * with result code 10005.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionView, cacheView;
    /**
     * True while a cache read or clear job is running. It is volatile because the UI thread writes
     * it and background threads read it.
     */
    private volatile boolean clearing;

    @Override
    protected String getPageName() {
        return "设置页面";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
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
        title.setText("通用设置");

        findViewById(R.id.toolbar_right_rl).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_shuaxin_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_jia_iv).setVisibility(View.INVISIBLE);
        findView(R.id.toolbar_left_iv).setOnClickListener(v -> finishWithResult(RESULT_CANCELED, getIntent()));
    }

    private void initViews() {
        versionView = findViewById(R.id.version_tv);
        cacheView = findViewById(R.id.clear_tv);
        // For example, versionName 1.2 and versionCode 3 are shown as v1.2.3.
        versionView.setText("v" + MainApplication.versionName + "." + MainApplication.versionCode);

        // The flag is set before the thread starts, so init's waiting thread and an early tap on
        // the clear row both see a job as running.
        clearing = true;
        new Thread(() -> refreshCacheSize()).start();

        findView(R.id.exit_btn).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
        findViewById(R.id.version_ll).setOnClickListener(this);
    }

    /**
     * Called on background threads. It reads the cache size off the UI thread, then on the UI
     * thread updates the label, clears the flag and closes any loading dialog after 1000 ms.
     */
    private void refreshCacheSize() {
        final String cacheSize = PicassoUtils.getCacheSize();
        getInstance().runOnUiThread(() -> {
            // A reported size of exactly 0.00B is shown as an empty label rather than a zero.
            cacheView.setText(ValueUtils.equalsNullSafe("0.00B", cacheSize) ? "" : cacheSize);
            clearing = false;
            dismissLoadingAfter(1000);
        });
    }

    @Override
    protected void init() {
        // Wait until any running cache job has finished, then refresh
        new Thread(() -> {
            while (clearing) ;
            refreshCacheSize();
        }).start();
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
            case R.id.clear_ll:
                // Taps are ignored while a job runs. The flag is set here on the UI thread before
                // the worker starts, so a second tap cannot start another clear.
                if (!clearing) {
                    clearing = true;
                    showLoadingDialog("缓存清理...");
                    new Thread(() -> {
                        PicassoUtils.clearCache();
                        // refreshCacheSize then shows the new size, clears the flag and dismisses
                        // the 缓存清理 (clearing cache) dialog.
                        refreshCacheSize();
                    }).start();
                }
                break;

            case R.id.exit_btn:
                // Back and outside touches cannot dismiss this dialog, so only 注销 (log out) or 取消
                // (cancel) closes it.
                DialogBuilder dialog = DialogBuilder.create(getInstance()).build();
                dialog.setTitle("温馨提示").setMessage("是否注销登录？",
                        AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("注销", v -> {
                    dialog.dismiss();
                    RequestFactory.logoutRequest(getPageName()).execute(new JsonCallback<VipResponse<String>>() {
                        @Override
                        public void onStart(Request<VipResponse<String>, ? extends Request> request) {
                            super.onStart(request);
                            showLoadingDialog("退出中...");
                        }

                        @Override
                        public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {

                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<VipResponse<String>> response) {

                        }

                        // Both onSuccess and onFailure are empty and the cleanup sits here. Stored
                        // user data is cleared and the screen finishes with code 10005 once the
                        // request ends, with no check of the reply.
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            UserPrefs.clearCache(getInstance());
                            dismissLoadingDialog();
                            finishWithResult(10005, getIntent());
                        }
                    });
                }).setNegativeButton("取消", v -> dialog.dismiss()).show();
                break;
        }
    }
}

/*
 * Lists payout amounts for one account entry passed in the intent under "item", lets the user pick
 * one, and submits it. isInitRequired must run first, because it reads tixianInfo and creates the
 * adapter that init and onClick both use. init asks the server for options by pay_type and fills
 * the list and the available-amount text. A row tap stores its index in the adapter's
 * selectedPosition, and the submit card sends pay_type with that row's pid. On a code 1 reply the
 * returned tixian_rmb is saved to UserPrefs and the screen finishes with RESULT_OK.
 */
package com.zaldevel.ard.hsfs.ui.tixian;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian.UserAuthTixianModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian_conf.UserAuthTixianConfModel;
import com.zaldevel.ard.hsfs.utils.ScreenUtils;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;

public class TixianActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set only from the intent; init and onClick read its pay_type, so both depend on it being
     * non-null.
     */
    private UserAuthBindinfoModel.TixianInfo tixianInfo;
    TixianAdapter adapter;
    private ImageView modeImage;
    private TextView modeText,canText;
    private RecyclerView recyclerView;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_tixian;
    }

    @Override
    public final boolean isInitRequired() {
        // Without the extra there is nothing to show, so the screen finishes as cancelled and
        // returns false before any view is wired.
        tixianInfo = (UserAuthBindinfoModel.TixianInfo) getIntent().getSerializableExtra("item");
        if (tixianInfo == null) {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
            return false;
        }
        TextView toolbar_cent_tv = findViewById(R.id.toolbar_cent_tv);
        toolbar_cent_tv.setVisibility(View.VISIBLE);
        toolbar_cent_tv.setText(getPageName());
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        // The toolbar back icon finishes with RESULT_CANCELED, handing back the incoming intent.
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
        });
        findViewById(R.id.tj_cv).setOnClickListener(this);
        modeImage = findViewById(R.id.mode_iv);
        modeText = findViewById(R.id.mode_tv);
        canText = findViewById(R.id.can_tv);
        // The account text comes from the intent entry, not from the config request.
        modeText.setText(tixianInfo.payee_account);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), tixianInfo.icon_1).into(modeImage, null);
        recyclerView = findViewById(R.id.recycler_rv);
        //绑定recyclerView 优化
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        //设置分隔线
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ScreenUtils.dp2px(this, 5.0F),Color.parseColor("#00fffaaa")));
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置adapter
        adapter=new TixianAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Stores the tapped row as the selection and rebinds every row, so TixianAdapter.convert
        // clears the old highlight and marks the new one; tapping the same row again leaves it
        // selected.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
        });
        return true;
    }

    @Override
    public final void refreshOnResume() {
        // Records stats event 26 on every resume; both edit screens record the same id.
        StatUtils.trackEvent(26);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tj_cv:
                // With no row chosen, selectedPosition stays -1 and the tap does nothing.
                if (adapter.selectedPosition>=0){
                    // Sends the chosen row's pid with the payout type.
                    GetRequest<VipResponse<UserAuthTixianModel>> request = ApiRequests.applyTixian("申请提现", CacheMode.NO_CACHE, tixianInfo.pay_type,adapter.getItem(adapter.selectedPosition).pid);
                    request.execute(new JsonCallback<VipResponse<UserAuthTixianModel>>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onStart(Request<VipResponse<UserAuthTixianModel>, ? extends Request> request) {
                            super.onStart(request);
                            showRequestDialog();
                        }

                        @Override
                        public void onSuccess(Response<VipResponse<UserAuthTixianModel>> response) {
                            // Only code 1 counts as success; any other code, a null response or a
                            // missing body falls through to onFailure with a null throwable.
                            if (response != null && response.body() != null && response.body().code == 1) {
                                // Prefs are updated and the screen finished only when the user
                                // dismisses the message dialog, not when the reply arrives.
                                showMessageDialog(response.body().code_str, v -> {
                                    UserPrefs.setTixianRmb(response.body().data.tixian_rmb);
                                    UserPrefs.save(BaseActivity.getAppContext());
                                    finishWithResult(Activity.RESULT_OK, getIntent());
                                });
                                return;
                            }
                            onFailure(response, null);
                        }

                        @Override
                        public void onFailure(Response<VipResponse<UserAuthTixianModel>> response, Throwable e) {
                            // Shown once: a refusal's code_str, else the network message. Nothing
                            // is sent again.
                            showToast(response != null && response.body() != null ? response.body().code_str : "网络出错了！");
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getPageName() {
        return "申请提现";
    }

    @Override
    public final void init() {
        // Unlike the submit request this shows no loading dialog, and the list stays empty until
        // the reply arrives.
        GetRequest<VipResponse<UserAuthTixianConfModel>> request = ApiRequests.getTixianConf("申请提现", CacheMode.NO_CACHE, tixianInfo.pay_type);
        request.execute(new JsonCallback<VipResponse<UserAuthTixianConfModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserAuthTixianConfModel>> response) {
                if (response != null && response.body() != null && response.body().code == 1) {
                    UserAuthTixianConfModel model = response.body().data;
                    // setNewData replaces the rows but leaves selectedPosition as it was.
                    adapter.setNewData(model.product_list);
                    canText.setText(StringUtils.nullToEmpty(model.userinfo.desc_tixian_rmb));
                    return;
                }
                onFailure(response, null);
            }

            @Override
            public void onFailure(Response<VipResponse<UserAuthTixianConfModel>> response, Throwable e) {
                // Same fallback as the submit request: the server's code_str when a body exists,
                // else the fixed network message.
                showToast(response != null && response.body() != null ? response.body().code_str : "网络出错了！");
            }
        });
    }

    @Override
    public final void refresh() {
    }

    @Override
    protected void release() {
    }

    /**
     * Does nothing; the options load only through init.
     */
    @Override
    public final void onRefresh() {
    }

}

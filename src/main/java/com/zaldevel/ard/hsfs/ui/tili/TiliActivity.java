/*
 * Shows the stamina screen: a header with the user's level and progress, followed by a list of
 * options loaded from vipAuthOptionRequest. Each row's recharge_option_type decides what a click
 * does. "recharge" opens PayActivity, "share" shares and then reports the share, "task" returns to
 * the main pager, and "gift" claims a reward when the row's visible label allows it.
 * isInitRequired builds the toolbar and list, init loads the options, refreshOnResume fills the
 * header from UserPrefs, and release clears the static isOpen flag. refresh reads views that only
 * exist after initList has run.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_gift.UserAuthGiftModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_share.UserAuthShareModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_option.VipAuthOptionModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.pay.PayActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

public class TiliActivity extends BaseActivity implements View.OnClickListener {
    TextView vipNumTv;
    TextView vipDescTv;
    public RecyclerView recyclerView;
    public TiliAdapter adapter;

    /**
     * Static, so it is shared by every instance: set in isInitRequired and cleared in release.
     */
    public static boolean isOpen = false;

    @Override
    protected String getPageName() {
        return "体力";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tili;
    }

    /**
     * Builds all views as a side effect before returning true; refresh depends on vipNumTv and
     * vipDescTv created here.
     */
    @Override
    protected boolean isInitRequired() {
        isOpen = true;
        LogUtils.error("   isOpen = true;");
        initToolbar();
        initList();
        return true;
    }

    /**
     * balanceText, balanceProgress and balanceIcon are assigned here without being declared in
     * this class, so they are fields of BaseActivity.
     */
    private void initToolbar() {
        TextView titleTV = findViewById(R.id.toolbar_cent_tv);
        titleTV.setText("体力");

        View shuaxin = findViewById(R.id.toolbar_right_shuaxin);
        View jia = findViewById(R.id.toolbar_right_jia);
        balanceText = findViewById(R.id.toolbar_tili_tv);
        balanceProgress = findViewById(R.id.toolbar_tili_pb);
        balanceIcon = findViewById(R.id.toolbar_right_shuaxin_iv);
        View jiaIv = findViewById(R.id.toolbar_right_jia_iv);
        // Both icons route their clicks to onClick below, where the refresh icon reloads the
        // balance.
        balanceIcon.setOnClickListener(this::onClick);
        jiaIv.setOnClickListener(this::onClick);

        balanceIcon.setOnTouchListener((v, event) -> {
            //把触摸事件转给外层布局，但并不拦截事件
            shuaxin.onTouchEvent(event);
            return false;
        });
        jiaIv.setOnTouchListener((v, event) -> {
            //把触摸事件转给外层布局，但并不拦截事件
            jia.onTouchEvent(event);
            return false;
        });

        View back = findView(R.id.toolbar_left_iv);
        //后退
        back.setOnClickListener(v -> {
            // Back leaves with RESULT_CANCELED and the original intent.
            finishWithResult(RESULT_CANCELED, getIntent());
        });

        bindBalanceViews(balanceText, balanceProgress, balanceIcon);
    }

    private void initList() {
        recyclerView = findViewById(R.id.list_rv);
        GridSpacingItemDecoration itemDecoration =
                new GridSpacingItemDecoration(1,
                        AppUtils.getColor(R.color.app_bg_glay));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with no data; loadOptions supplies the list later, and until then the empty
        // layout is shown.
        adapter = new TiliAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.item_defualt_empty);
        adapter.setLoadMoreView(new CustomLoadMoreView());

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            VipAuthOptionModel.VipAuthOption item = (VipAuthOptionModel.VipAuthOption) TiliActivity.this.adapter.getItem(position);
            // Switching on a String throws NullPointerException when recharge_option_type is null;
            // an unknown type reaches default and does nothing.
            switch (item.recharge_option_type) {
                case "recharge":
                    Intent intent = new Intent(getAppContext(), PayActivity.class);
                    intent.putExtra("item", item);
                    // Request code 10006 is matched in onActivityResult, where RESULT_OK closes
                    // this screen with RESULT_OK as well.
                    startActivityForResult(intent, 10006);
                    break;
                case "share":
                    //分享
                    showShareDialog(findViewById(R.id.layout)
                            , item.share_title, item.share_content
                            , item.share_url, item.share_icon
                            , new IUiListener() {
                                @Override
                                public void onComplete(Object o) {
                                    LogUtils.error("分享成功");

                                    // The share is reported only after the share dialog reports
                                    // completion. A reply with a non-empty vip_lv shows its
                                    // message and simulates a click on the refresh icon, which
                                    // runs hideBalance and fetchUserCash through onClick.
                                    final GetRequest<VipResponse<UserAuthShareModel>> shareRequest = RequestFactory.authShareRequest(getPageName());
                                    shareRequest.execute(new JsonCallback<VipResponse<UserAuthShareModel>>() {
                                        @Override
                                        public void onSuccess(Response<VipResponse<UserAuthShareModel>> response) {
                                            if (response != null && response.body() != null
                                                    && response.body().data != null && !ValueUtils.isEmptyString(response.body().data.vip_lv)) {
                                                showToast(response.body().data.msg);
                                                balanceIcon.performClick();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Response response, Throwable e) {
                                            showToast("网络出错了！");
                                        }
                                    });
                                }

                                @Override
                                public void onError(UiError uiError) {
                                    showToast("分享错误");
                                }

                                @Override
                                public void onCancel() {
                                    showToast("分享取消");
                                }
                            });
                    break;
                case "task":
                    //刷任务
                    finishWithResult(RESULT_OK, getIntent());
                    MainActivity.viewPager.setCurrentItem(0);
                    break;
                case "gift":
                    // Whether the gift can be claimed is judged from the text the row shows.
                    // TiliAdapter writes a countdown there while a next time is pending, and the
                    // money format once it has elapsed, so only a row showing that label triggers
                    // exchangeGift.
                    TextView moneyTv = view.findViewById(R.id.recharge_option_money_format_tv);
                    String label = moneyTv.getText().toString().trim();
                    //领体力
                    if (ValueUtils.equalsNullSafe("送体力", label)) {
                        //领取体力
                        exchangeGift(item);
                    } else{
                        //还未到领取时间
                        showToast("还未到领取时间");
                    }
                    break;
                default:
                    break;
            }
        });

        View header = LayoutInflater.from(BaseActivity.getAppContext()).inflate(R.layout.header_tili, null);
        vipNumTv = header.findViewById(R.id.vip_nub_tv);
        vipDescTv = header.findViewById(R.id.vip_desc_tv);

        View gztq = header.findViewById(R.id.gztq_iv);
        gztq.setOnClickListener(this::onClick);
        adapter.addHeaderView(header);
    }

    /**
     * Shows a loading dialog for the request's whole lifetime. A reply with data is treated as
     * success even when its fields are empty.
     */
    private void exchangeGift(VipAuthOptionModel.VipAuthOption item) {
        final GetRequest<VipResponse<UserAuthGiftModel>> giftRequest = RequestFactory.authGiftRequest(getPageName());
        giftRequest.execute(new JsonCallback<VipResponse<UserAuthGiftModel>>() {

            @Override
            public void onStart(Request<VipResponse<UserAuthGiftModel>, ? extends Request> request) {
                super.onStart(request);
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onError(Response<VipResponse<UserAuthGiftModel>> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthGiftModel>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    showToast("领取成功");
                    UserAuthGiftModel model = response.body().data;
                    // Storing the next claim time on the shared item, then notifying the adapter,
                    // makes TiliAdapter rebind this row with a running countdown.
                    item.recharge_option_next = response.body().data.next_time;
                    item.recharge_option_next_format = response.body().data.next_time_format;
                    adapter.notifyDataSetChanged();

                    // The new balance is saved in UserPrefs before hideBalance and showBalance
                    // redraw the toolbar value.
                    UserPrefs.saveAll(getAppContext(), new UserPrefs.KeyValue[]{new UserPrefs.KeyValue(UserPrefs.subCash, model.sub_cash)
                            , new UserPrefs.KeyValue(UserPrefs.subCashFormat, model.sub_cash_format)});
                    hideBalance();
                    showBalance();
                } else {
                    showToast("领取失败");
                }
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    @Override
    protected void init() {
        loadOptions();
    }

    /**
     * Fills the list once per init. A null list becomes an empty one, so setNewData shows the
     * empty view instead of failing. A reply without data also ends load-more. onFinish always
     * removes footers and closes the dialog, whether the request succeeded or failed.
     */
    private void loadOptions() {
        final GetRequest<VipResponse<VipAuthOptionModel>> optionRequest = RequestFactory.vipAuthOptionRequest(getPageName());
        optionRequest.execute(new JsonCallback<VipResponse<VipAuthOptionModel>>() {

            @Override
            public void onStart(Request<VipResponse<VipAuthOptionModel>, ? extends Request> request) {
                super.onStart(request);
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                adapter.removeAllFooterView();
                dismissLoadingDialog();
            }

            @Override
            public void onError(Response<VipResponse<VipAuthOptionModel>> response) {
                super.onError(response);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(Response<VipResponse<VipAuthOptionModel>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    VipAuthOptionModel data = response.body().data;
                    if (data.list == null) {
                        data.list = new ArrayList<>();
                    }
                    adapter.setNewData(data.list);
                    adapter.setEnableLoadMore(true);
                } else {
                    adapter.setNewData(new ArrayList<>());
                    adapter.loadMoreEnd();
                    adapter.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    @Override
    public void refresh() {
        String subCashFormat = UserPrefs.getString(getAppContext(), UserPrefs.subCashFormat);
        balanceText.setText(ValueUtils.isEmptyString(subCashFormat) ? "0" : subCashFormat);

        String vipLv = UserPrefs.getString(getAppContext(), UserPrefs.vipLv);
        String format = ValueUtils.isEmptyString(vipLv) ? "" : vipLv;
        vipNumTv.setText(format);

        String sum_cash = UserPrefs.getString(getAppContext(), UserPrefs.sumCash);
        String next_lv_cash = UserPrefs.getString(getAppContext(), UserPrefs.nextLvCash);

        double sumCash = ValueUtils.toDouble(sum_cash);
        String remaining = String.format("%.0f", ValueUtils.toDouble(next_lv_cash).doubleValue() - sumCash);

        String vipDesc = "再购买" + remaining + "体力升级到贵族" + ((ValueUtils.toInteger(vipLv) + 1));
        vipDescTv.setText(vipDesc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10006 from the recharge branch is handled here; PayActivity returning
        // RESULT_OK closes this screen too, passing RESULT_OK on.
        if (requestCode == 10006) {
            switch (resultCode) {
                case RESULT_OK:
                    finishWithResult(RESULT_OK, getIntent());
                    break;
                case RESULT_CANCELED:
                    break;
            }
        } else if (resultCode == 1004) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gztq_iv:
                // When VIPActivity.isVipPageShowing is set, this screen finishes with
                // RESULT_CANCELED instead of starting another VIPActivity.
                if (VIPActivity.isVipPageShowing) {
                    finishWithResult(RESULT_CANCELED, getIntent());
                } else {
                    startActivity(new Intent(this, VIPActivity.class));
                }
                break;
            case R.id.toolbar_right_shuaxin_iv:
            {
                // The balance is hidden first; fetchUserCash is the base class call that fetches
                // it again.
                hideBalance();
                fetchUserCash();
            }
            break;
        }
    }

    @Override
    protected void release() {
        isOpen = false;
        LogUtils.error("   isOpen = false;");
    }

    @Override
    protected void refreshOnResume() {
        refresh();
    }
}

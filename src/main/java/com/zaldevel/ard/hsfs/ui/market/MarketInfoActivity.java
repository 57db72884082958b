/*
 * Shows one lottery's detail screen and lets the user join it or claim a prize. The lottery chosen
 * in the list arrives as the "market" extra and is kept in the static currentMarket; the first
 * init and each pull-to-refresh fetch the detail into lotteryDetail, and refreshUi draws the
 * texts, the button state and the joiner list from it. joinLottery and receivePrize post to the
 * server and patch lotteryDetail locally instead of refetching, then redraw. refreshUi copies
 * num_join and status back into currentMarket, and onClick reads that status to choose between
 * joining and claiming.
 */
package com.zaldevel.ard.hsfs.ui.market;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_detail.LotteryAuthDetailModel;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_join.LotteryAuthJoinModel;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_receive.LotteryAuthReceiveModel;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;
import com.zaldevel.ard.hsfs.ui.setting.TextActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ScreenUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.util.ArrayList;

public class MarketInfoActivity
        extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public RecyclerView recyclerView;
    private ImageView coverIv;
    private TextView titleTv;
    private TextView contentTv;
    private TextView hitTv;
    private TextView joinTv;
    private ImageView mehitIv;
    private TextView mehitTv;
    private TextView gotnubTv;

    /**
     * Null until the first successful detail load; onClick does nothing while it is null, which
     * keeps joinLottery, receivePrize and refreshUi from dereferencing it.
     */
    public LotteryAuthDetailModel lotteryDetail;
    public MarketInfoAdapter marketInfoAdapter;
    /**
     * Static, so it is shared by every instance of this activity and overwritten by the most
     * recently started one.
     */
    public static LotteryListModel.LotteryList currentMarket;

    @Override
    protected String getPageName() {
        return "抽奖活动详情页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_marketinfo;
    }

    @Override
    protected boolean isInitRequired() {
        currentMarket = (LotteryListModel.LotteryList) getIntent().getSerializableExtra("market");
        // Without a "market" extra the screen finishes with RESULT_CANCELED and returns false before any
        // view is set up.
        if (ValueUtils.isNull(currentMarket)) {
            finishWithResult(RESULT_CANCELED, getIntent());
            return false;
        }
        initToolbar();
        initRefreshLayout();
        initViews();
        return true;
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
    protected void init() {
        // The first load goes through the same path as a pull-to-refresh.
        onRefresh();
    }

    private void initToolbar() {
        TextView toolbarCent = findViewById(R.id.toolbar_cent_tv);
        toolbarCent.setText("");

        findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
        // The back arrow finishes with RESULT_CANCELED and hands back the original intent.
        findView(R.id.toolbar_left_iv).setOnClickListener(view -> finishWithResult(RESULT_CANCELED, getIntent()));
    }


    private void initRefreshLayout() {
        swipeRefresh = findViewById(R.id.refreshLayout);
        // 顶部刷新栏显示的颜色,可设置多个,也可设置一个
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // 设置监听
        swipeRefresh.setOnRefreshListener(this);
    }

    private void initViews() {
        coverIv = findViewById(R.id.image_iv);
        titleTv = findViewById(R.id.title_tv);
        hitTv = findViewById(R.id.hit_tv);
        joinTv = findViewById(R.id.tj_tv);
        mehitIv = findViewById(R.id.mehit_iv);
        mehitTv = findViewById(R.id.mehit_tv);
        gotnubTv = findViewById(R.id.gotnub_tv);
        contentTv = findViewById(R.id.content_tv);
        joinTv.setOnClickListener(this::onClick);

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list_rv);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no data; rows appear once refreshUi passes
        // lotteryDetail.join_list to setNewData.
        marketInfoAdapter = new MarketInfoAdapter(null);
        marketInfoAdapter.bindToRecyclerView(recyclerView);
    }

    /**
     * Claims the prize for currentMarket's lottery; reached from onClick only when the status is 3
     * or 4 and lotteryDetail is loaded.
     */
    private void receivePrize() {
        PostRequest<VipResponse<LotteryAuthReceiveModel>> request = RequestFactory.lotteryAuthReceiveRequest(getPageName(), currentMarket.lottery_id);
        request.execute(new JsonCallback<VipResponse<LotteryAuthReceiveModel>>() {
            @Override
            public void onStart(Request<VipResponse<LotteryAuthReceiveModel>, ? extends Request> request) {
                super.onStart(request);
                // A loading dialog covers the request and is dismissed in onFinish, which OkGo
                // runs after both success and failure.
                MarketInfoActivity.this.showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MarketInfoActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response<VipResponse<LotteryAuthReceiveModel>> response) {
                // A reply without a body or data leaves the screen unchanged.
                if (response == null || response.body() == null || response.body().data == null) {
                    return;
                }
                LotteryAuthReceiveModel received = response.body().data;

                // A non-empty prize_value is shown as text on a separate screen; otherwise the
                // returned sub_cash values are stored and the server's code_str is shown in a
                // dialog that closes only through its button.
                if (!ValueUtils.isEmptyString(received.prize_value)) {
                    Intent intent = new Intent(BaseActivity.getInstance(), TextActivity.class);
                    intent.putExtra("title", "我的奖品");
                    intent.putExtra("content", received.prize_value);
                    startActivity(intent);
                } else {
                    UserPrefs.saveAll(BaseActivity.getInstance(), new UserPrefs.KeyValue[]{new UserPrefs.KeyValue(UserPrefs.subCash, received.user.sub_cash), new UserPrefs.KeyValue(UserPrefs.subCashFormat, received.user.sub_cash_format)});
                    DialogBuilder dialog = DialogBuilder.create(BaseActivity.getInstance()).build();
                    dialog.setTitle("温馨提示").setMessage(response.body().code_str, AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", view -> dialog.dismiss()).show();
                }

                // The new status goes into both objects before refreshUi so the button and texts
                // switch state without a refetch.
                MarketInfoActivity.this.lotteryDetail.status = received.lottery.status;
                currentMarket.status = received.lottery.status;
                MarketInfoActivity.this.refreshUi();
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                MarketInfoActivity.this.showToast("网络出错了！");
            }
        });
    }

    /**
     * Joins currentMarket's lottery once; reached from onClick only when the status is 1 and
     * lotteryDetail is loaded.
     */
    private void joinLottery() {
        PostRequest<VipResponse<LotteryAuthJoinModel>> request = RequestFactory.lotteryAuthJoinRequest(getPageName(), currentMarket.lottery_id);
        request.execute(new JsonCallback<VipResponse<LotteryAuthJoinModel>>() {
            @Override
            public void onStart(Request<VipResponse<LotteryAuthJoinModel>, ? extends Request> request) {
                super.onStart(request);
                MarketInfoActivity.this.showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MarketInfoActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response<VipResponse<LotteryAuthJoinModel>> response) {
                if (response == null || response.body() == null || response.body().data == null) {
                    return;
                }
                // Code 4044 only shows the server's message and leaves all local state untouched.
                if (response.body().code == 4044) {
                    MarketInfoActivity.this.showToast(response.body().code_str);
                } else {
                    LotteryAuthJoinModel joined = response.body().data;
                    // On a successful join the stored sub_cash is updated and the counters advance
                    // locally; e.g. num_join 37 and join_count 2 become 38 and 3, so the remaining
                    // count in refreshUi drops by one.
                    UserPrefs.saveAll(BaseActivity.getInstance(), new UserPrefs.KeyValue[]{new UserPrefs.KeyValue(UserPrefs.subCash, joined.user.sub_cash), new UserPrefs.KeyValue(UserPrefs.subCashFormat, joined.user.sub_cash_format)});
                    MarketInfoActivity.this.lotteryDetail.status = joined.lottery.status;
                    MarketInfoActivity.this.lotteryDetail.num_join++;
                    MarketInfoActivity.this.lotteryDetail.join_count++;
                    // A new entry carrying only the user's own avatar goes to the front of the
                    // joiner list so it shows at the top without a reload.
                    LotteryAuthDetailModel.JoinList join = new LotteryAuthDetailModel.JoinList();
                    join.header_img = UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.headerImg);
                    MarketInfoActivity.this.lotteryDetail.join_list.add(0, join);
                    MarketInfoActivity.this.refreshUi();
                }
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                MarketInfoActivity.this.showToast("网络出错了！");
            }
        });
    }

    /**
     * Loads the detail of currentMarket's lottery and draws it; the refresh spinner is turned on
     * in onStart and off in onFinish.
     */
    private void fetchDetailData() {
        GetRequest<VipResponse<LotteryAuthDetailModel>> request = RequestFactory.lotteryAuthDetailRequest(getPageName(), currentMarket.lottery_id);
        request.execute(new JsonCallback<VipResponse<LotteryAuthDetailModel>>() {
            @Override
            public void onStart(Request<VipResponse<LotteryAuthDetailModel>, ? extends Request> request) {
                super.onStart(request);
                MarketInfoActivity.this.setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Any footer views are removed from the list whether the request succeeded or not.
                MarketInfoActivity.this.marketInfoAdapter.removeAllFooterView();
                MarketInfoActivity.this.setRefreshing(false);
            }

            @Override
            public void onError(Response<VipResponse<LotteryAuthDetailModel>> response) {
                super.onError(response);
                MarketInfoActivity.this.marketInfoAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(Response<VipResponse<LotteryAuthDetailModel>> response) {
                // Handling is deferred by 1000 ms through the refresh layout's postDelayed, so it
                // runs on the main thread a second after onSuccess is called.
                MarketInfoActivity.this.swipeRefresh.postDelayed(() -> {
                    // An empty reply, or a page beyond totalPage, clears the list and keeps the
                    // previous lotteryDetail, which stays null if nothing was loaded before.
                    if (response == null || response.body() == null || response.body().data == null || response.body().data.totalPage < response.body().data.page) {
                        MarketInfoActivity.this.marketInfoAdapter.setNewData(new ArrayList());
                        return;
                    }
                    MarketInfoActivity.this.lotteryDetail = response.body().data;
                    // join_list is replaced with an empty list when null so joinLottery can insert
                    // into it and setNewData gets a list.
                    if (MarketInfoActivity.this.lotteryDetail.join_list == null) {
                        MarketInfoActivity.this.lotteryDetail.join_list = new ArrayList<>();
                    }

                    ViewGroup.LayoutParams lp = MarketInfoActivity.this.coverIv.getLayoutParams();
                    // The cover fills the screen width at a 3:1 ratio; e.g. 1080px wide gives
                    // 360px high.
                    lp.width = ScreenUtils.getScreenWidth(BaseActivity.getAppContext());
                    lp.height = lp.width / 3;
                    MarketInfoActivity.this.coverIv.setLayoutParams(lp);

                    // The same placeholder image serves as both the loading and the error image.
                    PicassoUtils.loadImage(BaseActivity.getAppContext(), MarketInfoActivity.this.lotteryDetail.thumb, R.mipmap.picasso_placeholder_v1h3).placeholder(R.mipmap.picasso_placeholder_v1h3).centerInside().into(MarketInfoActivity.this.coverIv);
                    MarketInfoActivity.this.refreshUi();
                }, 1000L);
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                MarketInfoActivity.this.showToast("网络出错了！");
            }
        });
    }

    @Override
    public void onRefresh() {
        fetchDetailData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tj_tv:
                if (lotteryDetail != null) {
                    // The action follows currentMarket.status, which refreshUi keeps equal to
                    // lotteryDetail.status: 1 joins, 3 and 4 claim, and 2, 5 or any other value do
                    // nothing.
                    switch (currentMarket.status) {
                        case 1:
                            joinLottery();
                            break;
                        case 3:
                        case 4:
                            receivePrize();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Redraws everything from lotteryDetail, so it must only run once that field is set; it also
     * writes num_join and status into currentMarket.
     */
    private void refreshUi() {
        marketInfoAdapter.setNewData(lotteryDetail.join_list);
        titleTv.setText(lotteryDetail.title);
        contentTv.setText(lotteryDetail.desc);
        currentMarket.num_join = lotteryDetail.num_join;
        currentMarket.status = lotteryDetail.status;
        // chance is join_count measured against num_max, formatted by ValueUtils.percentage.
        String chance = ValueUtils.percentage(lotteryDetail.join_count, lotteryDetail.num_max);
        switch (currentMarket.status) {
            case 1://参加
                joinTv.setBackgroundResource(R.mipmap.market_info_cj);
                joinTv.setText("参加");
                joinTv.setClickable(true);
                // Remaining joins are num_max minus num_join; e.g. 100 and 38 give 62.
                hitTv.setText("还需要" + (lotteryDetail.num_max - lotteryDetail.num_join) + "人次参加即可开奖");
                mehitTv.setText("我已参加" + lotteryDetail.join_count + "次 中奖几率：" + chance);
                gotnubTv.setText("已有" + lotteryDetail.num_join + "人次参加");
                mehitIv.setVisibility(View.GONE);
                break;
            case 2://待开奖
                joinTv.setBackgroundResource(R.mipmap.market_info_cj_gray);
                joinTv.setText("待开奖");
                joinTv.setClickable(false);
                hitTv.setText("即将开奖，请耐心等待");
                mehitTv.setText("我已参加" + lotteryDetail.join_count + "次 中奖几率：" + chance);
                gotnubTv.setText("已有" + lotteryDetail.num_join + "人次参加");
                mehitIv.setVisibility(View.GONE);
                break;
            case 3://待领奖
                // Cases 3 and 4 split on whether the stored uid equals hit_user.uid: the winner
                // gets an enabled claim or prize button, while everyone else gets a disabled
                // button plus the winner's avatar and name.
                if (ValueUtils.equalsNullSafe(UserPrefs.getString(this, UserPrefs.uid), lotteryDetail.hit_user.uid)) {
                    joinTv.setBackgroundResource(R.mipmap.market_info_cj);
                    joinTv.setText("领奖");
                    joinTv.setClickable(true);
                    hitTv.setText("恭喜您中奖了");
                    mehitIv.setVisibility(View.GONE);
                    mehitTv.setText("我已参加" + lotteryDetail.join_count + "次 中奖几率：" + chance);
                } else {
                    joinTv.setBackgroundResource(R.mipmap.market_info_cj_gray);
                    joinTv.setText("未中奖");
                    joinTv.setClickable(false);
                    hitTv.setText("您离中奖只有一丢丢距离了");
                    mehitIv.setVisibility(View.VISIBLE);
                    PicassoUtils.loadImage(BaseActivity.getAppContext(), lotteryDetail.hit_user.header_img, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(mehitIv);
                    mehitTv.setText("恭喜" + lotteryDetail.hit_user.name + "中奖");
                }
                gotnubTv.setText("已有" + lotteryDetail.num_join + "人次参加");
                break;
            case 4://已结束
                if (ValueUtils.equalsNullSafe(UserPrefs.getString(this, UserPrefs.uid), lotteryDetail.hit_user.uid)) {
                    joinTv.setBackgroundResource(R.mipmap.market_info_cj);
                    joinTv.setText("奖品");
                    joinTv.setClickable(true);
                    hitTv.setText("恭喜您中奖了");
                    mehitIv.setVisibility(View.GONE);
                    mehitTv.setText("我已参加" + lotteryDetail.join_count + "次 中奖几率：" + chance);
                } else {
                    joinTv.setText("已结束");
                    joinTv.setClickable(false);
                    joinTv.setBackgroundResource(R.mipmap.market_info_cj_gray);
                    hitTv.setText("您离中奖只有一丢丢距离了");
                    mehitIv.setVisibility(View.VISIBLE);
                    PicassoUtils.loadImage(BaseActivity.getAppContext(), lotteryDetail.hit_user.header_img, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(mehitIv);
                    mehitTv.setText("恭喜" + lotteryDetail.hit_user.name + "中奖");
                }
                gotnubTv.setText("已有" + lotteryDetail.num_join + "人次参加");
                break;
            case 5://禁用
                // Status 5 only changes the button and hides the avatar; hitTv, mehitTv and
                // gotnubTv keep whatever they showed before.
                joinTv.setBackgroundResource(R.mipmap.market_info_cj_gray);
                joinTv.setText("禁用");
                joinTv.setClickable(false);
                mehitIv.setVisibility(View.GONE);
                break;
        }
    }

}

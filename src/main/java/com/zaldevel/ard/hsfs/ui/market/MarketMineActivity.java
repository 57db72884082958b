/*
 * Shows a second paged, pull-to-refresh lottery list, fetched through
 * RequestFactory.lotteryAuthRequest, with the same pageNum handling as MarketFragment.
 * isInitRequired builds the toolbar, refresh layout and adapter, and init starts the first
 * refresh. Swipe and load-more callbacks go to refreshList and loadMore. A tapped row is opened in
 * MarketInfoActivity for a result under request code 10008, and onActivityResult then copies the
 * join count from MarketInfoActivity.currentMarket into that row.
 */
package com.zaldevel.ard.hsfs.ui.market;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

public class MarketMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    public RecyclerView recyclerView;
    public MarketMineAdapter adapter;
    /**
     * The clicked element of the adapter's list itself, so updating its num_join updates the drawn
     * row.
     */
    public LotteryListModel.LotteryList selectedLottery;

    /**
     * Next page to ask for: 1 on refresh, 2 after a successful refresh, then one more per accepted
     * page.
     */
    private int pageNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_marketmine;
    }

    @Override
    protected String getPageName() {
        return "我参加的活动列表";
    }

    @Override
    protected boolean isInitRequired() {
        initToolbar();
        initSwipeRefresh();
        initRecyclerView();
        // The views are built here, and true is then returned to BaseActivity.
        return true;
    }

    private void initToolbar() {
        TextView titleTv = findViewById(R.id.toolbar_cent_tv);
        titleTv.setText("我参加的");
        findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
        // The back icon closes with RESULT_CANCELED and hands the launching intent back as the
        // result data.
        findView(R.id.toolbar_left_iv).setOnClickListener(v-> finishWithResult(RESULT_CANCELED, getIntent()) );
    }

    private void initSwipeRefresh() {
        swipeRefresh = findViewById(R.id.refreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list_rv);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MarketMineAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.item_defualt_empty);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Load-more stays off until a refresh succeeds, so the empty list cannot ask for a next
        // page first.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener((quickAdapter, v, position) -> {
            //活动详情页项
            Intent intent = new Intent(getInstance(), MarketInfoActivity.class);
            selectedLottery = adapter.getItem(position);
            intent.putExtra("market", selectedLottery);
            // 10008 is the code that onActivityResult matches to sync this row's join count.
            startActivityForResult(intent, 10008);
        });
    }

    @Override
    protected void init() {
        // The first load is a full refresh from page 1.
        onRefresh();
    }

    @Override
    protected void release() {
    }

    @Override
    protected void refreshOnResume() {
    }

    private void loadMore() {
        // pageNum is read once when the request is built; a failure is shown as a toast.
        final int asked = pageNum;
        GetRequest<VipResponse<LotteryListModel>> request = RequestFactory.lotteryAuthRequest(getPageName(), pageNum);
        request.execute(new JsonCallback<VipResponse<LotteryListModel>>() {
            @Override
            public void onError(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                super.onError(response);
                // Marks the load-more footer as failed.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                // A page asked for before a refresh restarted the list is not added to it.
                if (asked != pageNum) return;
                // Ends paging when body or data is missing, or the page is past totalPage; for
                // example page 6 with totalPage 5 ends it, while page 5 of 5 is still added.
                if (ValueUtils.isNull(response) || ValueUtils.isNull(response.body())
                        || ValueUtils.isNull(response.body().data)
                        || response.body().data.page > response.body().data.totalPage) {
                    adapter.loadMoreEnd();
                } else {
                    // A missing items list becomes empty so addData gets a list, and the page
                    // still advances pageNum.
                    if (response.body().data.items == null) {
                        response.body().data.items = new ArrayList<>();
                    }
                    pageNum++;
                    adapter.addData(response.body().data.items);
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    private void refreshList() {
        // Reset before the request is built, so page 1 is asked for and any loadMore still waiting
        // no longer matches pageNum.
        pageNum = 1;
        GetRequest<VipResponse<LotteryListModel>> request = RequestFactory.lotteryAuthRequest(getPageName(), pageNum);
        request.execute(new JsonCallback<VipResponse<LotteryListModel>>() {

            @Override
            public void onStart(Request<VipResponse<LotteryListModel>, ? extends Request> request) {
                super.onStart(request);
                setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and error alike, clearing footers and stopping the spinner.
                adapter.removeAllFooterView();
                setRefreshing(false);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                super.onError(response);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                // The list is replaced about one second after the response, on the UI thread
                // through the refresh layout's view.
                swipeRefresh.postDelayed(() -> {
                    if (response == null || response.body() == null
                            || response.body().data == null
                            || response.body().data.totalPage < response.body().data.page) {
                        // An empty list brings up the empty view, and load-more is turned off
                        // until a later refresh succeeds.
                        adapter.setNewData(new ArrayList<>());
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    } else {
                        if (response.body().data.items == null) {
                            response.body().data.items = new ArrayList<>();
                        }
                        // Page 1 is now shown, so the next loadMore asks for page 2.
                        pageNum = 2;
                        adapter.setNewData(response.body().data.items);
                        adapter.setEnableLoadMore(true);
                    }
                }, 1000L);
            }

            @Override
            public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code. selectedLottery is null when the system recreated this screen
        // meanwhile; its init() then loads the list anew. It assumes MarketInfoActivity.currentMarket is not null.
        if (requestCode == 10008 && selectedLottery != null) //活动参加，更新参加人数
        {
            selectedLottery.num_join = MarketInfoActivity.currentMarket.num_join;
            // The whole list is redrawn, since the clicked row's position is not kept.
            adapter.notifyDataSetChanged();
        }
        // The base class still receives every result, including those with other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows a paged, pull-to-refresh list of lotteries in a RecyclerView, fetched through
 * RequestFactory.lotteryListRequest. createContentView wires the toolbar, refresh layout and
 * adapter. loadData and the swipe gesture both reach refreshList through onRefresh, which restarts
 * at page 1. The adapter's load-more callback reaches loadMore for the pages after it, and both
 * methods share pageNum as the next page to ask for. A tapped row is kept in selectedLottery and
 * opened in MarketInfoActivity; when this screen is resumed or shown again, updateJoinCount copies
 * the join count from MarketInfoActivity.currentMarket into that same row.
 */
package com.zaldevel.ard.hsfs.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

public class MarketFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    public View rootView;
    public RecyclerView recyclerView;
    public MarketAdapter marketAdapter;
    /**
     * Holds the very object from the adapter's data list, so writing its num_join changes the row
     * that is drawn.
     */
    public LotteryListModel.LotteryList selectedLottery;//活动选择缓存

    /**
     * Next page to request: refreshList resets it to 1, a successful refresh sets it to 2, and
     * each accepted loadMore page adds one.
     */
    private int pageNum = 1;

    @Override
    protected String getPageName() {
        return "活动列表";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market, container, false);
        layoutInflater = inflater;
        // These steps look up views inside rootView, so they must run after the inflate call
        // above.
        initToolbar();
        initSwipeRefresh();
        initRecyclerView();
        return rootView;
    }

    private void initToolbar() {
        // Opened with plain startActivity, so the result MarketMineActivity sets on its back
        // button is not delivered to this fragment.
        rootView.findViewById(R.id.toolbar_right_tv).setOnClickListener((View v) ->
                startActivity(new Intent(getContext(), MarketMineActivity.class)));
    }

    private void initSwipeRefresh() {
        swipeRefresh = rootView.findViewById(R.id.refreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The pull gesture calls onRefresh, which goes to refreshList.
        swipeRefresh.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.list_rv);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with no data; the first successful refresh fills it through setNewData.
        marketAdapter = new MarketAdapter(null);
        marketAdapter.bindToRecyclerView(recyclerView);
        marketAdapter.setEmptyView(R.layout.item_defualt_empty);
        marketAdapter.setOnLoadMoreListener(this, recyclerView);
        // Load-more stays off until a refresh succeeds, so the empty list cannot call loadMore
        // before page 1 is in.
        marketAdapter.setEnableLoadMore(false);
        marketAdapter.setLoadMoreView(new CustomLoadMoreView());
        marketAdapter.setOnItemClickListener((adapter, view, position) -> {
            //活动详情项
            Intent intent = new Intent(getContext(), MarketInfoActivity.class);
            // getItem returns the element of the adapter's own list, so selectedLottery and the
            // row share one object for updateJoinCount.
            selectedLottery = (LotteryListModel.LotteryList) marketAdapter.getItem(position);
            intent.putExtra("market", selectedLottery);
            // No result is requested here. The join count is refreshed by updateJoinCount from onResume()
            // and onFragmentShow() instead.
            startActivity(intent);
        });
    }

    @Override
    protected void loadData() {
        // The first load is a full refresh from page 1.
        onRefresh();
    }

    /**
     * 加载更多
     **/
    private void loadMore() {
        // The page number is read at build time; a failure is shown as a toast.
        final int asked = pageNum;
        GetRequest<VipResponse<LotteryListModel>> request = RequestFactory.lotteryListRequest(getPageName(), pageNum);
        request.execute(new JsonCallback<VipResponse<LotteryListModel>>() {
            @Override
            public void onError(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                super.onError(response);
                // Marks the load-more footer as failed, so paging does not silently stop.
                marketAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                // A page asked for before a refresh restarted the list is not added to it.
                if (asked != pageNum) return;
                // Ends paging when the body or its data is missing, or when the returned page is
                // past totalPage; for example page 4 with totalPage 3 ends it, while page 3 of 3
                // is still added.
                if (ValueUtils.isNull(response) || ValueUtils.isNull(response.body())
                        || ValueUtils.isNull(response.body().data)
                        || response.body().data.page > response.body().data.totalPage) {
                    marketAdapter.loadMoreEnd();
                } else {
                    // A missing items list becomes empty so addData gets a list; the page still
                    // counts and pageNum still advances.
                    if (response.body().data.items == null) {
                        response.body().data.items = new ArrayList<>();
                    }
                    pageNum++;
                    marketAdapter.addData(response.body().data.items);
                    marketAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * 刷新列表
     **/
    private void refreshList() {
        // Reset before the request is built, so it asks for page 1 and any loadMore still waiting
        // no longer matches pageNum.
        pageNum = 1;
        GetRequest<VipResponse<LotteryListModel>> request = RequestFactory.lotteryListRequest(getPageName(), pageNum);
        request.execute(new JsonCallback<VipResponse<LotteryListModel>>() {

            @Override
            public void onStart(Request<VipResponse<LotteryListModel>, ? extends Request> request) {
                super.onStart(request);
                // Shows the spinner for as long as the request runs.
                setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and error alike, so the footers are cleared and the spinner
                // stops either way.
                marketAdapter.removeAllFooterView();
                setRefreshing(false);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                super.onError(response);
                // A failed refresh also leaves the load-more footer in its failed state.
                marketAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VipResponse<LotteryListModel>> response) {
                // The list is replaced about one second after the response arrives, posted through
                // the refresh layout's view so it runs on the UI thread.
                swipeRefresh.postDelayed(() -> {
                    if (response == null || response.body() == null
                            || response.body().data == null
                            || response.body().data.totalPage < response.body().data.page) {
                        // Clears the list so the empty view shows, and turns load-more off until a
                        // later refresh succeeds.
                        marketAdapter.setNewData(new ArrayList<>());
                        marketAdapter.loadMoreEnd();
                        marketAdapter.setEnableLoadMore(false);
                    } else {
                        if (response.body().data.items == null) {
                            response.body().data.items = new ArrayList<>();
                        }
                        // Page 1 is now on screen, so the next loadMore asks for page 2.
                        pageNum = 2;
                        marketAdapter.setNewData(response.body().data.items);
                        marketAdapter.setEnableLoadMore(true);
                    }
                }, 1000L);
            }

            @Override
            public void onFailure(com.lzy.okgo.model.Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * 生命周期重写
     **/
    @Override
    public void onResume() {
        super.onResume();
        // Covers a return from MarketInfoActivity while this fragment stays visible.
        updateJoinCount();//更新参与数量
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // isLoaded is inherited; the count is synced only once it is set, so a fragment shown
        // before its first load skips this.
        if (isLoaded)
        {
            updateJoinCount();//更新参与数量
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        if (isLoaded)
        {
        }
    }

    private void updateJoinCount() {
        // Does nothing until a row has been clicked, and only when the ids match by
        // ValueUtils.equalsNullSafe. It reads MarketInfoActivity.currentMarket, which must not be null
        // here.
        if (selectedLottery != null && ValueUtils.equalsNullSafe(selectedLottery.lottery_id, MarketInfoActivity.currentMarket.lottery_id)) {
            // Writes into the shared row object, then redraws every row, because the row's
            // position is not kept.
            selectedLottery.num_join = MarketInfoActivity.currentMarket.num_join;
            marketAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }


}

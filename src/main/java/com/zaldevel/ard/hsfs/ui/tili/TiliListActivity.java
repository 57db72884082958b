/*
 * Shows a paged list of cash-log entries, fetched with RequestFactory.cashLogRequest and bound
 * through TiliListAdapter. onRefresh, which init also calls once, resets page to 1 and calls
 * refreshData. refreshData replaces the adapter data after a 1000 ms delay and turns load-more on.
 * onLoadMoreRequested calls loadMoreData, which appends the next page. page holds the number of
 * the next page to request and advances after each applied success, except when keepPage marks a
 * cached response. The refresh spinner is driven from refreshData's onStart and onFinish.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_cash_log.UserAuthCashLogModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

/**
 * Pull-to-refresh replaces the list and load-more appends to it. Both request cashLogRequest
 * with the shared page counter, using the page name as its tag.
 */
public class TiliListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    public RecyclerView recyclerView;
    public TiliListAdapter adapter;

    // set after cached data was shown, so the following network result does not advance the page
    private boolean keepPage = false;
    /**
     * Next page number sent with cashLogRequest. Example: onRefresh sets 1, a refresh success
     * makes it 2, the next load-more requests page 2 and leaves 3.
     */
    private int page = 1;

    @Override
    protected String getPageName() {
        return "体力明细";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tililist;
    }

    @Override
    protected boolean isInitRequired() {
        initToolbar();
        initRefresh();
        initList();
        return true;
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.toolbar_cent_tv)).setText("体力明细");
        findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
        // Back finishes with RESULT_CANCELED and hands back the intent this screen was started with.
        findView(R.id.toolbar_left_iv).setOnClickListener(view -> finishWithResult(RESULT_CANCELED, getIntent()));
    }

    private void initRefresh() {
        swipeRefresh = findViewById(R.id.refreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(this);
    }

    private void initList() {
        recyclerView = findViewById(R.id.list_rv);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with no rows; refreshData fills it with setNewData and loadMoreData appends with
        // addData.
        adapter = new TiliListAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.item_defualt_empty);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Load-more stays off until a refresh succeeds with data, so an empty or failed first load
        // never triggers loadMoreData.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new CustomLoadMoreView());
    }


    @Override
    protected void init() {
        // The first load goes through the same path as a pull-to-refresh, so it starts from page
        // 1.
        onRefresh();
    }

    private void loadMoreData() {
        final GetRequest request = RequestFactory.cashLogRequest(getPageName(), page);
        request.execute(new JsonCallback<VipResponse<UserAuthCashLogModel>>() {
            @Override
            public void onError(Response<VipResponse<UserAuthCashLogModel>> response) {
                super.onError(response);
                // Puts the load-more footer into its failed state instead of ending the list.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthCashLogModel>> response) {
                // Any missing part of the body, or a reported page past totalPage, ends load-more.
                // Example: data.page 3 with totalPage 2 calls loadMoreEnd and leaves page
                // unchanged.
                if (ValueUtils.isNull(response) || ValueUtils.isNull(response.body()) || ValueUtils.isNull(response.body().data) || response.body().data.page > response.body().data.totalPage) {
                    adapter.loadMoreEnd();
                    return;
                }

                // A null items list becomes empty so addData gets a list; page still advances.
                if (response.body().data.items == null) {
                    response.body().data.items = new ArrayList<>();
                }

                // Advanced before adding rows so the next scroll to the bottom asks for the
                // following page.
                page++;

                adapter.addData(response.body().data.items);
                adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // Not resent: the toast tells the user.
                showToast("网络出错了！");
            }
        });
    }

    private void refreshData() {
        final GetRequest request = RequestFactory.cashLogRequest(getPageName(), page);
        request.execute(new JsonCallback<VipResponse<UserAuthCashLogModel>>() {

            @Override
            public void onStart(Request<VipResponse<UserAuthCashLogModel>, ? extends Request> request) {
                super.onStart(request);
                // Shows the swipe spinner for a refresh started in code too, such as the first
                // call from init.
                setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs before the delayed block posted in onSuccess, so the spinner stops
                // about a second before the list changes.
                adapter.removeAllFooterView();
                setRefreshing(false);
            }

            @Override
            public void onError(Response<VipResponse<UserAuthCashLogModel>> response) {
                super.onError(response);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthCashLogModel>> response) {

                // The result is applied 1000 ms later. The lambda reads keepPage and page when
                // it runs, not when the response arrived.
                swipeRefresh.postDelayed(() -> {
                    // Missing data, or a totalPage below the reported page, clears the list so the
                    // empty view shows, and turns load-more off.
                    if (response == null || response.body() == null || response.body().data == null || response.body().data.totalPage < response.body().data.page) {
                        adapter.setNewData(new ArrayList<>());
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                        return;
                    }

                    if (response.body().data.items == null) {
                        response.body().data.items = new ArrayList<>();
                    }

                    // Clearing the flag here lets the network result that follows a cached one
                    // advance page.
                    if (keepPage) {
                        keepPage = false;
                    } else {
                        page++;
                    }

                    // Replaces all rows, discarding anything earlier load-mores appended.
                    adapter.setNewData(response.body().data.items);
                    adapter.setEnableLoadMore(true);

                }, 1000);

            }

            // The flag is set before calling onSuccess, so it shows this response without advancing page.
            @Override
            public void onCacheSuccess(Response<VipResponse<UserAuthCashLogModel>> response) {
                keepPage = true;
                onSuccess(response);
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }


    @Override
    public void refresh() {

    }


    @Override
    public void onRefresh() {
        // Reset before the request so refreshData asks for page 1.
        page = 1;
        refreshData();
    }


    @Override
    public void onLoadMoreRequested() {
        loadMoreData();
    }


    @Override
    protected void release() {

    }

    @Override
    protected void refreshOnResume() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

}

/*
 * Shows order records in a list that loads page by page from ApiRequests.getTaskorderList, with
 * pull-to-refresh and load-more. init resets the page counter to 1, and loadPage fetches the page
 * the counter holds. Each successful reply advances the counter while the server reports more
 * pages, so each load-more call fetches the next one. First-page replies replace the list and
 * drive the refresh spinner; later ones append. Load-more stays off until a first page reports
 * that more pages exist.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_taskorder_list.TaskorderAuthTaskorderListModel;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

public class OrderRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private OrderRecordAdapter adapter;
    /**
     * Taken from the "TAG" intent extra and used as the page title when non-empty.
     */
    private String tag;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_orderrecord;
    }

    @Override
    public final boolean isInitRequired() {
        // Read before the title is set, because getPageName depends on it.
        tag = getIntent().getStringExtra("TAG");
        TextView titleView = findViewById(R.id.toolbar_cent_tv);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(StringUtils.nullToEmpty(getPageName()));
        findViewById(R.id.toolbar_right_iv).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> onBackClick(v));

        // Stored in the inherited swipeRefresh field; each pull calls onRefresh, which reloads
        // from the first page.
        this.swipeRefresh = findViewById(R.id.refreshLayout);
        this.swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        this.swipeRefresh.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.recycler_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OrderRecordAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Kept off until a first reply shows more pages, so an empty or single-page list never
        // fires a load-more request.
        adapter.setEnableLoadMore(false);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        return true;
    }

    private void onBackClick(View view) {
        // Hands the incoming intent back as the result, with RESULT_CANCELED.
        finishWithResult(RESULT_CANCELED, getIntent());
    }

    @Override
    public final void onRefresh() {
        // A pull restarts from page 1 and replaces the list rather than appending to it.
        init();
    }

    @Override
    public final void refresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getPageName() {
        // Falls back to the fixed title "下单记录" when no TAG was given.
        if (ValueUtils.isEmptyString(tag)) {
            return "下单记录";
        }
        return tag;
    }


    @Override
    public final void refreshOnResume() {

        StatUtils.trackEvent(26);

    }

    /**
     * Next page to request, starting at 1. init resets it, and it advances only when a reply
     * reports page < totalPage.
     */
    private long page = 1;

    @Override
    public final void init() {
        this.page = 1;
        loadPage();
    }

    private void loadPage() {
        // Captured so each callback knows which page its reply answers, since the field may
        // already have moved on by the time the reply arrives.
        final long requestPage = this.page;

        // NO_CACHE is passed, so replies are not served from the OkGo cache.
        final GetRequest<VipResponse<TaskorderAuthTaskorderListModel>> getRequest = ApiRequests.getTaskorderList("下单记录", CacheMode.NO_CACHE, this.page);
        getRequest
                .execute(new JsonCallback<VipResponse<TaskorderAuthTaskorderListModel>>() {

                             @Override
                             public final void onFinish() {
                                 super.onFinish();

                                 // Only first-page requests clear footers and stop the spinner;
                                 // load-more requests leave the spinner alone.
                                 if (requestPage <= 1) {
                                     OrderRecordActivity.this.adapter.removeAllFooterView();

                                     OrderRecordActivity.this.setRefreshing(false);
                                 }

                             }

                             @Override
                             public final void onSuccess(Response<VipResponse<TaskorderAuthTaskorderListModel>> response) {

                                 // A missing body or any code other than 1 is routed to onError,
                                 // which puts load-more into its failed state.
                                 if (response == null || response.body() == null || response.body().code != 1) {
                                     onError(response);
                                     return;
                                 }

                                 TaskorderAuthTaskorderListModel data = response.body().data;

                                 if (!ValueUtils.isNull(data)) {
                                     // For example, with totalPage 3 the first reply sets the
                                     // list, moves page to 2 and enables load-more. The second
                                     // reply appends and moves page to 3. The third fails this
                                     // test and ends loading below.
                                     if (data.page < data.totalPage) {
                                         // Advances from the field's own value, not from data.page
                                         // in the reply.
                                         OrderRecordActivity.this.page = OrderRecordActivity.this.page + 1;

                                         if (requestPage <= 1) {
                                             OrderRecordActivity.this.adapter.setNewData(data.items);

                                             //启用loadmore
                                             OrderRecordActivity.this.adapter.setEnableLoadMore(true);
                                         } else {
                                             OrderRecordActivity.this.adapter.addData(data.items);
                                         }

                                         //还有更多数据，页面设置为 LOAD_MORE_SUCCESS
                                         OrderRecordActivity.this.adapter.loadMoreComplete();

                                         return;
                                     }
                                 }

                                 // Reached on the last page. Load-more is then ended, so no
                                 // further pages are requested.
                                 // A reply without data counts as a last page without items.
                                 if (requestPage <= 1) {
                                     // A first page that is also the last replaces the whole list,
                                     // with null when the reply carried no data.
                                     OrderRecordActivity.this.adapter.setNewData(ValueUtils.isNull(data) ? null : data.items);
                                 } else if (!ValueUtils.isNull(data)) {
                                     OrderRecordActivity.this.adapter.addData(data.items);
                                 }

                                 //数据全部请求完毕，没有更多数据了，页面设置为 LOAD_MORE_END
                                 OrderRecordActivity.this.adapter.loadMoreEnd();
                             }

                             @Override
                             public final void onFailure(Response response, Throwable throwable) {
                                 // The failure is reported once; the same page is requested
                                 // again only by a refresh or the next load-more.
                                 showToast("网络出错了！");
                             }

                             @Override
                             public final void onStart(Request<VipResponse<TaskorderAuthTaskorderListModel>, ? extends Request> request) {
                                 super.onStart(request);

                                 // Only first-page requests show the spinner, matching onFinish,
                                 // which hides it for the same requests.
                                 if (requestPage <= 1) {
                                     //正在进行请求页面刷新
                                     OrderRecordActivity.this.setRefreshing(true);
                                 }
                             }

                             @Override
                             public final void onError(Response<VipResponse<TaskorderAuthTaskorderListModel>> response) {
                                 super.onError(response);
                                 // Leaves page unchanged while showing the failed load-more state.
                                 OrderRecordActivity.this.adapter.loadMoreFail();
                             }
                         }
                );
    }

    @Override
    protected void release() {
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page that the previous successful reply already advanced to.
        loadPage();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}

/*
 * Shows a paged list of log records with pull-to-refresh and load-more. init calls onRefresh,
 * which runs loadLogs; that resets page to 1 and shows page 1 after a 1000 ms delay. loadMoreLogs
 * then asks for the current page and increments it after each page it accepts. Load-more stays
 * disabled until the first page is shown, and a load-more reply is dropped if page changed while
 * it was in flight.
 */
package com.zaldevel.ard.hsfs.ui.mentoring;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.divider.decoration.DividerDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.invite_auth_log.InviteAuthLogModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

public class MentoringListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener{

	public RecyclerView recyclerView;
	public MentoringListAdapter adapter;
	/**
	 * Next page to ask for: 1 during a refresh, 2 once page 1 is shown, then raised by 1 for each
	 * page appended.
	 */
	private int page = 1; //分页数据,默认加载1页


	@Override
	protected String getPageName() {
		return "师徒任务明细";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mentoringlist;
	}


	@Override
	protected boolean isInitRequired() {
		initToolbar();
		initExtras();
		initRefreshLayout();
		initList();

		return true;
	}

	private void initExtras() {
	}

	private void initToolbar() {
		TextView titleTv = findViewById(R.id.toolbar_cent_tv);
		titleTv.setText("明细");
		findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
		// The back arrow closes this screen with RESULT_CANCELED and the launching intent.
		findView(R.id.toolbar_left_iv).setOnClickListener(view -> finishWithResult(RESULT_CANCELED, getIntent()));
	}

	private void initRefreshLayout() {
		swipeRefresh = findViewById(R.id.refreshLayout);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefresh.setOnRefreshListener(this);
	}

	/**
	 * 初始化 list
	 */
	private void initList() {
		recyclerView = findViewById(R.id.list_rv);
		DividerDecoration.with(this)
				.color(AppUtils.getColor(R.color.app_bg_glay))
				.size(1)
				.hideLastDivider().build()
				.addTo(recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setItemAnimator(new DefaultItemAnimator()); //item 动画


		//1.new adapter
		adapter = new MentoringListAdapter(null);
		//3.绑定 RecyclerView
		adapter.bindToRecyclerView(recyclerView);
		//4.加载更多
		adapter.setOnLoadMoreListener(this, recyclerView);
		// Load-more is off until loadLogs shows a valid first page, so the first load-more request
		// always asks for page 2.
		adapter.setEnableLoadMore(false); //加载更多
		adapter.setLoadMoreView(new CustomLoadMoreView());

	}

	@Override
	protected void init() {
		onRefresh();
	}

	@Override
	public void refresh() {

	}


	/**
	 * invite_auth_log 获取明细列表
	 */
	private void loadLogs() {
		// Resetting page here makes a load-more reply that arrives before this refresh's page is
		// shown fail its page check and be dropped.
		page = 1;
		GetRequest request = RequestFactory.inviteAuthLogRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<InviteAuthLogModel>>() {

			@Override
			public void onStart(Request<VipResponse<InviteAuthLogModel>, ? extends Request> request) {
				super.onStart(request);
				setRefreshing(true);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The spinner stops when the request finishes, before the delayed success handler
				// below has filled the list.
				adapter.removeAllFooterView();
				setRefreshing(false);
			}

			@Override
			public void onError(Response<VipResponse<InviteAuthLogModel>> response) {
				super.onError(response);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<InviteAuthLogModel>> response) {
				// The data is applied after 1000 ms; if totalPage is below page (for example 0 and
				// 1), the list is emptied and load-more is ended and disabled.
				swipeRefresh.postDelayed(() -> {
					if (null != response && null != response.body() && null != response.body().data && //有效值判断
							response.body().data.totalPage >= response.body().data.page) { //totalPage="0" 时不处理数据
						if (response.body().data.items == null) response.body().data.items = new ArrayList<>();  //items 为空时补空列表

						// Page 1 is now shown, so the next load-more asks for page 2.
						page = 2; //开启下一页
						adapter.setNewData(response.body().data.items);
						adapter.setEnableLoadMore(true); //加载下一页，"加载更多按钮"会显示
					} else {
						adapter.setNewData(new ArrayList<>());
						adapter.loadMoreEnd(); //关闭加载更多/显示“没有更多数据”
						adapter.setEnableLoadMore(false);
					}
				}, 1000); //延迟1000ms

			}

			@Override
			public void onFailure(Response response, Throwable t) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * invite_auth_log api 只用于加载更多的请求
	 */
	private void loadMoreLogs() {
		// Records the requested page so the reply can be dropped if a refresh changed page in the
		// meantime.
		final int asked = page;
		GetRequest request = RequestFactory.inviteAuthLogRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<InviteAuthLogModel>>() {

			@Override
			public void onError(Response<VipResponse<InviteAuthLogModel>> response) {
				super.onError(response);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<InviteAuthLogModel>> response) {
				// A page asked for before a refresh restarted the list is not added to it.
				if (asked != page) return;
				// A page is accepted while page <= totalPage. With totalPage 2, page 2 is appended
				// and page becomes 3; a reply reporting page 3 then ends load-more.
				if (!ValueUtils.isNull(response) && !ValueUtils.isNull(response.body()) && !ValueUtils.isNull(response.body().data) &&
						response.body().data.page <= response.body().data.totalPage) //有效值判断
				{
					if (response.body().data.items == null) response.body().data.items = new ArrayList<>();  //items 为空时补空列表

					page += 1; //开启下一页
					adapter.addData(response.body().data.items);
					adapter.loadMoreComplete(); //关闭此次加载更多
				} else {
					adapter.loadMoreEnd(); //关闭加载更多/显示“没有更多数据”
				}
			}

			@Override
			public void onFailure(Response response, Throwable t) {
				showToast("网络出错了！");
			}
		});
	}


	@Override
	public void onRefresh() {
		loadLogs();
	}

	@Override
	public void onLoadMoreRequested() {
		loadMoreLogs();
	}

	@Override
	protected void refreshOnResume() {

	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View view) {
		// No view in this screen is handled, so every click falls through.
		switch (view.getId()) {

		}
	}

}

/*
 * Shows three task lists behind three tabs (wfbd, wzgd, ksjl), each a RecyclerView with its own
 * adapter, with only one list visible at a time. A tab tap restyles the tabs, records the chosen
 * tab in each tab's view tag and calls onRefresh, which reads those tags to pick the matching
 * refresh method; onLoadMoreRequested dispatches paging the same way. All three lists share one
 * page counter and the canRefresh flag, so a refresh resets paging for whichever tab is active and
 * blocks tab taps until a second after it ends. The wfbd list also runs a once-a-second countdown
 * over its visible rows, whose button can request a fresh can_top value for an item, and it may
 * show a first-use guide overlay on the host MainActivity.
 */
package com.zaldevel.ard.hsfs.ui.task;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_task.UserAuthTaskModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task_finished.UserAuthTaskFinishedModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_task_top.UserAuthTaskTopModel;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.StatusBarHelper;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

public class TaskListFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

	public View rootView;

	/**
	 * Each tab is paired with one list and one adapter; onClick keeps exactly one trio active by
	 * colour, background, tag and list visibility.
	 */
	public TextView wfbdTab;
	public TextView wzgdTab;
	public TextView ksjlTab;
	public RecyclerView wfbdList;
	public RecyclerView wzgdList;
	public RecyclerView ksjlList;
	public TaskWFBDListAdapter wfbdAdapter;
	public TaskWZGDListAdapter wzgdAdapter;
	public TaskKSJLListAdapter ksjlAdapter;

	/**
	 * Set just before onCacheSuccess hands a result to onSuccess, and read and cleared inside the delayed
	 * runnable. Only the first result that runs that branch skips the page increment.
	 */
	private boolean keepPage = false;
	/**
	 * Next page number to request, shared by all three tabs. Each refresh resets it to 1 and each
	 * accepted response raises it by one, so after tab A has paged to 4, switching to tab B starts
	 * B back at 1.
	 */
	private int page = 1;
	/**
	 * Cleared by onRefresh and restored one second after a refresh finishes. While it is false, onClick
	 * ignores every tab tap, which also means a refresh can't be restarted mid-flight.
	 */
	public boolean canRefresh = true;

	/**
	 * Passed as the first argument to every RequestFactory call in this class.
	 */
	@Override
	protected String getPageName() {
		return "任务记录";
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept in a field before the helpers run; the tab, refresh-layout and list
		// views all come from rootView, so it must be inflated first.
		rootView = inflater.inflate(R.layout.fragment_tasklist, container, false);
		layoutInflater = inflater;
		bindTabs();
		initSwipeRefresh();
		initLists();
		return rootView;
	}

	/**
	 * Styles the wfbd tab as selected and the others as unselected, but sets no tags; the tags
	 * only appear once onClick runs, which loadData triggers.
	 */
	private void bindTabs() {
		wfbdTab = rootView.findViewById(R.id.wfbd_tv);
		wfbdTab.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
		wfbdTab.setBackgroundResource(R.drawable.tasklist_left_shixin_white);
		wfbdTab.setOnClickListener(this::onClick);

		ksjlTab = rootView.findViewById(R.id.ksjl_tv);
		ksjlTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
		ksjlTab.setBackgroundResource(R.drawable.tasklist_center_kongxin_white);
		ksjlTab.setOnClickListener(this::onClick);

		wzgdTab = rootView.findViewById(R.id.wzgd_tv);
		wzgdTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
		wzgdTab.setBackgroundResource(R.drawable.tasklist_right_kongxin_white);
		wzgdTab.setOnClickListener(this::onClick);
	}

	/**
	 * The refresh listener is this fragment, so a pull gesture lands in onRefresh and is routed by
	 * the tab tags.
	 */
	private void initSwipeRefresh() {
		swipeRefresh = rootView.findViewById(R.id.refreshLayout);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipeRefresh.setOnRefreshListener(this);
	}

	/**
	 * Builds the three lists the same way: divider decoration, fixed size, no nested scrolling, an
	 * adapter with no data, an empty view, and a load-more listener that stays disabled until a
	 * refresh succeeds. Every list starts hidden; onClick makes one visible. Only the wfbd list
	 * gets its own empty layout, a child-click handler and a scroll listener.
	 */
	private void initLists() {
		wzgdList = rootView.findViewById(R.id.wzgd_list_rv);
		wzgdList.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
		wzgdList.setHasFixedSize(true);
		wzgdList.setNestedScrollingEnabled(false);
		wzgdList.setItemAnimator(new DefaultItemAnimator());
		wzgdAdapter = new TaskWZGDListAdapter(null);
		wzgdAdapter.bindToRecyclerView(wzgdList);
		wzgdAdapter.setEmptyView(R.layout.item_defualt_empty);
		wzgdAdapter.setOnLoadMoreListener(this, wzgdList);
		wzgdAdapter.setEnableLoadMore(false);
		wzgdAdapter.setLoadMoreView(new CustomLoadMoreView());
		wzgdList.setVisibility(View.GONE);

		ksjlList = rootView.findViewById(R.id.ksjl_list_rv);
		ksjlList.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
		ksjlList.setHasFixedSize(true);
		ksjlList.setNestedScrollingEnabled(false);
		ksjlList.setItemAnimator(new DefaultItemAnimator());
		ksjlAdapter = new TaskKSJLListAdapter(null);
		ksjlAdapter.bindToRecyclerView(ksjlList);
		ksjlAdapter.setEmptyView(R.layout.item_defualt_empty);
		ksjlAdapter.setOnLoadMoreListener(this, ksjlList);
		ksjlAdapter.setEnableLoadMore(false);
		ksjlAdapter.setLoadMoreView(new CustomLoadMoreView());
		ksjlList.setVisibility(View.GONE);

		wfbdList = rootView.findViewById(R.id.wfbd_list_rv);
		wfbdList.addItemDecoration(new GridSpacingItemDecoration(1, AppUtils.getColor(R.color.app_bg_glay)));
		wfbdList.setHasFixedSize(true);
		wfbdList.setNestedScrollingEnabled(false);
		wfbdList.setItemAnimator(new DefaultItemAnimator());
		wfbdAdapter = new TaskWFBDListAdapter(null);
		wfbdAdapter.bindToRecyclerView(wfbdList);
		wfbdAdapter.setEmptyView(R.layout.item_wfbd_empty);
		wfbdAdapter.setOnLoadMoreListener(this, wfbdList);
		wfbdAdapter.setEnableLoadMore(false);
		wfbdAdapter.setLoadMoreView(new CustomLoadMoreView());

		// Taps on a row's zd_ll button are ignored while the list is being dragged, and they act
		// only when the button's label is "刷新", which the countdown runnable sets when the item's
		// can_top is "0". Other labels, such as a running countdown, do nothing.
		wfbdAdapter.setOnItemChildClickListener((adapter, view, position) -> {
			switch (view.getId()) {
				case R.id.zd_ll:
					if (isScrolling)
						return;

					TextView zdTv = view.findViewById(R.id.zd_tv);
					String label = zdTv.getText().toString().trim();
					if (ValueUtils.equalsNullSafe(label, "刷新"))
						requestTop(position);
			}
		});

		// Keeps isScrolling in step with the wfbd list. SETTLING leaves the flag unchanged, so
		// after a drag turns into a fling the flag stays true until the list goes idle.
		wfbdList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					isScrolling = false;
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					isScrolling = true;
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		wfbdList.setVisibility(View.GONE);
	}

	/**
	 * Holds the first view the guide was shown for; once set, showGuide returns at once, so the
	 * overlay is positioned only once per fragment instance.
	 */
	LinearLayout guideView;

	/**
	 * Called for each visible wfbd row on every countdown tick. The host must be a MainActivity,
	 * since its popLayout and bgView are cast from getContext().
	 */
	private void showGuide(LinearLayout guide) {
		// The guide is shown only while the tutorial1 preference is empty.
		if (ValueUtils.isEmptyString(UserPrefs.getString(getContext(), UserPrefs.tutorial1))) {//新手引导
			if (guideView != null)
				return;

			guideView = guide;
			int guideLoc[] = new int[2];
			// getLocationOnScreen gives absolute coordinates; the overlay's Y is set to the row
			// button's screen Y minus the status bar height.
			guide.getLocationOnScreen(guideLoc);
			((MainActivity) getContext()).popLayout.setY(guideLoc[1] - StatusBarHelper.getStatusBarHeight(getActivity()));
			((MainActivity) getContext()).popLayout.setVisibility(View.VISIBLE);
			((MainActivity) getContext()).bgView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests a fresh can_top value for the item at this position. On success the item at that
	 * position is read again, so the position must still point to the same item when the response
	 * arrives.
	 */
	private void requestTop(int position) {
		GetRequest request = RequestFactory
				.authTaskTopRequest(getPageName(),
				((UserAuthTaskModel.UserAuthTask) wfbdAdapter.getItem(position)).user_task_id);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskTopModel>>() {
			@Override
			public void onStart(Request<VipResponse<UserAuthTaskTopModel>, ? extends Request> request) {
				super.onStart(request);
				showRequestDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskTopModel>> response) {
				// A response missing its body or data changes nothing; the loading dialog is still
				// dismissed in onFinish.
				if (ValueUtils.isNull(response) || ValueUtils.isNull(response.body()) ||
						ValueUtils.isNull(response.body().data))
					return;

				((UserAuthTaskModel.UserAuthTask) wfbdAdapter.getItem(position)).can_top = response.body().data.can_top;
				wfbdAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	@Override
	protected void loadData() {
		// Goes through onClick instead of calling refreshWfbd directly, so the tab tags that
		// onRefresh and onLoadMoreRequested depend on are set first.
		wfbdTab.performClick();
	}

	/**
	 * Asks for the current page and appends it. With page at 2 after a refresh, a successful call
	 * adds page 2's items and moves page to 3.
	 */
	private void loadMoreWzgd() {
		GetRequest request = RequestFactory.authTaskFinishedRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskFinishedModel>>() {
			@Override
			public void onError(Response<VipResponse<UserAuthTaskFinishedModel>> response) {
				super.onError(response);
				wzgdAdapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskFinishedModel>> response) {
				// The response's own page must not exceed its totalPage. For example, asking for
				// page 3 when totalPage is 2 fails this check and ends load-more instead of
				// appending.
				if (!ValueUtils.isNull(response) && !ValueUtils.isNull(response.body()) &&
						!ValueUtils.isNull(response.body().data) &&
						(response.body().data.page <= response.body().data.totalPage)) {
					// A missing items list becomes an empty one, so addData gets a list and the
					// page still advances.
					if (response.body().data.items == null)
						response.body().data.items = new ArrayList<>();
					page++;
					wzgdAdapter.addData(response.body().data.items);
					wzgdAdapter.loadMoreComplete();
				} else {
					wzgdAdapter.loadMoreEnd();
				}
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * Reset before building the request so the first page is fetched.
	 */
	private void refreshWzgd() {
		page = 1;
		GetRequest request = RequestFactory.authTaskFinishedRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskFinishedModel>>() {

			@Override
			public void onStart(Request<VipResponse<UserAuthTaskFinishedModel>, ? extends Request> request) {
				super.onStart(request);
				setRefreshing(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Footers are removed, the spinner stops, and tab taps are allowed again one
				// second later, whether the request succeeded or failed.
				wzgdAdapter.removeAllFooterView();
				setRefreshing(false);
				swipeRefresh.postDelayed(() -> canRefresh = true, 1000);
			}

			@Override
			public void onError(Response<VipResponse<UserAuthTaskFinishedModel>> response) {
				super.onError(response);
				wzgdAdapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskFinishedModel>> response) {
				// The list is updated one second after the response, so the new contents can
				// appear after onFinish has already stopped the spinner.
				swipeRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						// No data, or a page past totalPage (such as page 1 with totalPage 0),
						// clears the list and turns load-more off.
						if (response == null || response.body() == null || response.body().data == null ||
								response.body().data.totalPage < response.body().data.page) {
							wzgdAdapter.setNewData(new ArrayList<>());
							wzgdAdapter.loadMoreEnd();
							wzgdAdapter.setEnableLoadMore(false);
						} else {
							if (response.body().data.items == null)
								response.body().data.items = new ArrayList<>();
							// A cached result leaves page at 1, so the network result that follows
							// also asks for page 1; a network result moves it to 2, ready for
							// load-more.
							if (keepPage)
								keepPage = false;
							else
								page++;
							wzgdAdapter.setNewData(response.body().data.items);
							wzgdAdapter.setEnableLoadMore(true);

							// Lets the pull-to-refresh gesture start only when this list is
							// scrolled to the top. It is set again on each successful refresh, so
							// it follows whichever list was refreshed last.
							swipeRefresh.setOnChildScrollUpCallback((parent, child) -> ViewCompat.canScrollVertically(wzgdList, -1));
						}
					}
				}, 1000);
			}

			// Cached data is shown without advancing the page
			@Override
			public void onCacheSuccess(Response<VipResponse<UserAuthTaskFinishedModel>> response) {
				keepPage = true;
				onSuccess(response);
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * Same flow as refreshWzgd, but it fetches through authVtaskRequest and fills the ksjl list.
	 */
	private void refreshKsjl() {
		page = 1;
		GetRequest request = RequestFactory.authVtaskRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskModel>>() {

			@Override
			public void onStart(Request<VipResponse<UserAuthTaskModel>, ? extends Request> request) {
				super.onStart(request);
				setRefreshing(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ksjlAdapter.removeAllFooterView();
				setRefreshing(false);
				swipeRefresh.postDelayed(() -> canRefresh = true, 1000);
			}

			@Override
			public void onError(Response<VipResponse<UserAuthTaskModel>> response) {
				super.onError(response);
				ksjlAdapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskModel>> response) {
				swipeRefresh.postDelayed(() -> {
					if (response == null || response.body() == null || response.body().data == null ||
							response.body().data.totalPage < response.body().data.page) {
						ksjlAdapter.setNewData(new ArrayList<>());
						ksjlAdapter.loadMoreEnd();
						ksjlAdapter.setEnableLoadMore(false);
					} else {
						if (response.body().data.items == null)
							response.body().data.items = new ArrayList<>();
						if (keepPage)
							keepPage = false;
						else
							page++;
						ksjlAdapter.setNewData(response.body().data.items);
						ksjlAdapter.setEnableLoadMore(true);

						swipeRefresh.setOnChildScrollUpCallback((parent, child) -> ViewCompat.canScrollVertically(ksjlList, -1));
					}
				}, 1000);
			}

			@Override
			public void onCacheSuccess(Response<VipResponse<UserAuthTaskModel>> response) {
				keepPage = true;
				onSuccess(response);
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * Same paging rule as loadMoreWzgd, appending to the ksjl list through the shared page
	 * counter.
	 */
	private void loadMoreKsjl() {
		GetRequest request = RequestFactory.authVtaskRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskModel>>() {
			@Override
			public void onError(Response<VipResponse<UserAuthTaskModel>> response) {
				super.onError(response);
				ksjlAdapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskModel>> response) {
				if (!ValueUtils.isNull(response) && !ValueUtils.isNull(response.body()) &&
						!ValueUtils.isNull(response.body().data) && (response.body().data.page <=
						response.body().data.totalPage)) {
					if (response.body().data.items == null)
						response.body().data.items = new ArrayList<>();
					page++;
					ksjlAdapter.addData(response.body().data.items);
					ksjlAdapter.loadMoreComplete();
				} else {
					ksjlAdapter.loadMoreEnd();
				}
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * Same paging rule as loadMoreWzgd, but it fetches through authTaskRequest and appends to the
	 * wfbd list.
	 */
	private void loadMoreWfbd() {
		GetRequest request = RequestFactory.authTaskRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskModel>>() {
			@Override
			public void onError(Response<VipResponse<UserAuthTaskModel>> response) {
				super.onError(response);
				wfbdAdapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskModel>> response) {
				if (!ValueUtils.isNull(response) && !ValueUtils.isNull(response.body()) &&
						!ValueUtils.isNull(response.body().data) && (response.body().data.page <=
						response.body().data.totalPage)) {
					if (response.body().data.items == null)
						response.body().data.items = new ArrayList<>();
					page++;
					wfbdAdapter.addData(response.body().data.items);
					wfbdAdapter.loadMoreComplete();
				} else {
					wfbdAdapter.loadMoreEnd();
				}
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * Same flow as refreshWzgd for the wfbd list, and the first successful refresh also starts the
	 * countdown loop.
	 */
	private void refreshWfbd() {
		page = 1;
		GetRequest request = RequestFactory.authTaskRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthTaskModel>>() {
			@Override
			public void onStart(Request<VipResponse<UserAuthTaskModel>, ? extends Request> request) {
				super.onStart(request);
				setRefreshing(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				wfbdAdapter.removeAllFooterView();
				setRefreshing(false);
				swipeRefresh.postDelayed(() -> canRefresh = true, 1000);
			}

			@Override
			public void onError(Response<VipResponse<UserAuthTaskModel>> response) {
				super.onError(response);
				wfbdAdapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthTaskModel>> response) {
				swipeRefresh.postDelayed(() -> {
					if (response == null || response.body() == null || response.body().data == null ||
							response.body().data.totalPage < response.body().data.page) {
						wfbdAdapter.setNewData(new ArrayList<>());
						wfbdAdapter.loadMoreEnd();
						wfbdAdapter.setEnableLoadMore(false);
					} else {
						if (response.body().data.items == null)
							response.body().data.items = new ArrayList<>();
						if (keepPage)
							keepPage = false;
						else
							page++;
						wfbdAdapter.setNewData(response.body().data.items);
						wfbdAdapter.setEnableLoadMore(true);

						// The runnable is created and first posted only once per fragment
						// instance; after that it keeps reposting itself, and later refreshes
						// reuse the same loop.
						if (countdownRunnable == null) {
							// Updates the countdown of the visible items once a second
							countdownRunnable = new Runnable() {
								@Override
								public void run() {
									// While the list is dragged the tick skips its work but still
									// reschedules, so the countdown resumes when dragging stops.
									if (isScrolling) {
										wfbdList.postDelayed(countdownRunnable, 1000);
										return;
									}
									RecyclerView.LayoutManager layoutManager = wfbdList.getLayoutManager();
									if (layoutManager instanceof LinearLayoutManager) {
										LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
										// Child index is the adapter position minus the first
										// visible position: with first 4 and last 7, positions 4
										// to 7 map to children 0 to 3.
										int last = manager.findLastVisibleItemPosition();
										int first = manager.findFirstVisibleItemPosition();
										for (int tempPos = first; tempPos <= last; tempPos++) {
											// Rows are updated in place instead of calling
											// notifyDataSetChanged, so only the visible rows'
											// countdown text changes each second.
											View childAt = manager.getChildAt(tempPos - first);
											if (childAt != null) {
												UserAuthTaskModel.UserAuthTask item = (UserAuthTaskModel.UserAuthTask) wfbdAdapter.getItem(tempPos);
												if (item != null) {
													TextView zdTv = childAt.findViewById(R.id.zd_tv);
													LinearLayout zdLl = childAt.findViewById(R.id.zd_ll);
													showGuide(zdLl);
													ImageView zdIv = childAt.findViewById(R.id.zd_iv);
													String countDown = wfbdAdapter.formatCountdown(item);
													// A can_top of "0" restyles the button to the
													// refreshable "刷新" state that the click handler
													// accepts; any other value shows the formatted
													// countdown.
													if (ValueUtils.equalsNullSafe("0", item.can_top)) {
														zdLl.setBackgroundResource(R.drawable.yuanjiao_kongxin_orange);
														zdTv.setText("刷新");
														zdTv.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
														zdIv.setImageResource(R.mipmap.main_jilu_top_orange);
													} else {
														zdTv.setText(countDown);
													}
												}
											}
										}
										// Reposting happens only inside this branch, so the loop
										// keeps running only while the list uses a
										// LinearLayoutManager.
										wfbdList.postDelayed(countdownRunnable, 1000);
									}
								}

							};
							// When the tutorial1 preference is empty, the host's background view
							// is shown as soon as the loop is first scheduled.
							if (ValueUtils.isEmptyString(UserPrefs.getString(getContext(), UserPrefs.tutorial1))) {
								((MainActivity) getContext()).bgView.setVisibility(View.VISIBLE);
							}
							wfbdList.postDelayed(countdownRunnable, 1000);
						}

						swipeRefresh.setOnChildScrollUpCallback((parent, child) -> ViewCompat.canScrollVertically(wfbdList, -1));
					}
				}, 1000);
			}

			@Override
			public void onCacheSuccess(Response<VipResponse<UserAuthTaskModel>> response) {
				keepPage = true;
				onSuccess(response);
			}

			@Override
			public void onFailure(Response response, Throwable ex) {
				showToast("网络出错了！");
			}
		});
	}

	/**
	 * Created lazily by the first successful wfbd refresh and posted on wfbdList.
	 */
	Runnable countdownRunnable = null;
	/**
	 * Written only by the wfbd scroll listener; read by the row click handler and by the countdown
	 * runnable.
	 */
	public boolean isScrolling;

	/**
	 * Reached from a pull gesture, from each tab tap and from onVisibleRefresh; only the selected
	 * tab's list is refreshed.
	 */
	@Override
	public void onRefresh() {
		canRefresh = false;
		// A tab counts as selected only when its tag equals R.color.app_zt_orange, and only
		// onClick sets tags. A tab must therefore have been clicked, as loadData does,
		// before this runs; an untagged tab would give a null tag to the int cast.
		if (R.color.app_zt_orange == (int) wfbdTab.getTag()) {
			refreshWfbd();
		} else if (R.color.app_zt_orange == (int) wzgdTab.getTag()) {
			refreshWzgd();
		} else if (R.color.app_zt_orange == (int) ksjlTab.getTag()) {
			refreshKsjl();
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// Dispatch uses the same tag rule as onRefresh, so the tags must be set before any list can
		// request more.
		if (R.color.app_zt_orange == (int) wfbdTab.getTag()) {
			loadMoreWfbd();
		} else if (R.color.app_zt_orange == (int) wzgdTab.getTag()) {
			loadMoreWzgd();
		} else if (R.color.app_zt_orange == (int) ksjlTab.getTag()) {
			loadMoreKsjl();
		}
	}

	/**
	 * Each time the fragment is shown after a first load, the selected list is refreshed.
	 */
	@Override
	protected void onFragmentShow() {
		super.onFragmentShow();
		if (isLoaded)
			onVisibleRefresh();
	}

	@Override
	protected void onFragmentHide() {
		super.onFragmentHide();
		if (isLoaded)
			;
	}

	/**
	 * Called on resume and on show, so a refresh can be attempted on both; the canRefresh check
	 * stops the second while the first is running.
	 */
	public void onVisibleRefresh() {
		// Reloads the selected list, unless nothing has loaded yet or a refresh is under way.
		if (isLoaded && canRefresh)
			onRefresh();
	}

	/**
	 * The refresh is attempted before super.onResume runs.
	 */
	@Override
	public void onResume() {
		onVisibleRefresh();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each case restyles all three tabs, moves the orange tag to the tapped one, shows only its
	 * list and refreshes it. Taps are dropped while canRefresh is false, so tabs can't switch
	 * during a refresh or in the second after it ends.
	 */
	@Override
	public void onClick(View v) {
		if (!canRefresh)
			return;

		switch (v.getId()) {
			case R.id.wfbd_tv:
				wfbdTab.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
				wfbdTab.setBackgroundResource(R.drawable.tasklist_left_shixin_white);
				// The tag, not the colour, is what onRefresh and onLoadMoreRequested read to find the
				// active tab.
				wfbdTab.setTag(R.color.app_zt_orange);

				wzgdTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
				wzgdTab.setBackgroundResource(R.drawable.tasklist_right_kongxin_white);
				wzgdTab.setTag(R.color.app_zt_white);

				ksjlTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
				ksjlTab.setBackgroundResource(R.drawable.tasklist_center_kongxin_white);
				ksjlTab.setTag(R.color.app_zt_white);

				wfbdList.setVisibility(View.VISIBLE);
				wzgdList.setVisibility(View.GONE);
				ksjlList.setVisibility(View.GONE);
				onRefresh();
				break;
			case R.id.wzgd_tv:
				wfbdTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
				wfbdTab.setBackgroundResource(R.drawable.tasklist_left_kongxin_white);
				wfbdTab.setTag(R.color.app_zt_white);

				wzgdTab.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
				wzgdTab.setBackgroundResource(R.drawable.tasklist_right_shixin_white);
				wzgdTab.setTag(R.color.app_zt_orange);

				ksjlTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
				ksjlTab.setBackgroundResource(R.drawable.tasklist_center_kongxin_white);
				ksjlTab.setTag(R.color.app_zt_white);

				wfbdList.setVisibility(View.GONE);
				ksjlList.setVisibility(View.GONE);
				wzgdList.setVisibility(View.VISIBLE);
				onRefresh();
				break;
			case R.id.ksjl_tv:
				wfbdTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
				wfbdTab.setBackgroundResource(R.drawable.tasklist_left_kongxin_white);
				wfbdTab.setTag(R.color.app_zt_white);

				wzgdTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
				wzgdTab.setBackgroundResource(R.drawable.tasklist_right_kongxin_white);
				wzgdTab.setTag(R.color.app_zt_white);

				ksjlTab.setTextColor(AppUtils.getColor(R.color.app_zt_orange));
				ksjlTab.setBackgroundResource(R.drawable.tasklist_center_shixin_white);
				ksjlTab.setTag(R.color.app_zt_orange);

				ksjlList.setVisibility(View.VISIBLE);
				wfbdList.setVisibility(View.GONE);
				wzgdList.setVisibility(View.GONE);
				onRefresh();
				break;
		}
	}
}

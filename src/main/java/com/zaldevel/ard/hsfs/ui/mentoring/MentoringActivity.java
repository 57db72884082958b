/*
 * Shows the invite screen, made of a header with invite figures and a paged list of servants whose
 * rewards can be taken one row at a time. init calls loadInviteInfo, and its success callback
 * starts loadServants only when need_bind is not "1"; a pull to refresh runs both requests. Paging
 * goes through the page field: loadServants resets it to 1 and sets it to 2 once a valid first
 * page is shown, and loadMoreServants asks for the current value and raises it after each page it
 * accepts. The invite button either shares the invite or, when binding is needed, starts
 * BindActivity with request code 10002, and onActivityResult handles that result.
 */
package com.zaldevel.ard.hsfs.ui.mentoring;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.divider.decoration.DividerDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.invite_auth_receive.InviteAuthReceiveModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_invite.UserAuthInviteModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_servant.UserAuthServantModel;
import com.zaldevel.ard.hsfs.ui.setting.BindActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

public class MentoringActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

	/**
	 * Set from the last successful invite-info response and null until then, so onClick ignores
	 * the invite button until the first load succeeds.
	 */
	private UserAuthInviteModel inviteInfo;
	private TextView tag1Tv, tag2Tv, apprenticeCountTv, tiliCountTv;
	private LinearLayout tiliLayout,listLayout;
	public RecyclerView recyclerView;
	public MentoringAdapter adapter;
	/**
	 * Next page to ask for. loadServants resets it to 1 and, once page 1 is shown, sets it to 2;
	 * loadMoreServants raises it by 1 for each page it adds.
	 */
	private int page = 1; //分页数据,默认加载1页


	@Override
	protected String getPageName() {
		return "师徒任务";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mentoring;
	}


	/**
	 * Builds the toolbar, refresh layout and list. Every request callback writes to the header
	 * views and the adapter created in initList, so initList must have run before any response
	 * arrives.
	 */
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
		titleTv.setText("师徒");
		findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
		// The back arrow closes the screen with RESULT_CANCELED and the launching intent.
		findView(R.id.toolbar_left_iv).setOnClickListener(view -> finishWithResult(RESULT_CANCELED, getIntent()));
	}

	private void initRefreshLayout() {
		// swipeRefresh is a field of the base class; pulling down calls this activity's onRefresh,
		// and the list callbacks use it for the spinner and the delayed post.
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

		// The header is inflated with no parent and handed to the adapter below, so it scrolls
		// with the servant rows.
		View headView = LayoutInflater.from(BaseActivity.getAppContext()).inflate(R.layout.header_mentoring, null);
		headView.findViewById(R.id.ljyq_btn).setOnClickListener(this::onClick);
		tag1Tv = headView.findViewById(R.id.tag_1_tv);
		tag2Tv = headView.findViewById(R.id.tag_2_tv);
		tiliCountTv = headView.findViewById(R.id.tili_nub_tv);
		apprenticeCountTv = headView.findViewById(R.id.tudi_nub_tv);
		listLayout= headView.findViewById(R.id.listview_ll);
		tiliLayout = headView.findViewById(R.id.tili_ll);
		// Both sections stay hidden until loadServants succeeds: tiliLayout is shown on any
		// success, and listLayout only when a valid page comes back.
		listLayout.setVisibility(View.GONE);
		tiliLayout.setVisibility(View.GONE);
		headView.findViewById(R.id.leiji_ll).setOnClickListener(this::onClick);

		//1.new adapter
		adapter = new MentoringAdapter(null);
		//2.hf
		adapter.addHeaderView(headView);
		//3.绑定 RecyclerView
		adapter.bindToRecyclerView(recyclerView);
		//4.加载更多
		adapter.setOnLoadMoreListener(this, recyclerView);
		// Load-more stays off until the first page is shown, so onLoadMoreRequested cannot run
		// before page has been set to 2.
		adapter.setEnableLoadMore(false); //加载更多
		adapter.setLoadMoreView(new CustomLoadMoreView());


		// Only lq_btn reaches this listener, and the adapter registers it only on rows whose
		// is_take is "0".
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				switch (view.getId()) {
					case R.id.lq_btn: //领取
						UserAuthServantModel.UserAuthServant servant = MentoringActivity.this.adapter.getItem(position);
						GetRequest request = RequestFactory.inviteAuthReceiveRequest(getPageName(), servant.invite_id);
						request.execute(new JsonCallback<VipResponse<InviteAuthReceiveModel>>() {
							@Override
							public void onStart(Request<VipResponse<InviteAuthReceiveModel>, ? extends Request> request) {
								super.onStart(request);
								showRequestDialog();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								dismissLoadingDialog();
							}

							@Override
							public void onSuccess(Response<VipResponse<InviteAuthReceiveModel>> response) {
								// On a reply with data, the saved sub-cash values, the header
								// total and this row are all updated in place; with is_take set to
								// "1", the redraw triggered by notifyDataSetChanged hides the
								// row's button.
								if (null != response && null != response.body() && null != response.body().data) {
									//成功
									UserPrefs.saveAll(BaseActivity.getInstance(),
											new UserPrefs.KeyValue[]{new UserPrefs.KeyValue(UserPrefs.subCash, response.body().data.sub_cash),
													new UserPrefs.KeyValue(UserPrefs.subCashFormat, response.body().data.sub_cash_format)});
									tiliCountTv.setText(response.body().data.total_cash); //更新总数
									servant.is_take = "1";
									servant.master_total_cash_format = response.body().data.master_total_cash_format;
									showToast(response.body().code_str);
									MentoringActivity.this.adapter.notifyDataSetChanged(); //全部刷新
								} else {
									//没有data/code
									showToast("网络出错了，下拉刷新试试！");
								}
							}

							@Override
							public void onFailure(Response response, Throwable t) {
								showToast("网络出错了！");
							}
						});
						break;
				}
			}
		});
	}

	@Override
	protected void init() {
		loadInviteInfo();

	}

	/**
	 * user_auth_invite 获取邀请信息
	 */
	private void loadInviteInfo() {

		// This callback has no onStart or onFinish, so the request shows neither a loading dialog
		// nor the refresh spinner.
		PostRequest request = RequestFactory.authInviteRequest(getPageName());
		request.execute(new JsonCallback<VipResponse<UserAuthInviteModel>>() {
			@Override
			public void onSuccess(Response<VipResponse<UserAuthInviteModel>> response) {
				if (null != response && null != response.body() && null != response.body().data) {
					inviteInfo = response.body().data;

					tag1Tv.setText(inviteInfo.rate_tip);
					// rate is parsed as HTML so that its markup is rendered; rate_tip is shown as
					// plain text.
					tag2Tv.setText(Html.fromHtml(inviteInfo.rate));
					tiliCountTv.setText(inviteInfo.total_cash);
					apprenticeCountTv.setText(inviteInfo.total_servant);

					// When need_bind is "1", the servant list is not requested here and stays
					// hidden, and the invite button opens the bind dialog instead.
					if (!ValueUtils.equalsNullSafe("1", inviteInfo.need_bind)) { //本地需要绑定的标记
						loadServants();
					}

				} else {
					//没有data/code
					showToast("网络出错了，下拉刷新试试！");
				}
			}

			@Override
			public void onFailure(Response response, Throwable t) {
				showToast("网络出错了！");
			}
		});
	}

	@Override
	public void refresh() {

	}


	/**
	 * user_auth_servant 徒弟列表加载/刷新
	 */
	private void loadServants() {
		// Resetting page here means that a load-more reply arriving before this refresh's page is
		// shown sees a different page and is dropped.
		page = 1;
		GetRequest request = RequestFactory.servantAuthRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthServantModel>>() {

			@Override
			public void onStart(Request<VipResponse<UserAuthServantModel>, ? extends Request> request) {
				super.onStart(request);
				setRefreshing(true);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The spinner stops when the request finishes, which is before the delayed success
				// handler below has filled the list.
				adapter.removeAllFooterView();
				setRefreshing(false);
			}

			@Override
			public void onError(Response<VipResponse<UserAuthServantModel>> response) {
				super.onError(response);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthServantModel>> response) {
				// The result is applied 1000 ms later on swipeRefresh's handler, and the list,
				// page and section visibility change only then.
				swipeRefresh.postDelayed(() -> {
					tiliLayout.setVisibility(View.VISIBLE); //可见
					// A reply counts as a valid first page only when totalPage >= page. For
					// example, totalPage 0 with page 1 fails this test, which clears the list and
					// ends load-more.
					if (null != response && null != response.body() && null != response.body().data && //有效值判断
							response.body().data.totalPage >= response.body().data.page) { //totalPage="0" 时不处理数据
						if (response.body().data.items == null) response.body().data.items = new ArrayList<>();  //items 为空时补空列表

						// Page 1 is now shown, so the next load-more asks for page 2.
						page = 2; //开启下一页
						adapter.setNewData(response.body().data.items);
						adapter.setEnableLoadMore(true); //加载下一页，"加载更多按钮"会显示
						listLayout.setVisibility(View.VISIBLE); //可见
					} else {
						adapter.setNewData(new ArrayList<>());
						adapter.loadMoreEnd(); //关闭加载更多/显示“没有更多数据”
						adapter.setEnableLoadMore(false);
						listLayout.setVisibility(View.GONE); //不可见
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
	 * user_auth_servant api 只用于加载更多的请求
	 */
	private void loadMoreServants() {
		// Records which page this request asked for, so that a reply arriving after a refresh has
		// changed page is recognized as stale.
		final int asked = page;
		GetRequest request = RequestFactory.servantAuthRequest(getPageName(), page);
		request.execute(new JsonCallback<VipResponse<UserAuthServantModel>>() {

			@Override
			public void onError(Response<VipResponse<UserAuthServantModel>> response) {
				super.onError(response);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(Response<VipResponse<UserAuthServantModel>> response) {
				// A page asked for before a refresh restarted the list is not added to it.
				if (asked != page) return;
				// A page is accepted while page <= totalPage. With totalPage 3, pages 2 and 3 are
				// added and page becomes 4; a reply reporting page 4 then ends load-more.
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
				// This handler only shows a toast; the footer is marked as failed only in onError.
				showToast("网络出错了！");
			}
		});
	}


	/**
	 * Reloads the header and the list together. Unlike init, this path requests the servant list
	 * even when need_bind is "1".
	 */
	@Override
	public void onRefresh() {
		loadInviteInfo();
		loadServants(); //加载师徒列表
	}

	@Override
	public void onLoadMoreRequested() {
		// The adapter calls this when the list is scrolled to its end while load-more is enabled.
		loadMoreServants();
	}

	@Override
	protected void refreshOnResume() {

	}

	@Override
	protected void release() {

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ljyq_btn: //邀请立即邀请
				if (inviteInfo == null) break; // not loaded (yet)
				// When need_bind is "1", a non-cancelable dialog offers binding; cancelling it
				// closes this screen with RESULT_CANCELED.
				if (ValueUtils.equalsNullSafe("1", inviteInfo.need_bind)) {
					//需要绑定时提示
					final DialogBuilder dialog = DialogBuilder.create(getInstance()).build();
					// The dialog can only be closed through its two buttons.
					dialog.setTitle("温馨提示").setMessage(inviteInfo.msg, AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false)
							.setPositiveButton("绑定", v -> {
								dialog.dismiss();
								LogUtils.error("MentoringActivity------->去绑定页面了");
								// Started from getInstance() with request code 10002, which
								// onActivityResult matches.
								getInstance().startActivityForResult(new Intent(this, BindActivity.class), 10002);
							}).setNegativeButton("取消", v -> {
						dialog.dismiss();
						finishWithResult(RESULT_CANCELED, getIntent());
					}).show();
				} else {
					//已绑定，直接分享
					//参数请求封装
					showShareDialog(findViewById(R.id.layout), inviteInfo.share_title,
							inviteInfo.share_content,
							inviteInfo.share_url,
							inviteInfo.share_icon,
							new IUiListener() {
								@Override
								public void onComplete(Object o) {
									LogUtils.error("邀请成功");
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
				}
				break;

			// Opens the log list screen; no result is read back from it.
			case R.id.leiji_ll:
				//跳到累计页面
				startActivity(new Intent(this, MentoringListActivity.class));


		}
	}

	/*************
	 * activity result 回调 处理
	 **********************************************************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the bind request is handled here. RESULT_OK refreshes the screen; any other result
		// closes it with RESULT_CANCELED.
		if (requestCode == 10002) {
			// need_bind is set to "0" locally so the invite button goes straight to sharing, and
			// onRefresh then reloads the header and the list.
			if (resultCode == RESULT_OK) {
				inviteInfo.need_bind = "0";
				onRefresh(); //刷新数据
				return;
			} else {
				finishWithResult(RESULT_CANCELED, getIntent());
			}
		}
		// Other request codes are passed to the base class; the RESULT_OK branch returns before
		// reaching this line.
		super.onActivityResult(requestCode, resultCode, data);
	}

}

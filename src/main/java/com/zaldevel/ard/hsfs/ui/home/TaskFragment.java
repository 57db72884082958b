/*
 * Drives the tab's lists and the task cycle through shared fields. loadData reloads the stamina
 * and the platforms. The first platform becomes platformId, and onRefresh loads the top tasks and
 * page 1 for it. openTask stores the tapped item in selectedTask and opens the check page in
 * webTaskDialog. startTask, finishTask, cancelTask and reportTask all act on those two fields, so
 * a task must have been opened first. page holds the next page to ask for.
 */
package com.zaldevel.ard.hsfs.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.product_platform.ProductPlatformModel;
import com.zaldevel.ard.hsfs.network.model.product_platform.ProductPlatformModel.ProductPlatform;
import com.zaldevel.ard.hsfs.network.model.task_auth_finish.TaskAuthFinishModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_start.TaskAuthStartModel;
import com.zaldevel.ard.hsfs.network.model.task_list.TaskListModel;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;
import com.zaldevel.ard.hsfs.widget.popup.tag.TagPopup;

import java.util.ArrayList;

/**
 * 赚体力: tab 0 of MainActivity. The platform tags (product/platform; 编辑 reorders them in TagPopup, the
 * first stays first), the top tasks (task/auth_top) and the tasks other users published (task/list, paged).
 * 做任务 asks task/auth_start and opens the task's check page in WebTaskDialog; the page reads the target's
 * count before and after the task, then finishTask (task/auth_finish) credits the reward, or cancelTask
 * (task/fail) when the check fails. The toolbar shows the stamina balance, which refreshTili reloads.
 */
public class TaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    public View rootView;
    /**
     * Which platform both lists show. It is null until the platform list first loads, and a tag
     * tap replaces it.
     */
    public String platformId;
    /**
     * The task opened last; the finish, fail and report requests all send its user_task_id.
     */
    public TaskListModel.TaskList selectedTask;
    public WebTaskDialog webTaskDialog;
    /**
     * One list for the tag row and the tag editor, so a reorder in the editor is the row's order too.
     */
    public ArrayList<ProductPlatform> platforms = new ArrayList<>();
    public HomeTagAdapter tagAdapter;
    public HomeAdapter topAdapter;
    public HomeAdapter listAdapter;
    /**
     * The next page to ask for: 1 after a refresh, then one past each page that loads.
     */
    private int page = 1;

    @Override
    protected String getPageName() {
        return "赚体力";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        // Hidden with INVISIBLE, not GONE, so the title keeps its place.
        rootView.findViewById(R.id.toolbar_left_iv).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.toolbar_cent_tv)).setText(getPageName());
        bindBalanceViews(rootView.findViewById(R.id.toolbar_tili_tv), rootView.findViewById(R.id.toolbar_tili_pb),
                rootView.findViewById(R.id.toolbar_right_shuaxin_iv));

        swipeRefresh = rootView.findViewById(R.id.refreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        tagAdapter = new HomeTagAdapter(this, platforms);
        tagAdapter.bindToRecyclerView(rootView.findViewById(R.id.tag_rv));
        // A tag tap switches platformId and redraws the tags so the selection shows, then reloads
        // both lists for that platform.
        tagAdapter.setOnItemClickListener((adapter, view, position) -> {
            platformId = platforms.get(position).platform_id;
            tagAdapter.notifyDataSetChanged();
            onRefresh();
        });
        rootView.findViewById(R.id.tag_edit_tv).setOnClickListener(v -> {
            TagPopup popup = new TagPopup((BaseActivity) getActivity(), rootView, platforms);
            // The popup reorders platforms in place, so redrawing on dismiss is enough to show the
            // new order.
            popup.setDismissListener(tagAdapter::notifyDataSetChanged);
            popup.show();
        });

        topAdapter = new HomeAdapter(null);
        topAdapter.bindToRecyclerView(rootView.findViewById(R.id.top_rv));
        // Top rows and list rows open a task the same way; openTask reads the item from whichever
        // adapter fired.
        topAdapter.setOnItemChildClickListener(this::openTask);

        RecyclerView list = rootView.findViewById(R.id.list_rv);
        listAdapter = new HomeAdapter(null);
        listAdapter.bindToRecyclerView(list);
        listAdapter.setEmptyView(R.layout.item_defualt_empty);
        // The footer loads more when the list is scrolled to its end, through onLoadMoreRequested.
        listAdapter.setOnLoadMoreListener(this, list);
        listAdapter.setLoadMoreView(new CustomLoadMoreView());
        listAdapter.setOnItemChildClickListener(this::openTask);
        return rootView;
    }

    @Override
    protected void loadData() {
        refreshTili();
        GetRequest request = RequestFactory.platformRequest(getPageName());
        request.execute(new JsonCallback<VipResponse<ProductPlatformModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<ProductPlatformModel>> response) {
                // A missing or empty list leaves the old tags and lists as they were.
                if (response.body().data == null || ValueUtils.isEmptyList(response.body().data.list))
                    return;
                platforms.clear();
                platforms.addAll(response.body().data.list);
                // The first platform is selected after every load, even if another one had been
                // chosen before.
                platformId = platforms.get(0).platform_id;
                tagAdapter.notifyDataSetChanged();
                onRefresh();
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * 刷新体力: the bar spins until user/auth_cash answers, then shows the stored balance.
     */
    public void refreshTili() {
        hideBalance();
        fetchUserCash();
    }

    @Override
    public void onRefresh() {
        // Both lists reload: the top tasks with nothing left out, and the task list from page 1.
        resetTopHot("");
        page = 1;
        onLoadMoreRequested();
    }

    /**
     * Loads the next page of the selected platform's tasks; page 1 replaces the list.
     */
    @Override
    public void onLoadMoreRequested() {
        // requested is fixed here, and page changes only in onSuccess, so a second call before the
        // first answers asks for the same page again.
        int requested = page;
        GetRequest request = RequestFactory.taskListRequest(getPageName(), platformId, requested);
        request.execute(new JsonCallback<VipResponse<TaskListModel>>() {
            @Override
            public void onStart(Request<VipResponse<TaskListModel>, ? extends Request> request) {
                super.onStart(request);
                // Only page 1 shows the pull spinner; later pages use the load-more footer.
                if (requested == 1)
                    setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Turns the spinner off whenever a request ends, with or without success,
                // including later pages where it was never on.
                setRefreshing(false);
            }

            @Override
            public void onError(Response<VipResponse<TaskListModel>> response) {
                // super toasts a server refusal or hands the failure on to onFailure; the footer
                // then shows its failed state.
                super.onError(response);
                listAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(Response<VipResponse<TaskListModel>> response) {
                TaskListModel data = response.body().data;
                // No data, no items, or a page past the last one ends paging; e.g. page 4 of
                // totalPage 3 stops. On page 1 the list is also emptied, so the empty view shows.
                if (data == null || data.items == null || data.page > data.totalPage) {
                    if (requested == 1)
                        listAdapter.setNewData(null);
                    listAdapter.loadMoreEnd();
                    return;
                }
                if (requested == 1)
                    listAdapter.setNewData(data.items);
                else
                    listAdapter.addData(data.items);
                // Advances from the page that was asked for, not from the field: after page 2
                // loads, page becomes 3.
                page = requested + 1;
                listAdapter.loadMoreComplete();
            }

            // A list cached from an earlier reply stands in when the request fails
            @Override
            public void onCacheSuccess(Response<VipResponse<TaskListModel>> response) {
                // A cached reply takes the same path, so it can replace page 1 or append a page
                // just as a fresh reply does.
                onSuccess(response);
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * Reloads the top tasks, leaving out the target with this unique id (the one just tried).
     */
    public void resetTopHot(String remove) {
        GetRequest request = RequestFactory.taskAuthTopRequest(getPageName(), platformId, remove);
        request.execute(new JsonCallback<VipResponse<TaskListModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<TaskListModel>> response) {
                // A reply without data keeps the current top list.
                if (response.body().data != null)
                    topAdapter.setNewData(response.body().data.items);
            }

            @Override
            public void onCacheSuccess(Response<VipResponse<TaskListModel>> response) {
                onSuccess(response);
            }

            // Failures are silent here; the top list simply stays as it was.
            @Override
            public void onFailure(Response response, Throwable throwable) {
            }
        });
    }

    /**
     * 做任务: task/auth_start hands over the requests the task's check page makes; the page gets them
     * Base64-encoded as its s parameter.
     */
    private void openTask(BaseQuickAdapter adapter, View view, int position) {
        // Set before the request, so even a failed start leaves this task as the selected one.
        selectedTask = (TaskListModel.TaskList) adapter.getItem(position);
        GetRequest request = RequestFactory.taskAuthStartRequest(getPageName(), selectedTask.user_task_id);
        request.execute(new JsonCallback<VipResponse<TaskAuthStartModel>>() {
            @Override
            public void onStart(Request<VipResponse<TaskAuthStartModel>, ? extends Request> request) {
                super.onStart(request);
                // A loading dialog covers the screen until the start request ends, whatever its
                // outcome.
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response<VipResponse<TaskAuthStartModel>> response) {
                // With no start data the tap does nothing further, and no dialog opens.
                if (response.body().data == null)
                    return;
                // The start data becomes JSON, then Base64 text. Uri.encode then escapes any
                // characters the query would otherwise misread, such as + / = if the Base64 text
                // has them.
                String s = Base64Utils.encode(new Gson().toJson(response.body().data));
                // A new dialog is made for every start; the field keeps the latest one, which
                // startTask and finishTask use.
                webTaskDialog = new WebTaskDialog(TaskFragment.this, rootView);
                webTaskDialog.openUrl(HttpUtils.getBaseUrl() + "index/task_html?s=" + Uri.encode(s) + "&protocol=hfb");
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * 开始任务: the target opens in its platform's app; back here, 完成校验 has the page read it again.
     */
    public void startTask() {
        // The dialog's button becomes 完成校验 only after the target has been opened, so its next
        // press runs the check.
        webTaskDialog.openProtocol();
        webTaskDialog.startButton.setText("完成校验");
    }

    /**
     * The page saw the count grow: task/auth_finish credits the reward, the bar shows the new balance.
     */
    public void finishTask() {
        // is_top goes along, so a top task and a listed task are finished through the same call.
        GetRequest request = RequestFactory.taskAuthFinishRequest(getPageName(), selectedTask.user_task_id, selectedTask.is_top);
        request.execute(new JsonCallback<VipResponse<TaskAuthFinishModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<TaskAuthFinishModel>> response) {
                TaskAuthFinishModel data = response.body().data;
                if (data == null)
                    return;
                // Both forms of the new balance are stored before the toolbar redraws from them.
                UserPrefs.saveAll(getContext(), new UserPrefs.KeyValue(UserPrefs.subCash, data.sub_cash),
                        new UserPrefs.KeyValue(UserPrefs.subCashFormat, data.sub_cash_format));
                // Hiding and then showing redraws the toolbar balance from the values just stored.
                hideBalance();
                showBalance();
                showToast("任务完成");
                webTaskDialog.dismissDialog();
                // Only the task list reloads from page 1; the top list is not reloaded here.
                page = 1;
                onLoadMoreRequested();
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * The check failed (WebTaskDialog shows it): task/fail.
     */
    public void cancelTask() {
        GetRequest request = RequestFactory.taskFailRequest(getPageName(), selectedTask.user_task_id);
        // The reply is parsed as VipResponse<String>, but nothing is done on success or on
        // failure.
        request.execute(new JsonCallback<VipResponse<String>>() {
            @Override
            public void onFailure(Response response, Throwable throwable) {
            }
        });
    }

    /**
     * Asks with this message; 确定 gives the task up (task/report), so it is no longer listed.
     */
    public void reportTask(String message) {
        DialogBuilder builder = DialogBuilder.create(getActivity()).build();
        // Neither back nor a tap outside closes the dialog, so the user has to pick 确定 or 取消.
        builder.setTitle("温馨提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", view -> {
                    // The dialog closes before the request is made, so a failed report shows only
                    // the toast.
                    builder.dismiss();
                    GetRequest request = RequestFactory.taskReportRequest(getPageName(), selectedTask.user_task_id);
                    request.execute(new JsonCallback<VipResponse<String>>() {
                        @Override
                        public void onSuccess(Response<VipResponse<String>> response) {
                            // A successful report reloads both lists from page 1, with platformId
                            // unchanged.
                            onRefresh();
                        }

                        @Override
                        public void onFailure(Response response, Throwable throwable) {
                            showToast("网络出错了！");
                        }
                    });
                })
                .setNegativeButton("取消", view -> builder.dismiss()).show();
    }
}

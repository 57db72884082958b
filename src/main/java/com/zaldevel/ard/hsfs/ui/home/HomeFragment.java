/*
 * Fills the home tab from index/list: the notices are joined into one text block and the tasks are
 * given to TaskAdapter. A tap on a task checks BindCache's binds before it opens TaskActivity. The
 * toolbar visibility and the reload on re-selection are driven by HomeActivity through
 * refreshView.
 */
package com.zaldevel.ard.hsfs.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.ui.task.TaskActivity;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.cache.BindCache;

/**
 * 首页: the notices and the kinds of commission tasks (index/list). A task's order_pay opens
 * TaskActivity, unless the kind of work the task needs (its yid) is not bound yet.
 */
public class HomeFragment extends BaseFragment {
    private TextView noticeText;
    private TaskAdapter adapter;

    @Override
    protected String getPageName() {
        return "首页";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        noticeText = view.findViewById(R.id.notice_tv);
        adapter = new TaskAdapter();
        adapter.bindToRecyclerView(view.findViewById(R.id.recycler_rv));
        adapter.setOnItemChildClickListener(this::onTaskClick);
        return view;
    }

    private void onTaskClick(BaseQuickAdapter quickAdapter, View v, int position) {
        IndexListModel.Tasks task = adapter.getItem(position);
        // With no cached binds, or no bind of this yid, the check passes and the task opens. Only
        // a matching yid whose is_bind is not "1", e.g. "0", stops it and shows the bind dialog.
        if (BindCache.getBinds() != null)
            for (UserAuthUserinfoModel.Bind bind : BindCache.getBinds())
                if (ValueUtils.equalsNullSafe(bind.yid, task.yid) && !ValueUtils.equalsNullSafe("1", bind.is_bind)) {
                    HomeActivity.showBindWorkDialog();
                    return;
                }
        // The whole task object goes along as the item extra.
        startActivity(new Intent(getContext(), TaskActivity.class).putExtra("item", task));
    }

    /**
     * The home tab was tapped: it shows no title bar, and its list is loaded again.
     */
    public void refreshView() {
        // Reads HomeActivity.instance, so that activity must already be set. This hides the
        // toolbar the tabs share.
        HomeActivity.instance.toolbar.setVisibility(View.GONE);
        loadData();
    }

    @Override
    protected void loadData() {
        GetRequest<VipResponse<IndexListModel>> request = ApiRequests.getIndexList(getPageName(), CacheMode.NO_CACHE);
        request.execute(new JsonCallback<VipResponse<IndexListModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<IndexListModel>> response) {
                // Notices are joined with newlines, so ["a", "b"] shows as two lines.
                noticeText.setText(TextUtils.join("\n", response.body().data.notice));
                // Replaces the task list; a null list leaves the adapter empty.
                adapter.setNewData(response.body().data.task);
            }

            @Override
            public void onFailure(Response<VipResponse<IndexListModel>> response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }
}

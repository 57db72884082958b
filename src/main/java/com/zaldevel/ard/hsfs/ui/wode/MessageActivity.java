/*
 * Notification screen with two tabs, system notices and user notices, that share one RecyclerView
 * and one MessageAdapter. init loads both lists, and each tab click reloads its own list through a
 * POST that may be answered from cache. Each load marks as read the notices whose msg_id was
 * stored after an earlier load, and shows the list only if its tab is active. It then stores the
 * new comma-separated id list: system ids go to AccountStore on every load, user ids go to
 * UserPrefs only while the user tab is active. isSysTab decides which reply reaches the adapter,
 * and hasUnread drives the red dot view.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.notice_sys_list.NoticeSysListModel;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.prefs.AccountStore;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

import java.util.ArrayList;

/**
 * 消息页面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest list for each tab, replaced on each successful load; its items carry the isRead flag
     * set by that load.
     */
    private ArrayList<NoticeSysListModel.NoticeSysList> sysNotices;
    private ArrayList<NoticeSysListModel.NoticeSysList> userNotices;
    public MessageAdapter adapter;
    private RecyclerView recyclerView;
    private TextView sysTab;
    private TextView userTab;
    private View redDot;
    /**
     * True until the user tab is tapped; every reply checks it, so only the active tab's list
     * reaches the adapter.
     */
    private boolean isSysTab = true;
    /**
     * Starts from the "user_unread" extra; the dot is shown while on the system tab and cleared
     * once the user list is displayed.
     */
    private boolean hasUnread = false;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public final void refresh() {

    }

    @Override
    protected void release() {
    }

    @Override
    public final boolean isInitRequired() {
        hasUnread = getIntent().getBooleanExtra("user_unread", false);

        sysTab = findViewById(R.id.sys_tv);
        userTab = findViewById(R.id.user_tv);
        redDot = findViewById(R.id.my_red_v);

        sysTab.setOnClickListener(this);
        userTab.setOnClickListener(this);

        findViewById(R.id.toolbar_left_iv).setOnClickListener((v) -> {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
        });

        recyclerView = findViewById(R.id.recycler_rv);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when the item contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MessageAdapter();
        // bindToRecyclerView also sets the adapter on the view, so a later setNewData is enough to
        // swap between tabs.
        adapter.bindToRecyclerView(recyclerView);

        return true;
    }

    @Override
    public final String getPageName() {
        return "我的通知";
    }

    @Override
    public final void init() {
        // Both requests start together; on the default system tab, the user reply only updates
        // userNotices and its read flags, and returns before it touches the adapter or saves ids.
        loadSysNotices();
        loadUserNotices();
    }

    private void loadSysNotices() {
        PostRequest<VipResponse<NoticeSysListModel>> request = ApiRequests.getSysNotices("我的通知", CacheMode.IF_NONE_CACHE_REQUEST);
        request.execute(new JsonCallback<VipResponse<NoticeSysListModel>>() {
            @Override
            public void onStart(Request<VipResponse<NoticeSysListModel>, ? extends Request> request) {
                super.onStart(request);
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            // IF_NONE_CACHE_REQUEST can answer from cache; forwarding to onSuccess treats a cached
            // reply like a network one.
            @Override
            public void onCacheSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                // A missing body or a code other than 1 goes to onError and leaves sysNotices
                // unchanged.
                if (response == null || response.body() == null || response.body().code != 1) {
                    onError(response);
                    return;
                }

                // A reply without data or items counts as an empty list.
                sysNotices = response.body().data == null || response.body().data.items == null ? new ArrayList<>() : response.body().data.items;

                // 标记已读
                if (response.body().data != null && !ValueUtils.isEmptyList(sysNotices) && AccountStore.getSysNoticeIds() != null) {
                    // Worked example: the stored "12,15," splits into 12 and 15, because split
                    // drops the trailing empty piece. In a new list of 12, 15 and 18, the first
                    // two become read and 18 stays unread. Empty pieces are skipped, and each
                    // stored id marks at most the first matching notice.
                    String[] ids = AccountStore.getSysNoticeIds().split(",");

                    for (String id : ids) {
                        if (ValueUtils.isEmptyString(id)) {
                            continue;
                        }

                        for (NoticeSysListModel.NoticeSysList notice : sysNotices) {
                            if (ValueUtils.equalsNullSafe(notice.msg_id, id)) {
                                notice.isRead = true;
                                break;
                            }
                        }
                    }
                }

                // The list and the red dot reach the screen only when the system tab is active; a
                // reply arriving after the user tab was picked only refreshes sysNotices.
                if (isSysTab) {
                    adapter.setNewData(sysNotices);

                    if (hasUnread) {
                        redDot.setVisibility(View.VISIBLE);
                    }
                }

                StringBuilder ids = new StringBuilder();

                // 把 id 保存起来，如果 id 不变，则说明没有新的通知或旧的通知没有被删除
                for (NoticeSysListModel.NoticeSysList notice : sysNotices) {
                    // Each id gets a trailing comma: 12, 15 and 18 give "12,15,18,", the same
                    // shape the split above reads back.
                    ids.append(notice.msg_id).append(",");
                }

                // Writes and saves only when the joined ids differ from the stored ones, so an
                // unchanged list causes no disk write.
                if (!ValueUtils.equalsNullSafe(ids.toString(), AccountStore.getSysNoticeIds())) {
                    AccountStore.setSysNoticeIds(ids.toString());
                    AccountStore.save(getAppContext());
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                // A network failure only shows a toast; the list keeps whatever it last showed.
                showToast("网络出错了！");
            }
        });
    }

    /**
     * Follows loadSysNotices for the user tab, with ids kept in UserPrefs. It differs in returning
     * early unless the user tab is active.
     */
    private void loadUserNotices() {
        PostRequest<VipResponse<NoticeSysListModel>> request = ApiRequests.getUserNotices("我的通知", CacheMode.IF_NONE_CACHE_REQUEST);
        request.execute(new JsonCallback<VipResponse<NoticeSysListModel>>() {
            @Override
            public void onStart(Request<VipResponse<NoticeSysListModel>, ? extends Request> request) {
                super.onStart(request);
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onCacheSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onSuccess(Response<VipResponse<NoticeSysListModel>> response) {
                if (response == null || response.body() == null || response.body().code != 1) {
                    onError(response);
                    return;
                }

                userNotices = response.body().data == null || response.body().data.items == null ? new ArrayList<>() : response.body().data.items;

                // 标记已读
                if (response.body().data != null && !ValueUtils.isEmptyList(userNotices) && UserPrefs.getUserNoticeIds() != null) {
                    String[] ids = UserPrefs.getUserNoticeIds().split(",");

                    for (String id : ids) {
                        if (ValueUtils.isEmptyString(id)) {
                            continue;
                        }

                        for (NoticeSysListModel.NoticeSysList notice : userNotices) {
                            if (ValueUtils.equalsNullSafe(notice.msg_id, id)) {
                                notice.isRead = true;
                                break;
                            }
                        }
                    }
                }

                // On the system tab the read flags are set but the ids are not saved, so these
                // notices still show as unread the first time the user tab is opened.
                if (isSysTab) {
                    return;
                }

                // Showing the user list clears the unread state: the dot is hidden and hasUnread
                // is reset, so a later system reply will not show the dot again.
                redDot.setVisibility(View.GONE);
                hasUnread = false;

                adapter.setNewData(userNotices);
                StringBuilder ids = new StringBuilder();

                // 把 id 保存起来，如果 id 不变，则说明没有新的通知或旧的通知没有被删除
                for (NoticeSysListModel.NoticeSysList notice : userNotices) {
                    ids.append(notice.msg_id).append(",");
                }

                if (!ValueUtils.equalsNullSafe(ids.toString(), UserPrefs.getUserNoticeIds())) {
                    UserPrefs.setUserNoticeIds(ids.toString());
                    UserPrefs.save(getAppContext());
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                showToast("网络出错了！");
            }
        });
    }

    @Override
    public final void refreshOnResume() {
        StatUtils.trackEvent(26);
    }

    @Override
    public void onClick(View v) {
        // Each tab swaps the filled and outlined backgrounds and the text colors. It sets isSysTab
        // before loading, so that the reply passes the tab check, then reloads that tab's list.
        switch (v.getId()) {
            case R.id.sys_tv:
                isSysTab = true;

                sysTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
                sysTab.setBackgroundResource(R.drawable.message_toolbar_left_yuanjiao_shixin_black);
                userTab.setTextColor(AppUtils.getColor(R.color.app_zt_black));
                userTab.setBackgroundResource(R.drawable.message_toolbar_right_yuanjiao_kongxin_black);
                loadSysNotices();
                break;
            case R.id.user_tv:
                isSysTab = false;

                sysTab.setTextColor(AppUtils.getColor(R.color.app_zt_black));
                sysTab.setBackgroundResource(R.drawable.message_toolbar_left_yuanjiao_kongxin_black);
                userTab.setTextColor(AppUtils.getColor(R.color.app_zt_white));
                userTab.setBackgroundResource(R.drawable.message_toolbar_right_yuanjiao_shixin_black);
                loadUserNotices();
                break;
        }
    }
}

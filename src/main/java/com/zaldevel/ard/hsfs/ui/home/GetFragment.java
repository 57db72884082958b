/*
 * Each loadData sends two independent requests, the commission summary and page 1 of the ranking,
 * and fills the views from whichever answers. The summary reply is kept in model, and both click
 * targets read it, so they need that reply to have arrived. Share rows copy their invitation text
 * instead of navigating.
 */
package com.zaldevel.ard.hsfs.ui.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.network.model.user_yongji_rank.UserYongjiRankModel;
import com.zaldevel.ard.hsfs.ui.home.get.GetShareAdapter;
import com.zaldevel.ard.hsfs.ui.home.get.PMListAdapter;
import com.zaldevel.ard.hsfs.ui.order.NewOrderActivity;
import com.zaldevel.ard.hsfs.ui.wode.MineVipActivity;

/**
 * 赚佣金: the user's team and commission (user/auth_zhuanyongjin), the team-leader offer (payconf,
 * NewOrderActivity; hidden for a team leader), the ways to invite (a tap copies the invitation) and
 * today's commission ranking (user/yongji_rank). The team row opens MineVipActivity.
 */
public class GetFragment extends BaseFragment implements View.OnClickListener {
    public HomeActivity homeActivity;
    /**
     * The last summary reply. The offer row passes its payconf and the team row passes all of it,
     * so it must be loaded before either is tapped.
     */
    private UserAuthZhuanyongjinModel model;
    private TextView rankText, teamText, yjText, payconfView;
    private GetShareAdapter shareAdapter;
    private PMListAdapter pmAdapter;

    @Override
    protected String getPageName() {
        return "赚佣金";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeActivity = (HomeActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_get, container, false);
        rankText = view.findViewById(R.id.rank_tv);
        teamText = view.findViewById(R.id.team_tv);
        yjText = view.findViewById(R.id.yj_tv);
        payconfView = view.findViewById(R.id.payconf_cv);
        payconfView.setOnClickListener(this);
        view.findViewById(R.id.team_ll).setOnClickListener(this);
        shareAdapter = new GetShareAdapter();
        shareAdapter.bindToRecyclerView(view.findViewById(R.id.share_rv));
        // Only child clicks in a share row copy text; the tapped row's item supplies
        // fuzhi_text_url.
        shareAdapter.setOnItemChildClickListener(this::onShareClick);
        pmAdapter = new PMListAdapter() {
        };
        pmAdapter.bindToRecyclerView(view.findViewById(R.id.pm_rv));
        return view;
    }

    private void onShareClick(BaseQuickAdapter quickAdapter, View v, int position) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with the tapped item's link text.
        clipboard.setText(shareAdapter.getItem(position).fuzhi_text_url);
        showToast("您的推广链接已复制成功，可以粘贴给您的朋友了");
    }

    @Override
    public void onClick(View v) {
        // Only two views listen: payconf_cv opens NewOrderActivity with the offer, and any other
        // view is the team row, which opens MineVipActivity with the whole summary.
        if (v.getId() == R.id.payconf_cv)
            startActivity(new Intent(getContext(), NewOrderActivity.class).putExtra("item", model.payconf));
        else
            startActivity(new Intent(getContext(), MineVipActivity.class).putExtra("item", model));
    }

    @Override
    protected void loadData() {
        // NO_CACHE, so the summary is always asked for afresh and never read from a stored copy.
        GetRequest<VipResponse<UserAuthZhuanyongjinModel>> request = ApiRequests.getZhuanyongjin(getPageName(), CacheMode.NO_CACHE);
        request.execute(new JsonCallback<VipResponse<UserAuthZhuanyongjinModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserAuthZhuanyongjinModel>> response) {
                model = response.body().data;
                rankText.setText(model.userinfo.vip_rank_str);
                teamText.setText("团队 " + model.userinfo.total_tudi_num + " 人");
                yjText.setText("累计佣金 " + model.userinfo.total_yj_rmb + " 元");
                payconfView.setText(model.payconf.title + " " + model.payconf.price + " 元");
                // vip_rank 1 gives GONE, so the row takes no space; any other value, e.g. 0 or 2,
                // shows it.
                payconfView.setVisibility(model.userinfo.vip_rank == 1 ? View.GONE : View.VISIBLE);
                shareAdapter.setNewData(model.share_center);
            }

            @Override
            public void onFailure(Response<VipResponse<UserAuthZhuanyongjinModel>> response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
        // Only page 1 of the ranking is ever asked for; no further pages are loaded here.
        GetRequest<VipResponse<UserYongjiRankModel>> rankRequest = ApiRequests.getYongjiRank(getPageName(), CacheMode.NO_CACHE, 1);
        rankRequest.execute(new JsonCallback<VipResponse<UserYongjiRankModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserYongjiRankModel>> response) {
                // setNewData replaces the ranking list each time instead of appending to it.
                pmAdapter.setNewData(response.body().data.items);
            }

            @Override
            public void onFailure(Response<VipResponse<UserYongjiRankModel>> response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }
}

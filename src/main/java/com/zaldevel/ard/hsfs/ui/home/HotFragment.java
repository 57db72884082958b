/*
 * Turns the yewu/list reply into one flat list for HotAdapter. Each category becomes a header row,
 * followed by one row per service, and every row wraps a YewuListEntity. A tap unwraps the row and
 * opens OrderActivity with that service's yw_id and order_title.
 */
package com.zaldevel.ard.hsfs.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.yewu_list.YewuListEntity;
import com.zaldevel.ard.hsfs.network.model.yewu_list.YewuListModel;
import com.zaldevel.ard.hsfs.ui.order.OrderActivity;

import java.util.ArrayList;

/**
 * 上热门: the services one can order (yewu/list), each category a head row followed by its services;
 * a service's order_pay opens OrderActivity for it.
 */
public class HotFragment extends BaseFragment {
    public HomeActivity homeActivity;
    private HotAdapter adapter;

    @Override
    protected String getPageName() {
        return "上热门";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeActivity = (HomeActivity) getActivity();
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_hot, container, false);
        adapter = new HotAdapter();
        adapter.bindToRecyclerView(view);
        adapter.setOnItemChildClickListener(this::onOrderClick);
        return view;
    }

    private void onOrderClick(BaseQuickAdapter quickAdapter, View v, int position) {
        // The row's t holds the YewuListEntity whose yw_id and order_title go to OrderActivity.
        YewuListEntity yewu = (YewuListEntity) ((ShortcutProject) adapter.getItem(position)).t;
        startActivity(new Intent(getContext(), OrderActivity.class)
                .putExtra("yw_id", yewu.yw_id).putExtra("order_title", yewu.order_title));
    }

    @Override
    protected void loadData() {
        GetRequest<VipResponse<YewuListModel>> request = ApiRequests.getYewuList(getPageName(), CacheMode.NO_CACHE);
        request.execute(new JsonCallback<VipResponse<YewuListModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<YewuListModel>> response) {
                // One Gson instance serves every copy in this reply.
                Gson gson = new Gson();
                ArrayList<ShortcutProject<YewuListEntity>> rows = new ArrayList<>();
                for (YewuListModel.YewuList category : response.body().data.list) {
                    // A header row is an entity with only the category's cid, title and pic copied
                    // into its tag_ fields; true marks it as a header for the adapter.
                    YewuListEntity head = new YewuListEntity();
                    head.tag_cid = category.cid;
                    head.tag_title = category.title;
                    head.tag_pic = category.pic;
                    // Rows run header, its services, next header; two categories with 3 and 2
                    // services give 7 rows.
                    rows.add(new ShortcutProject<>(true, head));
                    // Each service is turned into JSON and back into a YewuListEntity, so fields
                    // with matching names carry over and the others keep their defaults.
                    for (YewuListModel.Yewu yewu : category.ywlist)
                        rows.add(new ShortcutProject<>(gson.fromJson(gson.toJson(yewu), YewuListEntity.class)));
                }
                // The whole list is replaced at once, headers included.
                adapter.setNewData(rows);
            }

            @Override
            public void onFailure(Response<VipResponse<YewuListModel>> response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }
}

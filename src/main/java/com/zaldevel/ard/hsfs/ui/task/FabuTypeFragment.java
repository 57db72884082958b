/*
 * Shows a four-column grid of products grouped under platform header rows, fetched on first load
 * and on pull-to-refresh. loadProducts shows the spinner, and a second after a successful response
 * flattens the data through buildItems, stores the tourist flag and balance in static fields, and
 * adds the banner header once. Tapping a product routes on is_vendor: non-vendors open
 * FabuActivity, and vendors open FastFabuActivity only when the stored balance covers the unit
 * price. checkLogin stops tourists on every tap and offers QQ or WeChat login instead, while
 * refreshData re-reads the cached user state on resume and whenever the fragment is shown.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseFragment;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.product_list.ProductListModel;
import com.zaldevel.ard.hsfs.network.model.product_list.ProductSectionEntity;
import com.zaldevel.ard.hsfs.ui.main.MainActivity;
import com.zaldevel.ard.hsfs.ui.mentoring.MentoringActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * 发布类型
 */
public class FabuTypeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Kept as a field so checkLogin can anchor its login popup on the fragment's root view.
     */
    public View rootView;
    public FabuTypeAdapter adapter;
    public static boolean isTourist;
    public static String balance;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful load, so the banner header is inflated and added only once
     * across all refreshes.
     */
    private View headerView;

    @Override
    protected String getPageName() {
        return "业务";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fabu_type, container, false);
        this.rootView = rootView;
        this.layoutInflater = inflater;
        initToolbar(rootView);
        initRefresh(rootView);
        initList(rootView);
        return rootView;
    }

    private void initToolbar(View rootView) {
        rootView.findViewById(R.id.toolbar_left_iv).setVisibility(View.INVISIBLE);
        TextView titleTv = rootView.findViewById(R.id.toolbar_cent_tv);
        titleTv.setText("业务");
        rootView.findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
    }


    private void initRefresh(View rootView) {
        swipeRefresh = rootView.findViewById(R.id.refreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(this);
    }

    private void initList(View rootView) {
        recyclerView = rootView.findViewById(R.id.list_rv);
        // Four cells per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);

        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with no data; setNewData fills it once the first response is handled.
        adapter = new FabuTypeAdapter(getActivity(), null);
        adapter.bindToRecyclerView(recyclerView);

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // checkLogin returns true after showing the login popup to a tourist, so tourists
            // never reach the routing below.
            if (!checkLogin()) {
                FabuProject item = (FabuProject) adapter.getItem(position);
                // Headers are also skipped here because their section entity carries only platform
                // fields, not a product id or price.
                if (item.isHeader) return; // a platform's title, not a product
                ProductSectionEntity entity = (ProductSectionEntity) item.t;
                // Values other than 0 and 1 match no case, so the tap does nothing.
                switch (entity.is_vendor) {
                    case 0: //非供应商
                        Intent intent = new Intent(getActivity(), FabuActivity.class);
                        intent.putExtra("product_id", entity.product_id);
                        getActivity().startActivity(intent);
                        break;
                    case 1: //供应商
                        // The dialog appears only when the price is strictly greater. For example,
                        // unit_price 5.0 with balance "3.5" shows entity.msg and opens nothing,
                        // while balance "5" passes and opens FastFabuActivity.
                        if (entity.unit_price > ValueUtils.toDouble(balance)) {
                            DialogBuilder builder = DialogBuilder.create(getActivity()).build();
                            builder.setTitle("温馨提示")
                                    .setMessage(entity.msg, AppUtils.getColor(R.color.app_zt_black))
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", view1 -> builder.dismiss())
                                    .show();
                        } else {
                            Intent intent1 = new Intent(getActivity(), FastFabuActivity.class);
                            intent1.putExtra("product_id", entity.product_id);
                            getActivity().startActivity(intent1);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 判断是否游客
     *
     * @return true 为游客，false 否
     */
    public boolean checkLogin() {
        if (UserPrefs.isTourist()) {
            // The two callbacks start QQ or WeChat login and then close the popup; the cast
            // requires this fragment to be hosted by MainActivity.
            BaseActivity.getInstance().showPopupDialog(rootView, () -> {
                ((MainActivity) getActivity()).startQqLogin();
                BaseActivity.getInstance().dismissPopupDialog();
            }, () -> {
                ((MainActivity) getActivity()).startWechatLogin();
                BaseActivity.getInstance().dismissPopupDialog();
            });
            return true;
        } else
            return false;
    }

    @Override
    protected void loadData() {
        // Uses the same request as pull-to-refresh, so the first load and a refresh replace the
        // list in the same way.
        loadProducts();
    }

    @Override
    public void onRefresh() {
        loadProducts();
    }

    private void loadProducts() {
        // The page name "业务" is passed to the request factory as its argument.
        GetRequest<VipResponse<ProductListModel>> productRequest = RequestFactory.productListRequest(getPageName());
        productRequest.execute(new JsonCallback<VipResponse<ProductListModel>>() {
            @Override
            public void onStart(Request<VipResponse<ProductListModel>, ? extends Request> request) {
                super.onStart(request);
                // The spinner shows when the request starts, and onFinish hides it a second later
                // whether the request succeeded or failed.
                FabuTypeFragment.this.setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                FabuTypeFragment.this.setRefreshingDelayed(false, 1000);
            }

            @Override
            public void onSuccess(final Response<VipResponse<ProductListModel>> response) {
                // The response is handled 1000 ms after it arrives. If the body or its data is
                // null, the list is left as it is and loadMoreEnd is called instead.
                recyclerView.postDelayed(() -> {
                    if (response != null && response.body() != null && response.body().data != null) {
                        // A null platform list becomes empty so buildItems can loop over it, which
                        // leaves the grid empty rather than failing.
                        if (response.body().data.list == null) response.body().data.list = new ArrayList<>();
                        ArrayList<FabuProject> data = buildItems(response);
                        // The tourist flag and balance are refreshed together with the list, so
                        // tap checks use the latest cached values.
                        isTourist = UserPrefs.isTourist();
                        balance = UserPrefs.getString(getActivity(), UserPrefs.subCash);
                        adapter.setNewData(data);

                        // Because of this guard, later refreshes keep the banner image from the
                        // first response.
                        if (headerView == null) {
                            headerView = LayoutInflater.from(BaseActivity.getInstance()).inflate(R.layout.header_fabu_type, null);
                            ImageView bannerIv = headerView.findViewById(R.id.adv_iv);
                            PicassoUtils.loadImage(BaseActivity.getInstance(),
                                    response.body().data.banner)
                                    .transform(new RoundedCornersTransformation(5, 0)).into(bannerIv);
                            bannerIv.setOnClickListener(FabuTypeFragment.this::onClick);
                            adapter.addHeaderView(headerView);
                        }
                    } else  //异常报错
                        adapter.loadMoreEnd();
                }, 1000);
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // This only shows a toast; onFinish still hides the spinner and the current list
                // stays as it is.
                showToast("网络出错了！");
            }
        });
    }

    /**
     * Flattens platforms into one list, with each platform's header followed by its products. For
     * example, platform A with products p1 and p2 plus platform B with no products gives [A, p1,
     * p2, B]. Null platforms and null products are dropped, and a platform with an empty product
     * list still gets its header.
     */
    private ArrayList<FabuProject> buildItems(Response<VipResponse<ProductListModel>> response) {
        ArrayList<FabuProject> items = new ArrayList<>();
        ProductListModel resp = response.body().data;
        for (ProductListModel.ProductList productList :
                resp.list) {
            if (ValueUtils.isNull(productList)) continue;
            ProductSectionEntity section = new ProductSectionEntity();
            // The header item carries the platform name, and its section entity holds only the
            // platform fields.
            FabuProject item = new FabuProject(true, productList.platform_name);
            section.platform_icon = productList.platform_icon;
            section.platform_id = productList.platform_id;
            section.platform_name = productList.platform_name;
            section.reorder = productList.reorder;
            item.t = section;
            items.add(item);
            if (ValueUtils.isEmptyList(productList.products)) continue;
            for (ProductListModel.Product product : productList.products) {
                if (ValueUtils.isNull(product)) continue;
                ProductSectionEntity sectionEntity = new ProductSectionEntity();
                // The entity is wrapped before its fields are filled; this works because the item
                // holds the same object that is filled in below.
                FabuProject item1 = new FabuProject(sectionEntity);
                sectionEntity.product_id = product.product_id;
                sectionEntity.platform_id = product.platform_id;
                sectionEntity.product_title = product.product_title;
                sectionEntity.is_vendor = product.is_vendor;
                sectionEntity.sub_cash = product.sub_cash;
                sectionEntity.msg = product.msg;
                sectionEntity.unit_price = product.unit_price;
                sectionEntity.thumb = product.thumb;
                items.add(item1);
            }
        }
        return items;
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // Only refreshes once the first load has happened, because refreshData calls
        // notifyDataSetChanged on the adapter.
        if (isLoaded) refreshData();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        if (isLoaded) ;
    }

    /**
     * Re-reads the cached user state and redraws the items without a network request, so the list
     * contents stay the same.
     */
    public void refreshData() {
        isTourist = UserPrefs.isTourist();
        balance = UserPrefs.getString(getActivity(), UserPrefs.subCash);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up balance or login changes made while another activity was in front.
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the banner image is routed here.
        switch (view.getId()) {
            case R.id.adv_iv:
                // Tourists get the login popup; everyone else opens MentoringActivity.
                if (!checkLogin()) {
                    Intent intent = new Intent(getActivity(), MentoringActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}

/*
 * Shows the privilege levels from vipListRequest in a list that touch cannot scroll; the left and
 * right arrows step through it. After loading, it scrolls to the level whose prev_lv matches the
 * stored current level and fills the second header pair with that level. Each arrow click moves
 * one item and refills that pair. refresh runs on every resume and fills the first pair and the
 * toolbar balance from UserPrefs. The toolbar plus and privilege buttons open TiliActivity, or
 * close this screen when TiliActivity.isOpen is set.
 */
package com.zaldevel.ard.hsfs.ui.tili;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.vip_list.VipListModel;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;

/**
 * 特权页面。
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set true in isInitRequired and false in release.
     */
    public static boolean isVipPageShowing = false;

    public RecyclerView recyclerView;
    public VIPAdapter adapter;

    /**
     * 等级
     */
    TextView vipNumTv;

    /**
     * 说明
     */
    TextView vipDescTv;

    /**
     * 等级
     */
    TextView vip2NumTv;

    /**
     * 说明
     */
    TextView vip2DescTv;


    @Override
    protected String getPageName() {
        return "贵族";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }


    @Override
    protected boolean isInitRequired() {
        isVipPageShowing = true;
        initToolbar();
        initViews();
        initList();
        return true;
    }

    private void initViews() {
        vipNumTv = findViewById(R.id.vip_nub_tv);
        vipDescTv = findViewById(R.id.vip_desc_tv);
        vip2NumTv = findViewById(R.id.vip2_nub_tv);
        vip2DescTv = findViewById(R.id.vip2_desc_tv);
        findViewById(R.id.left_iv).setOnClickListener(this);
        findViewById(R.id.right_iv).setOnClickListener(this);

        findViewById(R.id.gztq_iv).setOnClickListener(this);
    }


    private void initToolbar() {
        ((TextView) findViewById(R.id.toolbar_cent_tv)).setText("贵族");

        View refresh = findViewById(R.id.toolbar_right_shuaxin);
        View add = findViewById(R.id.toolbar_right_jia);
        // balanceText, balanceProgress and balanceIcon are inherited fields, assigned here before
        // bindBalanceViews receives them.
        balanceText = findViewById(R.id.toolbar_tili_tv);
        balanceProgress = findViewById(R.id.toolbar_tili_pb);
        balanceIcon = findViewById(R.id.toolbar_right_shuaxin_iv);
        View addCircleIv = findViewById(R.id.toolbar_right_jia_iv);

        balanceIcon.setOnClickListener(this);
        addCircleIv.setOnClickListener(this);

        // Each touch on the icon is also passed to its surrounding view so both react. Returning
        // false leaves the icon's own handling on, so its click listener still fires.
        balanceIcon.setOnTouchListener((v, event) -> {
            refresh.onTouchEvent(event);
            return false;
        });

        addCircleIv.setOnTouchListener((v, event) -> {
            add.onTouchEvent(event);
            return false;
        });

        findView(R.id.toolbar_left_iv).setOnClickListener(view -> finishWithResult(RESULT_CANCELED, getIntent()));

        bindBalanceViews(balanceText, balanceProgress, balanceIcon);
    }

    private void initList() {
        recyclerView = findViewById(R.id.list_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Consuming every touch stops dragging, so only the arrow buttons and the scroll after
        // loading move the list.
        recyclerView.setOnTouchListener((view, motionEvent) -> true);     // remove touch event

        adapter = new VIPAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.item_defualt_empty);
        // No load-more listener is set; the list comes from the single request in loadVipList.
        adapter.setLoadMoreView(new CustomLoadMoreView());
    }


    @Override
    protected void init() {
        loadVipList();
    }

    private void loadVipList() {
        final GetRequest request = RequestFactory.vipListRequest(getPageName());
        request.execute(new JsonCallback<VipResponse<VipListModel>>() {

            @Override
            public void onStart(Request<VipResponse<VipListModel>, ? extends Request> request) {
                super.onStart(request);
                // A loading dialog covers the request, and onFinish dismisses it whatever the
                // outcome.
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                adapter.removeAllFooterView();
                dismissLoadingDialog();
            }

            @Override
            public void onError(Response<VipResponse<VipListModel>> response) {
                super.onError(response);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(Response<VipResponse<VipListModel>> response) {
                // A missing body or data shows the empty view and leaves the second header pair
                // unchanged.
                if (response == null || response.body() == null || response.body().data == null) {
                    adapter.setNewData(new ArrayList<>());
                    return;
                }

                ArrayList<VipListModel.VipList> list = response.body().data.list;

                if (list == null) {
                    list = new ArrayList<>();
                    response.body().data.list = list;
                }

                // Read once before the loop and compared as a string with each item's
                // prev_lv.vip_lv.
                String currentUserVipLv = UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.vipLv);
                adapter.setNewData(list);

                // Every match rewrites the views and the scroll position, so with several matches
                // the last one wins; with none, nothing is selected.
                for (int i = 0; i < list.size(); i++) {
                    if (ValueUtils.equalsNullSafe(list.get(i).prev_lv.vip_lv, currentUserVipLv)) {
                        double nextLv = ValueUtils.toDouble(list.get(i).vip_lv);
                        // %.0f prints the parsed level without decimals. Example: a vip_lv that
                        // parses to 3.0 gives 贵族3特权.
                        vip2DescTv.setText("贵族" + String.format("%.0f特权", nextLv));
                        vip2NumTv.setText(ValueUtils.isNull(nextLv) ? "" : list.get(i).vip_lv);

                        // Jumps without animation, unlike the arrow clicks.
                        recyclerView.scrollToPosition(i);
                    }
                }
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                showToast("网络出错了！");
            }
        });
    }


    @Override
    public void refresh() {
        // An empty stored balance shows as 0.
        String score = UserPrefs.getString(getAppContext(), UserPrefs.subCashFormat);
        balanceText.setText(ValueUtils.isEmptyString(score) ? "0" : score);

        String vipLv = UserPrefs.getString(getAppContext(), UserPrefs.vipLv);
        vipNumTv.setText(ValueUtils.isEmptyString(vipLv) ? "" : vipLv);

        String currentCash = UserPrefs.getString(getAppContext(), UserPrefs.sumCash);
        String upLevelVip = UserPrefs.getString(getAppContext(), UserPrefs.nextLvCash);

        double currentCashD = ValueUtils.toDouble(currentCash);
        double upLevelVipD = ValueUtils.toDouble(upLevelVip);

        // The remaining amount is nextLvCash minus sumCash, rounded by %.0f, followed by the next
        // level number. Example: sumCash 120, nextLvCash 500 and level 2, read as numbers, give
        // 再购买380体力升级到贵族3.
        String desc = "再购买" + String.format("%.0f体力升级到贵族", upLevelVipD - currentCashD) + (ValueUtils.toInteger(vipLv) + 1);
        vipDescTv.setText(desc);

    }


    @Override
    protected void release() {
        isVipPageShowing = false;
    }


    @Override
    protected void refreshOnResume() {
        // Re-reads UserPrefs so the header reflects values changed while the screen was in the
        // background.
        refresh();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_right_shuaxin_iv:
                hideBalance();
                fetchUserCash();
                break;

            case R.id.toolbar_right_jia_iv:
                // If TiliActivity is already open, this screen closes with RESULT_CANCELED instead
                // of starting another one.
                if (TiliActivity.isOpen) {
                    finishWithResult(RESULT_CANCELED, getIntent());
                    return;
                }
                startActivityForResult(new Intent(getAppContext(), TiliActivity.class), 10007);
                break;

            case R.id.left_iv:
                // The cast fails unless the list's layout manager is a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // One before the index from findFirstVisibleItemPosition(), clamped at 0 so getItem
                // never gets a negative index.
                int first = layoutManager.findFirstVisibleItemPosition() - 1;

                // Example: a first visible position of 3 gives 2; 0 or 1 gives 0.
                first = first <= 0 ? 0 : first;
                // getItem returns null when no item sits at the index, as with an empty list, so
                // nothing scrolls or changes.
                if (adapter.getItem(first) == null) {
                    break;
                }
                recyclerView.smoothScrollToPosition(first);

                // The header then shows the level scrolled to, filled the same way loadVipList
                // fills it.
                double prevLv = ValueUtils.toDouble(adapter.getItem(first).vip_lv);
                vip2DescTv.setText("贵族" + String.format("%.0f特权", prevLv));
                vip2NumTv.setText(ValueUtils.isNull(prevLv) ? "" : adapter.getItem(first).vip_lv);
                break;

            case R.id.right_iv:
                GridLayoutManager layoutManager2 = (GridLayoutManager) recyclerView.getLayoutManager();
                // Counts from the first visible item, not the last, so each click advances one
                // item.
                int last = layoutManager2.findFirstVisibleItemPosition();
                // Steps forward only while another item exists. With 5 items and
                // findFirstVisibleItemPosition() returning 4, last stays 4.
                if (last + 1 < adapter.getItemCount()) {
                    last++;
                }
                if (adapter.getItem(last) == null) {
                    break;
                }

                recyclerView.smoothScrollToPosition(last);

                double nextLv = ValueUtils.toDouble(adapter.getItem(last).vip_lv);
                vip2DescTv.setText("贵族" + String.format("%.0f特权", nextLv));
                vip2NumTv.setText(ValueUtils.isNull(nextLv) ? "" : adapter.getItem(last).vip_lv);
                break;

            case R.id.gztq_iv:
                if (TiliActivity.isOpen) {
                    finishWithResult(RESULT_CANCELED, getIntent());
                    return;
                }
                startActivityForResult(new Intent(getAppContext(), TiliActivity.class), 10007);
                break;

            default:
                break;
        }
    }

}

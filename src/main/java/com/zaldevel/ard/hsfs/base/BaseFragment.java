/*
 * Abstract fragment base that loads lazily: loadData runs once per created view, and only after
 * the view exists and the fragment is visible, whichever comes last. Visibility comes from
 * setUserVisibleHint in pagers or onHiddenChanged for show and hide. Both also open and close the
 * analytics page. It also carries the activity's spinner, swipe-refresh and balance helpers,
 * working the same way through getContext.
 */
package com.zaldevel.ard.hsfs.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.user_auth_cash.UserAuthCashModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

/**
 * @description fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Kept from onCreateView for subclasses to inflate later views.
     */
    protected LayoutInflater layoutInflater;

    /**
     * 请求
     */
    private boolean needsLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Reset on every view creation, so a recreated view, such as one returning from the back
        // stack, loads again.
        needsLoad = true;
        View view = createContentView(inflater, container, savedInstanceState);
        // Set only after createContentView, so loadData always finds the views built.
        isViewCreated = true;
        loadDataIfReady();
        return view;
    }

    //region 可见时加载

    private boolean isViewCreated;
    private boolean isFragmentVisible;
    protected boolean isLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint() 为真时视为可见
        if (getUserVisibleHint()) {
            // This can arrive before the view exists; loadDataIfReady then waits, and onCreateView
            // loads later.
            isFragmentVisible = true;
            onFragmentShow();
        } else {
            isFragmentVisible = false;
            onFragmentHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // 参数为 false 时视为可见
        if (!isVisibleToUser) {
            // onHiddenChanged passes true for hidden, so false means the fragment is now shown.
            isFragmentVisible = true;
            onFragmentShow();
        } else {
            isFragmentVisible = false;
            onFragmentHide();
        }
    }

    protected void onFragmentShow() {
        loadDataIfReady();
        StatService.onPageStart(getActivity(), getPageName());
    }

    protected void onFragmentHide() {
        StatService.onPageEnd(getActivity(), getPageName());
    }

    protected void loadDataIfReady() {
        // Example: a tab selected before its view exists has visible true and view false, so
        // nothing loads; onCreateView then sets view true and loads. needsLoad is false
        // afterwards, so showing the tab again does not reload.
        if (isViewCreated && isFragmentVisible && needsLoad) {
            needsLoad = false;
            loadData();
            // Never reset in this class, so it stays true after the first lazy load.
            isLoaded = true;
        }
    }

    //endregion

    public void showToast(String message) {
        Toast.makeText(BaseActivity.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showRequestDialog() {
        showLoadingDialog("请求网络中...");
    }

    protected ProgressDialog progressDialog;

    public void showLoadingDialog(String text) {
        // Same rule as the activity: a spinner already showing keeps its text.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // getContext needs the fragment to be attached.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    //region 刷新

    public void setRefreshing(final boolean refreshing) {
        setRefreshingDelayed(refreshing, 1000L);
    }

    public void setRefreshingDelayed(final boolean refreshing, long delay) {
        if (refreshing) {
            delay = 0L;
        }

        if (swipeRefresh != null) {
            swipeRefresh.postDelayed(() -> swipeRefresh.setRefreshing(refreshing), delay);
        }
    }

    public SwipeRefreshLayout swipeRefresh;

    //endregion

    //region  余额

    public TextView balanceText;
    public ProgressBar balanceProgress;
    public ImageView balanceIcon;

    public void bindBalanceViews(final TextView balanceText, ProgressBar balanceProgress, final ImageView balanceIcon) {
        this.balanceText = balanceText;
        this.balanceProgress = balanceProgress;
        this.balanceIcon = balanceIcon;
    }

    public void showBalance() {
        if (balanceText == null || balanceProgress == null || balanceIcon == null) return;

        balanceText.postDelayed(() -> {
            balanceText.setVisibility(View.VISIBLE);
            balanceProgress.setVisibility(View.GONE);
            // Read after the 1000 ms delay, so the values saved by fetchUserCash's onSuccess are
            // the ones shown.
            String nextBalance = UserPrefs.getString(getContext(), UserPrefs.subCashFormat);
            balanceText.setText(ValueUtils.isEmptyString(nextBalance) ? "0" : nextBalance);

            balanceIcon.setClickable(true);

            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_blue_light)), 125L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_red_light)), 300L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_orange_light)), 450L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(android.R.color.holo_green_light)), 600L);
            balanceText.postDelayed(() -> balanceText.setTextColor(AppUtils.getColor(R.color.app_zt_white)), 750L);
        }, 1000L);
    }

    public void hideBalance() {
        if (balanceText == null || balanceProgress == null || balanceIcon == null) return;

        balanceText.setVisibility(View.GONE);
        balanceProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner starts at once and stops 1000 ms after finish. The balance is shown whether the
     * request succeeded or not, and a failure is not sent again.
     */
    public void fetchUserCash() {
        GetRequest<VipResponse<UserAuthCashModel>> req = RequestFactory.authCashRequest(getPageName());
        req.execute(new JsonCallback<VipResponse<UserAuthCashModel>>() {
            @Override
            public void onStart(Request<VipResponse<UserAuthCashModel>, ? extends Request> request) {
                super.onStart(request);

                setRefreshing(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                showBalance();

                setRefreshing(false);
            }

            @Override
            public void onSuccess(Response<VipResponse<UserAuthCashModel>> response) {
                if (response == null || response.body() == null || response.body().data == null) {
                    // A reply without data clears the cached user prefs instead of saving.
                    UserPrefs.clearCache(getContext());
                    return;
                }

                UserAuthCashModel acm = response.body().data;
                UserPrefs.saveAll(getContext(), new UserPrefs.KeyValue[]{
                        new UserPrefs.KeyValue(UserPrefs.nickname, acm.name),
                        new UserPrefs.KeyValue(UserPrefs.headerImg, acm.header_img),
                        new UserPrefs.KeyValue(UserPrefs.subCash, acm.sub_cash),
                        new UserPrefs.KeyValue(UserPrefs.vipLv, acm.vip_lv),
                        new UserPrefs.KeyValue(UserPrefs.sumCash, acm.sum_cash),
                        new UserPrefs.KeyValue(UserPrefs.nextLvCash, acm.next_lv_cash),
                        new UserPrefs.KeyValue(UserPrefs.subCashFormat, acm.sub_cash_format)});
            }

            @Override
            public void onFailure(Response response, Throwable cause) {
            }
        });
    }

    //endregion

    /**
     * Loads the tab's data again; the host calls it on the current tab after the user info changed.
     */
    public void refreshData() {
        // Calls loadData directly, ignoring needsLoad, so it reloads even after the first lazy
        // load.
        loadData();
    }

    protected abstract String getPageName();

    /**
     * Through the lazy path it runs at most once per created view.
     */
    protected abstract void loadData();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}

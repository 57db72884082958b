/*
 * Confirms an order for the pay option passed in the intent as "item", whose price is discounted
 * by an option picked from lists loaded in init. The options arrive split into a shown list and a
 * hidden one, which a tap on a hint reveals; one selection is kept across both adapters, and each
 * change recomputes the payable and saved amounts. Commit creates an order for the chosen option's
 * type. When online_pay is not 1, the result is saved to UserPrefs and the screen closes;
 * otherwise payment opens through PayLauncher or an external viewer. A pay dialog then leads, 5
 * seconds after confirming, to a status query that ends in a paid or a failed dialog, and
 * taskOrder from the order response links these steps.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.divider.decoration.DividerDecoration;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.order_auth_getorderstatusbyid.OrderAuthGetOrderStatusByIdModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask.TaskorderAuthOrdertaskModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tzpconf.UserAuthTzpconfModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.math.BigDecimal;

public class NewOrderActivity extends BaseActivity implements View.OnClickListener, PayLauncher.PayLauncherListener {
    public NewOrderAdapter showAdapter;
    public NewOrderAdapter hideAdapter;
    public TextView offeredTv;
    public TextView needTv;
    private RecyclerView showRv;
    private View hintLl;
    private RecyclerView hideRv;
    /**
     * Option passed in the intent; its price is the base of every amount in updateViews, and it is
     * non-null once isInitRequired has returned true.
     */
    private UserAuthZhuanyongjinModel.Payconf selectedPayconf;
    /**
     * Order returned by createOrder, read by showPayDialog for its texts and by onPayDialogConfirm
     * for cpay.oid. Confirming the payment-failed dialog sets it back to null, and
     * onPayDialogConfirm then shows that failure dialog again.
     */
    TaskorderAuthOrdertaskModel taskOrder;
    /**
     * Option chosen across both lists. It stays null until a loaded show list is non-empty or an
     * item is tapped, and commit does nothing while it is null.
     */
    private TaskorderAuthPconfModel.Paylist selectedPaylist;

    @Override
    public final boolean isInitRequired() {
        // Without the "item" extra the screen closes with RESULT_CANCELED and returns false before
        // any view is set up.
        this.selectedPayconf = (UserAuthZhuanyongjinModel.Payconf) this.getIntent().getSerializableExtra("item");
        if (ValueUtils.isNull(this.selectedPayconf)) {
            this.finishWithResult(RESULT_CANCELED, this.getIntent());
            return false;
        } else {
            TextView titleTv = this.findViewById(R.id.toolbar_cent_tv);
            ImageView leftIv = this.findViewById(R.id.toolbar_left_iv);
            ImageView rightIv = this.findViewById(R.id.toolbar_right_iv);
            leftIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText("订单确认");
            leftIv.setOnClickListener(view -> this.onBackClick(view));
            this.findViewById(R.id.commit_cv).setOnClickListener(this::onClick);
            this.showRv = this.findViewById(R.id.recycler_rv);
            this.showRv.setHasFixedSize(true);
            this.showRv.setNestedScrollingEnabled(false);
            DividerDecoration.with(this).color(AppUtils.getColor(R.color.app_bg_glay)).size(1).hideLastDivider().build().addTo(this.showRv);
            this.showRv.setItemAnimator(new DefaultItemAnimator());
            this.showAdapter = new NewOrderAdapter();
            this.showAdapter.bindToRecyclerView(this.showRv);
            this.showAdapter.setOnItemChildClickListener((adapter, view, position) -> onShowItemChildClick(adapter, view, position));
            this.hintLl = this.findViewById(R.id.hint_ll);
            // The hint and the hidden list both start gone; init shows the hint only when the
            // hidden list has items.
            this.hintLl.setVisibility(View.GONE);
            this.hintLl.setOnClickListener(this::onClick);
            this.hideRv = this.findViewById(R.id.recycler2_rv);
            this.hideRv.setVisibility(View.GONE);
            this.hideRv.setHasFixedSize(true);
            this.hideRv.setNestedScrollingEnabled(false);
            DividerDecoration.with(this).color(AppUtils.getColor(R.color.app_bg_glay)).size(1).hideLastDivider().build().addTo(this.hideRv);
            this.hideRv.setItemAnimator(new DefaultItemAnimator());
            this.hideAdapter = new NewOrderAdapter();
            this.hideAdapter.bindToRecyclerView(this.hideRv);
            this.hideAdapter.setOnItemChildClickListener((adapter, view, position) -> onHideItemChildClick(adapter, view, position));
            this.offeredTv = this.findViewById(R.id.offered_tv);
            this.needTv = this.findViewById(R.id.need_tv);
            return true;
        }
    }

    @Override
    public final void init() {
        GetRequest request = ApiRequests.getVipOrder("成为团长下订单", CacheMode.NO_CACHE);
        request.execute(new JsonCallback<VipResponse<UserAuthTzpconfModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<UserAuthTzpconfModel>> response) {
                if (response != null && response.body() != null && response.body().code == 1) {
                    UserAuthTzpconfModel data = response.body().data;
                    // The first shown option is preselected, so prices appear as soon as the data
                    // arrives, with no tap needed.
                    if (!ValueUtils.isEmptyList(data.show)) {
                        showAdapter.selectedPosition = 0;
                        selectedPaylist = data.show.get(0);
                    }
                    showAdapter.setNewData(data.show);
                    hideAdapter.setNewData(data.hide);
                    updateViews();
                    // hideRv stays gone here; a tap on the hint is what reveals it.
                    if (!ValueUtils.isEmptyList(data.hide)) {
                        hintLl.setVisibility(View.VISIBLE);
                        hideRv.setVisibility(View.GONE);
                    }
                } else {
                    onError(response);
                }
            }

            // A failed load is reported once; it is not sent again.
            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }
        });
    }

    /**
     * Computes the payable amount as the selected option's zhekou times the passed price, and the
     * saving as the price minus that amount. It returns early with no selection, which also covers
     * resumes before the data has loaded.
     */
    public final void updateViews() {
        if (this.selectedPaylist == null) {
            return;
        }
        BigDecimal zhekou = new BigDecimal(this.selectedPaylist.zhekou);
        BigDecimal price = new BigDecimal(this.selectedPayconf.price);
        BigDecimal payPrice = price.multiply(zhekou);
        // Rounds the payable amount to 2 decimals, half up. zhekou is a
        // multiplier on the price. With price 99.9 and zhekou 0.85: 99.9 × 0.85 = 84.915, shown as
        // ￥84.92.
        payPrice = payPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
        String need = StringUtils.stripTrailingZeros(payPrice.toPlainString());
        this.needTv.setText("￥" + StringUtils.stripTrailingZeros(need));
        // The saving is taken from the rounded payable, so the two shown amounts add up to the
        // price: 99.9 − 84.92 = 14.98.
        BigDecimal result = price.subtract(payPrice);
        String savePrice = StringUtils.stripTrailingZeros(result.toPlainString());
        this.offeredTv.setText("已优惠￥" + savePrice);
    }

    private void onBackClick(View view) {
        this.finishWithResult(RESULT_CANCELED, this.getIntent());
    }

    /**
     * Selection is exclusive across the lists: picking here sets the hidden adapter's position to
     * -1, both adapters redraw and the prices are recomputed.
     */
    private void onShowItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        this.selectedPaylist = (TaskorderAuthPconfModel.Paylist) this.showAdapter.getItem(position);
        this.showAdapter.selectedPosition = position;
        this.showAdapter.notifyDataSetChanged();
        this.hideAdapter.selectedPosition = -1;
        this.hideAdapter.notifyDataSetChanged();
        this.updateViews();
    }

    /**
     * Mirrors onShowItemChildClick for the hidden list and clears the shown adapter's selection.
     */
    private void onHideItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        this.selectedPaylist = (TaskorderAuthPconfModel.Paylist) this.hideAdapter.getItem(position);
        this.hideAdapter.selectedPosition = position;
        this.hideAdapter.notifyDataSetChanged();
        this.showAdapter.selectedPosition = -1;
        this.showAdapter.notifyDataSetChanged();
        this.updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Opens payUrl in whichever app handles ACTION_VIEW. If the launch throws, a toast is shown,
     * the loading dialog is hidden and no pay dialog is scheduled.
     */
    public final void openPayUrl(String payUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payUrl));
            this.startActivity(intent);
            // The pay dialog appears 10 seconds after the viewer is launched, whether or not the
            // user has come back from paying.
            // It is skipped if this screen has been closed by then.
            this.findViewById(R.id.layout).postDelayed(() -> this.onPayReturn(), 10000L);
        } catch (Exception e) {
            this.showToast("出错了");
            this.dismissLoadingDialog();
        }

    }

    private void onPayReturn() {
        if (this.isFinishing()) {
            return;
        }
        this.showPayDialog();
    }

    /**
     * Each text comes from taskOrder and falls back to a fixed default when empty, so taskOrder
     * must be set before this runs. The dialog cannot be cancelled, so its single button, which
     * leads to onPayDialogConfirm, is the only way out.
     */
    @Override
    public final void showPayDialog() {
        String okVal = ValueUtils.isEmptyString(this.taskOrder.ok_val) ? "查看订单" : this.taskOrder.ok_val;
        String payDesc = ValueUtils.isEmptyString(this.taskOrder.pay_desc) ? "付款完成前，请不要关闭此窗口\n付款完成后，请点击【查看订单】查看付款记录" : this.taskOrder.pay_desc;
        String payTitle = ValueUtils.isEmptyString(this.taskOrder.pay_title) ? "订单已提交，请尽快付款" : this.taskOrder.pay_title;
        DialogBuilder builder = DialogBuilder.create(this).build();
        builder.setTitle(payTitle).setCancelable(false).setCanceledOnTouchOutside(false).setMessage(payDesc, AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton(okVal, view -> onPayDialogConfirm(builder, view)).show();
    }

    /**
     * Hides the loading dialog and asks for a new order; confirming goes to onPayFailConfirm.
     */
    @Override
    public final void showPayFailDialog() {
        this.dismissLoadingDialog();
        DialogBuilder builder = DialogBuilder.create(getInstance()).build();
        builder.setTitle("支付失败").setCancelable(false).setCanceledOnTouchOutside(false)
                .setMessage("请重新下单！", AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton("确定", view -> onPayFailConfirm(builder, view)).show();
    }

    /**
     * Once taskOrder is cleared, commit must create a new order before any status check can run.
     */
    private void onPayFailConfirm(DialogBuilder builder, View view) {
        this.taskOrder = null;
        this.dismissLoadingDialog();
        builder.dialog.dismiss();
    }

    /**
     * Opens the order records and closes this screen with RESULT_OK.
     */
    private void onOrderRecordClick(DialogBuilder builder, View view) {
        builder.dialog.dismiss();
        this.dismissLoadingDialog();
        this.startActivity(new Intent(getAppContext(), OrderRecordActivity.class));
        this.finishWithResult(RESULT_OK, this.getIntent());
    }

    /**
     * Closes with RESULT_OK without opening the records.
     */
    private void onPaidDialogClose(DialogBuilder builder, View view) {
        builder.dialog.dismiss();
        this.dismissLoadingDialog();
        this.finishWithResult(RESULT_OK, this.getIntent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_cv:
                // Nothing is ordered until an option is selected.
                if (selectedPaylist == null) {
                    return;
                }
                // Creates the order for the selected option's type. The request dialog shown on
                // start is hidden on error, on the no-payment branch and for open_type 2.
                ApiRequests.createOrder("成为团长下订单", CacheMode.NO_CACHE, selectedPaylist.type)
                        .execute(new JsonCallback<VipResponse<TaskorderAuthOrdertaskModel>>() {
                    @Override
                    public void onStart(Request<VipResponse<TaskorderAuthOrdertaskModel>, ? extends Request> request) {
                        super.onStart(request);
                        showRequestDialog();
                    }

                    @Override
                    public void onError(Response<VipResponse<TaskorderAuthOrdertaskModel>> response) {
                        dismissLoadingDialog();
                        if (response != null && response.body() != null && response.body().code_str != null) {
                            showToast(response.body().code_str);
                            return;
                        }
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<VipResponse<TaskorderAuthOrdertaskModel>> response) {
                        if (response != null && response.body() != null && response.body().code == 1) {
                            taskOrder = response.body().data;
                            // An online_pay other than 1 means there is no payment step. The
                            // server message is shown, and its button stores tixian_rmb, vip rank
                            // "1" and the current user id, saves UserPrefs and finishes with
                            // RESULT_OK.
                            if (taskOrder.online_pay != 1) {
                                dismissLoadingDialog();
                                showMessageDialog(response.body().code_str, v -> {
                                    UserPrefs.setTixianRmb(taskOrder.tixian_rmb);
                                    UserPrefs.setVipRank("1");
                                    UserPrefs.setUserId(UserPrefs.getUserId());
                                    UserPrefs.save(getInstance());
                                    finishWithResult(RESULT_OK, getIntent());
                                });
                            } else {
                                // open_type 1 hands pay_url to PayLauncher and 2 to openPayUrl;
                                // other values take neither branch.
                                switch (taskOrder.cpay.open_type) {
                                    case 1:
                                        new PayLauncher(NewOrderActivity.this, NewOrderActivity.this).open(taskOrder.cpay.pay_url);
                                        break;
                                    case 2:
                                        openPayUrl(taskOrder.cpay.pay_url);
                                        dismissLoadingDialog();
                                        break;
                                }
                            }
                        } else {
                            onError(response);
                        }
                    }
                });
                return;
            // Reveals the hidden options and removes the hint.
            case R.id.hint_ll:
                this.hideRv.setVisibility(View.VISIBLE);
                this.hintLl.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Without an order the failure dialog appears at once; otherwise the status check is
     * scheduled. The pay dialog is dismissed in both cases.
     */
    private void onPayDialogConfirm(DialogBuilder builder, View view) {
        if (this.taskOrder == null) {
            this.showPayFailDialog();
        } else {
            String orderId = this.taskOrder.cpay.oid;
            // Built once, outside the delayed runnable, as the
            // status query for cpay.oid.
            final GetRequest request = ApiRequests.getOrderStatus("成为团长下订单", CacheMode.NO_CACHE, orderId);

            // Checks the payment status after a short delay, unless the screen has been closed by then
            findViewById(R.id.layout).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    request.execute(new JsonCallback<VipResponse<OrderAuthGetOrderStatusByIdModel>>() {
                        @Override
                        public void onSuccess(Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
                            // A response with no body or no data goes to onError, which hides the
                            // loading dialog.
                            if (response == null || response.body() == null || response.body().data == null) {
                                onError(response);
                                return;
                            }
                            if (response.body().code != 1) {
                                onError(response);
                                return;
                            }
                            // A pay_status of 1 shows a two-button notice: the button labelled
                            // ok_val, or a default when that is empty, opens the order records,
                            // and the close button only finishes. Any other status shows the
                            // payment-failed dialog.
                            if (response.body().data.pay_status == 1) {
                                NewOrderActivity activity = NewOrderActivity.this;
                                String okVal = ValueUtils.isEmptyString(activity.taskOrder.ok_val) ? "确定" : activity.taskOrder.ok_val;
                                String msg = response.body().code_str;
                                DialogBuilder builder = DialogBuilder.create(activity).build();
                                builder.setTitle("温馨提示").setCancelable(false).setCanceledOnTouchOutside(false).setMessage(msg, AppUtils.getColor(R.color.app_zt_black))
                                        .setNegativeButton(okVal, view -> activity.onOrderRecordClick(builder, view))
                                        .setPositiveButton("关闭", view -> activity.onPaidDialogClose(builder, view)).show();
                            } else {
                                NewOrderActivity.this.showPayFailDialog();
                            }
                        }

                        @Override
                        public void onError(Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
                            // Runs the default error handling, then hides the loading dialog.
                            super.onError(response);
                            NewOrderActivity.this.dismissLoadingDialog();
                        }

                        // A failed check is reported once; it is not sent again.
                        @Override
                        public void onFailure(Response response, Throwable throwable) {
                            showToast("网络出错了！");
                        }
                    });
                }
            }, 5000L);
        }
        builder.dialog.dismiss();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_neworder;
    }

    @Override
    public final String getPageName() {
        return "成为团长下订单";
    }

    @Override
    public final void refresh() {

    }

    @Override
    protected void refreshOnResume() {
        // Recomputes prices on every resume, using whatever option is selected at the time.
        updateViews();
    }

    @Override
    protected void release() {
    }

}

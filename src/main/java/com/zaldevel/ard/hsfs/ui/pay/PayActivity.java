/*
 * Shows an order confirmation for one recharge option passed in the launching intent, lists the
 * payment methods the server offers for it, and runs the purchase. Setup reads the option and
 * builds the list and its footer. init then loads the payment methods, which fills the adapter and
 * stores paymentOption, so refreshAmounts can compute base, gift and total amounts from the
 * selected row. The buy button checks the phone-state permission before submitPayment posts the
 * order, whose reply is kept in rechargeModel and sends the pay URL either to PayWebHelper or to
 * an external handler. A confirmation dialog then leads to checkPayResult, which queries the order
 * once and ends in a result dialog or a failure dialog.
 */
package com.zaldevel.ard.hsfs.ui.pay;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.vip_auth_check_payed.VipAuthCheckPayedModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_option.VipAuthOptionModel;
import com.zaldevel.ard.hsfs.network.model.vip_auth_recharge.VipAuthRechargeModel;
import com.zaldevel.ard.hsfs.network.model.vip_payment.VipPaymentModel;
import com.zaldevel.ard.hsfs.ui.setting.WebViewActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliListActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;
import com.zaldevel.ard.hsfs.widget.loadmore.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the click listener for the buy button and the EasyPermissions callbacks, so
 * permission results are routed back into this activity.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Holds the payment methods and the selected row index, which both refreshAmounts and
     * submitPayment read.
     */
    public PayAdapter payAdapter;

    /**
     * Set in isInitRequired; the screen is only set up when it is non-null.
     */
    private VipAuthOptionModel.VipAuthOption rechargeOption;
    /**
     * Option data from the payment-methods reply, including the cash amount. It stays null until
     * that reply succeeds, and refreshAmounts does nothing while it is null.
     */
    private VipPaymentModel.VipPaymentOption paymentOption;

    public TextView payAmountTv;

    public TextView rechargeAmountTv;

    public TextView giftAmountTv;

    public TextView totalAmountTv;

    public TextView onlineServiceTv;

    public TextView noticeTv;

    public RecyclerView paymentList;

    /**
     * Order reply from submitPayment. The confirmation dialog, checkPayResult and the result
     * dialog all read it, and it is set back to null when a failure or result dialog is
     * acknowledged.
     */
    private VipAuthRechargeModel rechargeModel;

    @Override
    protected String getPageName() {
        // This label is passed to every RequestFactory call made on this screen.
        return "体力";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void release() {

    }

    @Override
    protected boolean isInitRequired() {
        Intent intent = getIntent();
        // The option comes from the intent extra under the key item. getSerializableExtra returns
        // null when that extra is absent.
        rechargeOption = (VipAuthOptionModel.VipAuthOption) intent.getSerializableExtra("item");

        if (ValueUtils.isNull(rechargeOption)) {
            // Without an option there is nothing to price, so the screen closes with
            // RESULT_CANCELED and returns false before any view is set up.
            finishWithResult(RESULT_CANCELED, intent);
            return false;
        }

        initToolbar();

        initList();

        findViewById(R.id.ljgm_btn).setOnClickListener(PayActivity.this::onClick);

        payAmountTv = findViewById(R.id.sfk_tv);
        // The amount to pay is shown as the option's preformatted string, not a value computed
        // here.
        payAmountTv.setText(rechargeOption.recharge_option_money_format);

        return true;
    }

    private void initToolbar() {

        TextView toolbar_cent_tv = findViewById(R.id.toolbar_cent_tv);
        findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
        toolbar_cent_tv.setText("订单确认");

        // The back arrow closes with RESULT_CANCELED, the same result as a missing option.
        findView(R.id.toolbar_left_iv).setOnClickListener(it ->
                finishWithResult(RESULT_CANCELED, getIntent()));
    }

    private void initList() {
        paymentList = findViewById(R.id.list_rv);
        paymentList.addItemDecoration(new GridSpacingItemDecoration(1,
                AppUtils.getColor(R.color.app_bg_glay)));
        paymentList.setHasFixedSize(true);
        paymentList.setNestedScrollingEnabled(false);
        paymentList.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with no data; rows appear when loadPaymentOptions calls setNewData.
        payAdapter = new PayAdapter(null);
        //bind
        payAdapter.bindToRecyclerView(paymentList);
        //empty view
        payAdapter.setEmptyView(R.layout.item_defualt_empty);
        //load more view
        payAdapter.setLoadMoreView(new CustomLoadMoreView());
        // A tap makes that row the selected one and recomputes the footer for its gift rate. It
        // then redraws every row, so the highlight moves from the old row to the new one.
        payAdapter.setOnItemClickListener((adapter, view, position) -> {
            payAdapter.selectedPosition = position;
            refreshAmounts();
            payAdapter.notifyDataSetChanged();
        });

        //footer view
        View footerView = LayoutInflater.from(BaseActivity.getAppContext()).inflate(R.layout.footer_pay, null);
        // The amount and notice views live in the footer, which sits after the payment rows, so
        // they are looked up in the inflated footer rather than in the activity layout.
        onlineServiceTv = footerView.findViewById(R.id.zxkf_tv);
        rechargeAmountTv = footerView.findViewById(R.id.jbtl_tv);
        giftAmountTv = footerView.findViewById(R.id.ewtl_tv);
        totalAmountTv = footerView.findViewById(R.id.zghd_tv);
        noticeTv = footerView.findViewById(R.id.desc_tv);
        payAdapter.addFooterView(footerView);
    }

    private void loadPaymentOptions() {

        // Requests the payment methods for the chosen option id. The loading dialog opens in
        // onStart and closes in onFinish.
        GetRequest<VipResponse<VipPaymentModel>> request =
                RequestFactory.vipPaymentRequest(getPageName(), rechargeOption.recharge_option_id);
        request.execute(new com.zaldevel.ard.hsfs.network.callback.JsonCallback<VipResponse<VipPaymentModel>>() {
            @Override
            public void onStart(Request<VipResponse<VipPaymentModel>, ? extends Request>
                                        request) {
                super.onStart(request);
                showRequestDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onError(Response<VipResponse<VipPaymentModel>> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<VipResponse<VipPaymentModel>> response) {
                // A missing level anywhere in the reply clears the list, which leaves the empty
                // view. paymentOption is left as it was, so the footer is not refreshed.
                if (null == response ||
                        null == response.body() ||
                        null == response.body().data) {
                    payAdapter.setNewData(new ArrayList<>());
                    return;
                }

                VipPaymentModel vipPaymentModel = response.body().data;
                // A null list is replaced with an empty one, so the adapter receives a real list.
                if (null == vipPaymentModel.payment) {
                    vipPaymentModel.payment = new ArrayList<>();
                }

                payAdapter.setNewData(vipPaymentModel.payment);

                //更新购买记录(option)条目显示
                paymentOption = vipPaymentModel.option;

                //在线客服
                onlineServiceTv.setOnClickListener(it -> {
                    // Opens this reply's service link in WebViewActivity. The listener is replaced
                    // on each successful load, so it uses the link from the most recent reply.
                    Intent intent = new Intent(BaseActivity.getInstance(), WebViewActivity.class);
                    intent.putExtra("url", vipPaymentModel.service_link);
                    intent.putExtra("title", "在线客服");
                    startActivity(intent);
                });

                // paymentOption must be set before this call. selectedPosition starts at 0, so the
                // first method's gift rate is used until another row is tapped.
                refreshAmounts();
                noticeTv.setText(vipPaymentModel.notice);

            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                // A network failure only shows a toast; the list keeps its previous contents.
                showToast("网络出错了！");
            }

        });
    }

    /**
     * Fills the footer from paymentOption and the selected method, using %.0f so every amount is a
     * whole number. Example: cash 100 and pay_gift 0.2 give base 100, gift +20 and total (0.2 + 1)
     * * 100 = 120. With cash 99 and pay_gift 0.15, the gift is 14.85 and shows as +15. If getItem
     * returns null, only the base amount is updated.
     */
    private void refreshAmounts() {
        if (ValueUtils.isNull(paymentOption)) {
            return;
        }
        rechargeAmountTv.setText(
                String.format("%.0f", paymentOption.recharge_option_cash));
        VipPaymentModel.VipPayment payment =
                (VipPaymentModel.VipPayment) payAdapter.getItem(payAdapter.selectedPosition);
        if (payment == null) {
            return;
        }

        giftAmountTv.setText("+" + String.format("%.0f",
                paymentOption.recharge_option_cash * payment.pay_gift));

        totalAmountTv.setText(String.format("%.0f",
                (payment.pay_gift + 1f) * paymentOption.recharge_option_cash));
    }

    @Override
    protected void init() {
        // Only starts the payment-methods request; the amounts and the notice fill in when it
        // succeeds.
        loadPaymentOptions();
    }

    @Override
    protected void refreshOnResume() {

    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View view) {
        // Only the buy button is handled; any other id falls through without action.
        switch (view.getId()) {
            case R.id.ljgm_btn:
                readPhoneStateByPermissions();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial only shows a long toast; nothing retries the request.
        Toast.makeText(getInstance(), "权限缺失，请允许权限！",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Forwarding lets EasyPermissions call the method annotated with the matching request code
        // once the permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(1)
    private void readPhoneStateByPermissions() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(getInstance(),
                perms)) {
            // Already have permission
            submitPayment();
        } else {
            EasyPermissions.requestPermissions(this,
                    "权限缺失，请允许权限！",
                    1, perms);
        }
    }

    /**
     * Posts an order built from the selected method's pay_type and the option id. With no selected
     * item, for example when the list is empty, nothing is sent.
     */
    private void submitPayment() {

        VipPaymentModel.VipPayment payment =
                (VipPaymentModel.VipPayment) payAdapter.getItem(payAdapter.selectedPosition);
        if (payment == null) {
            return;
        }

        PostRequest<VipResponse<VipAuthRechargeModel>> request =
                RequestFactory.vipAuthRechargeRequest(getPageName(), payment.pay_type,
                        rechargeOption.recharge_option_id);

        request.execute(new JsonCallback<VipResponse<VipAuthRechargeModel>>() {
            @Override
            public void onStart(Request<VipResponse<VipAuthRechargeModel>, ? extends Request> request) {
                super.onStart(request);
                showRequestDialog();
            }

            // No onFinish is overridden here. The loading dialog is dismissed in onError and in
            // the rejected-reply branch, and stays open on success while payment continues.
            @Override
            public void onError(Response<VipResponse<VipAuthRechargeModel>> response) {
                super.onError(response);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response<VipResponse<VipAuthRechargeModel>> response) {
                // A reply without payment config (zhifu_cf) counts as rejected, and the server's
                // code_str text is shown as a toast.
                if (ValueUtils.isNull(response)
                        || ValueUtils.isNull(response.body())
                        || ValueUtils.isNull(response.body().data)
                        || ValueUtils.isNull(response.body().data.zhifu_cf)) {
                    dismissLoadingDialog();
                    showToast(response.body().code_str + "");
                    return;
                }


                // Stored because the later dialogs and checkPayResult read the order id and the
                // dialog texts from it.
                rechargeModel = response.body().data;

                // open_type 1 loads the pay URL in PayWebHelper's WebView, and 2 passes it to
                // openPayUrl. Any other value does nothing further.
                switch (rechargeModel.zhifu_cf.open_type) {
                    case 1:
                        //跳转链接
                        PayWebHelper payWebHelper = new PayWebHelper(PayActivity.this);
                        payWebHelper.startPay(rechargeModel.zhifu_cf.pay_url);
                        break;
                    case 2:
                        //外部跳转
                        openPayUrl(rechargeModel.zhifu_cf.pay_url);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                showToast("网络出错了！");
            }

        });
    }

    /**
     * 通过隐式意图调用系统浏览器
     */
    public void openPayUrl(String url) {
        // ACTION_VIEW lets the system choose a handler for the URL. startActivity throws
        // ActivityNotFoundException if no handler exists.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);

        // Ten seconds later, the confirmation dialog is posted through noticeTv's message queue,
        // so it runs on the UI thread whether or not the user paid.
        noticeTv.postDelayed(() -> showPaySuccessDialog(), 10000L);

    }

    /**
     * Asks the user to confirm payment, using the server's title, message and button label from
     * rechargeModel, with a default label when ok_val is empty. The dialog cannot be cancelled, so
     * its button, which starts checkPayResult, is the only way to close it.
     */
    public void showPaySuccessDialog() {

        String okStr = ValueUtils.isEmptyString(rechargeModel.ok_val) ? "已完成付款" : rechargeModel.ok_val;
        String return_content = rechargeModel.return_content;

        String title = rechargeModel.return_title;

        DialogBuilder builder = DialogBuilder.create(PayActivity.this);

        DialogBuilder quitDialog = builder.build();

        quitDialog.setTitle(title)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(return_content,
                        AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton(okStr, view -> {
                    checkPayResult();
                    quitDialog.dismiss();

                }).show();

    }

    /**
     * Waits 5 seconds and then queries the order status once by order id. Status 1 saves the
     * returned profile fields and opens the result dialog. Any other status, an empty reply or
     * onError opens the failure dialog.
     */
    private void checkPayResult() {
        // rechargeModel is null after a failure or result dialog has been acknowledged, so there
        // is no order id to check.
        if (null == rechargeModel) {
            showPayFailDialog();
            return;
        }

        //5秒后查询一次支付结果
        noticeTv.postDelayed(new Runnable() {
            @Override
            public void run() {

                // rechargeModel is read when the delayed task runs, not when it is posted.
                GetRequest<VipResponse<VipAuthCheckPayedModel>> checkRequest =
                        RequestFactory.vipCheckPayedRequest(getPageName(), rechargeModel.oid);

                checkRequest.execute(new JsonCallback<VipResponse<VipAuthCheckPayedModel>>() {
                    @Override
                    public void onStart(Request<VipResponse<VipAuthCheckPayedModel>, ? extends Request> request) {
                        super.onStart(request);
                        showRequestDialog();
                    }

                    @Override
                    public void onError(Response<VipResponse<VipAuthCheckPayedModel>> response) {
                        super.onError(response);
                        showPayFailDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response<VipResponse<VipAuthCheckPayedModel>> response) {

                        if (ValueUtils.isNull(response)
                                || ValueUtils.isNull(response.body())
                                || ValueUtils.isNull(response.body().data)) {
                            showPayFailDialog();
                            return;
                        }

                        VipAuthCheckPayedModel payedModel = response.body().data;

                        // Only status 1 counts as paid. The seven profile values are written to
                        // UserPrefs before the result dialog opens.
                        if (payedModel.pay_status == 1) {
                            //支付成功后更新缓存的用户数据
                            UserPrefs.saveAll(BaseActivity.getInstance(), new UserPrefs.KeyValue[]{
                                    new UserPrefs.KeyValue(UserPrefs.nickname, payedModel.name),
                                    new UserPrefs.KeyValue(UserPrefs.headerImg, payedModel.header_img),
                                    new UserPrefs.KeyValue(UserPrefs.subCash, payedModel.sub_cash),
                                    new UserPrefs.KeyValue(UserPrefs.vipLv, payedModel.vip_lv),
                                    new UserPrefs.KeyValue(UserPrefs.sumCash, payedModel.sum_cash),
                                    new UserPrefs.KeyValue(UserPrefs.nextLvCash, payedModel.next_lv_cash),
                                    new UserPrefs.KeyValue(UserPrefs.subCashFormat, payedModel.sub_cash_format)});

                            showResultDialog(response.body());
                        } else {
                            showPayFailDialog();
                        }
                    }

                    @Override
                    public void onFailure(Response response, Throwable throwable) {
                        // A network failure only shows a toast; no failure dialog is shown.
                        showToast("网络出错了！");
                    }

                });
            }
        }, 5000L);


    }

    /**
     * Shows a non-cancelable failure dialog. Its button clears rechargeModel and the loading
     * dialog, so a new attempt needs a fresh order from submitPayment.
     */
    public void showPayFailDialog() {
        dismissLoadingAfter(3000L);

        String title = "支付失败";

        DialogBuilder builder = DialogBuilder.create(PayActivity.this);

        DialogBuilder payFailDialog = builder.build();

        payFailDialog.setTitle(title)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("请重新下单！",
                        AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton("确定", view -> {
                    rechargeModel = null;
                    dismissLoadingDialog();
                    payFailDialog.dismiss();
                }).show();
    }

    /**
     * Shows the check reply's code_str as the message. Both buttons clear rechargeModel and finish
     * with RESULT_OK, and the positive button first opens TiliListActivity.
     */
    private void showResultDialog(VipResponse<VipAuthCheckPayedModel> response) {
        String okStr = ValueUtils.isEmptyString(rechargeModel.ok_val) ? "确定" :
                rechargeModel.ok_val;
        String return_content = response.code_str;

        DialogBuilder builder = DialogBuilder.create(PayActivity.this);

        DialogBuilder quitDialog = builder.build();

        quitDialog.setTitle("温馨提示")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(return_content,
                        AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton(okStr, view -> {
                    quitDialog.dismiss();
                    dismissLoadingDialog();
                    startActivity(new Intent(getInstance(), TiliListActivity.class));
                    rechargeModel = null;
                    finishWithResult(RESULT_OK, getIntent());
                })
                .setNegativeButton("关闭", view -> {
                    quitDialog.dismiss();
                    dismissLoadingDialog();
                    rechargeModel = null;
                    finishWithResult(RESULT_OK, getIntent());
                })
                .show();
    }

}

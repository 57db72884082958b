/*
 * Runs the place-order screen for one product. It reads the product id and title from the
 * launching intent and loads the order configuration. The user then picks a preset or custom
 * amount and a payment option, and the screen recomputes the discount, upgrade price and amount
 * due. Confirming uploads the typed text through PhotoUploadHelper, then creates the order with
 * the upload's params; the server reply decides whether the screen shows a message and closes,
 * hands payment to PayLauncher, or opens a pay URL in an outside app. After an outside payment a
 * confirm dialog appears 10 s later, and its button checks the order status 5 s after that. pInfo,
 * userInfo and orderTask are filled by the network callbacks and read by the click, price and
 * dialog code, so nothing can be ordered before the config arrives.
 */
package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.ApiRequests;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.order_auth_getorderstatusbyid.OrderAuthGetOrderStatusByIdModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask.TaskorderAuthOrdertaskModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.ui.home.HomeActivity;
import com.zaldevel.ard.hsfs.ui.setting.WebViewActivity;
import com.zaldevel.ard.hsfs.utils.ScreenUtils;
import com.zaldevel.ard.hsfs.utils.StatUtils;
import com.zaldevel.ard.hsfs.utils.StringUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.upload.PhotoUploadHelper;
import com.zaldevel.ard.hsfs.widget.GridSpacingItemDecoration;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 下订单
 */
public class OrderActivity extends BaseActivity
        implements View.OnClickListener, PayLauncher.PayLauncherListener {

    /**
     * Badge for users whose rank is "1", while vipIv is the upgrade button for everyone else;
     * refreshUserInfo keeps exactly one of the two visible.
     */
    private ImageView isVipIv;
    public RoundedImageView headerIv;
    public ImageView vipIv;
    public TextView priceTv, idTv, helpTv;
    public ImageView helpIv;
    public EditText inputEt;
    public TextView numTitleTv;
    public LinearLayout otherLl;
    public CardView otherCv;
    public TextView otherTv;
    public EditText otherEt;
    public TextView plusTagTv, plusPriceTv, offeredTv, needTv;
    private RecyclerView numRecyclerView;
    private RecyclerView payRecyclerView;
    public OrderNumAdapter orderNumAdapter;
    /**
     * Config models set by ConfigCallback. pInfo stays null until a reply carries pinfo, and while
     * it is null the custom-amount, commit and help clicks do nothing.
     */
    public TaskorderAuthPconfModel.Userinfo userInfo;
    public TaskorderAuthPconfModel.Pinfo pInfo;
    public OrderPayAdapter orderPayAdapter;

    /**
     * Product id from the yw_id extra. It is sent with the config, photo-check and create-order
     * requests, and isInitRequired closes the screen when it is empty.
     */
    String ywId;
    private String orderTitle;
    /**
     * Replaced on every commit click; UploadConfirmListener copies its params into the
     * create-order request, and CreateOrderCallback dismisses it once the order succeeds.
     */
    public PhotoUploadHelper uploader;
    /**
     * Create-order reply. The pay dialogs read its button and message texts and cpay.oid, and
     * onPayFailedConfirm sets it back to null.
     */
    TaskorderAuthOrdertaskModel orderTask;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public final String getPageName() {
        return "下订单";
    }

    @Override
    public final boolean isInitRequired() {
        // 产品数据
        Intent intent = getIntent();
        ywId = intent.getStringExtra("yw_id");
        orderTitle = intent.getStringExtra("order_title");
        // Without yw_id nothing can be loaded, so the screen closes with RESULT_CANCELED and
        // initViews reports false.
        if (ValueUtils.isEmptyString(ywId)) {
            finishWithResult(RESULT_CANCELED, getIntent());
            return false;
        }
        // 顶部功能栏
        TextView titleTv = findViewById(R.id.toolbar_cent_tv);
        ImageView toolbarLeft = findViewById(R.id.toolbar_left_iv);
        final ImageView toolbarRight = findViewById(R.id.toolbar_right_iv);
        toolbarLeft.setVisibility(View.VISIBLE);
        toolbarRight.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(StringUtils.nullToEmpty(orderTitle));
        toolbarLeft.setOnClickListener(this::onBackClick);

        // 按钮组1
        headerIv = findViewById(R.id.header_iv);
        isVipIv = findViewById(R.id.is_vip);
        vipIv = findViewById(R.id.vip_iv);
        priceTv = findViewById(R.id.pirce_tv);
        idTv = findViewById(R.id.id_tv);
        inputEt = findViewById(R.id.input_et);
        helpTv = findViewById(R.id.help_tv);
        helpIv = findViewById(R.id.help_iv);
        vipIv.setOnClickListener(this);
        helpIv.setOnClickListener(this);

        // 按钮组2
        numTitleTv = findViewById(R.id.numtitle_tv);
        otherLl = findViewById(R.id.other_ll);
        otherCv = findViewById(R.id.other_cv);
        otherTv = findViewById(R.id.other_tv);
        otherEt = findViewById(R.id.other_et);
        // Makes the custom-amount card as wide as one of three columns, less 40dp of margins: on a
        // 1080px screen where 40dp is 120px, that is (1080 - 120) / 3 = 320px.
        int itemWidth = (ScreenUtils.getScreenWidth(this)
                - ScreenUtils.dp2px(this, 40.0F)) / 3;
        ViewGroup.LayoutParams layoutParams = otherCv.getLayoutParams();
        layoutParams.width = itemWidth;
        otherCv.setLayoutParams(layoutParams);
        // Each edit of the custom amount is clamped to pInfo.max and triggers a price refresh.
        otherEt.addTextChangedListener(new OtherAmountWatcher(this));

        // 按钮组3
        plusTagTv = findViewById(R.id.plus_tag_tv);
        plusPriceTv = findViewById(R.id.plus_pirce_tv);
        offeredTv = findViewById(R.id.offered_tv);
        needTv = findViewById(R.id.need_tv);
        findViewById(R.id.plus_rl).setOnClickListener(this);
        otherCv.setOnClickListener(this);

        // 其它地方都做触摸事件监听
        View.OnTouchListener onTouchListener = this::onTouch;
        findViewById(R.id.order_header).setOnTouchListener(onTouchListener);
        findViewById(R.id.order_num).setOnTouchListener(onTouchListener);
        findViewById(R.id.order_pay).setOnTouchListener(onTouchListener);
        findViewById(R.id.order_footer).setOnTouchListener(onTouchListener);
        findViewById(R.id.commit_cv).setOnClickListener(this);

        // 数量列表
        numRecyclerView = findViewById(R.id.recycler_rv);
        numRecyclerView.setHasFixedSize(true);
        numRecyclerView.setNestedScrollingEnabled(false);
        // The leading 00 alpha in this colour makes the 10dp grid spacing transparent.
        numRecyclerView.addItemDecoration(
                new GridSpacingItemDecoration(ScreenUtils.dp2px(this, 10.0F),
                        Color.parseColor("#00fffaaa")));
        numRecyclerView.setItemAnimator(new DefaultItemAnimator());

        orderNumAdapter = new OrderNumAdapter(this);
        orderNumAdapter.bindToRecyclerView(numRecyclerView);
        // Picking a preset amount disables the custom box and recomputes prices.
        orderNumAdapter.setOnItemChildClickListener(this::onNumItemClick);

        // 支付方式
        payRecyclerView = findViewById(R.id.recycler2_rv);
        payRecyclerView.setHasFixedSize(true);
        payRecyclerView.setNestedScrollingEnabled(false);
        payRecyclerView.setItemAnimator(new DefaultItemAnimator());

        orderPayAdapter = new OrderPayAdapter(this);
        orderPayAdapter.bindToRecyclerView(payRecyclerView);
        // Picking a payment option keeps the chosen amount and recomputes prices.
        orderPayAdapter.setOnItemChildClickListener(this::onPayItemClick);
        return true;
    }

    @Override
    public final void refresh() {

    }

    @Override
    public final void init() {
        // Sent with NO_CACHE, so every start of the screen asks the server for fresh config.
        GetRequest<VipResponse<TaskorderAuthPconfModel>> request =
                ApiRequests.getOrderConfig("下订单",
                        CacheMode.NO_CACHE, ywId);
        // A failure is reported once by the callback; the request is not sent again.
        request.execute(new ConfigCallback(this, request));
        // 自定义数量框默认不可用
        setOtherEnabled(false);
        // 更新用户信息
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        String icon = UserPrefs.getAvatar();
        String uid = UserPrefs.getUserId();
        String price = UserPrefs.getBalance();
        idTv.setText("ID:" + StringUtils.nullToEmpty(uid));
        // An empty stored balance shows as 0; a stored "12.5" shows as 余额：12.5元.
        priceTv.setText("余额：" + StringUtils.nullToEmpty(ValueUtils.isEmptyString(price) ? "0" : price) + "元");
        PicassoUtils.loadImage(BaseActivity.getInstance(), icon).into(headerIv, null);
        // Reads the rank from UserPrefs, which ConfigCallback updates from the server, so the
        // badge and border follow the latest config reply.
        if (ValueUtils.equalsNullSafe(UserPrefs.getVipRank(), "1")) {
            vipIv.setVisibility(View.GONE);
            isVipIv.setVisibility(View.VISIBLE);
            headerIv.setBorderColor(
                    AppUtils.getColor(R.color.app_bg_black));
        } else {
            vipIv.setVisibility(View.VISIBLE);
            isVipIv.setVisibility(View.GONE);
            headerIv.setBorderColor(
                    AppUtils.getColor(R.color.app_bg_white));
        }
    }

    /**
     * Switches between the preset amounts and the custom box. Disabling clears the text and
     * restores the card's white look. Enabling turns the card orange and deselects every preset
     * amount.
     */
    private void setOtherEnabled(boolean enable) {
        otherEt.setEnabled(enable);
        if (!enable) {
            otherEt.setText("");
            otherCv.setCardBackgroundColor(
                    AppUtils.getColor(R.color.app_bg_white));
            otherTv.setTextColor(
                    AppUtils.getColor(R.color.app_zt_black));
            setEditFocus(true, null);
            return;
        }
        otherCv.setCardBackgroundColor(
                AppUtils.getColor(R.color.app_bg_orange));
        otherTv.setTextColor(
                AppUtils.getColor(R.color.app_zt_white));
        // -1 marks that no preset amount is chosen; both lists are redrawn so their rows reflect
        // it.
        orderNumAdapter.selectedPosition = -1;
        orderNumAdapter.notifyDataSetChanged();
        orderPayAdapter.notifyDataSetChanged();

        setEditFocus(false, otherEt);
    }

    /**
     * Recomputes the discount, upgrade-price and amount-due labels from the selected amount and
     * payment row. It runs after each selection change, each accepted custom-amount edit, each
     * resume and the first auto-selection after the config loads.
     */
    public final void refreshPrices() {
        // Records stat event 26 on every call, including each resume and each custom-amount
        // keystroke that passes the checks.
        StatUtils.trackEvent(26);
        refreshUserInfo();
        // With no payment option chosen, only the user header is refreshed and the price labels
        // keep their old text.
        if (orderPayAdapter.selectedPosition < 0) {
            return;
        }

        // 优惠价格
        BigDecimal zjPrice = new BigDecimal(pInfo.xiaofei_price);
        BigDecimal ordNumberBd = new BigDecimal(orderNumAdapter.getSelectedNum());
        BigDecimal needAllPriceBd = ordNumberBd.multiply(zjPrice);
        BigDecimal payPriceBd = orderPayAdapter.getSelectedPrice();
        BigDecimal headPriceBd = needAllPriceBd.subtract(payPriceBd)
                .setScale(2, BigDecimal.ROUND_HALF_UP);
        String head = headPriceBd.toPlainString();
        String offered = StringUtils.stripTrailingZeros(head);
        offeredTv.setText("已优惠￥" + offered);

        // 差价
        BigDecimal plusPriceBd;
        // Rank here comes from userInfo in the config reply rather than UserPrefs; both are set
        // from the same reply.
        if (ValueUtils.equalsNullSafe(userInfo.vip_rank, "1")) {
            // 已经是vip
            // 选则的价格-vip用户价格=差价
            plusPriceBd = orderPayAdapter.calculateXiaofeiPrice(
                    orderPayAdapter.getItem(orderPayAdapter.selectedPosition))
                    .subtract(
                            orderPayAdapter.calculateVipPrice(
                                    orderPayAdapter.getItem(orderPayAdapter.selectedPosition)))
                    .setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            // 不是vip
            // 需要vip的价格
            plusPriceBd = orderPayAdapter.calculateVipPrice(
                    orderPayAdapter.getItem(orderPayAdapter.selectedPosition));
        }
        String plusPrice = StringUtils.stripTrailingZeros(plusPriceBd.toPlainString());
        plusPriceTv.setText("￥" + plusPrice);

        // 需付钱
        String need = orderPayAdapter.getSelectedPrice().toPlainString();
        needTv.setText("￥" + StringUtils.stripTrailingZeros(need));

    }

    @Override
    protected void refreshOnResume() {
        refreshPrices();
    }

    @Override
    protected void release() {
    }

    //region 各种点击、触摸事件
    private void onBackClick(View view) {
        finishWithResult(RESULT_CANCELED, getIntent());
    }

    /**
     * Returning false leaves the event unconsumed, so scrolling and clicks under the touch keep
     * working.
     */
    private boolean onTouch(View v, MotionEvent event) {
        setEditFocus(true, null);
        return false;
    }

    /**
     * Both lists are redrawn, then the custom box is cleared and disabled, then prices are
     * recomputed, so the preset amount replaces any custom one.
     */
    private void onNumItemClick(BaseQuickAdapter adapter, View view, int position) {
        orderNumAdapter.selectedPosition = position;
        orderNumAdapter.notifyDataSetChanged();
        orderPayAdapter.notifyDataSetChanged();
        setOtherEnabled(false);
        refreshPrices();
    }

    /**
     * The custom box is left as it is; only the payment choice and the prices change.
     */
    private void onPayItemClick(BaseQuickAdapter adapter, View view, int position) {
        orderPayAdapter.selectedPosition = position;
        orderPayAdapter.notifyDataSetChanged();
        orderNumAdapter.notifyDataSetChanged();
        refreshPrices();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The custom box can only be enabled once the config has supplied pInfo.
            case R.id.other_cv:
                if (pInfo != null) {
                    setOtherEnabled(true);
                }
                break;
            case R.id.commit_cv:
                if (pInfo == null) {
                    return;
                }
                // 点击确认后的操作
                uploader = new PhotoUploadHelper(this);
                uploader.listener = new UploadConfirmListener(this);
                // 发送上传请求
                String input = inputEt.getText().toString();
                String inputEncode;
                try {
                    // Only the typed text is URL-encoded, as UTF-8: "a b&c" becomes "a+b%26c". The
                    // other query values are appended as they are.
                    inputEncode = URLEncoder.encode(input, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    showToast("解析出错了...");
                    return;
                }
                // The photo-check URL carries the product id, app and device identifiers and the
                // login token; UploadConfirmListener.onConfirm creates the order after the helper
                // confirms.
                String url = HttpUtils.getBaseUrl()
                        + "taskorder/auth_ckphoto"
                        + "?s=" + inputEncode
                        + "&yw_id=" + ywId
                        + "&protocol=hufenbao-new"
                        + "&v=" + MainApplication.versionCode
                        + "&v_str=" + MainApplication.versionName
                        + "&in_v=" + MainApplication.innerVersion
                        + "&rj=" + ApiRequests.softId
                        + "&os=1"
                        + "&did=" + MainApplication.deviceId
                        + "&device=" + MainApplication.deviceModel
                        + "&token=" + UserPrefs.getToken();
                uploader.start(url);
                break;
            // 进入团长
            case R.id.plus_rl:
            // Both open the membership tab: this screen closes as cancelled, then the tab on the
            // running HomeActivity instance is clicked.
            case R.id.vip_iv:
                finishWithResult(RESULT_CANCELED, getIntent());
                HomeActivity.instance.plusTab.performClick();
                break;
            // 帮助
            case R.id.help_iv:
                // Without config, or with an empty tutorial URL, nothing opens.
                if (pInfo == null) {
                    break;
                }
                Intent helpIntent = new Intent(BaseActivity.getInstance(), WebViewActivity.class);
                String jcUrl = pInfo.jiaocheng_url;
                if (!ValueUtils.isEmptyString(jcUrl)) {
                    helpIntent.putExtra("url", jcUrl);
                    helpIntent.putExtra("title", "教程");
                    startActivity(helpIntent);
                }
                break;
            default:
                break;
        }
    }

    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Opens the pay URL outside the app and shows the payment confirm dialog 10 s later. If no app
     * can handle the URL, startActivity throws and the error path hides loading.
     * The dialog is skipped if this screen has been closed by then.
     */
    public final void openPayUrl(String url) {
        // 浏览器打开
        try {
            // ACTION_VIEW lets any installed app that handles the URL, such as a browser, take the
            // payment.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            // The delay is posted on the root layout view, so it runs on the UI thread even while
            // the user is in the other app.
            findViewById(R.id.layout).postDelayed(OrderActivity.this::onPayTimeout, 10000);
        } catch (Exception e) {
            showToast("出错了");
            dismissLoadingDialog();
        }
    }

    private void onPayTimeout() {
        if (isFinishing()) {
            return;
        }
        // 10秒后弹出支付确认框
        showPayDialog();
    }

    @Override
    public final void showPayDialog() {
        String okVal = orderTask.ok_val;
        if (ValueUtils.isEmptyString(okVal)) {
            okVal = "查看订单";
        }
        String pay_desc = orderTask.pay_desc;
        if (ValueUtils.isEmptyString(pay_desc)) {
            pay_desc = "付款完成前，请不要关闭此窗口\n"
                    + "付款完成后，请点击【查看订单】查看付款记录";
        }
        String pay_title = orderTask.pay_title;
        if (ValueUtils.isEmptyString(pay_title)) {
            pay_title = "订单已提交，请尽快付款";
        }
        DialogBuilder builder = DialogBuilder.create(this).build();
        builder.setTitle(pay_title)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(pay_desc, AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton(okVal, view -> onPayConfirmClick(builder, view))
                .show();
    }

    /**
     * The status request is built now but sent 5 s later by OrderStatusCheck, which gives the
     * payment time to register on the server.
     */
    private void onPayConfirmClick(DialogBuilder builder, View view) {
        if (orderTask == null) {
            showPayFailDialog();
        } else {
            String oid = orderTask.cpay.oid;
            final GetRequest<VipResponse<OrderAuthGetOrderStatusByIdModel>> requestGet
                    = ApiRequests.getOrderStatus("下订单",
                    CacheMode.NO_CACHE,
                    oid);
            OrderActivity.this.findViewById(R.id.layout)
                    .postDelayed(new OrderStatusCheck(this, requestGet), 5000);
        }
        // The confirm dialog closes on both paths; the status result then opens a new dialog.
        builder.dialog.dismiss();
    }

    /**
     * Opens the order records screen and closes with RESULT_OK.
     */
    private void onOrderRecordClick(DialogBuilder alertDialogBuilder, View view) {
        // Both the dialog and any loading indicator are closed before leaving, so neither outlives
        // the screen.
        alertDialogBuilder.dialog.dismiss();
        dismissLoadingDialog();
        startActivity(new Intent(
                BaseActivity.getInstance(), OrderRecordActivity.class));
        finishWithResult(RESULT_OK, getIntent());
    }

    /**
     * Closes only the dialog and leaves the user on this screen.
     */
    private void onPaidDialogClose(DialogBuilder alertDialogBuilder, View view) {
        alertDialogBuilder.dialog.dismiss();
        dismissLoadingDialog();
    }

    /**
     * Static and passed the activity, so OrderStatusCallback can call it through its parent check
     * without holding the activity itself.
     */
    static void showPaySuccessDialog(OrderActivity activity,
                                     Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
        String okVal = activity.orderTask.ok_val;
        if (ValueUtils.isEmptyString(okVal)) {
            okVal = "确定";
        }
        // The server's code_str becomes the dialog text, and the left button uses the order's
        // ok_val, defaulting to 确定.
        String message = response.body().code_str;
        DialogBuilder alertDialogBuilder
                = DialogBuilder.create(activity).build();
        alertDialogBuilder.setTitle("温馨提示")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(message, AppUtils.getColor(R.color.app_zt_black))
                .setNegativeButton(okVal, view -> activity.onOrderRecordClick(alertDialogBuilder,
                        view))
                .setPositiveButton("关闭", view
                        -> activity.onPaidDialogClose(alertDialogBuilder, view))
                .show();
    }

    @Override
    public final void showPayFailDialog() {
        dismissLoadingDialog();
        DialogBuilder builder = DialogBuilder.create(BaseActivity.getInstance()).build();
        builder.setTitle("支付失败")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("请重新下单！", AppUtils.getColor(R.color.app_zt_black))
                .setPositiveButton("确定", view -> onPayFailedConfirm(builder, view))
                .show();
    }

    /**
     * Clearing orderTask drops the failed order, so nothing left on screen can reuse its ids.
     */
    private void onPayFailedConfirm(DialogBuilder builder, View view) {
        orderTask = null;
        dismissLoadingDialog();
        builder.dialog.dismiss();
    }

    /**
     * Handles the config reply: fills both lists, pInfo and userInfo, updates the hints and
     * labels, saves rank and balance to UserPrefs, and half a second later picks the first
     * entries.
     */
    static final class ConfigCallback extends JsonCallback<VipResponse<TaskorderAuthPconfModel>> {
        final OrderActivity activity;
        final GetRequest request;

        ConfigCallback(OrderActivity orderActivity, GetRequest getRequest) {
            this.activity = orderActivity;
            this.request = getRequest;
        }

        @Override
        public final void onSuccess(Response<VipResponse<TaskorderAuthPconfModel>> response) {
            // A missing body or any code other than 1 goes to the inherited error handling.
            if (response == null || response.body() == null || response.body().code != 1) {
                onError(response);
                return;
            }
            TaskorderAuthPconfModel taskorderAuthPconfModel = response.body().data;
            // With no data, both lists and both models are emptied and no auto-selection is
            // scheduled.
            if (taskorderAuthPconfModel == null) {
                this.activity.orderPayAdapter.setNewData(null);
                this.activity.orderNumAdapter.setNewData(null);
                this.activity.userInfo = null;
                this.activity.pInfo = null;
                return;
            }
            // Without pinfo the amount list is emptied, but the pay list and user info below are
            // still applied.
            if (taskorderAuthPconfModel.pinfo == null) {
                this.activity.orderNumAdapter.setNewData(null);
                this.activity.userInfo = null;
                this.activity.pInfo = null;
            } else {
                this.activity.orderNumAdapter.setNewData(taskorderAuthPconfModel.pinfo.plist);
                this.activity.pInfo = taskorderAuthPconfModel.pinfo;
                // Only is_auto_num "1" shows the custom box, with a hint such as 下单量范围：100~5000
                // built from min and max.
                if (ValueUtils.equalsNullSafe(this.activity.pInfo.is_auto_num, "1")) {
                    this.activity.otherLl.setVisibility(View.VISIBLE);
                    this.activity.otherEt.setHint("下单量范围：" + this.activity.pInfo.min + "~" + this.activity.pInfo.max);
                } else {
                    this.activity.otherLl.setVisibility(View.GONE);
                }
                this.activity.helpTv.setText(StringUtils.nullToEmpty(this.activity.pInfo.photo_use_tit));
                // The help icon shows only when a tutorial URL exists, which matches the check in
                // onClick.
                this.activity.helpIv.setVisibility(ValueUtils.isEmptyString(this.activity.pInfo.jiaocheng_url) ? View.GONE : View.VISIBLE);
                this.activity.inputEt.setHint(StringUtils.nullToEmpty(this.activity.pInfo.photo_placeholder));
                this.activity.numTitleTv.setText(StringUtils.nullToEmpty(this.activity.pInfo.num_tit));
            }
            this.activity.userInfo = taskorderAuthPconfModel.userinfo;
            if (this.activity.userInfo != null) {
                // Saving the rank lets refreshUserInfo, which reads UserPrefs, show the same
                // status as the label set below.
                UserPrefs.setVipRank(this.activity.userInfo.vip_rank);
                UserPrefs.setTixianRmb(this.activity.userInfo.tixian_rmb);
                UserPrefs.save(BaseActivity.getInstance());
                if (ValueUtils.equalsNullSafe(this.activity.userInfo.vip_rank, "1")) {
                    this.activity.vipIv.setVisibility(View.GONE);
                    this.activity.plusTagTv.setText("尊敬的团长，本次为您节省：");
                } else {
                    this.activity.vipIv.setVisibility(View.VISIBLE);
                    this.activity.plusTagTv.setText("升级为团长仅需：");
                }
            }
            this.activity.orderPayAdapter.setNewData(taskorderAuthPconfModel.paylist);
            // After 500 ms the first amount and the first payment option are chosen and prices are
            // computed. Until then the pay choice is left unset and refreshPrices skips the price
            // labels.
            this.activity.findViewById(R.id.layout).postDelayed(() -> {
                resetSelection();
            }, 500);
        }

        /**
         * Sets both selections to index 0 and recomputes prices, replacing whatever the user
         * picked meanwhile.
         */
        private void resetSelection() {
            activity.orderPayAdapter.selectedPosition = 0;
            activity.orderNumAdapter.selectedPosition = 0;
            activity.orderPayAdapter.notifyDataSetChanged();
            activity.orderNumAdapter.notifyDataSetChanged();
            activity.refreshPrices();
        }

        @Override
        public final void onFailure(Response response, Throwable throwable) {
            // The failure is reported once; the request is not sent again.
            this.activity.showToast("网络出错了！");
        }
    }

    /**
     * Keeps the custom amount within pInfo.max and refreshes prices on each accepted change.
     */
    static final class OtherAmountWatcher implements TextWatcher {
        final OrderActivity activity;

        OtherAmountWatcher(OrderActivity orderActivity) {
            this.activity = orderActivity;
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Empty text, for example after setOtherEnabled(false) clears the box, changes
            // nothing.
            if (!ValueUtils.isEmptyString(charSequence.toString())) {
                if (!ValueUtils.isEmptyString(charSequence.toString())) {
                    // intValue drops any fraction, so "12.9" is compared as 12.
                    int intValue = new BigDecimal(charSequence.toString().trim()).intValue();
                    if (this.activity.pInfo != null) {
                        // An amount over the maximum is cut to it, with the cursor after it so typing goes
                        // on at the end; one under the minimum stays as typed (the server refuses it).
                        if (this.activity.pInfo.max < intValue) {
                            // Setting the clamped text calls this method again: with max 5000,
                            // typing 50001 becomes "5000", which is not over max, so that second
                            // call refreshes the prices.
                            this.activity.otherEt.setText(String.valueOf(this.activity.pInfo.max));
                            this.activity.otherEt.setSelection(this.activity.otherEt.length());
                            return;
                        }
                        // The pay list is redrawn before prices are recomputed from the new
                        // amount.
                        this.activity.orderPayAdapter.notifyDataSetChanged();
                        this.activity.refreshPrices();
                    }
                }
            }
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Called by PhotoUploadHelper once the photo check is confirmed; it creates the order from the
     * current selections.
     */
    static final class UploadConfirmListener implements PhotoUploadHelper.Listener {
        final OrderActivity activity;

        UploadConfirmListener(OrderActivity orderActivity) {
            this.activity = orderActivity;
        }

        @Override
        public final void onConfirm() {
            // Without a chosen payment option nothing is sent and the order is not created.
            if (this.activity.orderPayAdapter.selectedPosition >= 0) {
                String num = new StringBuilder().append(this.activity.orderNumAdapter.getSelectedNum()).toString();
                String type = this.activity.orderPayAdapter.getItem(this.activity.orderPayAdapter.selectedPosition).type;
                PostRequest<VipResponse<TaskorderAuthOrdertaskModel>> request = ApiRequests.createOrder("下订单", CacheMode.NO_CACHE, this.activity.ywId, num, type);
                // Every param the upload helper gathered is added to the create-order POST beside
                // the id, amount and pay type.
                for (Map.Entry<String, String> entry : this.activity.uploader.params.entrySet()) {
                    request.params(entry.getKey(), entry.getValue());
                }
                request.execute(new CreateOrderCallback(this.activity, request));
            }
        }
    }

    /**
     * Handles the create-order reply: it reports errors, saves orderTask and starts the payment
     * path the server chose.
     */
    static final class CreateOrderCallback extends JsonCallback<VipResponse<TaskorderAuthOrdertaskModel>> {
        final OrderActivity activity;
        final PostRequest request;

        CreateOrderCallback(OrderActivity orderActivity, PostRequest postRequest) {
            this.activity = orderActivity;
            this.request = postRequest;
        }

        @Override
        public final void onStart(Request<VipResponse<TaskorderAuthOrdertaskModel>, ? extends Request> request) {
            super.onStart(request);
            // The loading dialog is shown before the request goes out; each outcome path decides
            // when to hide it.
            this.activity.showRequestDialog();
        }

        @Override
        public final void onError(Response<VipResponse<TaskorderAuthOrdertaskModel>> response) {
            this.activity.dismissLoadingDialog();
            // A server message in code_str is shown as a toast; otherwise the inherited error
            // handling runs.
            if (response == null || response.body() == null || response.body().code_str == null) {
                super.onError(response);
            } else {
                this.activity.showToast(response.body().code_str);
            }
        }

        @Override
        public final void onSuccess(Response<VipResponse<TaskorderAuthOrdertaskModel>> response) {
            if (response == null || response.body() == null || response.body().code != 1) {
                onError(response);
                return;
            }
            // The upload helper is closed only once the order succeeds.
            this.activity.uploader.dismiss();
            this.activity.orderTask = response.body().data;
            // Any online_pay other than 1 needs no external payment. When the message is dismissed,
            // the returned balance is saved and the screen closes with RESULT_OK.
            if (this.activity.orderTask.online_pay != 1) {
                this.activity.dismissLoadingDialog();
                this.activity.showMessageDialog(response.body().code_str, view -> {
                    UserPrefs.setTixianRmb(this.activity.orderTask.tixian_rmb);
                    UserPrefs.save(BaseActivity.getInstance());
                    this.activity.finishWithResult(RESULT_OK, this.activity.getIntent());
                });
            } else {
                // open_type 1 hands the pay URL to PayLauncher, with the activity as both context
                // and listener; 2 opens it in an outside app; any other value does nothing more.
                switch (this.activity.orderTask.cpay.open_type) {
                    case 1:
                        new PayLauncher(this.activity, this.activity).open(this.activity.orderTask.cpay.pay_url);
                        return;
                    case 2:
                        this.activity.openPayUrl(this.activity.orderTask.cpay.pay_url);
                        // Loading is hidden right after the outside app is launched, since the
                        // confirm dialog follows 10 s later.
                        this.activity.dismissLoadingDialog();
                        return;
                    default:
                        return;
                }
            }
        }

        @Override
        public final void onFailure(Response response, Throwable throwable) {
            // A network failure only shows a toast; the request is not sent again.
            this.activity.showToast("网络出错了！");
        }
    }

    /**
     * The status request is sent when this runs, not when it is created, and not at all once the
     * screen has been closed.
     */
    static final class OrderStatusCheck implements Runnable {
        final OrderActivity activity;
        /**
         * Built in onPayConfirmClick with the order's oid and sent only from run.
         */
        final GetRequest request;

        OrderStatusCheck(OrderActivity orderActivity, GetRequest getRequest) {
            this.activity = orderActivity;
            this.request = getRequest;
        }

        @Override
        public final void run() {
            if (this.activity.isFinishing()) {
                return;
            }
            // The callback keeps this check, and through it the activity, so the result can open
            // the right dialog.
            this.request.execute(new OrderStatusCallback(this));
        }
    }

    /**
     * Turns the order status reply into the success dialog, the failure dialog or the error path.
     */
    static final class OrderStatusCallback extends JsonCallback<VipResponse<OrderAuthGetOrderStatusByIdModel>> {
        final OrderStatusCheck parent;

        OrderStatusCallback(OrderStatusCheck statusCheck) {
            this.parent = statusCheck;
        }

        @Override
        public void onError(Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
            // Inherited error handling runs first, then loading is hidden.
            super.onError(response);
            this.parent.activity.dismissLoadingDialog();
        }

        @Override
        public void onSuccess(Response<VipResponse<OrderAuthGetOrderStatusByIdModel>> response) {
            // A missing body or missing data goes to onError, which hides loading.
            if (response != null && response.body() != null) {
                if (response.body().data == null) {
                    onError(response);
                    return;
                }
                if (response.body().code != 1) {
                    onError(response);
                } else if (response.body().data.pay_status != 1) {
                    this.parent.activity.showPayFailDialog();
                } else {
                    OrderActivity.showPaySuccessDialog(this.parent.activity, response);
                }
            } else {
                onError(response);
            }
        }

        @Override
        public void onFailure(Response response, Throwable throwable) {
            // The failure is reported once; the request is not sent again.
            this.parent.activity.showToast("网络出错了！");
        }
    }
}

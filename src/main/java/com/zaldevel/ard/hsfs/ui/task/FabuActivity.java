/*
 * The screen publishes a task for one product, identified by the product_id extra, which must be
 * present or the screen closes cancelled. After the product detail loads, a seek bar chooses a
 * count from 1 up to what the stored balance covers. Each change recomputes the plain and pinned
 * costs in updatePrice, and the 普通 and 置顶 rows act as a two-way choice. The buy button opens a
 * FabuWebPopup with the entered text. submitTask later reads that popup's postParams, sends the
 * post, and on success stores the new balance and finishes with RESULT_OK.
 */
package com.zaldevel.ard.hsfs.ui.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.warkiz.widget.IndicatorSeekBar;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.product_auth_detail.ProductAuthDetailModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_add.TaskAuthAddModel;
import com.zaldevel.ard.hsfs.ui.setting.WebViewActivity;
import com.zaldevel.ard.hsfs.ui.tili.TiliActivity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;
import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.util.Map;

/**
 * A single onClick handles every button on the screen, dispatching on the view id.
 */
public class FabuActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected String getPageName() {
        return "发布";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fabu;
    }

    /**
     * Read once from the launching intent, and sent with both the detail request and the post.
     */
    private String productId;
    private ProductAuthDetailModel productDetail;
    private TextView sumTiliTv;
    private TextView tagContentTv;
    private EditText inputEditText;
    private IndicatorSeekBar seekBar;
    private TextView nubHintTv, nubTv, nubTiliTv;
    private TextView topTili2Tv, vipTv, topTiliTv;
    private CheckBox topCheckBox, ptCheckBox;
    private View contentLayout;
    /**
     * Stays null until the detail loads; the buy button treats an empty value as "not loaded" and
     * reloads instead of continuing.
     */
    private String unitTypeId;//类型ID

    @Override
    protected boolean isInitRequired() {
        // Returns false without building any views when the extra is missing or empty, after
        // finishing with RESULT_CANCELED.
        productId = getIntent().getStringExtra("product_id");
        if (ValueUtils.isEmptyString(productId)) {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
            return false;
        }

        initToolbar();
        initViews();
        return true;
    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_ll);
        sumTiliTv = findViewById(R.id.sum_tili_tv);
        topTili2Tv = findViewById(R.id.top_tili2_tv);
        vipTv = findViewById(R.id.vip_tv);
        topTiliTv = findViewById(R.id.top_tili_tv);
        topCheckBox = findViewById(R.id.top_cb);
        ptCheckBox = findViewById(R.id.pt_cb);
        seekBar = findViewById(R.id.seekbar);
        // Both stay hidden until loadProductDetail succeeds, because updatePrice reads
        // productDetail.
        contentLayout.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);

        // A minimum of 1 keeps the count from reaching zero, so the cost is always at least one
        // unit price.
        seekBar.setMin(1);
        seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                // Every progress change, whether by drag or by the +/- buttons, recalculates all
                // the cost labels.
                updatePrice(progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTickIndex) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTickIndex, String textBelowTick, boolean fromUserTouch) {

            }
        });

        tagContentTv = findViewById(R.id.tag_content_tv);
        inputEditText = findViewById(R.id.input_et);
        nubHintTv = findViewById(R.id.nub_hint_tv);
        nubTv = findViewById(R.id.nub_tv);
        nubTiliTv = findViewById(R.id.nub_tili_tv);

        // All of these route into onClick, including the two toolbar icons set in initToolbar.
        findViewById(R.id.jian_ibtn).setOnClickListener(this);
        findViewById(R.id.jia_ibtn).setOnClickListener(this);
        findViewById(R.id.help_iv).setOnClickListener(this);
        findViewById(R.id.ljgm_btn).setOnClickListener(this);
        findViewById(R.id.top1_ll).setOnClickListener(this);
        findViewById(R.id.top2_ll).setOnClickListener(this);
        findViewById(R.id.pt_ll).setOnClickListener(this);

    }

    private void initToolbar() {
        TextView titleTv = findViewById(R.id.toolbar_cent_tv);
        titleTv.setText("发布");

        View shuaxinRootView = findViewById(R.id.toolbar_right_shuaxin);
        ImageView shuaxinImageView = findViewById(R.id.toolbar_right_shuaxin_iv);

        View jiaRootView = findViewById(R.id.toolbar_right_jia);
        ImageView jiaImageView = findViewById(R.id.toolbar_right_jia_iv);

        balanceText = findViewById(R.id.toolbar_tili_tv);
        balanceProgress = findViewById(R.id.toolbar_tili_pb);
        balanceIcon = findViewById(R.id.toolbar_right_shuaxin_iv);

        shuaxinImageView.setOnClickListener(this);
        jiaImageView.setOnClickListener(this);

        // Forward touches to the surrounding toolbar items so they show their pressed state
        shuaxinImageView.setOnTouchListener((View v, MotionEvent event) -> {
            shuaxinRootView.onTouchEvent(event);
            return false;
        });
        jiaImageView.setOnTouchListener((View v, MotionEvent event) -> {
            jiaRootView.onTouchEvent(event);
            return false;
        });
        // The back arrow leaves with RESULT_CANCELED and hands back the same intent.
        findView(R.id.toolbar_left_iv).setOnClickListener((view -> finishWithResult(Activity.RESULT_CANCELED, getIntent())));
        bindBalanceViews(balanceText, balanceProgress, balanceIcon);
    }

    @Override
    protected void init() {
        loadProductDetail();
    }

    private void loadProductDetail() {
        GetRequest<VipResponse<ProductAuthDetailModel>> request = RequestFactory.productDetailRequest(getPageName(), productId);
        request.execute(new JsonCallback<VipResponse<ProductAuthDetailModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<ProductAuthDetailModel>> response) {
                // Without a detail, nothing on the screen can be priced, so the page closes
                // cancelled instead of showing empty views.
                if (response == null || response.body() == null || response.body().data == null) {
                    finishWithResult(Activity.RESULT_CANCELED, getIntent());
                    return;
                }
                productDetail = response.body().data;

                // From here on, a non-empty unitTypeId marks the detail as loaded for the buy
                // button.
                unitTypeId = productDetail.unit_type_id;
                tagContentTv.setText(productDetail.help_tip);
                inputEditText.setHint(productDetail.help_txt);
                // Passing 0 takes the initial branch of updatePrice: it sets the seek bar's max
                // and starts the count at 1.
                updatePrice(0);
                contentLayout.setVisibility(View.VISIBLE);
                // The seek bar only appears 500 ms after the content does.
                seekBar.postDelayed(() -> seekBar.setVisibility(View.VISIBLE), 500);
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // A failure is reported once; the buy button loads the detail again.
                showToast("网络出错了！");
            }
        });
    }

    /**
     * Requires productDetail to be set. The balance comes from the stored subCash string, and the
     * count is the seek bar progress. The results go to the count, unit, cost, pinned-cost, VIP
     * and total labels.
     */
    private void updatePrice(long progress) {
        double balance = ValueUtils.toDouble(UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.subCash));
        double unitPrice = productDetail.unit_price;
        // The number of whole units the balance can pay for: for example, a balance of 250 at a
        // unit price of 10 gives 25.
        double subCount = Math.floor(balance / unitPrice);

        String unitTxt = productDetail.unit_txt + productDetail.unit_type + "，消耗";
        // Initial load: limit the seek bar to what the balance can pay for
        if (progress == 0) {
            seekBar.setMax(((float) subCount));
            progress = 1;
            seekBar.setProgress(progress);
        }

        // With a unit price of 10 and progress 3, the plain cost is 30, shown with no decimals.
        double count = progress;
        double cash = unitPrice * count;
        String cashText = String.format("%.0f", cash);

        nubTv.setText(String.format("%.0f", count));
        nubHintTv.setText(unitTxt);
        nubTiliTv.setText(cashText);
        vipTv.setText("VIP" + UserPrefs.getString(this, UserPrefs.vipLv));

        // The discounted pinned cost: for top_task 20, rate 0.5, top_unit_price 2 and count 3,
        // this is 20*0.5 + 2*3 = 16. topCash2 below is the undiscounted 20 + 6 = 26.
        double topCash = (productDetail.top_task * productDetail.top_discount_rate) + (productDetail.top_unit_price * count);
        double topCash2 = productDetail.top_task + ((count) * productDetail.top_unit_price);
        double allCash = (cash + topCash);

        topTili2Tv.setText(String.format("%.0f", topCash));
        topTiliTv.setText(String.format("%.0f", topCash2));

        // When pinning is chosen, the total adds the plain and discounted pinned costs; with the
        // numbers above, it shows "30 + 16 = 46".
        if (topCheckBox.isChecked()) {
            String cash1 = String.format("%.0f", cash);
            String cash2 = String.format("%.0f", topCash);
            String cash3 = String.format("%.0f", allCash);

            sumTiliTv.setText(cash1 + " + " + cash2 + " = " + cash3);
        } else {
            sumTiliTv.setText(cashText);
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * Holds only the clipboard prompt, which release dismisses; the dialogs in submitTask and
     * onClick are separate locals.
     */
    private DialogBuilder tipDialog;

    @Override
    protected void release() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * Created only by the buy button; submitTask reads its postParams, so submitTask must not run
     * before the buy button has opened it.
     */
    private FabuWebPopup pageDialog;

    /**
     * The request sends the trimmed text, the seek bar count and top_task as 1 or 0, taken from
     * the pin checkbox rather than the plain one.
     */
    public void submitTask() {
        final String content = inputEditText.getText().toString().trim();
        final int progress = seekBar.getProgress();
        final int top_task = topCheckBox.isChecked() ? 1 : 0;

        PostRequest<VipResponse<TaskAuthAddModel>> request = RequestFactory.taskAuthAddRequest(getPageName(), productId, content, progress, top_task);
        // Adds every pair the popup collected to the post, on top of the base parameters.
        for (Map.Entry<String, String> entry : pageDialog.postParams.entrySet()) {
            request.params(entry.getKey(), entry.getValue());
        }

        request.execute(new JsonCallback<VipResponse<TaskAuthAddModel>>() {
            @Override
            public void onStart(Request<VipResponse<TaskAuthAddModel>, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<VipResponse<TaskAuthAddModel>> response) {
                // A null response or body ends the call silently, with no dialog.
                if (ValueUtils.isNull(response) || ValueUtils.isNull(response.body())) {
                    return;
                }

                // With code 501, the server's message is shown and the page stays open, so the
                // user can try again.
                if (response.body().code == 501) {
                    // diag
                    DialogBuilder tipDialog = DialogBuilder.create(BaseActivity.getInstance()).build();
                    tipDialog.setTitle("温馨提示").setMessage(response.body().code_str, AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", view -> tipDialog.dismiss()).show();
                } else {
                    // diag
                    DialogBuilder tipDialog = DialogBuilder.create(BaseActivity.getInstance()).build();
                    tipDialog.setTitle("温馨提示").setMessage(response.body().code_str, AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", view -> {
                                tipDialog.dismiss();
                                TaskAuthAddModel addModel = response.body().data;
                                // The screen only closes when the returned data carries a
                                // product_id. It then saves both balance fields, and subCash is
                                // the one updatePrice reads.
                                if (addModel != null && !ValueUtils.isEmptyString(addModel.product_id)) {
                                    UserPrefs.saveAll(BaseActivity.getInstance(), new UserPrefs.KeyValue[]{new UserPrefs.KeyValue(UserPrefs.subCashFormat, addModel.sub_cash_format), new UserPrefs.KeyValue(UserPrefs.subCash, addModel.sub_cash)});
                                    finishWithResult(Activity.RESULT_OK, getIntent());
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // A failure is reported once and not sent again: the server may have taken the post.
                showToast("网络出错了！");
            }
        });
    }

    @Override
    protected void refreshOnResume() {
        // The toolbar shows the stored formatted balance, or "0" when nothing is stored.
        final String tiliTxt = UserPrefs.getString(getInstance(), UserPrefs.subCashFormat);
        balanceText.setText(ValueUtils.isEmptyString(tiliTxt) ? "0" : tiliTxt);

        // Offer to paste copied content while the input is still empty
        if (ValueUtils.isEmptyString(inputEditText.getText().toString().trim())) {
            checkClipboard();
        }
    }

    private ClipboardManager clipboardManager = null;

    private void checkClipboard() {
        // On the first call this only obtains the manager; the clipboard is checked from the next
        // call on.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        } else {
            // Only a plain-text primary clip with non-empty text leads to a prompt.
            if (!clipboardManager.hasPrimaryClip() || !clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return;
            }

            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            if (TextUtils.isEmpty(item.getText())) {
                return;
            }

            final String linkStr = item.getText().toString();

            // Any earlier prompt is dismissed first, so only one stays on screen and the field
            // holds the current one.
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            tipDialog = DialogBuilder.create(getInstance()).build();
            tipDialog.setTitle("温馨提示").setMessage("是否粘贴您复制的内容(请确保链接正确)").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", view -> {
                        tipDialog.dismiss();

                        // Confirming replaces the whole input with the copied text.
                        inputEditText.setText(linkStr);
                    }).setNegativeButton("关闭", view -> tipDialog.dismiss()).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_right_shuaxin_iv: { //刷新
                // The balance views are hidden while fetchUserCash refreshes them.
                hideBalance();
                fetchUserCash();
            }
            break;
            case R.id.toolbar_right_jia_iv: { //加
                Intent intent = new Intent(BaseActivity.getAppContext(), TiliActivity.class);
                // Request code 10007 must match the check in onActivityResult.
                startActivityForResult(intent, 10007);
            }
            break;
            case R.id.jian_ibtn: {
                // Steps the count down by one; the listener then recalculates the prices.
                float progress = seekBar.getProgress() - 1;
                seekBar.setProgress(progress);
            }
            break;
            case R.id.jia_ibtn: {
                float progress = seekBar.getProgress() + 1;
                seekBar.setProgress(progress);
            }
            break;
            // The two pin rows and the plain row keep exactly one checkbox set, then reprice at
            // the current count.
            case R.id.top1_ll:
            case R.id.top2_ll: {
                topCheckBox.setChecked(true);
                ptCheckBox.setChecked(false);

                updatePrice(seekBar.getProgress());
            }
            break;
            case R.id.pt_ll: {
                topCheckBox.setChecked(false);
                ptCheckBox.setChecked(true);

                updatePrice(seekBar.getProgress());
            }
            break;
            case R.id.help_iv: {
                Intent intent = new Intent(getInstance(), WebViewActivity.class);
                // Uses the help_link from the loaded detail.
                intent.putExtra("url", productDetail.help_link);
                intent.putExtra("title", "帮助");
                startActivity(intent);
            }
            break;
            case R.id.ljgm_btn: {
                // 立即购买
                if (ValueUtils.isEmptyString(unitTypeId)) {
                    // This retries the detail load when it failed earlier, since unitTypeId is
                    // only set on success.
                    loadProductDetail();
                    return;
                }
                // Neither option is selected only before the user has tapped a row, which blocks
                // the purchase.
                if (!ptCheckBox.isChecked() && !topCheckBox.isChecked()) {
                    // diag
                    DialogBuilder tipDialog = DialogBuilder.create(getInstance()).build();
                    tipDialog.setTitle("温馨提示").setMessage("发布到'普通'或者'置顶'，必须选中一项").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", view1 -> tipDialog.dismiss()).show();
                    return;
                }

                pageDialog = new FabuWebPopup(this, findView(R.id.toolbar));
                // The untrimmed input is Base64-encoded as the s parameter, followed by the
                // product's unit type and a fixed protocol value.
                String url = Base64Utils.encode(inputEditText.getText().toString());

                String baseUrl = HttpUtils.getBaseUrl();
                url = baseUrl + "index/check_html?s=" + url;
                url = url + "&unit_type_id=" + unitTypeId;
                url = url + "&protocol=hfb";

                pageDialog.loadUrl(url);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from TiliActivity with RESULT_OK closes this page with RESULT_OK as well.
        if (requestCode == 10007 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, getIntent());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

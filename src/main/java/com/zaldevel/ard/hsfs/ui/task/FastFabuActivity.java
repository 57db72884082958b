/*
 * Shows a quick-publish screen for one product, named by the "product_id" intent extra. On start
 * it fetches the product detail and fills the title, price and hint views. The help icon opens the
 * detail's help link. The ljgm button either fetches a missing detail again or opens a
 * FastFabuWebPopup on a check page built from the Base64-encoded input. submitTask posts the input
 * plus the popup's postParams; when the user confirms the success dialog, it stores the returned
 * balance and finishes with RESULT_OK. On each resume the toolbar balance is reloaded from
 * UserPrefs and, while the input is empty, the clipboard is offered for pasting.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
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

public class FastFabuActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected String getPageName() {
        return "快速发布";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fastfabu;
    }

    /**
     * Set only from the intent in isInitRequired; both the detail request and the submit request
     * are keyed on it.
     */
    private String productId;
    /**
     * Copied from the fetched detail and null until requestProductDetail succeeds; the ljgm button
     * treats an empty value as "detail not loaded yet".
     */
    private String unitTypeId;
    /**
     * Null until the detail request succeeds; until then the help icon does nothing.
     */
    private ProductAuthDetailModel productAuthDetail;

    @Override
    protected boolean isInitRequired() {
        productId = getIntent().getStringExtra("product_id");
        // Without a product id there is nothing to load, so the screen closes as cancelled and the
        // rest of the setup is skipped.
        if (ValueUtils.isEmptyString(productId)) {
            finishWithResult(Activity.RESULT_CANCELED, getIntent());
            return false;
        } else {
            initToolbar();
            initViews();
            return true;
        }
    }

    private TextView tiliText = null;
    private TextView titleText = null;
    private TextView titleNubText = null;
    private EditText inputText = null;
    /**
     * These views are written by the detail callback and read by submitTask and refreshOnResume,
     * so they must be found here before any response arrives.
     */
    private void initViews() {

        inputText = findViewById(R.id.input_et);
        tiliText = findViewById(R.id.tili_nub_tv);
        titleNubText = findViewById(R.id.title_nub_tv);
        titleText = findViewById(R.id.title_tv);

        findViewById(R.id.help_iv).setOnClickListener(this::onClick);
        findViewById(R.id.ljgm_btn).setOnClickListener(this::onClick);
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.toolbar_cent_tv)).setText("发布");
        View toolbar_right_shuaxin = findViewById(R.id.toolbar_right_shuaxin);
        View toolbar_right_jia = findViewById(R.id.toolbar_right_jia);
        balanceText = findViewById(R.id.toolbar_tili_tv);
        balanceProgress = findViewById(R.id.toolbar_tili_pb);
        balanceIcon = findViewById(R.id.toolbar_right_shuaxin_iv);
        ImageView toolbar_right_jia_iv = findViewById(R.id.toolbar_right_jia_iv);
        balanceIcon.setOnClickListener(this::onClick);
        toolbar_right_jia_iv.setOnClickListener(this::onClick);
        // Forwards every touch on the icon to its parent view so the parent's pressed state
        // follows the finger; returning false leaves the event unconsumed, so the icon's own click
        // listener still fires.
        balanceIcon.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            toolbar_right_shuaxin.onTouchEvent(motionEvent);
            return false;
        });
        toolbar_right_jia_iv.setOnTouchListener((View v, MotionEvent event) -> {
            toolbar_right_jia.onTouchEvent(event);
            return false;
        });
        // The back arrow closes the screen as cancelled, the same result as a missing product id.
        findView(R.id.toolbar_left_iv).setOnClickListener(v -> finishWithResult(Activity.RESULT_CANCELED, getIntent()));
        bindBalanceViews(balanceText, balanceProgress, balanceIcon);
    }

    @Override
    protected void init() {
        requestProductDetail();
    }

    private void requestProductDetail() {
        GetRequest<VipResponse<ProductAuthDetailModel>> request = RequestFactory.productDetailRequest(getPageName(), productId);
        request.execute(new JsonCallback<VipResponse<ProductAuthDetailModel>>() {
            @Override
            public void onSuccess(Response<VipResponse<ProductAuthDetailModel>> response) {
                // If any layer of the response is missing there is no usable detail, so the screen
                // closes as cancelled rather than staying open with empty fields.
                if (response !=null && response.body() != null && response.body().data != null) {
                    productAuthDetail = response.body().data;
                    unitTypeId = productAuthDetail.unit_type_id;
                    titleText.setText(productAuthDetail.product_title);
                    titleNubText.setText(productAuthDetail.unit_price_get);
                    // The price is cast to int and appended to an empty string to turn it into
                    // text for the view.
                    tiliText.setText((int) productAuthDetail.unit_price + "");
                    inputText.setHint(productAuthDetail.help_txt);
                } else {
                    finishWithResult(Activity.RESULT_CANCELED, getIntent());
                }
            }
            @Override
            public void onFailure(Response response, Throwable e) {
                // A failure is reported once; the ljgm button fetches the detail again.
                showToast("网络出错了！");
            }
        });
    }

    @Override
    public void refresh() {
    }

    /**
     * Holds the clipboard prompt so that a new prompt can replace an open one and release can
     * dismiss it.
     */
    private DialogBuilder tipDialog = null; // 提示的对话框
    @Override
    protected void release() {
        // Dismissing here keeps an open prompt from outliving the screen.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * 提交快速任务到服务器
     */
    public void submitTask() {
        String inputStr = inputText.getText().toString().trim();
        // Quick publishing always sends a quantity of 1 and an isTop of 0.
        int quantity = 1;
        int isTop = 0;
        PostRequest<VipResponse<TaskAuthAddModel>> request = RequestFactory.taskAuthAddRequest(getPageName(), productId, inputStr, quantity, isTop);
        // Reads the postParams of the popup created by the ljgm button, so that popup must exist
        // before this runs; each entry is added as an extra form parameter.
        for (Map.Entry<String, String> entry: pageLoader.postParams.entrySet()) {
            request.params(entry.getKey(), entry.getValue());
        }
        request.execute(new JsonCallback<VipResponse<TaskAuthAddModel>>() {
            @Override
            public void onError(Response<VipResponse<TaskAuthAddModel>> response) {
                // Code 501 gets a modal dialog that shows the server's code_str; every other error
                // goes to JsonCallback's default handling.
                if (response.body() != null && response.body().code == 501) {
                    DialogBuilder dialog = DialogBuilder.create(getInstance()).build();
                    dialog.setTitle("温馨提示").setMessage(response.body().code_str, AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", v -> dialog.dismiss()).show();
                } else {
                    super.onError(response);
                }
            }
            @Override
            public void onSuccess(Response<VipResponse<TaskAuthAddModel>> response) {
                // A response without data is dropped silently: no dialog is shown and the screen
                // stays open.
                if (ValueUtils.isNull(response) || ValueUtils.isNull(response.body()) || ValueUtils.isNull(response.body().data)) {
                } else {
                    DialogBuilder dialog = DialogBuilder.create(getInstance()).build();
                    dialog.setTitle("温馨提示").setMessage(response.body().code_str, AppUtils.getColor(R.color.app_zt_black)).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", v-> {
                        dialog.dismiss();
                        TaskAuthAddModel dataModel = response.body().data;
                        // Only a non-empty product_id finishes the flow: the new balance is saved
                        // to UserPrefs, where refreshOnResume reads it, and the screen closes with
                        // RESULT_OK; otherwise the dialog just closes.
                        if (!ValueUtils.isEmptyString(dataModel.product_id)) {
                            UserPrefs.saveAll(getInstance(), new UserPrefs.KeyValue[]{new UserPrefs.KeyValue(UserPrefs.subCashFormat, dataModel.sub_cash_format), new UserPrefs.KeyValue(UserPrefs.subCash, dataModel.sub_cash)});
                            finishWithResult(Activity.RESULT_OK, getIntent());
                        }
                    }).show();
                }
            }
            @Override
            public void onFailure(Response response, Throwable e) {
                // A failure is reported once and not sent again: the server may have taken the task.
                showToast("网络出错了！");
            }
        });
    }

    @Override
    protected void refreshOnResume() {
        String sub_cash_format = UserPrefs.getString(getInstance(), UserPrefs.subCashFormat);
        // An empty stored balance is shown as "0".
        balanceText.setText(ValueUtils.isEmptyString(sub_cash_format) ? "0" : sub_cash_format);
        // The clipboard is offered only while the input is empty, so coming back to the screen
        // never replaces text the user has typed.
        if (ValueUtils.isEmptyString(inputText.getText().toString().trim())) {
            checkClipboard();
        }
    }

    private ClipboardManager clipboardManager = null;
    private void checkClipboard() {
        // The first call only obtains the service; the clipboard is read from the next call on,
        // that is, from the next resume.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        } else {
            // Only plain-text clips are considered, and only their first item is read.
            if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                if (!TextUtils.isEmpty(item.getText())) {
                    String paste = item.getText().toString();
                    // A prompt left from an earlier resume is closed before the new one replaces
                    // it, so at most one is open.
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    tipDialog = DialogBuilder.create(getInstance()).build();
                    tipDialog.setTitle("温馨提示").setMessage("是否粘贴您复制的内容(请确保链接正确)").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", view -> {
                        tipDialog.dismiss();
                        // The clip text goes into the input only after the user confirms the
                        // prompt.
                        inputText.setText(paste);
                    }).setNegativeButton("关闭", v -> tipDialog.dismiss()).show();
                }
            }
        }
    }

    /**
     * Created anew on each ljgm tap once the detail is loaded; submitTask reads its postParams.
     */
    private FastFabuWebPopup pageLoader;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_iv: {
                if (productAuthDetail == null) break;
                Intent intent = new Intent(getInstance(), WebViewActivity.class);
                intent.putExtra("url", productAuthDetail.help_link);
                intent.putExtra("title", "帮助");
                startActivity(intent);
                break;
            }
            case R.id.ljgm_btn: {
                // An empty unitTypeId means the detail request has not succeeded yet, so the tap
                // sends that request again instead of opening the page.
                if (ValueUtils.isEmptyString(unitTypeId)) {
                    requestProductDetail();
                } else {
                    pageLoader = new FastFabuWebPopup(this, findView(R.id.toolbar));
                    // The raw input is Base64-encoded into the s parameter, giving the base URL
                    // followed by "index/check_html?s=<encoded>&unit_type_id=<id>&protocol=hfb".
                    String encodedStr = Base64Utils.encode(inputText.getText().toString());
                    String queryStr = HttpUtils.getBaseUrl() + "index/check_html?s=" + encodedStr;
                    String reqUrl = queryStr + "&unit_type_id=" + unitTypeId;
                    reqUrl += "&protocol=hfb";
                    pageLoader.loadUrl(reqUrl);
                }
                break;
            }
            case R.id.toolbar_right_jia_iv:
                // Request code 10007 is matched in onActivityResult.
                startActivityForResult(new Intent(BaseActivity.getAppContext(), TiliActivity.class), 10007);
                break;
            case R.id.toolbar_right_shuaxin_iv:
                // Hides the shown balance, then requests a fresh value.
                hideBalance();
                fetchUserCash();
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the screen started with request code 10007 also closes this screen with
        // RESULT_OK.
        if (requestCode == 10007 && resultCode == RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, getIntent());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

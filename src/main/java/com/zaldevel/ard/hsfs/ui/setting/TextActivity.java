/*
 * Plain text viewer. The launching intent supplies a title extra for the toolbar and a content
 * extra for the body, and an empty value of either is shown as empty text. The back arrow finishes
 * with RESULT_CANCELED.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

public class TextActivity extends BaseActivity {
    private String text;
    private TextView contentView;

    @Override
    protected String getPageName() {
        return "文字展示页面";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected boolean isInitRequired() {
        String title = getIntent().getStringExtra("title");
        // Kept in a field because initContent reads it after the toolbar is set up.
        text = getIntent().getStringExtra("content");

        initToolbar(title);
        initContent();
        return true;
    }

    private void initToolbar(String title) {
        TextView tv = findViewById(R.id.toolbar_cent_tv);
        tv.setVisibility(View.VISIBLE);
        tv.setText(ValueUtils.isEmptyString(title) ? "" : title);

        findViewById(R.id.toolbar_right_rl).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_shuaxin_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_right_jia_iv).setVisibility(View.INVISIBLE);
        findView(R.id.toolbar_left_iv).setOnClickListener(v -> finishWithResult(RESULT_CANCELED, getIntent()));
    }

    /**
     * Fills the body label from the content extra read in isInitRequired. The text is set once and
     * does not change while the screen is open.
     */
    private void initContent() {
        contentView = findViewById(R.id.text_tv);
        contentView.setText(ValueUtils.isEmptyString(text) ? "" : text);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void release() {

    }

    @Override
    protected void refreshOnResume() {

    }

    @Override
    public void refresh() {

    }
}

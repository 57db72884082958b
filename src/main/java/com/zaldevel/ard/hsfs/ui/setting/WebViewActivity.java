package com.zaldevel.ard.hsfs.ui.setting;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;

/**
 * Web page for the help, tutorial and service links: loads the "url" extra and shows the "title"
 * extra in the toolbar.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected String getPageName() {
        return "网页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean isInitRequired() {
        ((TextView) findViewById(R.id.toolbar_cent_tv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.toolbar_right_rl).setVisibility(View.GONE);
        findView(R.id.toolbar_left_iv).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        return true;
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

package com.zaldevel.ard.hsfs.ui.setting;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;

/**
 * 网页: shows the page of extra "url" with extra "title" in the toolbar. Back walks the page's
 * history first, then closes the screen.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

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
        ((TextView) findView(R.id.toolbar_cent_tv)).setText(getIntent().getStringExtra("title"));
        findView(R.id.toolbar_left_iv).setOnClickListener(v -> onBackPressed());
        findView(R.id.toolbar_right_rl).setVisibility(View.GONE);
        webView = findView(R.id.webview_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return true;
    }

    @Override
    protected void init() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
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

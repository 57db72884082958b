/*
 * Everything is set up in isInitRequired, which always returns true, while init, refreshOnResume
 * and refresh do nothing. The toolbar arrow and the system back key both go through onBackPressed,
 * so both walk the WebView history before the screen closes.
 */
package com.zaldevel.ard.hsfs.ui.setting;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;

/**
 * Shows the page in the "url" extra, with the "title" extra in the toolbar. Back steps back through
 * the page history first, then closes.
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
        TextView title = findViewById(R.id.toolbar_cent_tv);
        title.setText(getIntent().getStringExtra("title"));
        // INVISIBLE rather than GONE, so the right slot still takes up its space in the toolbar.
        findViewById(R.id.toolbar_right_rl).setVisibility(View.INVISIBLE);
        findViewById(R.id.toolbar_left_iv).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.webview_wv);
        // Links open inside this page, so they join its history.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        return true;
    }

    @Override
    public void onBackPressed() {
        // After following two links, the first two backs return page by page, and a third back
        // closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void init() {
    }

    @Override
    protected void release() {
        // webView is assigned in isInitRequired, so this relies on that having run first.
        webView.destroy();
    }

    @Override
    protected void refreshOnResume() {
    }

    @Override
    public void refresh() {
    }
}

/*
 * Runs an H5 payment page for PayActivity in a WebView created on each startPay call. startPay
 * builds the view, clears cache and cookies, enables scripts and storage, and loads the URL. The
 * WebViewClient starts a timeout on each page start. When the page navigates to one of two
 * app-payment URL schemes, the client stops the timer, hands the URL to the system and schedules
 * PayActivity's confirmation dialog. A timeout or load error closes the loading dialog.
 */
package com.zaldevel.ard.hsfs.ui.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevel.ard.hsfs.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 体力支付辅助类
 */
public class PayWebHelper {

    private PayActivity payActivity;

    /**
     * Shared by every page start. Once it is cancelled and set to null, no further timeouts are
     * scheduled.
     */
    private Timer timeoutTimer = new Timer();
    //设置超时时间
    private long timeoutMillis = 30000;

    private WebView webView;

    public PayWebHelper(PayActivity act) {
        payActivity = act;
    }

    //h5形式支付
    public void startPay(String url) {

        createWebView();

        configureWebView(url);
    }

    private void configureWebView(String url) {
        // The client is set before loading, so the first page start already schedules the timeout.
        webView.setWebViewClient(webViewClient);

        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        //设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //设置webSettings的Cache模式，不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //设置宽视图,比如说html5的meta标签中有viewport的时候
        webSettings.setUseWideViewPort(true);

        //设置图片达到屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        // Older API levels need a CookieSyncManager instance before CookieManager is used. All
        // cookies are removed so the payment page starts with none.
        CookieSyncManager.createInstance(payActivity);
        CookieManager.getInstance().removeAllCookie();

        //支持js
        webSettings.setJavaScriptEnabled(true);
        //支持定位
        webSettings.setGeolocationEnabled(true);
        //支持DOM本地存储
        webSettings.setDomStorageEnabled(true);

        //支持获取手势焦点
        webView.requestFocus();
        //滚动条覆盖在内容区域内
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        loadUrl(url);

    }

    private void createWebView() {
        webView = new WebView(payActivity);
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 设置WebView的WebViewClient，以用来处理网页跳转。
     */
    WebViewClient webViewClient = new WebViewClient() {
        //页面加载的时候调用
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            LogUtils.error("onPageStarted url == " + url);

            if (timeoutTimer != null) {

                // Each page start adds another task to the same timer. The first task to run after
                // 30 seconds destroys the WebView and cancels the timer, which also discards every
                // other pending task.
                TimerTask timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The WebView is destroyed on the UI thread because its methods must be
                        // called from that thread.
                        payActivity.runOnUiThread(() -> {
                            webView.destroy();
                            payActivity.dismissLoadingDialog();
                        });
                        // The 1 ms period would repeat the task, but cancelling the timer inside
                        // run makes this the last execution.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                            timeoutTimer = null;
                        }
                    }
                };

                //超时后开始执行任务，随后以1毫秒间隔重复执行
                timeoutTimer.schedule(timeoutTask, timeoutMillis, 1);

            }
        }

        //页面加载完成的时候调用
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.error("onPageFinished url == " + url);
        }

        //重写此方法表明点击网页里面的链接或者在加载html的时候由自己处理，而不是打开系统浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. Only the two scheme
            // cases keep it true; other URLs return false and load normally.
            boolean flag = true;
            LogUtils.error("shouldOverrideUrlLoading url == " + url);
            try {
                if (url.contains("weixin://wap/pay")) {
                    //如果是微信支付，则打开微信
                    LogUtils.error("打开微信进行支付");

                    try {
                        // Stopping the timer here keeps the timeout from destroying the WebView
                        // while the user is in the other app.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                            timeoutTimer = null;
                        }

                        // The confirmation dialog follows after 3 seconds, shorter than the 10
                        // seconds used by openPayUrl.
                        payActivity.noticeTv.postDelayed(() ->
                                        payActivity.showPaySuccessDialog(),
                                3000L);

                        payActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));

                    } catch (Exception ex) {
                        // If no app handles the scheme, startActivity throws and the user sees a
                        // toast and the failure dialog.
                        payActivity.showToast("请检查是否安装最新版本微信...");
                        payActivity.showPayFailDialog();
                    }

                } else if (url.contains("mqqapi://forward/url")) {
                    //如果是QQ支付，则打开QQ
                    LogUtils.error("打开QQ进行支付");

                    try {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();

                            timeoutTimer = null;
                        }

                        payActivity.noticeTv.postDelayed(() ->
                                        payActivity.showPaySuccessDialog(),
                                3000L);

                        payActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));

                    } catch (Exception ex) {
                        payActivity.showToast("请检查是否安装最新版本QQ...");
                        payActivity.showPayFailDialog();
                    }
                } else {
                    // Any other URL, including ordinary redirects of the payment page, is left to
                    // the WebView.
                    flag = false;
                }
            } catch (Exception ex) {

            }
            return flag;
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {

            // Any load error shows a toast and closes the loading dialog; the timeout timer is not
            // cancelled here.
            payActivity.showToast("支付失败...");
            LogUtils.error("onReceivedError failingUrl == " + failingUrl);
            payActivity.dismissLoadingDialog();
        }

    };
}

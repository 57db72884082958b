/*
 * Drives a single payment through a hidden WebView. open builds and loads the WebView and arms a
 * 30 s timeout on a main-looper handler. The WebViewClient then either spots a wallet-scheme
 * redirect or gets a load error, and both cancel that timeout. The handler, the timeout runnable
 * and webView are shared by open, onTimeout and the client callbacks, so open must run before any
 * of them can fire.
 */
package com.zaldevel.ard.hsfs.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.utils.LogUtils;

/**
 * 订单支付 in the app (cpay open_type 1), the way ui/pay/PayWebHelper pays for stamina: an off-screen
 * WebView loads pay_url; when the page hands over to WeChat or QQ pay, that app opens and the
 * listener's pay dialog follows 3 s later. No hand-over within 30 s, or a page error, ends it with
 * loading hidden.
 * The pay dialog is skipped if the screen has been closed by then.
 */
public class PayLauncher {

    public interface PayLauncherListener {
        void showPayDialog();

        void showPayFailDialog();
    }

    private final BaseActivity activity;
    private final PayLauncherListener listener;
    /**
     * Runs both the 30 s timeout and the 3 s pay-dialog delay on the UI thread.
     * removeCallbacks(timeout) cancels only the timeout, never a dialog already posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    /**
     * Kept as one instance so that removeCallbacks finds the same runnable open posted. A fresh
     * method reference on each call would not match it.
     */
    private final Runnable timeout = this::onTimeout;

    public PayLauncher(BaseActivity activity, PayLauncherListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void open(String url) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        // Each call to open makes a new WebView and overwrites the field, but it posts the same
        // timeout runnable object.
        handler.postDelayed(timeout, 30000L);
    }

    private void onTimeout() {
        webView.destroy();
        activity.dismissLoadingDialog();
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.error("shouldOverrideUrlLoading url == " + url);
            // Picks the wallet by substring. A url with the WeChat pay prefix gives the WeChat
            // label, otherwise the QQ forward prefix gives QQ. Any other url, such as an
            // intermediate page redirect, gives null and keeps loading inside the WebView.
            String app = url.contains("weixin://wap/pay") ? "微信" : url.contains("mqqapi://forward/url") ? "QQ" : null;
            if (app == null) {
                return false;
            }
            // 打开微信或QQ进行支付
            handler.removeCallbacks(timeout);
            try {
                // No app handling the scheme makes this throw, which leads to the toast and the
                // fail dialog in the catch.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                handler.postDelayed(() -> {
                    if (!activity.isFinishing()) {
                        listener.showPayDialog();
                    }
                }, 3000L);
            } catch (Exception ex) {
                activity.showToast("请检查是否安装最新版本" + app + "...");
                listener.showPayFailDialog();
            }
            // Returned in both branches so the WebView never tries to load the wallet scheme
            // itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.error("onReceivedError failingUrl == " + failingUrl);
            // Stopping the timeout here means loading is hidden by this path alone; the WebView
            // itself is left alive.
            handler.removeCallbacks(timeout);
            activity.showToast("支付失败...");
            activity.dismissLoadingDialog();
        }
    };
}

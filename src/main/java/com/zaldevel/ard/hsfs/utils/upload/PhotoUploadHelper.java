/*
 * The constructor builds the WebView and a non-cancelable dialog around it. start reads the scheme
 * and shows the dialog, and every navigation goes through handleUrl, which fills params or enables
 * a button. listener, params and webView are public for callers; listener must be set before the
 * confirm button is tapped, or the tap throws. dismiss closes the dialog and destroys the WebView,
 * after which that WebView cannot load again.
 */
package com.zaldevel.ard.hsfs.utils.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.widget.dialog.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传作品: a dialog holding the server's upload page (taskorder/auth_ckphoto). The page talks to the
 * app through links of the scheme its url names in `protocol`: <protocol>://setPostParm?k=v&... fills
 * params, <protocol>://checkOk enables the confirm button, whose tap calls listener.onConfirm(). The
 * caller dismisses the dialog once it is done with params.
 */
public class PhotoUploadHelper {

    public interface Listener {
        void onConfirm();
    }

    public Listener listener;
    public Map<String, String> params = new HashMap<>();
    public WebView webView;
    private DialogBuilder builder;
    private String protocol;

    public PhotoUploadHelper(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.error("shouldOverrideUrlLoading url == " + url);
                return handleUrl(url);
            }
        });
        builder = DialogBuilder.create(context).build()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("关闭", v -> dismiss())
                .setPositiveButton("确定", v -> listener.onConfirm());
        builder.dialog.setView(webView);
    }

    public void start(String url) {
        protocol = Uri.parse(url).getQueryParameter("protocol") + "://";
        webView.loadUrl(url);
        builder.show();
        // Called after show, when the dialog's buttons exist.
        builder.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
    }

    private boolean handleUrl(String url) {
        // Urls of any other scheme return false, so the page's own links load normally inside the
        // WebView.
        if (!url.startsWith(protocol)) {
            return false;
        }
        if (url.startsWith(protocol + "setPostParm?")) {
            for (String kv : url.substring((protocol + "setPostParm?").length()).split("&")) {
                int idx = kv.indexOf("=");
                params.put(kv.substring(0, idx), Uri.decode(kv.substring(idx + 1)));
            }
        } else if (url.startsWith(protocol + "checkOk")) {
            builder.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
        }
        // Every url of the scheme returns true, even an unknown command, so the WebView never
        // tries to load it.
        return true;
    }

    public void dismiss() {
        builder.dismiss();
        webView.destroy();
    }
}

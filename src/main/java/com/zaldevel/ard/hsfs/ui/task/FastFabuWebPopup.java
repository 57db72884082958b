package com.zaldevel.ard.hsfs.ui.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.RequestFactory;
import com.zaldevel.ard.hsfs.network.callback.JsonCallback;
import com.zaldevel.ard.hsfs.utils.Base64Utils;
import com.zaldevel.ard.hsfs.utils.JsonUtils;
import com.zaldevel.ard.hsfs.utils.LogUtils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;

public class FastFabuWebPopup {
    public LinearLayout webViewLayout;
    private FastFabuActivity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private View anchorView;
    private View okButton;
    public WebView webView;
    String url;
    /**
     * Returning true stops the WebView from loading the URL itself. Bridge URLs from the expected
     * host are consumed, and other URLs load normally. Any exception, such as HttpUrl.parse
     * returning null and .host() then failing, makes the URL swallowed silently.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.error("shouldOverrideUrlLoading url == " + url);
            boolean flag;
            try {
                // Only the page the popup was asked to load (the app's own host) may use the bridge.
                if (url.contains("hfb://") && HttpUrl.parse(FastFabuWebPopup.this.url).host().equals(HttpUrl.parse(view.getUrl()).host())) {
                    flag = handleUrl(url);
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                flag = true;
            }
            return flag;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.error("onPageStarted url == " + url);
        }
    };
    /**
     * Filled by setPostParm messages across the popup's lifetime; a repeated key keeps the latest
     * value.
     */
    public Map<String, String> postParams = new HashMap<>();
    /**
     * A single instance shared by all requestURL messages. Each message overwrites only the fields
     * it carries, so headers, data and method from an earlier message stay in effect when a later
     * one omits them.
     */
    private WebInfo webInfo = new WebInfo();

    public FastFabuWebPopup(FastFabuActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        initViews();
    }

    public void destroy() {
        // Cancels any request still in flight under the fixed tag, so its callback cannot reach
        // the destroyed WebView.
        RequestFactory.cancelTag(getRequestTag());
        webView.destroy();
    }

    public void loadUrl(String url) {
        // Stored before loading because the host check in the WebViewClient compares each bridge
        // call against this URL.
        this.url = url;
        webView.loadUrl(url);
        show();
    }

    /**
     * The message type is matched with contains, in this order. Every branch returns true, so
     * bridge URLs are never loaded as pages.
     */
    private boolean handleUrl(String url) throws Exception {
        if (url.contains("hfb://requestURL")) { //页面发起请求
            LogUtils.error("url --> " + url);
            webInfo.requestUrl = parseUrl(url);
            LogUtils.error("webInfo.loadUrl --> " + webInfo.requestUrl);
            sendRequest();
        } else if (url.contains("hfb://checkOk")) { //通知可以提交了
            okButton.setVisibility(View.VISIBLE);
        } else if (url.contains("hfb://setPostParm")) {
            // Each pair is split at its first '='; for example, "a=1&b=x=y" stores a→"1" and
            // b→"x=y", with no URL decoding. A pair without '=' makes substring throw, and the
            // WebViewClient catches that.
            String[] params = url.replace("hfb://setPostParm?", "").split("&");
            for (String param : params) {
                int bIndex = param.indexOf("=");
                String key = param.substring(0, bIndex);
                String value = param.substring(bIndex + 1);
                postParams.put(key, value);
            }
        }
        return true;
    }

    /**
     * 通过OkGo网络请求
     */
    private void sendRequest() {
        // Caching is turned off, so the fixed cache key never serves stored data.
        CacheMode cacheMode = CacheMode.NO_CACHE;
        String cacheKey = "CacheMode.NO_CACHE";
        String tag = getRequestTag();
        // getMethod starts false, so a request is a POST unless some message has said method=get.
        if (webInfo.getMethod) {
            getPage(cacheMode, cacheKey, tag);
        } else {
            postPage(cacheMode, cacheKey, tag);
        }
    }

    /**
     * 网络请求
     *
     * @param cacheMode 缓存
     * @param cacheKey  缓存key
     * @param tag       标签
     */
    private void postPage(CacheMode cacheMode, String cacheKey, String tag) {
        final PostRequest<String> postRequest = OkGo.<String>post(webInfo.requestUrl)
                .tag(tag)
                .cacheKey(cacheKey)
                .cacheMode(cacheMode);
        postRequest.execute(new JsonCallback<String>() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Runs before the request is sent, so the page's headers and data replace whatever
                // the request was built with.
                applyRequestHeaders(request);
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                webView.requestFocus();
                // Base64 keeps quotes and line breaks in the body from breaking the single-quoted
                // string in the javascript: call; the window.__data__ check is only logged.
                String html = response.body().toString();
                LogUtils.error("postRequest html.contains(\"window.__data__\") == " + html.contains("window.__data__"));
                // The callback name is the last one any requestURL message supplied.
                webView.loadUrl("javascript:" + webInfo.callback + "('" + Base64Utils.encode(html) + "')");
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                activity.showToast("网络出错了！");
            }
        });
    }

    void applyRequestHeaders(Request<String, ? extends Request> request) {
        // Everything is cleared first so only the page's own headers and data are sent.
        request.removeAllHeaders();
        request.removeAllParams();
        for (Iterator<Map.Entry<String, String>> iterator = webInfo.headers.entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            //特别处理cookie键值对
            if (ValueUtils.equalsNullSafe("cookie", entry.getKey().toLowerCase())) {
                HttpUrl url = HttpUrl.parse(webInfo.requestUrl);
                HttpUtils.saveCookieHeader(url, entry.getValue());
            } else {
                request.headers(entry.getKey(), entry.getValue());
            }
        }
        // These come from the data={...} JSON and are sent as request parameters.
        for (Iterator<Map.Entry<String, String>> iterator = webInfo.params.entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            request.params(entry.getKey(), entry.getValue());
        }
    }

    private void getPage(CacheMode cacheMode, String cacheKey, String tag) {
        final GetRequest<String> getRequest = OkGo.<String>get(webInfo.requestUrl)
                .tag(tag)
                .cacheKey(cacheKey)
                .cacheMode(cacheMode);
        getRequest.execute(new JsonCallback<String>() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Same header and parameter handling as the POST path; only the method differs.
                applyRequestHeaders(request);
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                webView.requestFocus();
                String html = response.body().toString();
                LogUtils.error("getRequest html.contains(\"window.__data__\") == " + html.contains("window.__data__"));
                webView.loadUrl("javascript:" + webInfo.callback + "('" + Base64Utils.encode(html) + "')");
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                activity.showToast("网络出错了！");
            }
        });
    }

    private String getRequestTag() {
        // Fixed tag shared by every request from this popup, so destroy cancels all of them at
        // once.
        return "PayWebViewUtils";
    }

    /**
     * Takes everything after "url=". The text up to the first '&' is the target, and the rest is
     * options. For example, "...url=T&method=get&callback=cb" returns "T" and sets getMethod to
     * true and callback to "cb". If no '&' follows, substring(0, -1) throws.
     */
    private String parseUrl(String url) throws UnsupportedEncodingException {
        if (url.contains("web_get=yes")) {
            // Set when web_get=yes appears anywhere in the message.
            webInfo.webGet = true;
        } else {
            webInfo.webGet = false;
        }
        url = url.substring(url.indexOf("url=") + 4);
        int index = url.indexOf("&");
        String params = url.substring(index + 1);
        String openUrl = URLDecoder.decode(url.substring(0, index), "utf-8");
        // The options are decoded as a whole before splitting, so an encoded '&' inside the header
        // or data JSON also acts as a separator.
        params = URLDecoder.decode(params, "utf-8");
        String[] paramList = params.split("&");
        if (!ValueUtils.isNull(paramList) && paramList.length != 0) {
            for (int i = 0; i < paramList.length; i++) {
                String str = paramList[i];
                if (ValueUtils.isEmptyString(str)) continue;
                // Matched with contains in this order, so a segment containing "method=get"
                // anywhere is treated as the method.
                if (str.contains("method=get")) {
                    webInfo.getMethod = true;
                } else if (str.contains("method=post")) {
                    webInfo.getMethod = false;
                } else if (str.contains("callback=")) {
                    webInfo.callback = str.replace("callback=", "");
                } else if (str.contains("header={")) {
                    str = str.replace("header=", "");
                    // A header={...} segment replaces the whole header map rather than merging
                    // into it.
                    webInfo.headers = JsonUtils.fromJson(str, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                } else if (str.contains("data={")) {
                    str = str.replace("data=", "");
                    webInfo.params = JsonUtils.fromJson(str, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                }
            }
        } else {
            LogUtils.error("没有callback！");
        }
        return openUrl;
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.content_fabu_webview, null, false);
        webViewLayout = contentView.findViewById(R.id.webview_layout);

        // Closing and OK both go through dismiss, so the dismiss listener's cleanup always runs.
        contentView.findViewById(R.id.close_btn).setOnClickListener(view -> popupWindow.dismiss());
        okButton = contentView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(view -> {
            popupWindow.dismiss();
            // Dismissal happens first, so the WebView is already destroyed when the activity
            // submits.
            activity.submitTask();
        });

        webView = contentView.findViewById(R.id.webview_wv);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        // Cache clearing, no-cache loading and removing all cookies make each popup start without
        // stored web state.
        webView.clearCache(true);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件。
        settings.setSupportZoom(false); // 设置支持缩放
        settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        settings.setLoadWithOverviewMode(true);
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //popupWindow
        popupWindow = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with the outside-touchable flag, touches
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        // Every dismissal destroys the WebView and cancels requests, then undoes the dimming
        // applied in show.
        popupWindow.setOnDismissListener(() -> {
            destroy();
            setWindowAlpha(1.0f);
        });
    }

    private void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private void show() {
        // Prevents a second showAtLocation, so a repeated loadUrl only reloads the page in the
        // popup that is already open.
        if (!popupWindow.isShowing()) {
            setWindowAlpha(0.8f);
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Holds the parsed state of the latest requestURL message. The flags start false and the maps
     * start empty, so a request with no options is a POST with no headers or parameters.
     */
    static class WebInfo {
        public String requestUrl, callback;
        public boolean getMethod, webGet;
        public Map<String, String> headers = new HashMap<>(), params = new HashMap<>();
    }

}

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
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class FabuWebPopup {
    private PopupWindow popupWindow;
    private View contentView;
    private FabuActivity activity;
    private View anchorView;
    private View okButton;

    public LinearLayout webContainer;
    public WebView webView;
    //内嵌浏览器
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.error("shouldOverrideUrlLoading url == " + url);
            boolean handled = true;
            try {
                // Only the page the popup was asked to load (the app's own host) may use the bridge.
                if (url.contains("hfb://") && HttpUrl.parse(currentUrl).host().equals(HttpUrl.parse(view.getUrl()).host())) {
                    handled = handleHfbUrl(url);
                } else {
                    handled = false;
                }
            } catch (Exception e) {
                // 解析失败时仍拦截该链接
            }

            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.error("onPageStarted url == " + url);
        }
    };

    /**
     * One tag is shared by every request this popup issues, so destroyWebView can cancel all of
     * them with a single call.
     */
    private String getTag() {
        return "PayWebViewUtils";
    }

    public FabuWebPopup(FabuActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        initView();
    }

    public void destroyWebView() {
        RequestFactory.cancelTag(getTag());
        webView.destroy();
    }

    public void loadUrl(String url) {
        // currentUrl must be set before loading, because the host check in
        // shouldOverrideUrlLoading compares against it.
        this.currentUrl = url;
        webView.loadUrl(url);
        showPopup();
    }

    String currentUrl;

    public Map<String, String> postParams = new HashMap<>();

    /**
     * Dispatches on substring matches in this order, so a URL containing several markers only
     * takes the first matching branch; it always returns true, so the link is never loaded as a
     * page.
     */
    private boolean handleHfbUrl(String url) throws Exception {
        if (url.contains("hfb://requestURL")) {
            //hfb://requestURL?url=xxx&callback=xxx&header={}&data={}
            LogUtils.error("url --> " + url);
            webInfo.url = parseRequestUrl(url);
            LogUtils.error("webInfo.loadUrl --> " + webInfo.url);
            requestPage();
        } else if (url.contains("hfb://checkOk")) {
            okButton.setVisibility(View.VISIBLE);
        } else if(url.contains("hfb://setPostParm")){
            String query=url.replace("hfb://setPostParm?","");
            String[] params=query.split("&");
            for (String param:params){
                int idx=param.indexOf("=");
                String key=param.substring(0,idx);
                String value=param.substring(idx+1);
                postParams.put(key,value);
            }
        }
        return true;
    }

    /**
     * Describes one native request: its target, the method, the JavaScript function that receives
     * the body, and the headers and params to send.
     */
    static class WebInfo {
        public boolean isGet;
        public boolean isWebGet;
        public String url;
        public String callbackName;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new HashMap<>();
    }

    /**
     * There is a single instance, overwritten by every requestURL link. The callbacks read
     * callbackName only when a response arrives, so they use whatever the latest link set. isGet
     * changes only when a method item is present, so it carries over from the previous link;
     * before any link it is false, which means POST.
     */
    private WebInfo webInfo = new WebInfo();

    /**
     * The requestURL branch calls this right after parseRequestUrl, so webInfo already holds the
     * new target. Caching is turned off, and isGet chooses between GET and POST.
     */
    private void requestPage() {
        String tag = getTag();
        String cacheKey = "CacheMode.NO_CACHE";
        CacheMode cacheMode = CacheMode.NO_CACHE;
        if (webInfo.isGet) {
            getPage(cacheMode, cacheKey, tag);
        } else {
            postPage(cacheMode, cacheKey, tag);
        }
    }

    private void postPage(CacheMode cacheMode, String cacheKey, String tag) {
        PostRequest<String> postRequest = OkGo.post(webInfo.url);
        postRequest.tag(tag);
        postRequest.cacheKey(cacheKey);
        postRequest.cacheMode(cacheMode);
        postRequest.execute(new JsonCallback<String>() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Runs before super.onStart so the request already carries the link's headers and
                // params when it is sent.
                applyRequestHeaders(request);
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                webView.requestFocus();
                String html = response.body().toString();
                LogUtils.error("postRequest html.contains(\"window.__data__\") == " + html.contains("window.__data__"));
                // The body is base64-encoded and placed inside a single-quoted JavaScript string
                // literal passed to the page's callback, so the page must decode it. Loading a
                // javascript: URL runs the call in the current page.
                webView.loadUrl("javascript:" + webInfo.callbackName + "('" + Base64Utils.encode(html) + "')");
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                activity.showToast("网络出错了！");
            }
        });
    }

    /**
     * Clears everything first, so only what the latest link supplied is sent. A header named
     * "cookie" in any letter case is not set on the request; it is passed to
     * HttpUtils.saveCookieHeader together with the target URL.
     */
    void applyRequestHeaders(Request<String, ? extends Request> request) {
        request.removeAllHeaders();
        request.removeAllParams();

        for (Map.Entry<String, String> e : webInfo.headers.entrySet()) {
            if (ValueUtils.equalsNullSafe("cookie", e.getKey().toLowerCase())) {
                HttpUrl url = HttpUrl.parse(webInfo.url);
                HttpUtils.saveCookieHeader(url, e.getValue());
            } else {
                request.headers(e.getKey(), e.getValue());
            }
        }

        for (Map.Entry<String, String> e : webInfo.params.entrySet()) {
            request.params(e.getKey(), e.getValue());
        }
    }

    private void getPage(CacheMode cacheMode, String cacheKey, String tag) {
        GetRequest<String> getRequest = OkGo.get(webInfo.url);
        getRequest.tag(tag);
        getRequest.cacheKey(cacheKey);
        getRequest.cacheMode(cacheMode);
        getRequest.execute(new JsonCallback<String>() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                applyRequestHeaders(request);
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                webView.requestFocus();
                String html = response.body().toString();
                LogUtils.error("getRequest html.contains(\"window.__data__\") == " + html.contains("window.__data__"));
                webView.loadUrl("javascript:" + webInfo.callbackName + "('" + Base64Utils.encode(html) + "')");
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                activity.showToast("网络出错了！");
            }
        });
    }

    /**
     * The text after "url=" up to the first '&' is the target, and everything after that '&' is
     * decoded and split into items. For "url=A&method=get&callback=cb" this returns "A", sets
     * isGet to true and sets callbackName to "cb". The url value must be followed by '&';
     * otherwise substring(0, -1) throws.
     */
    private String parseRequestUrl(String url) throws UnsupportedEncodingException {
        // isWebGet is decided from the raw link, before any decoding.
        if (url.contains("web_get=yes")) {
            webInfo.isWebGet = true;
        } else {
            webInfo.isWebGet = false;
        }
        int idx = url.indexOf("url=") + 4;
        String requestUrl = url.substring(idx);

        idx = requestUrl.indexOf("&");
        String query = requestUrl.substring(idx + 1);
        requestUrl = requestUrl.substring(0, idx);
        requestUrl = URLDecoder.decode(requestUrl, "utf-8");
        query = URLDecoder.decode(query, "utf-8");

        String[] queryParts = query.split("&");
        if (ValueUtils.isNull(queryParts) || queryParts.length == 0) {
            LogUtils.error("没有callback！");
        } else {
            // Items are matched with contains, not by key, so the first matching test wins for
            // each item. Empty items from consecutive '&' are skipped.
            for (String item : queryParts) {
                if (ValueUtils.isEmptyString(item)) {
                } else if (item.contains("method=get")) {
                    webInfo.isGet = true;
                } else if (item.contains("method=post")) {
                    webInfo.isGet = false;
                } else if (item.contains("callback=")) {
                    webInfo.callbackName = item.replace("callback=", "");
                } else if (item.contains("header={")) {
                    item = item.replace("header=", "");

                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    webInfo.headers = JsonUtils.fromJson(item, type);
                } else if (item.contains("data={")) {
                    item = item.replace("data=", "");

                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    webInfo.params = JsonUtils.fromJson(item, type);
                }
            }
        }
        return requestUrl;
    }

    /**
     * Builds the popup once, in the constructor. The WebView cache is cleared, page caching is
     * turned off, and every cookie in the shared CookieManager is removed, so each popup starts
     * from an empty store. JavaScript and DOM storage are enabled for the page and its callbacks.
     */
    @SuppressLint("JavascriptInterface")
    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.content_fabu_webview, null, false);

        webContainer = contentView.findViewById(R.id.webview_layout);

        //关闭
        contentView.findViewById(R.id.close_btn).setOnClickListener(v -> popupWindow.dismiss());
        //完成
        okButton = contentView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(v -> {
            popupWindow.dismiss();
            this.activity.submitTask();
        });

        webView = contentView.findViewById(R.id.webview_wv);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.clearCache(true);
        WebSettings websettings = webView.getSettings();
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setUseWideViewPort(true);
        websettings.setBuiltInZoomControls(false);
        websettings.setSupportZoom(false);
        websettings.setDisplayZoomControls(false);
        websettings.setLoadWithOverviewMode(true);
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        // 让其支持js
        websettings.setJavaScriptEnabled(true);
        websettings.setGeolocationEnabled(true);
        websettings.setDomStorageEnabled(true);
        webView.requestFocus();
        // 设置滚动条风格，覆盖在内容之上
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable (here an empty BitmapDrawable) is what lets the
        // outside-touchable popup close when the user taps outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity
                .getResources(), (Bitmap) null));
        // Every way of closing the popup (close button, OK button, outside tap) runs this, which
        // destroys the WebView and undims the window.
        popupWindow.setOnDismissListener(() -> {
            destroyWebView();
            setWindowAlpha(1.0f);
        });
    }

    /**
     * Changes the alpha of the whole activity window: 0.8 while the popup shows and 1.0 again on
     * dismissal.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha; //透明度
        activity.getWindow().setAttributes(lp);
    }

    private void showPopup() {
        // The check prevents a second loadUrl while the popup is showing from showing it again or
        // dimming the window twice.
        if (!popupWindow.isShowing()) {
            setWindowAlpha(0.8f);
            popupWindow.showAtLocation(anchorView, Gravity.CENTER,
                    0, 0);
        }
    }
}

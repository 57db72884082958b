/*
 * Sets up the OkGo HTTP client and chooses the server address. initHttp installs an OkHttp client
 * with 60-second timeouts, request logging when DEBUG is set, a cookie jar persisted through
 * SPCookieStore, and parameters sent with every request. saveCookieHeader then writes into that
 * client's cookie store, so it relies on initHttp having run. getBaseUrl picks the production or
 * test host from DEBUG.
 */
package com.zaldevel.ard.hsfs.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.cookie.store.SPCookieStore;

import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpParams;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.network.RequestFactory;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * API配置
 */

public class HttpUtils {
    /**
     * Read at call time by getBaseUrl and initHttp, so changing it after initHttp switches the
     * host but not the logging.
     */
    public static boolean DEBUG = true;

    /**
     * DEBUG selects the test host, and it defaults to true. The api.baseUrl setting (a system
     * property) points the test host at another server, such as the stand-in on this machine.
     */
    public static String getBaseUrl() {
        String baseUrl = "https://api.example/";
        if (DEBUG) {
            baseUrl = System.getProperty("api.baseUrl", "https://api-test.example/");
        }
        return baseUrl;
    }

    /**
     * Stores a page's cookie header in OkGo's cookie store for url's host, in place of the host's
     * cookies: the header holds "name=value" pairs split by ';', and each becomes its own cookie.
     */
    public static void saveCookieHeader(HttpUrl url, String header) {
        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
        // Drops the host's saved cookies first, so the header replaces them rather than merging
        // with them.
        cookieStore.removeCookie(url);
        for (String pair : header.split(";")) {
            // Example: "a=1; b=2" for host h yields "a=1; path=/; domain=h" and "b=2; path=/;
            // domain=h"; a pair that Cookie.parse rejects comes back null and is skipped.
            Cookie cookie = Cookie.parse(url, pair.trim() + "; path=/; domain=" + url.host());
            if (cookie != null)
                cookieStore.saveCookie(url, cookie);
        }
    }

    /**
     * OkGo
     */
    public static void initHttp(MainApplication mainApplication) {
        HttpParams httpParams = new HttpParams();
        // Common parameters that addCommonParams attaches to every OkGo request; the
        // MainApplication values are read once here, so later changes to those fields are not
        // picked up.
        httpParams.put("version", MainApplication.version);
        httpParams.put("v_string", MainApplication.versionString);
        httpParams.put("rj", RequestFactory.loginPage);
        httpParams.put("os", "1");
        httpParams.put("o", "1");
        httpParams.put("upnum", MainApplication.upnum);
        httpParams.put("ditch_id", MainApplication.ditchId);
        httpParams.put("reg_device", MainApplication.regDevice);
        OkGo.getInstance().init(mainApplication);
        try {
            OkGo okGo = OkGo.getInstance();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (DEBUG) {
                HttpLoggingInterceptor mHttpLoggingInterceptor = new HttpLoggingInterceptor("OkGo");
                mHttpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
                mHttpLoggingInterceptor.setColorLevel(Level.INFO);
                builder.addInterceptor(mHttpLoggingInterceptor);
            }
            // 60000 ms, that is 60 seconds, for each of read, write and connect.
            builder.readTimeout(60000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
            builder.cookieJar(new CookieJarImpl(new SPCookieStore(mainApplication)));

            // Caching is off and a failed request is retried up to 3 times; any exception while
            // building is only printed.
            okGo.setOkHttpClient(builder.build())
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1L)
                    .setRetryCount(3)
                    .addCommonParams(httpParams);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}

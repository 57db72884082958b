// Stand-in for OkGo (com.lzy.okgo): the entry point, holding the client, common params and the reply cache.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final Handler delivery = new Handler(Looper.getMainLooper());
    /** cacheKey -> {body, time saved}; kept in memory only. */
    private final Map<String, Object[]> cache = Collections.synchronizedMap(new HashMap<String, Object[]>());
    private final HttpParams commonParams = new HttpParams();
    private Application context;
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        // Gives null before init in this stub, while real OkGo fails a null check that asks for
        // init to be called first.
        return context;
    }

    /** Callbacks are posted here, on the main thread. */
    public Handler getDelivery() {
        return delivery;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** Without setOkHttpClient a plain client is made, keeping cookies in SharedPreferences (needs init). */
    public synchronized OkHttpClient getOkHttpClient() {
        // Real OkGo builds its default client in the constructor, with preset timeouts and a
        // logging interceptor but no cookie jar; this stub builds it lazily and adds a
        // SharedPreferences cookie jar.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJarImpl(new SPCookieStore(context))).build();
        }
        return okHttpClient;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** Milliseconds a cached reply stays usable; negative keeps it for good. */
    public OkGo setCacheTime(long time) {
        cacheTime = time;
        return this;
    }

    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo addCommonParams(HttpParams params) {
        commonParams.urlParamsMap.putAll(params.urlParamsMap);
        return this;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public CookieJarImpl getCookieJar() {
        return (CookieJarImpl) getOkHttpClient().cookieJar();
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    public void cancelTag(Object tag) {
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * Real OkGo keeps its reply cache in a SQLite database, so entries outlive the process; here
     * they are lost when it ends.
     */
    public void putCache(String key, Object body) {
        cache.put(key, new Object[]{body, System.currentTimeMillis()});
    }

    /** The entry {body, time} for the key, or null when there is none or it is older than the cache time. */
    public Object[] getCache(String key) {
        Object[] entry = cache.get(key);
        if (entry == null || cacheTime < 0 || System.currentTimeMillis() - (Long) entry[1] <= cacheTime) return entry;
        return null;
    }
}

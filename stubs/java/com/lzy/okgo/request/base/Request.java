// Stand-in for OkGo (com.lzy.okgo): a request being set up, run through okhttp3 by execute.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode;
    protected final HttpParams params = new HttpParams();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        cacheKey = url;
        cacheMode = OkGo.getInstance().getCacheMode();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R removeAllHeaders() {
        headers.clear();
        return (R) this;
    }

    /** Removes this request's params; the common params are still sent. */
    public R removeAllParams() {
        params.urlParamsMap.clear();
        return (R) this;
    }

    /** The method, url and body for these params (common params first, this request's over them). */
    protected abstract okhttp3.Request.Builder generateRequest(Map<String, String> allParams);

    /**
     * On the main thread: onStart (which may still change headers and params), the cache, then the
     * call is built and queued. The reply is converted on okhttp's thread and delivered on the main
     * thread; a call cancelled by cancelTag delivers nothing more.
     */
    public void execute(final Callback<T> callback) {
        final OkGo go = OkGo.getInstance();
        go.getDelivery().post(() -> {
            callback.onStart(this);
            Object[] cached = cacheMode == CacheMode.NO_CACHE ? null : go.getCache(cacheKey);
            if (cached != null && cacheMode != CacheMode.REQUEST_FAILED_READ_CACHE) {
                callback.onCacheSuccess(new Response<>((T) cached[0], null));
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    callback.onFinish();
                    return;
                }
            }
            Call call;
            try {
                Map<String, String> all = new LinkedHashMap<>(go.getCommonParams().urlParamsMap);
                all.putAll(params.urlParamsMap);
                okhttp3.Request.Builder builder = generateRequest(all).tag(tag);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
                call = go.getOkHttpClient().newCall(builder.build());
            } catch (RuntimeException e) {
                fail(callback, null, e);
                return;
            }
            send(call, go.getRetryCount(), callback);
        });
    }

    /** Queues the call; an IOException is retried with a fresh copy while retries are left. */
    private void send(Call call, final int retriesLeft, final Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (retriesLeft > 0 && !c.isCanceled()) {
                    send(c.clone(), retriesLeft - 1, callback);
                } else {
                    fail(callback, c, e);
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                try {
                    // Every status outside 2xx becomes an error here, before convertResponse runs;
                    // OkGo treats only 404 and codes from 500 up as network errors and hands other
                    // replies, such as 401, to convertResponse.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    final T body = callback.convertResponse(raw);
                    if (cacheMode != CacheMode.NO_CACHE) OkGo.getInstance().putCache(cacheKey, body);
                    OkGo.getInstance().getDelivery().post(() -> {
                        callback.onSuccess(new Response<>(body, null));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    fail(callback, c, t);
                } finally {
                    raw.close();
                }
            }
        });
    }

    /** Delivers onError, or under REQUEST_FAILED_READ_CACHE a cached reply when there is one. */
    private void fail(final Callback<T> callback, Call call, final Throwable e) {
        if (call != null && call.isCanceled()) return;
        OkGo.getInstance().getDelivery().post(() -> {
            Object[] cached = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE ? OkGo.getInstance().getCache(cacheKey) : null;
            if (cached != null) {
                callback.onCacheSuccess(new Response<>((T) cached[0], null));
            } else {
                T body = e instanceof HttpException ? (T) ((HttpException) e).body : null;
                callback.onError(new Response<T>(body, e));
            }
            callback.onFinish();
        });
    }
}

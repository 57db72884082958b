// Stand-in for OkGo (com.lzy.okgo): the hooks a request reports to; all but convertResponse run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    /** Before the request is built, so headers and params may still be changed. */
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    /** Last, after onSuccess, onCacheSuccess or onError. */
    void onFinish();

    /**
     * Real OkGo's Callback also has uploadProgress; this stub only reports downloads.
     */
    void downloadProgress(Progress progress);

    /** Turns the reply into the body; runs on okhttp's thread. A throw is delivered to onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}

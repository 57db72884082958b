// Stand-in for OkGo (com.lzy.okgo): a Callback with empty hooks, leaving convertResponse to subclasses.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
    }

    /**
     * Empty in this stub, while real OkGo's AbsCallback prints the exception's stack trace here.
     */
    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }
}

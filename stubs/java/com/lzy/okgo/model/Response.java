// Stand-in for OkGo (com.lzy.okgo): the outcome handed to a callback.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final boolean fromCache;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, boolean fromCache, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.fromCache = fromCache;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    /** The HTTP status, or -1 when no reply came (network failure, cached reply). */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}

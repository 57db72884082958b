// Stand-in for OkGo (com.lzy.okgo): thrown by a converter that rejects a reply it could read; the
// callback's onError then gets the converted body with this exception.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public final Object body;

    public HttpException(String message, Object body) {
        super(message);
        this.body = body;
    }
}

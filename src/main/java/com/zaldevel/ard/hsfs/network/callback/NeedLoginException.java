/*
 * Unchecked exception signalling that a login is needed; extending RuntimeException lets it pass
 * through callbacks without a throws clause, optionally carrying a message and a cause.
 */
package com.zaldevel.ard.hsfs.network.callback;

/**
 * <p>
 * 需要登录
 */
public class NeedLoginException extends RuntimeException {
    static final long serialVersionUID = -1848914673222119416L;
    public static String SUCCESS = "SUCCESS";
    public static String FAILURE = "FAILURE";

    public NeedLoginException() {
    }

    public NeedLoginException(String message) {
        super(message);
    }

    public NeedLoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public NeedLoginException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for OkGo (com.lzy.okgo): where the cookie jar keeps cookies, per host.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    void saveCookie(HttpUrl url, Cookie cookie);

    /** The unexpired cookies kept for the url's host. */
    List<Cookie> loadCookie(HttpUrl url);

    /** Drops every cookie kept for the url's host. */
    boolean removeCookie(HttpUrl url);
}

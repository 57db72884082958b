// Stand-in for OkGo (com.lzy.okgo): a CookieStore kept in SharedPreferences (one string set per host).
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences prefs;
    /** host -> (name@domain -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            HttpUrl url = HttpUrl.get("http://" + entry.getKey() + "/");
            for (String text : (Set<String>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, text);
                if (cookie != null) host(entry.getKey()).put(key(cookie), cookie);
            }
        }
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> kept = host(url.host());
        // Expired cookies from a reply are kept and persisted like any other, whereas real OkGo's
        // SPCookieStore removes the stored cookie instead.
        for (Cookie cookie : list) kept.put(key(cookie), cookie);
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : kept.values()) texts.add(cookie.toString());
        prefs.edit().putStringSet(url.host(), texts).apply();
    }

    @Override
    public void saveCookie(HttpUrl url, Cookie cookie) {
        saveCookie(url, Collections.singletonList(cookie));
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie : host(url.host()).values()) {
            // Expired cookies are only skipped here; real OkGo also deletes them from memory and
            // preferences when it meets them.
            if (cookie.expiresAt() > System.currentTimeMillis()) list.add(cookie);
        }
        return list;
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url) {
        prefs.edit().remove(url.host()).apply();
        return cookies.remove(url.host()) != null;
    }

    private Map<String, Cookie> host(String host) {
        Map<String, Cookie> kept = cookies.get(host);
        if (kept == null) cookies.put(host, kept = new LinkedHashMap<>());
        return kept;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }
}

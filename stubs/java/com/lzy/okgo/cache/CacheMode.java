// Stand-in for OkGo (com.lzy.okgo): how a request uses the in-memory reply cache.
package com.lzy.okgo.cache;

/**
 * Real OkGo also has a DEFAULT mode that follows HTTP cache headers; this stub leaves it out.
 */
public enum CacheMode {
    /** Never reads or writes the cache. */
    NO_CACHE,
    /** A cached reply (onCacheSuccess) replaces the request; without one the network is asked. */
    IF_NONE_CACHE_REQUEST,
    /** A cached reply goes to onCacheSuccess, then the network is asked. */
    FIRST_CACHE_THEN_REQUEST,
    /** The network is asked; if it fails, a cached reply goes to onCacheSuccess instead of onError. */
    REQUEST_FAILED_READ_CACHE
}

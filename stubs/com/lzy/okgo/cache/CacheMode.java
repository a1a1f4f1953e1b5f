// Stand-in for OkGo's com.lzy.okgo.cache.CacheMode (not on Maven Central): the cache modes the app names.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Always ask the server; nothing is cached. */
    NO_CACHE,
    /** A valid cached copy goes to onCacheSuccess first, then the server is asked. */
    FIRST_CACHE_THEN_REQUEST,
    /** A valid cached copy goes to onCacheSuccess and the server is not asked; otherwise ask the server. */
    IF_NONE_CACHE_REQUEST
}

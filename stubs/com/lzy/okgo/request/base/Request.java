// Stand-in for OkGo's com.lzy.okgo.request.base.Request (not on Maven Central): the request builder the
// app chains (tag, cacheMode, cacheTime, params, execute). The work is done by okhttp 3.14.9; the
// callback hears of it on the Android main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1; // -1: a cached copy never expires

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() != null) {
                    this.params.put(p.getKey(), p.getValue());
                }
            }
        }
        return (R) this;
    }

    /** The okhttp request for the (possibly redirected) URL. */
    protected abstract okhttp3.Request.Builder build(HttpUrl url);

    protected String cacheKey() {
        return url + " " + params;
    }

    @SuppressWarnings("unchecked")
    public void execute(Callback<T> callback) {
        final Callback<T> cb = callback != null ? callback : new AbsCallback<T>() {
            @Override
            public void onSuccess(Response<T> response) {
            }

            @Override
            public T convertResponse(okhttp3.Response response) {
                return null;
            }
        };
        final OkGo okGo = OkGo.getInstance();
        final String key = cacheKey();
        cb.onStart(this);
        if (cacheMode != CacheMode.NO_CACHE) {
            final T cached = (T) okGo.cached(key, cacheTime);
            if (cached != null) {
                final boolean done = cacheMode == CacheMode.IF_NONE_CACHE_REQUEST;
                okGo.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onCacheSuccess(new Response<T>(cached, null));
                        if (done) {
                            cb.onFinish();
                        }
                    }
                });
                if (done) {
                    return;
                }
            }
        }
        okhttp3.Request request;
        try {
            request = build(OkGo.serverUrl(HttpUrl.get(url))).tag(tag).build();
        } catch (IllegalArgumentException e) {
            deliver(okGo, cb, null, e);
            return;
        }
        okGo.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliver(okGo, cb, null, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T body = null;
                Throwable error = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    body = cb.convertResponse(response);
                } catch (Throwable t) {
                    error = t;
                } finally {
                    response.close();
                }
                if (call.isCanceled()) {
                    return;
                }
                // A body is cached only when it converted without error and is not null; the OkGo
                // here keeps it in a map in memory, so it does not outlive the process as OkGo's
                // database cache does.
                if (error == null && body != null && cacheMode != CacheMode.NO_CACHE) {
                    okGo.cache(key, body);
                }
                deliver(okGo, cb, body, error);
            }
        });
    }

    private void deliver(OkGo okGo, final Callback<T> cb, final T body, final Throwable error) {
        okGo.onMainThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    cb.onSuccess(new Response<T>(body, null));
                } else {
                    cb.onError(new Response<T>(null, error));
                }
                cb.onFinish();
            }
        });
    }
}

// Stand-in for OkGo 3 (com.lzy.okgo.OkGo, not on Maven Central): a small HTTP client on okhttp 3.14.9.
// Setting: the system property "okgo.server" (e.g. http://127.0.0.1:8123), when set, sends every
// request there: scheme, host and port of each URL are replaced, path and query are kept.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    public static final String SERVER_PROPERTY = "okgo.server";

    private static final OkGo INSTANCE = new OkGo();

    // Cookies are kept in memory, per host, so a server session (e.g. the captcha of a login) spans requests.
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        private final Map<String, List<Cookie>> store = new ConcurrentHashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> kept = new ArrayList<>();
            for (Cookie old : loadForRequest(url)) {
                boolean replaced = false;
                for (Cookie cookie : cookies) {
                    replaced |= cookie.name().equals(old.name());
                }
                if (!replaced) {
                    kept.add(old);
                }
            }
            kept.addAll(cookies);
            store.put(url.host(), kept);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = store.get(url.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    }).build();
    private final Map<String, Object[]> cache = new ConcurrentHashMap<>(); // key -> {body, time saved}
    private Handler mainHandler;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels the running and waiting requests of this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag == call.request().tag()) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag == call.request().tag()) {
                call.cancel();
            }
        }
    }

    public OkHttpClient client() {
        return client;
    }

    /** The URL to call: the server of "okgo.server" when that is set, else the URL itself. */
    public static HttpUrl serverUrl(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(server);
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    /** The cached body of this key, or null when there is none or it is older than cacheTime ms (-1: no limit). */
    public Object cached(String key, long cacheTime) {
        Object[] entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (cacheTime != -1 && System.currentTimeMillis() - (Long) entry[1] > cacheTime) {
            cache.remove(key);
            return null;
        }
        return entry[0];
    }

    public void cache(String key, Object body) {
        cache.put(key, new Object[] {body, System.currentTimeMillis()});
    }

    public synchronized void onMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}

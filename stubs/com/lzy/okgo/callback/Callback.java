// Stand-in for OkGo's com.lzy.okgo.callback.Callback (not on Maven Central). All methods but
// convertResponse run on the Android main thread, in this order: onStart, [onCacheSuccess],
// onSuccess or onError, onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onCacheSuccess(Response<T> response);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the HTTP answer into the body; runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}

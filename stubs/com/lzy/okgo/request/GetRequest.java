// Stand-in for OkGo's com.lzy.okgo.request.GetRequest (not on Maven Central): params go in the query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build(HttpUrl url) {
        HttpUrl.Builder withParams = url.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            withParams.addQueryParameter(p.getKey(), p.getValue());
        }
        return new okhttp3.Request.Builder().url(withParams.build()).get();
    }
}

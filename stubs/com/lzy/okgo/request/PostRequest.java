// Stand-in for OkGo's com.lzy.okgo.request.PostRequest (not on Maven Central): params go in a form body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * Only form params are sent; OkGo's PostRequest can also upload JSON or files.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build(HttpUrl url) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            form.add(p.getKey(), p.getValue());
        }
        return new okhttp3.Request.Builder().url(url).post(form.build());
    }

    @Override
    protected String cacheKey() {
        return "POST " + super.cacheKey() + " " + params;
    }
}

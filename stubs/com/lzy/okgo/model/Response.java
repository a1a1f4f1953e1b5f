// Stand-in for OkGo's com.lzy.okgo.model.Response (not on Maven Central): the result handed to a callback.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception != null ? "Response{error=" + exception + "}" : "Response{body=" + body + "}";
    }
}

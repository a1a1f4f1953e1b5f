/*
 * One callback passing the share text as a plain string, not a model.
 */
package com.i7391.i7391App.callback;

/**
 * 返回分享链接
 */

public interface ShareView extends ApiCallback {
    void showShareMessage(String s);
}

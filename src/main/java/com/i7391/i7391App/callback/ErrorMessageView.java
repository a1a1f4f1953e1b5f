/*
 * A single extra callback carrying only a message string, beside onApiResult.
 */
package com.i7391.i7391App.callback;

public interface ErrorMessageView extends ApiCallback {
    void showErrorMessage(String s);
}

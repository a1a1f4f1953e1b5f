/*
 * One callback with the suggestions model, plus inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SuggestionsModel;

/**
 * 意见反馈
 */

public interface SuggestionsView extends ApiCallback {
    void showSuggestions(SuggestionsModel suggestionsModel);
}

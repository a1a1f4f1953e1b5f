/*
 * One callback passing tags as a plain list of strings, plus onApiResult.
 */
package com.i7391.i7391App.callback;

import java.util.List;

public interface TagListView extends ApiCallback {
    void showTags(List<String> list);
}

/*
 * Reads a saved search history from preferences and shows it as tags on a TagListView. The list is
 * stored as a string produced by ObjectCodec.serialize and turned back into an ArrayList<String>
 * with deserialize. When nothing is stored, the default is a serialized empty list, so the view
 * gets an empty list rather than null. Only an IOException leads to showTags(null).
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.TagListView;
import com.i7391.i7391App.util.ObjectCodec;
import com.i7391.i7391App.util.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;

public class SearchHistoryPresenter extends BasePresenter {
    private Context context;
    private TagListView view;

    public SearchHistoryPresenter(TagListView view, Context context) {
        this.context = context;
        this.view = view;
        //创建Dialog
        initDialog(context);
    }

    /**
     * 加载历史搜索记录
     */
    public void loadSearchHistory(boolean flag, int id) {
        try {
            Object object;
            String history;
            // flag selects a key for each id; for example, id 7 reads "SearchHistoryKey_7".
            // Otherwise one shared key is used and id is ignored.
            if (flag) {
                history = (String) PrefsHelper.get(context, "SearchHistoryKey_" + id, ObjectCodec.serialize(new ArrayList<>()));
                object = ObjectCodec.deserialize(history);
            } else {
                history = (String) PrefsHelper.get(context, "SearchHistoryKey", ObjectCodec.serialize(new ArrayList<>()));
                object = ObjectCodec.deserialize(history);
            }
            // The cast is unchecked; it assumes the stored value was written as a list of strings.
            ArrayList<String> searchHistoryList = (ArrayList<String>) object;
            view.showTags(searchHistoryList);
        } catch (IOException e) {
            view.showTags(null);
            e.printStackTrace();
        }
    }
}

/*
 * Reads a string list stored in preferences under a tag, optionally suffixed with an id, and hands
 * it to the TagListView. If the read or decode fails, the view gets null instead.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.TagListView;
import com.i7391.i7391App.util.ObjectCodec;

import java.io.IOException;
import java.util.ArrayList;

public class CacheApi extends BasePresenter {
    private TagListView view;
    private Context context;

    public CacheApi(TagListView view, Context context) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * The key is the tag alone, or tag + "_" + id when carryId is set, so tag "search" with id 7
     * reads "search_7". A key that was never written falls back to a serialized empty list, so the
     * view gets an empty list rather than null.
     */
    public void loadCachedList(String tag, boolean carryId, int id) {
        try {
            // the stored value is a serialized list; an empty list is the default
            String stored = "";
            if (carryId) {
                stored = (String) com.i7391.i7391App.util.PrefsHelper.get(context, tag + "_" + id, ObjectCodec.serialize(new ArrayList<String>()));
            } else {
                stored = (String) com.i7391.i7391App.util.PrefsHelper.get(context, tag, ObjectCodec.serialize(new ArrayList<String>()));
            }
            // Unchecked cast: whatever object the stored string decodes to is treated as an
            // ArrayList<String>.
            ArrayList<String> tags = (ArrayList<String>) ObjectCodec.deserialize(stored);
            view.showTags(tags);
        } catch (IOException ex) {
            // Null, rather than an empty list, is what marks an IOException here, so showTags must
            // accept null.
            view.showTags(null);
            ex.printStackTrace();
        }
    }
}

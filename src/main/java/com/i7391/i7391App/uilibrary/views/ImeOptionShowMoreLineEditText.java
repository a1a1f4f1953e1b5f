package com.i7391.i7391App.uilibrary.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * A multi-line input whose keyboard still offers the action key of its imeOptions (done, next …)
 * instead of a new-line key; Android hides that key on multi-line fields unless told not to.
 */
public class ImeOptionShowMoreLineEditText extends AppCompatEditText {

    public ImeOptionShowMoreLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}

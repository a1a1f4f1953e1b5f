package com.i7391.i7391App.uilibrary.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.i7391.i7391App.R;

/**
 * The round back-to-top button over the lists. Screens show it once a page of data has loaded
 * and hide it when the list is empty. Without a text of its own it shows the word 回頂部 on the
 * shadowed round background.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText(R.string.label_back_to_top);
            setBackgroundResource(R.mipmap.fab_shadow);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

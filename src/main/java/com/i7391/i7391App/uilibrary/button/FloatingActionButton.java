package com.i7391.i7391App.uilibrary.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.i7391.i7391App.R;

/**
 * The round back-to-top button over the lists. Screens show it once a page of data has loaded
 * and hide it when the list is empty. Without an image of its own it shows the back-to-top arrow
 * on the shadowed round background.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(R.mipmap.ic_back_top);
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

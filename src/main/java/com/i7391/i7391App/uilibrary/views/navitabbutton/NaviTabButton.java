/*
 * A tab button inflated from a layout that holds an icon, a title, a numeric badge and a dot. A
 * tap on the root layout reports the stored index to the listener. setSelectedButton recolours the
 * title and picks one of the two drawables stored by setImages, so setImages must be called before
 * it. setUnreadNotify and setContactNotify control the badge and the dot independently of each
 * other and of the selection state.
 */
package com.i7391.i7391App.uilibrary.views.navitabbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;

public class NaviTabButton extends FrameLayout {
    public interface OnIndexClickListener {
        public void onIndexClick(int index);
    }

    private OnIndexClickListener listener;
    private Drawable selectedImage;
    private Drawable unselectedImage;
    private TextView title;
    private ImageView icon;
    private TextView badge;
    private ImageView contactDot;
    private int index;

    public NaviTabButton(Context context) {
        this(context, null);
    }

    public NaviTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_button_navi, this, true);
        RelativeLayout layout = findViewById(R.id.navibutton_rlayout);
        icon = findViewById(R.id.naviButton_iv);
        title = findViewById(R.id.naviButton_tv);
        badge = findViewById(R.id.naviButton_badge);
        contactDot =  findViewById(R.id.contact_dot);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so setIndex may be called after the listener is
                // set.
                if (listener != null) listener.onIndexClick(index);
            }
        });
    }

    private void setSelectedColor(Boolean set) {
        if (set) {
            title.setTextColor(getResources().getColor(R.color.tab_font_selected_orange));
        } else {
            title.setTextColor(getResources().getColor(R.color.tab_font_unselected_gray));
        }
    }

    public void setImages(Drawable selected, Drawable unselected) {
        this.selectedImage = selected;
        this.unselectedImage = unselected;
    }

    public void setContactNotify(int i) {
        // Only zero hides the dot; any other value, including a negative one, shows it.
        if (i == 0) {
            contactDot.setVisibility(View.INVISIBLE);
        } else {
            contactDot.setVisibility(View.VISIBLE);
        }
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setNaviTabuttonOnClickListener(OnIndexClickListener l) {
        // A null argument is ignored and the current listener stays in place.
        if (l != null) listener = l;
    }

    public void setSelectedButton(Boolean set) {
        setSelectedColor(set);
        if (set) {
            icon.setImageDrawable(selectedImage);
        } else {
            icon.setImageDrawable(unselectedImage);
        }
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    public void setUnreadNotify(int i) {
        String number;
        // A zero or negative count hides the badge and returns early, leaving its text and
        // background as they were.
        if (i <= 0) {
            // INVISIBLE keeps the badge's space in the layout, so the tab does not shift as counts
            // come and go.
            badge.setVisibility(View.INVISIBLE);
            return;
        } else if (i > 99) {
            badge.setBackgroundResource(R.drawable.red_corner_half);
            number = "99+";
        } else {
            number = Integer.toString(i);
            badge.setBackgroundResource(R.drawable.red_corner_full);
        }
        badge.setText(number);
        badge.setVisibility(View.VISIBLE);
    }

    abstract class AbstractTouchListener implements OnTouchListener {
    }

    public void setTouchListener(AbstractTouchListener l) {
    }
}

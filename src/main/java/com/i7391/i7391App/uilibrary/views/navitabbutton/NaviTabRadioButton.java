/*
 * A radio-style tab made of a title, a corner icon and a selection indicator, inflated from a
 * layout. A tap on the root layout reports the stored index to the listener. setSelectedButton
 * changes only this button's title colour and indicator visibility; nothing here deselects sibling
 * tabs.
 */
package com.i7391.i7391App.uilibrary.views.navitabbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;

public class NaviTabRadioButton extends FrameLayout {
    public interface OnIndexClickListener {
        public void onIndexClick(int index);
    }

    private OnIndexClickListener listener;
    private TextView title;
    private ImageView topRightIcon, selectedIndicator;
    private int index;

    public NaviTabRadioButton(Context context) {
        this(context, null);
    }

    public NaviTabRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviTabRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_button_regionselection, this, true);
        RelativeLayout layout = findViewById(R.id.navibutton_rlayout);
        // The title is a TextView found under the id naviButton_iv. The view with that id in the
        // layout must be a TextView, or the assignment throws a ClassCastException.
        title = findViewById(R.id.naviButton_iv);
        topRightIcon = findViewById(R.id.top_right_iv);
        selectedIndicator = findViewById(R.id.selected_indicator);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time rather than captured when the listener is
                // attached.
                if (listener != null) listener.onIndexClick(index);
            }
        });
    }


    private void setSelectedColor(Boolean set) {
        if (set) {
            title.setTextColor(getResources().getColor(R.color.tab_font_selected_orange));
        } else {
            title.setTextColor(getResources().getColor(R.color.tab_font_unselected_black));
        }
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setNaviTabuttonOnClickListener(OnIndexClickListener l) {
        // A null argument is ignored, which keeps any existing listener.
        if (l != null) listener = l;
    }

    public void setSelectedButton(Boolean set) {
        setSelectedColor(set);
        if (set) {
            selectedIndicator.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the layout, so switching selection does not
            // shift the title.
            selectedIndicator.setVisibility(INVISIBLE);
        }
    }

    public void setSelectedTextViewBlod(Boolean isBold) {
        if (isBold) {
            // Fake bold is drawn by the text Paint instead of switching to a bold typeface.
            title.getPaint().setFakeBoldText(true);
        } else {
            title.getPaint().setFakeBoldText(false);
        }
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    public void setTopRightIVShow(boolean isShow) {
        if (isShow) {
            topRightIcon.setVisibility(VISIBLE);
        } else {
            // The corner icon also keeps its space when hidden, for the same reason as the
            // indicator.
            topRightIcon.setVisibility(INVISIBLE);
        }
    }

    abstract class AbstractTouchListener implements OnTouchListener {
    }

    public void setTouchListener(AbstractTouchListener l) {
    }
}

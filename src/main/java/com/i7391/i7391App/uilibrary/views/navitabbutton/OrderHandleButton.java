/*
 * A text button with an unread badge, inflated from a layout, that reports an index and a type id
 * to its listener on tap. The text, colour and background setters act on the text view only when
 * it was found. setUnreadNotify hides the badge for zero or negative counts and otherwise shows
 * the count, capped at "99+".
 */
package com.i7391.i7391App.uilibrary.views.navitabbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;

public class OrderHandleButton extends FrameLayout {

    public interface OnOrderHandleClickListener {
        public void onOrderHandle(int index, int typeid);
    }

    private OnOrderHandleClickListener listener;
    private TextView text, badge;
    private int index, typeId;

    public OrderHandleButton(Context context) {
        this(context, null);
    }

    public OrderHandleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderHandleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_button_ordershier, this, true);
        RelativeLayout layout = findViewById(R.id.navibutton_rlayout);
        text = findViewById(R.id.orderbutton_tv);
        badge = findViewById(R.id.naviButton_badge);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index and type id are read at click time, so their setters may be called
                    // after the listener is registered.
                    listener.onOrderHandle(index, typeId);
                }
            }
        });
    }

    public void setBackgroundRes(int id) {
        // The background is applied to the text view, not to this frame.
        if (this.text != null) {
            text.setBackgroundResource(id);
        }
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setOnOrderHandleClickListener(OnOrderHandleClickListener l) {
        // A null argument is ignored, which keeps any listener already set.
        if (l != null) listener = l;
    }

    public void setTabTextColor(int color) {
        if (text != null) {
            text.setTextColor(color);
        }
    }

    public void setText(String s) {
        if (text != null) {
            text.setText(s);
        }
    }

    public void setTypeID(int i) {
        this.typeId = i;
    }

    public void setUnreadNotify(int i) {
        if (i <= 0 || badge == null) {
            // GONE removes the badge from the layout, unlike INVISIBLE, which would keep its
            // space.
            badge.setVisibility(GONE);
        } else {
            String number;
            // For example, 120 shows "99+" on the half-corner background, while 7 shows "7" on the
            // full-corner one.
            if (i > 99) {
                badge.setBackgroundResource(R.drawable.red_corner_half);
                number = "99+";
            } else {
                number = Integer.toString(i);
                badge.setBackgroundResource(R.drawable.red_corner_full);
            }
            badge.setText(number);
            badge.setVisibility(VISIBLE);
        }
    }

    abstract class AbstractTouchListener implements OnTouchListener {
    }

    public void setTouchListener(AbstractTouchListener l) {
    }
}

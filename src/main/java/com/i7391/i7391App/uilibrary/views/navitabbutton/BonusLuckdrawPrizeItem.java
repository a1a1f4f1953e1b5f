/*
 * A clickable prize cell inflated from a layout that holds an image, a title and a position label.
 * Callers set an index and a pool id, and a tap on the container passes both, as they stand at tap
 * time, to the registered listener. Before any URL is given, the image view is configured with a
 * default resource and a corner value of 10.
 */
package com.i7391.i7391App.uilibrary.views.navitabbutton;

import android.annotation.SuppressLint;
import android.content.Context;
import com.i7391.i7391App.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.uilibrary.views.IMBaseImageView;

public class BonusLuckdrawPrizeItem extends FrameLayout {

    public interface OnOrderHandleClickListener {
        public void onOrderHandle(int index, int id);
    }

    private OnOrderHandleClickListener orderHandleListener;
    private IMBaseImageView image;
    private TextView titleText, positionText;

    private int index, poolId;

    public BonusLuckdrawPrizeItem(Context context) {
        this(context, null);
    }

    public BonusLuckdrawPrizeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Suppresses lint's wrong-cast check on the findViewById assignments below; the view types in
     * the layout must still match at runtime.
     */
    @SuppressLint("WrongViewCast")
    public BonusLuckdrawPrizeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.resource_bonus_luckdraw_prize_item, this, true);
        LinearLayout container = findViewById(R.id.container);
        image = findViewById(R.id.iv_prize);
        image.setDefaultImageRes(R.drawable.img_prize_default);
        image.setCorner(10);
        titleText = findViewById(R.id.tv_prize_title);
        positionText = findViewById(R.id.tv_prize_position);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderHandleListener != null) {
                    // Both values are read at tap time, so setIndex and setiPoolID may be called
                    // before or after the listener is registered.
                    orderHandleListener.onOrderHandle(index, poolId);
                }
            }
        });
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setOnOrderHandleClickListener(OnOrderHandleClickListener l) {
        // A null argument is ignored, which keeps any listener already set.
        if (l != null) orderHandleListener = l;
    }

    public void setPrizePosition(boolean isShow) {
        // Each setter skips its work when its view was not found in the inflated layout.
        if (positionText != null) {
            // GONE removes the label from the layout rather than just hiding it, so the
            // neighbouring views move into its space.
            positionText.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setTabTextColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void setText(String s) {
        if (titleText != null) {
            titleText.setText(s);
        }
    }

    public void setVcPicURL(String url) {
        if (image != null) {
            image.setImageUrl(url);
        }
    }

    public void setiPoolID(int i) {
        this.poolId = i;
    }

    abstract class AbstractTouchListener implements OnTouchListener {
    }

    public void setTouchListener(AbstractTouchListener l) {
    }
}

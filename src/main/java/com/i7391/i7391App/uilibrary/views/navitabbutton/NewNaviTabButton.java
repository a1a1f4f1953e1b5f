package com.i7391.i7391App.uilibrary.views.navitabbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.uilibrary.autolayout.AutoFrameLayout;

/**
 * Navigation tab button with an icon and a title; icon and title colour follow the selected state.
 */
public class NewNaviTabButton extends AutoFrameLayout {

    private Context context;
    private ImageView defaultImage;
    private TextView titleView;
    private Drawable unselectedImage, selectedImage;
    private int indexId;
    private OnTabClickListener listener;
    private TouchHandler touchHandler;

    //touch listener type accepted by setTouchListener
    abstract class TouchHandler implements OnTouchListener {

    }

    //interface to getting properly indexID from clicked instance
    public interface OnTabClickListener {
        void onTabClick(int pos);
    }

    public NewNaviTabButton(Context context) {
        this(context, null);
    }

    public NewNaviTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewNaviTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        //构建View tt_new_navi_tab_button
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view is needed, since the findViewById calls below look up the
        // inflated children here.
        inflater.inflate(R.layout.tt_new_navi_tab_button, this, true);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.tab_btn_container);
        defaultImage = (ImageView) findViewById(R.id.tab_btn_default);
        titleView = (TextView) findViewById(R.id.tab_btn_title);

        //set listener for clicked instance indexed
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes back the index last given to setIndexID, or 0 if it was never set.
                if (listener != null)
                    listener.onTabClick(indexId);
            }
        });
    }

    /**
     * This is the value handed to OnTabClickListener.onTabClick when the tab is clicked.
     */
    public void setIndexID(int pos) {
        indexId = pos;
    }

    //set drawable for the unselected state
    public void setUnselectedImage(Drawable image) {
        unselectedImage = image;
    }

    //set drawable for the selected state
    public void setSelectedImage(Drawable image) {
        selectedImage = image;
    }

    //Change text color if item is selected.
    private void setSelectedColor(Boolean selected) {
        if (selected) {
            // Selected titles use the yellow colour, and unselected ones the main text colour.
            titleView.setTextColor(getResources().getColor(R.color.app_yellow_color_2));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.app_text_main_color));
        }
    }

    //Change text color and image if item is selected.
    public void setSelectedButton(Boolean selected) {
        // The title colour and the icon always switch together.
        setSelectedColor(selected);
        if(selected) {
            // If no drawable was set for this state, the icon is cleared.
            defaultImage.setImageDrawable(selectedImage);
        } else {
            defaultImage.setImageDrawable(unselectedImage);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    //Set new listener which instance indexed; null is ignored
    public void setNewNaviTabuttonOnClickListener(OnTabClickListener listener) {
        // Once a listener is set, it cannot be removed through this method.
        if(listener != null)
            this.listener = listener;
    }

    //stores the touch handler; it is not attached to any view
    public void setTouchListener(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }
}

/*
 * A tappable tab item inflated from a layout that holds an icon and a title. A click on the
 * layout's root area reports the index stored by setIndexID to the registered listener.
 * setSelectedButton recolours the title and shows whichever drawable was stored earlier by
 * setSelectedImage or setUnselectedImage. Those setters must run first, otherwise the icon
 * receives a null drawable and is cleared.
 */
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

public class AppEdittext extends AutoFrameLayout {
    public interface OnIndexClickListener{
        public void onIndexClick(int index);
    }

    private OnIndexClickListener listener;
    private Drawable selectedImage;
    private Drawable unselectedImage;
    private TextView title;
    private ImageView icon;
    private int index;

    public AppEdittext(Context context) {
        this(context,null);
    }

    public AppEdittext(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AppEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // view, which the findViewById calls below rely on.
        layoutInflater.inflate(R.layout.view_button_appgroceryvalues, this, true);
        RelativeLayout layout = findViewById(R.id.navibutton_rlayout);
        icon = findViewById(R.id.naviButton_iv);
        title = findViewById(R.id.naviButton_tv);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read when the click happens, so setIndexID can be called at any
                // time after construction.
                if(listener!=null) listener.onIndexClick(index);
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

    public void setIndexID(int i) {
        this.index = i;
    }

    public void setNewNaviTabuttonOnClickListener(OnIndexClickListener l) {
        // A null argument is ignored and any listener already set is kept, so a listener cannot be
        // removed through this method.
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

    public void setSelectedImage(Drawable d) {
        selectedImage = d;
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    public void setUnselectedImage(Drawable d) {
        unselectedImage = d;
    }

    abstract class AbstractTouchListener implements OnTouchListener {
    }

    public void setTouchListener(AbstractTouchListener l) {
    }
}

/*
 * A tab button with an icon and a title, inflated from the same layout resource as AppEdittext. On
 * tap it reports two values, an index and a custom type, both set by the caller and read at the
 * moment of the tap. setSelectedButton always recolours the title, but it swaps the icon only when
 * both the selected and unselected drawables are present. Otherwise the icon keeps whatever it
 * already shows.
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

public class NaviTypeButton extends AutoFrameLayout {
    public interface OnTypeClickListener{
        public void onTypeClick(int index, int customType);
    }

    private OnTypeClickListener listener;
    private Drawable selectedImage;
    private Drawable unselectedImage;
    private TextView title;
    private ImageView icon;
    private int indexID;
    private int customType;

    public NaviTypeButton(Context context) {
        this(context,null);
    }

    public NaviTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NaviTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_button_appgroceryvalues, this, true);
        RelativeLayout layout = findViewById(R.id.navibutton_rlayout);
        icon = findViewById(R.id.naviButton_iv);
        title = findViewById(R.id.naviButton_tv);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives both values together, so one listener can tell tabs apart
                // by position and by type.
                if(listener!=null) listener.onTypeClick(indexID,customType);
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
        this.indexID = i;
    }

    public void setNaviTypeButtonOnClickListener(OnTypeClickListener l) {
        // A null argument is ignored, so the existing listener stays in place.
        if (l != null) listener = l;
    }

    public void setSelectedButton(Boolean set) {
        setSelectedColor(set);
        // Requiring both drawables avoids setting a null drawable on the icon. For example, with
        // only a selected image stored, selection changes recolour the title but leave the icon
        // untouched.
        if (selectedImage != null && unselectedImage != null) {
            if (set) {
                icon.setImageDrawable(selectedImage);
            } else {
                icon.setImageDrawable(unselectedImage);
            }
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

    public void setmCustomType(int i) {

        this.customType = i;
    }

    abstract class AbstractTouchListener implements OnTouchListener {
    }

    public void setTouchListener(AbstractTouchListener l) {
    }
}

package com.i7391.i7391App.sell;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.fragment.main.MeMenuItem;

/** The sell and goods-manager tests' way in: the Me tab of the main screen, as a seller, and its menu cells. */
public abstract class SellScreens extends JobTestBase {

    /** The main screen's Me tab (會員中心) switched to the seller role, then the menu cell of the item (103 sell, 104 manage my goods) tapped: the screen it opens. */
    protected static Activity meCell(int item) throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        if (!((CompoundButton) main.findViewById(R.id.rb_seller)).isChecked()) {
            tap(main, R.id.ll_seller);
        }
        View cell = withText(main.findViewById(R.id.rv_order), new MeMenuItem(item, 13, main).getNameStr());
        click(cell);
        return next(main);
    }
}

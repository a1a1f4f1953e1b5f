/*
 * Shows the first step of account-password retrieval: a list of five areas, each drawn as a
 * selectable button. initAreaList builds the adapter and fills the list from string and drawable
 * resources. Tapping a row's button logs an analytics event named after the area, then opens
 * RetrieveAccountSecretActivity2 with that row's getArea() value under "KEY_AREA_CHOOSE". The
 * header's notice frame acts as a back button and only finishes. onCreate must inflate the layout
 * into rootView before calling initAreaList, because that method finds the list view by id.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.RetrieveArea;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.scrollview.ListViewInScrollView;

import java.util.ArrayList;
import java.util.List;

public class RetrieveAccountSecretActivity1 extends BaseActivity implements View
        .OnClickListener {
    /**
     * Backing list handed to the adapter; initAreaList refills it in place rather than adding to
     * it.
     */
    private List<RetrieveArea> areas;
    private ListViewInScrollView areaListView;
    private BaseListAdapter<RetrieveArea> areaAdapter;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame: {
                // isFastClick drops rapid repeat taps, so a double tap cannot finish twice or open
                // two screens; every click handler in this flow uses the same guard.
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            }
        }
    }

    private void initAreaList() {
        areaListView = (ListViewInScrollView) findViewById(R.id.retrieve_area_listview);
        // convert binds one row: the area name, the per-area background drawable on the check
        // view, and a click listener on that same check view, so only that view reacts to taps.
        areaAdapter = new BaseListAdapter<RetrieveArea>(this, R.layout.layout_retrieve_item_area) {
            @Override
            protected void convert(ViewHolder holder, RetrieveArea data) {
                holder.setText(R.id.retrieve_area_name_text, data.getAreaName());
                holder.setBackgroundRes(R.id.retrieve_area_checked, data.getTouchbg());
                holder.setOnClickListener(R.id.retrieve_area_checked, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) return;
                        data.getArea();
                        // The switch only chooses the analytics label; a value outside 1 to 5 logs
                        // nothing but still opens the next screen.
                        switch (data.getArea()) {
                            case 1://台湾
                                sendEvent("retrieve selection", "taiwan", "");
                                break;
                            case 2://香港
                                sendEvent("retrieve selection", "hong kong", "");
                                break;
                            case 3://澳门
                                sendEvent("retrieve selection", "macao", "");
                                break;
                            case 4://大陆
                                sendEvent("retrieve selection", "mainland", "");
                                break;
                            case 5://马来西亚
                                sendEvent("retrieve selection", "malaysia", "");
                                break;
                        }
                        // The next screen reads KEY_AREA_CHOOSE with a default of 0 and closes
                        // itself on 0, so the value passed here has to be non-zero.
                        Intent intent1 = new Intent(RetrieveAccountSecretActivity1.this, RetrieveAccountSecretActivity2.class);
                        intent1.putExtra("KEY_AREA_CHOOSE", data.getArea());
                        startActivity(intent1);
                    }
                });
            }
        };
        areaListView.setAdapter(areaAdapter);
        // Clearing a non-empty list keeps the five entries from doubling if this runs again; a
        // null or empty list is replaced by a new one.
        if (null != areas && 0 != areas.size()) {
            areas.clear();
        } else {
            areas = new ArrayList<>();
        }

        String tw = getResources().getString(R.string.area_choose_item1);
        // Across the five entries the second constructor argument runs 1 to 5, the same values the
        // click switch tests against getArea(), and the first argument runs 0 to 4.
        areas.add(new RetrieveArea(0, 1, tw, R.drawable.img_selectbtn_taiwan));

        String hk = getResources().getString(R.string.area_choose_item2);
        areas.add(new RetrieveArea(1, 2, hk, R.drawable.img_selectbtn_hongkong));

        String mc = getResources().getString(R.string.area_choose_item3);
        areas.add(new RetrieveArea(2, 3, mc, R.drawable.img_selectbtn_macao));

        String cn = getResources().getString(R.string.area_choose_item4);
        areas.add(new RetrieveArea(3, 4, cn, R.drawable.img_selectbtn_duty));

        String mx = getResources().getString(R.string.area_choose_item5);
        areas.add(new RetrieveArea(4, 5, mx, R.drawable.img_selectbtn_malaysia));

        // The list is complete before setData, so the redraw shows all five rows at once.
        areaAdapter.setData(areas);
        areaAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirectToSplash returns true the screen must not be built, so returning here skips
        // inflation and list setup.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_retrieve_account_secret_activity1, rootView);

        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.retrieve_area_choose_title));
        showNoticeImage(R.drawable.img_return_btn);
        noticeFrame.setOnClickListener(this);

        initAreaList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the next step counts as another view.
        sendScreenView("retrieve selection", "", "");
    }
}

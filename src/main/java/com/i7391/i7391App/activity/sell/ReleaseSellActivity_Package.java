/*
 * Lets the seller pick a card value for a package item and then choose whether to continue in an
 * automatic or a manual flow. onCreate reads the goods id and name from the Intent and binds the
 * views. Each onResume asks the presenter for card values, and the presenter hands them back
 * through showSellCardValue, which fills the shared list and builds the picker. A pick in the
 * picker stores the chosen card points id and name. The submit click needs that id to be set, then
 * passes it to the next screen together with the goods data.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueItem;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;

import java.util.ArrayList;

public class ReleaseSellActivity_Package extends BaseActivity implements View.OnClickListener, ReleaseSellView {

    private ReleaseSellPresenter presenter;
    private int goodsId;
    private String goodsName;
    private String cardPointsName;
    /**
     * Holds the iCardPointsID of the picked card value. It stays 0 until a value is picked, and 0
     * blocks the submit button and triggers the one-time colour change in the picker listener.
     */
    private int cardPointsId;
    private boolean autoMode = true;
    /**
     * One list object is used for the whole screen: the picker is given this same reference, and
     * showSellCardValue refills it in place instead of replacing it.
     */
    private ArrayList<ReleaseSellCardValueItem> cardValueItems = new ArrayList<ReleaseSellCardValueItem>();

    /**
     * Stays null until the first successful card-value load, so the points click must check for
     * null before showing it.
     */
    private OptionsPickerView pickerView;

    private TextView titleView;
    private TextView pointsView;
    private TextView autoTab;
    private TextView manualTab;
    private LinearLayout autoPanel;
    private Button submitButton;

    private LinearLayout container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing below may run when the redirect happens, because the layout and views would not
        // exist.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_package, rootView);
        applyDefaultStatusBarColor();

        /**
         * NoticeBar
         */
        showSubtitle(getResources().getString(R.string.release_package_title));
        showNoticeImage(R.drawable.ic_header_back);

        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        // A missing extra gives the default 0, which ends the screen before any view or presenter
        // is set up.
        if (goodsId == 0) {
            finish();
            return;
        }
        titleView = (TextView) findViewById(R.id.tv_goods_name);
        titleView.setText(goodsName);
        pointsView = (TextView) findViewById(R.id.tv_card_points);
        autoTab = (TextView) findViewById(R.id.tv_mode_01);
        manualTab = (TextView) findViewById(R.id.tv_mode_02);
        autoPanel = (LinearLayout) findViewById(R.id.ll_auto);
        submitButton = (Button) findViewById(R.id.btn_next);
        container = (LinearLayout) findViewById(R.id.container);
        // The presenter is created only after the views are bound, because its callbacks write
        // into pointsView and the picker.
        presenter = new ReleaseSellPresenter(this, this);
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetworkAvailable()) {
            // The load runs on every resume, including the first one after onCreate, so the card
            // values and picker are rebuilt each time the screen comes back.
            presenter.loadCardValue(goodsId);
        }
    }

    private void bindClickListeners() {
        pointsView.setOnClickListener(this);
        autoTab.setOnClickListener(this);
        manualTab.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    private void showCardValuePicker() {
        OptionsPickerView.OptionsPickerBuilder pickerBuilder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                ReleaseSellCardValueItem item = cardValueItems.get(options1);
                // A cardPointsId of 0 means this is the first pick, so only then does the label switch
                // from its placeholder colour to the chosen-value colour.
                if (cardPointsId == 0) {
                    pointsView.setTextColor(ContextCompat.getColor(ReleaseSellActivity_Package.this, R.color.text_hint_gray));
                }
                // Picking the same value again changes nothing. Picking a different value updates
                // the id, the name sent to the next screen and the label together.
                if (cardPointsId != item.getiCardPointsID()) {
                    cardPointsName = item.getNcCardPoints();
                    cardPointsId = item.getiCardPointsID();
                    pointsView.setText(item.getNcCardPoints());
                }
            }
        });
        pickerBuilder.setLayoutRes(R.layout.pickerview_custom_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView finishText = (TextView) v.findViewById(R.id.btn_next);
                /**
                 * 点击完成
                 */
                finishText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is returned first so the listener above sees it, and only
                        // then is the picker closed.
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });
            }
        });
        pickerBuilder.setContentTextSize(15, true);
        pickerBuilder.setDividerColor(Color.DKGRAY);
        // The wheel starts on the first item, but cardPointsId stays 0 until the user confirms with
        // the finish button.
        pickerBuilder.setSelectOptions(0);
        pickerBuilder.setBgColor(Color.WHITE);
        pickerBuilder.setLineSpacingMultiplier(1.6F);
        pickerBuilder.isDialog(false);
        pickerBuilder.setOutSideColor(0x66000000);
        pickerView = pickerBuilder.build();
        // Passes the shared list itself, so later clear and addAll calls change the items this
        // picker shows.
        pickerView.setPicker(cardValueItems);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_mode_01:
                // Each branch returns early on a rapid repeat tap, before it makes any change.
                if (AppUtils.isFastClick()) return;
                // Restyles the tabs and panel only on a real mode change, so tapping the active
                // tab again does nothing.
                if (!autoMode) {
                    autoMode = true;
                    autoTab.setBackgroundResource(R.drawable.bg_tab_selected);
                    manualTab.setBackgroundResource(R.drawable.bg_tab_unselected);
                    autoPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_mode_02:
                if (AppUtils.isFastClick()) return;
                if (autoMode) {
                    autoMode = false;
                    autoTab.setBackgroundResource(R.drawable.bg_tab_unselected);
                    manualTab.setBackgroundResource(R.drawable.bg_tab_selected);
                    autoPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_card_points:
                if (AppUtils.isFastClick()) return;
                // Covers both cases where there is nothing to show: no load has succeeded yet, or
                // the list is empty. Either way a two-second dialog is shown instead of the
                // picker.
                if (pickerView == null || cardValueItems.size() <= 0) {
                    showTimedDialog("伺服器不給力", 2000, false);
                } else {
                    pickerView.show();
                }
                break;
            case R.id.btn_next:
                if (AppUtils.isFastClick()) return;
                // Without a picked value the next screen would get id 0 and a null name, so the
                // user is prompted instead.
                if (cardPointsId == 0) {
                    showTimedDialog("請選擇面值", 2000, false);
                    return;
                }
                if (checkNetworkAvailable()) {
                    if (autoMode) {
                        Intent intent = new Intent(ReleaseSellActivity_Package.this, ReleaseSellActivity_Card_Package_Auto.class);
                        // For example, goodsName "A" and cardPointsName "100" give the name
                        // "產包/A/100" and the title "A - 100".
                        intent.putExtra("KEY_GOODS_NAME", "產包/" + goodsName + "/" + cardPointsName);
                        intent.putExtra("KEY_GOODS_TITLE", goodsName + " - " + cardPointsName);
                        intent.putExtra("KEY_GOODS_ID", goodsId);
                        intent.putExtra("KEY_SERVER_ID", cardPointsId);
                        // Both branches send the same extras with category "09". Only the target
                        // activity differs, and autoMode chooses it.
                        intent.putExtra("KEY_GOODS_CATES", "09");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ReleaseSellActivity_Package.this, ReleaseSellActivity_Package_Manual.class);
                        intent.putExtra("KEY_GOODS_NAME", "產包/" + goodsName + "/" + cardPointsName);
                        intent.putExtra("KEY_GOODS_TITLE", goodsName + " - " + cardPointsName);
                        intent.putExtra("KEY_GOODS_ID", goodsId);
                        intent.putExtra("KEY_SERVER_ID", cardPointsId);
                        intent.putExtra("KEY_GOODS_CATES", "09");
                        startActivity(intent);
                    }
                }
                break;
            // Closes the screen. noticeFrame is registered with this listener in
            // bindClickListeners.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * This screen handles only card values. This callback and the other view callbacks below do
     * nothing here.
     */
    @Override
    public void showSellReleaseLimit(String result, boolean isSuccess) {

    }

    @Override
    public void showSellReleased(String result, boolean isSuccess) {

    }

    @Override
    public void showSellMaxPrice(String result, boolean isSuccess) {

    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {

    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {
        // A failed or empty response leaves the current list and picker unchanged, so values that
        // loaded earlier stay usable.
        if (model.isSuccess() && model.getData().size() > 0) {
            // Clearing first stops each resume from adding the same values again.
            if (cardValueItems != null && cardValueItems.size() > 0) {
                cardValueItems.clear();
            }
            cardValueItems.addAll(model.getData());
            // A new picker is built on every successful load and replaces the one stored in
            // pickerView.
            showCardValuePicker();
        }
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {

    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {

    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {

    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showSellCategories(String result, boolean isSuccess) {

    }

    @Override
    public void showSellReleaseCheck(String result, boolean isSuccess) {

    }

    /**
     * Raw API results are not used on this screen. Card values arrive only through
     * showSellCardValue.
     */
    @Override
    public void onApiResult(String result, int code, Object data) {

    }

}

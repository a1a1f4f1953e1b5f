/*
 * Card-value step of listing a point card for sale. onResume asks ReleaseSellPresenter for the
 * values of the goodsId passed in, showSellCardValue fills cardValueItems and builds the picker,
 * and a picker choice sets cardPoints and cardPointsId. The submit button then opens either the
 * professional or the auto-package listing screen, chosen by the sale-power extra, and passes the
 * goods and the chosen value as extras. cardValueItems is shared between the presenter callback
 * and the picker, which indexes it by position.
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

public class ReleaseSellActivity_Card extends BaseActivity
        implements View.OnClickListener, ReleaseSellView {

    private OptionsPickerView pickerView;
    private TextView gameNameText;
    private TextView cardPointsText;
    private Button nextButton;
    private LinearLayout rootLayout;
    private int goodsId;
    private String goodsName;
    private String cardPoints;
    /**
     * 0 means no value has been chosen yet. Submit refuses to go on while it is 0, and the
     * picker's first choice changes the label's text color.
     */
    private int cardPointsId;
    /**
     * Read from KEY_CARD_SALE_POWER; 8 selects the professional screen and any other value the
     * auto-package one.
     */
    private int salePower;
    /**
     * Backing list for the picker. It is refilled in place, and the picker, given this same list,
     * indexes into it by the selected position.
     */
    private ArrayList<ReleaseSellCardValueItem> cardValueItems= new ArrayList<>();
    private ReleaseSellPresenter presenter;

    private void setListeners() {
        cardPointsText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    private void showCardValuePicker() {
        OptionsPickerView.OptionsPickerBuilder builder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() { // 设置选项选择事件的监听器
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the selected row, used as an index into cardValueItems.
                ReleaseSellCardValueItem valueItem = cardValueItems.get(options1);
                if (cardPointsId == 0) {
                    cardPointsText.setTextColor(ContextCompat.getColor(ReleaseSellActivity_Card.this, R.color.dark_gray_color));
                }
                // Reselecting the current value changes nothing.
                if (cardPointsId != valueItem.getiCardPointsID()) {
                    cardPoints = valueItem.getNcCardPoints();
                    cardPointsId = valueItem.getiCardPointsID();
                    cardPointsText.setText(valueItem.getNcCardPoints());
                }
            }
        });
        // 设置自定义视图并获取其中按钮的点击事件
        builder.setLayoutRes(R.layout.pickerview_options,new CustomLayoutListener() { // 设置自定义视图资源，监听器
            @Override
            public void customLayout(View view) {
                TextView doneBtn = view.findViewById(R.id.btnSubmit);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData fires the select listener above with the current row before
                        // the picker closes.
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(15,true);
        builder.setTextColorOut(Color.DKGRAY);
        builder.setTextColorCenter(Color.BLACK);
        builder.setBgColor(Color.WHITE);
        builder.setLineSpacingMultiplier(1.6f);
        builder.setCyclic(false);
        builder.setDividerColor(0x66000000);
        // 初始化选择器
        pickerView = builder.build();
        // 设置数据源
        pickerView.setPicker(cardValueItems);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: notice_frame closes, select_price opens the picker, and
        // btnSubmit moves to the next screen. Fast repeat taps are ignored in each branch.
        if (v.getId() != R.id.btnSubmit) {
            if (v.getId() != R.id.select_price) {
                if (v.getId() != R.id.notice_frame) {
                    return;
                }
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();

            } else if (AppUtils.isFastClick()) {
            } else {
                // 判断數據
                if (pickerView != null && this.cardValueItems.size() > 0) {
                    // The picker exists only after a non-empty load, and a later successful load
                    // can empty the list again, so both are checked. Otherwise the server-failure
                    // message is shown.
                    pickerView.show();
                } else {
                    showTimedDialog("伺服器不給力", 2000, false);
                }
            }
        } else if (AppUtils.isFastClick()) {
        } else {
            // Submit requires a chosen value. For example, goodsName "A" and cardPoints "100" give
            // KEY_GOODS_NAME "點數卡/A/100" and KEY_GOODS_TITLE "A - 100" on either path.
            if (cardPointsId == 0) {
                showTimedDialog("請選擇面值", 2000, false);
            } else if (salePower == 8) {
                // 专业模式
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, ReleaseSellActivity_Card_Professional.class);
                    intent.putExtra("KEY_GOODS_NAME", "點數卡" + "/" + goodsName + "/" + cardPoints);
                    intent.putExtra("KEY_GOODS_TITLE", goodsName + " - " + cardPoints);
                    intent.putExtra("KEY_GOODS_ID", goodsId);
                    // The chosen card-value id travels under KEY_SERVER_ID, and the category extra
                    // is fixed at "04".
                    intent.putExtra("KEY_SERVER_ID", cardPointsId);
                    intent.putExtra("KEY_GOODS_CATES", "04");
                    startActivity(intent);
                }
            } else {
                // 自动包装模式
                if (checkNetworkAvailable()) {
                    Intent intent = new Intent(this, ReleaseSellActivity_Card_Package_Auto.class);
                    intent.putExtra("KEY_GOODS_NAME", "點數卡" + "/" + goodsName + "/" + cardPoints);
                    intent.putExtra("KEY_GOODS_TITLE", goodsName + " - " + cardPoints);
                    intent.putExtra("KEY_GOODS_ID", goodsId);
                    intent.putExtra("KEY_SERVER_ID", cardPointsId);
                    intent.putExtra("KEY_GOODS_CATES", "04");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_one_stage3, this.rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title4));
        showNoticeImage(R.drawable.logo_icon);

        // A missing KEY_GOODS_ID reads as 0, which closes the screen, since no card values can be
        // loaded for it.
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        salePower = getIntent().getIntExtra("KEY_CARD_SALE_POWER", 0);
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        if (goodsId == 0) {
            finish();
            return;
        }

        gameNameText = findViewById(R.id.game_name0);
        gameNameText.setText(goodsName);
        this.cardPointsText = findViewById(R.id.select_price);
        this.nextButton = findViewById(R.id.btnSubmit);
        this.rootLayout = findViewById(R.id.root_layout);

        this.presenter = new ReleaseSellPresenter(this, this);

        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including on returning from the next screen, so the value list is
        // reloaded each time. It is skipped when offline.
        if (checkNetworkAvailable()) {
            presenter.loadCardValue(goodsId);
        }
    }

    @Override
    public void onApiResult(String result, int code, Object data) {

    }

    @Override
    public void showSellCategories(String result, boolean success) {

    }

    @Override
    public void showSellReleased(String result, boolean success) {

    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {
        // An unsuccessful result leaves the current list and picker as they were. On success the
        // list is cleared first so repeated loads do not duplicate entries, and a new picker is
        // built only if the data is non-empty.
        if (model.isSuccess()) {
            if (cardValueItems != null && cardValueItems.size() > 0) {
                cardValueItems.clear();
            }
            if (model.getData().size() > 0) {
                cardValueItems.addAll(model.getData());
                showCardValuePicker();
            }
        }
    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {

    }

    @Override
    public void showSellReleaseCheck(String result, boolean success) {

    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {

    }

    @Override
    public void showSellReleaseLimit(String result, boolean success) {

    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {

    }

    @Override
    public void showSellMaxPrice(String result, boolean success) {

    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {

    }
}

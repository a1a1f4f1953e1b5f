/*
 * Lists items (02), mall items (06), gifts (07), other goods (08) or top-up (11) of one game server
 * for sale; ReleaseSellActivity_Game starts it with the goods name, game id, server id and
 * category. The form is the one the goods manager re-releases these kinds with. onResume asks for
 * the price bounds (showSellTagged) and the release count and limit (showSellDisabled); the submit
 * checks the form in a fixed order and calls submitRelease, whose reply showSellSubtitle turns
 * into ReleaseSellActivity_Success or an error dialog.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏-道具、商城道具、送禮、代儲、其他
 */
public class ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other extends BaseActivity implements ReleaseSellView, View.OnClickListener {
    private ReleaseSellPresenter releasePresenter;
    private String goodsCates, minPrice, maxPrice;
    private int goodsId, serverId, userType;
    /** From showSellDisabled; -1 after a refused query, which skips the check. */
    private int releaseNums, limitCount;
    /** 1 immediate delivery; 0 with deliveryExtraType 2 or 3 for the other two trade types. */
    private int deliveryType = 1, deliveryExtraType;
    private TextView tipView;
    private EditText nameInput, descInput, priceInput, stockInput, maxBuyInput, typeInput;
    private CheckBox limitCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_game_gift_recharge_tools_malltools_other, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_header_back);

        String goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        UserInfor user = ShopApplication.loadUserInfor();
        if (goodsName == null || "".equals(goodsName) || goodsId == 0 || serverId == 0 || goodsCates == null || "".equals(goodsCates) || user == null) {
            finish();
            return;
        }
        userType = user.getTiUserType();

        ((TextView) findViewById(R.id.goodsmanager_r_goods_name)).setText(goodsName);
        tipView = (TextView) findViewById(R.id.goodsmanager_r_b_maxbuy_tip);
        tipView.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "30" + getResources().getString(R.string.goods_upload_hint_suffix));
        nameInput = (EditText) findViewById(R.id.release_goods_name_input);
        descInput = (EditText) findViewById(R.id.release_goods_desc_input);
        priceInput = (EditText) findViewById(R.id.goodsmanager_r_goods_price);
        stockInput = (EditText) findViewById(R.id.goodsmanager_r_stock_input);
        maxBuyInput = (EditText) findViewById(R.id.goodsmanager_r_maxbuy_input);
        AppUtils.setEditTextEnabled(maxBuyInput, false);
        typeInput = (EditText) findViewById(R.id.release_goods_type_input);
        limitCheckBox = (CheckBox) findViewById(R.id.goodsmanager_r_maxbuy_switch);
        // No conversion row and no photos on this form.
        findViewById(R.id.goodsmanager_r_b_clearing).setVisibility(View.GONE);
        findViewById(R.id.recyclerview2).setVisibility(View.GONE);

        // Types 2 to 4 price in two decimals; type 1 and unknown types in whole numbers.
        int[] currencies = {R.string.currency_twd, R.string.currency_twd, R.string.currency_hkd, R.string.currency_rmb, R.string.currency_myr};
        if (userType >= 2 && userType <= 4) {
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        ((TextView) findViewById(R.id.goodsmanager_r_goods_price_tip)).setText(currencies[userType >= 1 && userType <= 4 ? userType : 0]);

        int[][] titles = {{2, R.string.goods_category_2, R.string.goods_category_2_tip}, {6, R.string.goods_category_6, R.string.goods_category_6_tip},
                {7, R.string.goods_category_7, R.string.goods_category_7_tip}, {8, R.string.goods_category_8, R.string.goods_category_8_tip},
                {11, R.string.goods_category_11, R.string.goods_category_11_tip}};
        for (int[] title : titles) {
            if (title[0] == Integer.parseInt(goodsCates)) {
                showSubtitle(getResources().getString(title[1]));
                ((TextView) findViewById(R.id.goodsmanager_r_b_status)).setText(title[2]);
            }
        }

        findViewById(R.id.goodsmanager_rl_bottomBtn).setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.trade_type_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                typeInput.setText("");
                deliveryType = checkedId == R.id.release_goods_type_1st ? 1 : 0;
                deliveryExtraType = checkedId == R.id.release_goods_type_2nd ? 2 : checkedId == R.id.release_goods_type_3rd ? 3 : 0;
                typeInput.setVisibility(deliveryType == 1 ? View.GONE : View.VISIBLE);
                if (deliveryType == 0) {
                    typeInput.setHint(deliveryExtraType == 2 ? R.string.record_hint_option_2 : R.string.record_hint_option_3);
                }
            }
        });
        limitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check) {
                // With a purchase limit the tip says 3 instead of 30, and the release limit no
                // longer applies.
                AppUtils.setEditTextEnabled(maxBuyInput, check);
                maxBuyInput.setHint(check ? getResources().getString(R.string.bulk_count_hint) : "");
                tipView.setText(getResources().getString(R.string.goods_upload_hint_prefix) + (check ? "3" : "30") + getResources().getString(R.string.goods_upload_hint_suffix));
            }
        });
        releasePresenter = new ReleaseSellPresenter(this, this);
        updateHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (releasePresenter != null && checkNetworkAvailable()) {
            releasePresenter.loadMaxPrice();
            releasePresenter.loadReleaseLimit(goodsId, serverId, goodsCates);
        }
    }

    /** Server bounds win; until they arrive the defaults of the user's type stand. */
    private void updateHint() {
        int type = userType >= 1 && userType <= 4 ? userType : 1;
        if (minPrice == null || "".equals(minPrice)) {
            minPrice = new String[]{"", "20", "6", "4", "20"}[type];
        }
        if (maxPrice == null || "".equals(maxPrice)) {
            maxPrice = new String[]{"", "200000", "50890", "39920", "40000"}[type];
        }
        priceInput.setHint(getResources().getString(R.string.price_range_prefix) + minPrice + "-" + maxPrice);
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.notice_frame) {
            finish();
        } else if (v.getId() == R.id.goodsmanager_rl_bottomBtn && checkNetworkAvailable()) {
            submit();
        }
    }

    /** Stops at the first failing check with its message. */
    private void submit() {
        if (!limitCheckBox.isChecked() && (limitCount == 0 || (limitCount > 0 && releaseNums >= limitCount))) {
            showErrorDialog(getResources().getString(R.string.release_limit_reached));
            return;
        }
        String name = nameInput.getText().toString().trim();
        String price = priceInput.getText().toString().trim();
        String stock = stockInput.getText().toString().trim();
        String desc = descInput.getText().toString().trim();
        if ("".equals(name)) {
            showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
            return;
        }
        if ("".equals(price)) {
            showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
            return;
        }
        double value = Double.valueOf(price);
        if (value < Double.valueOf(minPrice)) {
            showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
            return;
        }
        if (value > Double.valueOf(maxPrice)) {
            showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
            return;
        }
        if (userType >= 2 && userType <= 4) {
            price = new DecimalFormat("0.00").format(value);
        }
        if ("".equals(stock)) {
            showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
            return;
        }
        int quantity = Integer.parseInt(stock);
        if (quantity <= 0) {
            showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000, false);
            return;
        }
        if ("".equals(desc)) {
            showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
            return;
        }
        String limitText = maxBuyInput.getText().toString().trim();
        int limitNumber = limitCheckBox.isChecked() && !"".equals(limitText) ? Integer.parseInt(limitText) : 0;
        // A blank text of the second or third trade type sends that type's hint.
        String deliveryText = "";
        if (deliveryType == 0) {
            deliveryText = typeInput.getText().toString().trim();
            if ("".equals(deliveryText)) {
                deliveryText = getResources().getString(deliveryExtraType == 2 ? R.string.record_hint_option_2 : R.string.record_hint_option_3);
            }
        }
        releasePresenter.submitRelease(name, desc, goodsId, serverId, "0", 0, quantity, "", goodsCates, "S", price, price, price, price, price,
                1, limitNumber, deliveryType, deliveryExtraType, deliveryText, "", "", "", 0, 1, 1, 1, 1, 1, 0, 0, "", 1);
    }

    @Override
    public void showSellTagged(String result, boolean success) {
        if (success) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray array = json.getBoolean("status") ? json.getJSONArray("data") : new JSONArray();
                if (array.length() > 0) {
                    maxPrice = array.getJSONObject(0).getString("maxcurrency");
                    minPrice = array.getJSONObject(0).getString("mincurrency");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateHint();
    }

    @Override
    public void showSellDisabled(String result, boolean success) {
        if (success) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("status")) {
                    JSONObject obj = json.getJSONArray("data").getJSONObject(0);
                    releaseNums = obj.optInt("ReleaseNums");
                    limitCount = obj.optInt("LimitCount");
                } else {
                    releaseNums = -1;
                    limitCount = -1;
                    if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** data of a successful release is the new goods number. */
    @Override
    public void showSellSubtitle(String result, boolean success) {
        if (!success) {
            showTimedDialog(result, 3000, false);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getBoolean("status")) {
                Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                intent.putExtra("KEY_GOODS_NO", json.getString("data"));
                startActivity(intent);
            } else if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                showLoginExpiredDialog(false);
            } else {
                showTimedDialog(json.getString("info"), 3000, false);
            }
        } catch (JSONException e) {
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void onApiResult(String result, int code, Object data) {
    }

    @Override
    public void showSellTitle(String result, boolean success) {
    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {
    }

    @Override
    public void showSellHidden(String result, boolean success) {
    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {
    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {
    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {
    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {
    }
}

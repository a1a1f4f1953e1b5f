/*
 * Lists items (02), mall items (06), gifts (07), other goods (08) or top-up (11) of one game server
 * for sale; ReleaseSellActivity_Game starts it with the goods name, game id, server id and
 * category. The form is the one the goods manager re-releases these kinds with. onResume asks for
 * the price bounds (showSellMaxPrice) and the release count and limit (showSellReleaseLimit); the submit
 * checks the form in a fixed order and calls submitRelease, whose reply showSellReleased turns
 * into ReleaseSellActivity_Success or an error dialog.
 */
package com.i7391.i7391App.activity.sell;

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
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 游戏-道具、商城道具、送禮、代儲、其他
 */
public class ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other extends ReleaseSellFormActivity implements View.OnClickListener {
    /**
     * Stays null if onCreate returned early, which the onResume guard relies on.
     */
    private ReleaseSellPresenter releasePresenter;
    /**
     * Parsed as an int only to pick the subtitle; it is sent to the limit query and submitRelease
     * as given.
     */
    private String goodsCates;
    private int goodsId, serverId;
    /** 1 immediate delivery; 0 with deliveryExtraType 2 or 3 for the other two trade types. */
    private int deliveryType = 1, deliveryExtraType;
    private TextView tipView;
    /**
     * maxBuyInput is editable only while limitCheckBox is checked; typeInput shows only for the
     * second and third trade types.
     */
    private EditText nameInput, descInput, stockInput, maxBuyInput, typeInput;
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
        // If the name, either id, the category or the stored user is missing, the form closes
        // before any view is bound.
        if (goodsName == null || "".equals(goodsName) || goodsId == 0 || serverId == 0 || goodsCates == null || "".equals(goodsCates) || user == null) {
            finish();
            return;
        }
        userType = user.getTiUserType();

        ((TextView) findViewById(R.id.goodsmanager_r_goods_name)).setText(goodsName);
        tipView = (TextView) findViewById(R.id.goodsmanager_r_b_maxbuy_tip);
        // Starts at 30, the tip used while no purchase limit is set.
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
        // For example, userType 4 allows a decimal point, while userType 1 or 0 allows digits
        // only. The currency index falls back to 0 outside 1 to 4.
        if (userType >= 2 && userType <= 4) {
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        ((TextView) findViewById(R.id.goodsmanager_r_goods_price_tip)).setText(currencies[userType >= 1 && userType <= 4 ? userType : 0]);

        // Each row is {category, subtitle, status tip}. For example, goodsCates "07" parses to 7
        // and picks the third row. A category with no row leaves the subtitle and tip as the
        // layout has them.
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
                // Switching the trade type clears the text typed for the previous one.
                typeInput.setText("");
                // The first button gives 1 and 0, the second gives 0 and 2, and the third gives 0
                // and 3.
                deliveryType = checkedId == R.id.release_goods_type_1st ? 1 : 0;
                deliveryExtraType = checkedId == R.id.release_goods_type_2nd ? 2 : checkedId == R.id.release_goods_type_3rd ? 3 : 0;
                typeInput.setVisibility(deliveryType == 1 ? View.GONE : View.VISIBLE);
                if (deliveryType == 0) {
                    // The hint is also what submit sends when this field is left blank.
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
                // Unchecking disables the field but keeps its text; submit then ignores that text.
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
        // Runs each time the form returns to the front, so the bounds and the release counts are
        // fetched again.
        if (releasePresenter != null && checkNetworkAvailable()) {
            releasePresenter.loadMaxPrice();
            releasePresenter.loadReleaseLimit(goodsId, serverId, goodsCates);
        }
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }
        // The notice frame shows the back icon here and closes the form.
        if (v.getId() == R.id.notice_frame) {
            finish();
        } else if (v.getId() == R.id.goodsmanager_rl_bottomBtn && checkNetworkAvailable()) {
            submit();
        }
    }

    /** Stops at the first failing check with its message. */
    private void submit() {
        // A checked purchase limit skips the release limit check, as the tip says. Otherwise a
        // limitCount of 0 blocks, including before showSellReleaseLimit has replied, and -1 skips
        // the check.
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
        double value;
        try {
            // Text that does not parse gets the same message as an empty price.
            value = Double.valueOf(price);
        } catch (NumberFormatException e) {
            showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
            return;
        }
        // The bounds are the server's or updateHint's defaults, for example 20 to 200000 for
        // userType 1.
        if (value < Double.valueOf(minPrice)) {
            showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
            return;
        }
        if (value > Double.valueOf(maxPrice)) {
            showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
            return;
        }
        // For example, userType 3 with "8" sends "8.00". Locale.US keeps "." as the separator.
        if (userType >= 2 && userType <= 4) {
            price = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        }
        if ("".equals(stock)) {
            showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
            return;
        }
        int quantity;
        try {
            // Non-numeric stock such as "abc" becomes 0, so it fails with the same quantity
            // message as "0" or "-2".
            quantity = Integer.parseInt(stock);
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity <= 0) {
            showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000, false);
            return;
        }
        // The description is checked only after the stock passes.
        if ("".equals(desc)) {
            showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
            return;
        }
        String limitText = maxBuyInput.getText().toString().trim();
        // This is 0 when the limit is off or its field is blank; otherwise it is the typed count,
        // so "5" sends 5.
        int limitNumber = limitCheckBox.isChecked() && !"".equals(limitText) ? Integer.parseInt(limitText) : 0;
        // A blank text of the second or third trade type sends that type's hint.
        String deliveryText = "";
        // Immediate delivery sends "" as the delivery text.
        if (deliveryType == 0) {
            deliveryText = typeInput.getText().toString().trim();
            if ("".equals(deliveryText)) {
                deliveryText = getResources().getString(deliveryExtraType == 2 ? R.string.record_hint_option_2 : R.string.record_hint_option_3);
            }
        }
        // Here goodsId and serverId go in the front slots, while the later id slots and the card
        // text are 0, 0 and "".
        releasePresenter.submitRelease(name, desc, goodsId, serverId, "0", 0, quantity, "", goodsCates, "S", price, price, price, price, price,
                1, limitNumber, deliveryType, deliveryExtraType, deliveryText, "", "", "", 0, 1, 1, 1, 1, 1, 0, 0, "", 1);
    }
}

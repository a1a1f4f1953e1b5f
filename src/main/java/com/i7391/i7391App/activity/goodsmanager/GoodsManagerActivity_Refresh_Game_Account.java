/*
 * Lets a seller refresh a game-account goods item by editing its name, price and description.
 * onCreate needs the goods name and number in the intent and asks GoodsPresenter for the item's
 * detail. showManagerGoodsDetail fills the three inputs and keeps the detail. onClick validates
 * the inputs and sends editGoods for the same goods number, and showEditGoodsResult either opens
 * the success page or reports the failure. An expired session, seen in a reply or in onApiResult,
 * ends in the login-expired dialog.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

//刷新商品,遊戲帳號
public class GoodsManagerActivity_Refresh_Game_Account extends BaseActivity implements GoodsManagerView, View.OnClickListener {
    private String goodsNo;
    private GoodsPresenter goodsPresenter;
    /**
     * Set only by showManagerGoodsDetail; while it is null, submitting does nothing.
     */
    private GoodsManagerGoodsDetail goodsDetail;
    private EditText goodsNameInput;
    private EditText priceInput;
    private EditText descInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_refresh_game_account, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.activity_goods_manage_refresh));
        showNoticeImage(R.drawable.notice);
        String goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // Without both extras there is nothing to load, so the screen closes at once.
        if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo)) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.activity_goods_manager_refresh_goods_name_label)).setText(goodsName);
        goodsNameInput = findViewById(R.id.activity_goods_manager_refresh_goods_name_input);
        priceInput = findViewById(R.id.activity_goods_manager_refresh_price_input);
        descInput = findViewById(R.id.activity_goods_manager_refresh_desc_input);
        ((Button) findViewById(R.id.activity_goods_manager_refresh_submit)).setOnClickListener(this);
        // Tapping the header notice area closes the screen.
        noticeFrame.setOnClickListener(v -> finish());
        goodsPresenter = new GoodsPresenter(this, this);
        // Without a network the detail is never requested, so goodsDetail stays null and the
        // submit button stays inert.
        if (checkNetworkAvailable()) {
            goodsPresenter.loadGoodsInfo(goodsNo, title);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the detail arrives are dropped, because the edit request takes its sale
        // quantity and remaining count from goodsDetail.
        if (v.getId() != R.id.activity_goods_manager_refresh_submit || AppUtils.isFastClick() || goodsDetail == null) {
            return;
        }
        String name = goodsNameInput.getText().toString().trim();
        if ("".equals(name)) {
            showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
            return;
        }
        String price = priceInput.getText().toString().trim();
        if ("".equals(price)) {
            showTimedDialog(getResources().getString(R.string.price_error_empty), 2000, false);
            return;
        }
        String desc = descInput.getText().toString().trim();
        if ("".equals(desc)) {
            showTimedDialog(getResources().getString(R.string.goods_desc_enter), 2000, false);
            return;
        }
        if (checkNetworkAvailable()) {
            // Quantity and stock are sent back unchanged from the loaded detail, and the one price
            // fills all five price arguments. The price goes as typed, with only an emptiness
            // check.
            goodsPresenter.editGoods(goodsNo, name, desc, goodsDetail.getmSaleQuantity(), goodsDetail.getiRemainNums(), price, price, price, price, price, "", "", "", "");
        }
    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail detail) {
        // A null detail leaves the inputs empty and submitting disabled.
        if (detail == null) {
            return;
        }
        goodsDetail = detail;
        goodsNameInput.setText(detail.getNcGoodsName());
        // The stored price is passed through formatFloatNumber before it is shown.
        priceInput.setText(GoodsManagerGoodsDetail.formatFloatNumber(detail.getDcPrice()));
        descInput.setText(detail.getNcGoodsDesc());
    }

    // 修改結果
    @Override
    public void showEditGoodsResult(String result, boolean success) {
        // On a failed request, result is the message to show.
        if (!success) {
            showTimedDialog(result, 3000, false);
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("status")) {
                Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                // The success page gets the same goods number plus KEY_TYPE 1, an extra that the
                // re-release screen does not set.
                intent.putExtra("KEY_GOODS_NO", goodsNo);
                intent.putExtra("KEY_TYPE", 1);
                startActivity(intent);
            } else if (handleSessionMessage(object.getString("info")) || handleLoginCode(getErrCode(object))) {
                showLoginExpiredDialog(false);
            } else {
                showTimedDialog(object.getString("info"), 3000, false);
            }
        } catch (JSONException e) {
            // An unreadable reply gets a fixed message asking the user to contact customer
            // service.
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
        }
    }

    @Override
    public void onApiResult(String info, int code, Object tag) {
        // Login expiry is detected from the message text or the code; any other error shows its
        // info text.
        if (handleSessionMessage(info) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
        } else {
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    public void showCancelBidResult(String s, boolean success) {
    }

    @Override
    public void showTryBidResult(String s, boolean success) {
    }

    @Override
    public void showCreateAssignGoodsResult(String s, boolean success) {
    }

    @Override
    public void showPlaceAdBidResult(String s, boolean success) {
    }

    @Override
    public void showCheckReleaseResult(String s, boolean success) {
    }

    @Override
    public void showCreateGoodsResult(String s, boolean success) {
    }

    @Override
    public void showDeleteGoodsResult(String s, boolean success) {
    }

    @Override
    public void showReduceAdBidResult(String s, boolean success) {
    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel model) {
    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model) {
    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {
    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {
    }

    @Override
    public void showAdvertising(AdvertisingListModel model) {
    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel model) {
    }

    @Override
    public void showShelfStatusResult(int tag, String s, boolean success) {
    }
}

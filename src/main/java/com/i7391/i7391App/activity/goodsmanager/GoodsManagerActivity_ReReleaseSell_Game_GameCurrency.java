/*
 * Lets a seller release a game-currency goods item again, starting from an existing one. onCreate
 * needs the goods name, number and category in the intent, then asks GoodsPresenter for the item's
 * detail. showManagerGoodsDetail fills the form and starts the release-limit check through
 * CreateGoodsPresenter; the reply, in showReleaseLimit, sets releaseNums and limitCount. onClick
 * checks that limit and the inputs, then sends createGoods with the game, server, unit, card and
 * delivery ids of the loaded detail. showCreateGoodsResult opens the success page with the new
 * goods number. An expired session, seen in a reply or in onApiResult, ends in the login-expired
 * dialog.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//重新發布,遊戲幣
public class GoodsManagerActivity_ReReleaseSell_Game_GameCurrency extends BaseActivity implements SwitchView, GoodsManagerView, View.OnClickListener {
    private String goodsNo;
    private String goodsCates;
    private GoodsPresenter goodsPresenter;
    private CreateGoodsPresenter createGoodsPresenter;
    private GoodsManagerGoodsDetail goodsDetail;
    /**
     * Releases already made, as reported by the limit reply; 0 until that reply arrives.
     */
    private int releaseNums;
    /**
     * -1 means no limit reply has come yet, which onClick treats as no limit; a reply replaces it,
     * and a value of 0 then blocks every release.
     */
    private int limitCount = -1;
    private EditText goodsNameInput;
    private EditText saleQuantityInput;
    private EditText priceInput;
    private EditText stockInput;
    private EditText descInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the screen builds nothing further.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_rereleasesell_game_gamecurrency, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.rerelease_title));
        showNoticeImage(R.drawable.ic_header_back);
        noticeFrame.setOnClickListener(v -> finish());
        String goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        // All three extras are required: goodsNo picks the item to load, and goodsCates is sent
        // with both the limit check and the new goods; if any is null or empty, the screen closes
        // at once.
        if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo)
                || goodsCates == null || "".equals(goodsCates)) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.set_title_top_common_title_textView)).setText(goodsName);
        goodsNameInput = findViewById(R.id.like_goods_name_edit);
        saleQuantityInput = findViewById(R.id.like_num_edit);
        priceInput = findViewById(R.id.like_money_edit);
        stockInput = findViewById(R.id.like_num_search_edit);
        descInput = findViewById(R.id.like_des_edit);
        findViewById(R.id.be_on_sales_btn).setOnClickListener(this);
        goodsPresenter = new GoodsPresenter(this, this);
        createGoodsPresenter = new CreateGoodsPresenter(this, this);
        // Without a network the detail is never requested, so goodsDetail stays null and the
        // release button does nothing.
        if (checkNetworkAvailable()) {
            goodsPresenter.loadGoodsInfo(goodsNo, title);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is ignored until the detail has arrived, because the create request copies its
        // ids from goodsDetail.
        if (v.getId() != R.id.be_on_sales_btn || AppUtils.isFastClick() || goodsDetail == null || !checkNetworkAvailable()) {
            return;
        }
        // 發布次數限制
        if (limitCount == 0 || (limitCount > 0 && releaseNums >= limitCount)) {
            showErrorDialog(getResources().getString(R.string.release_sell_limit_hint));
            return;
        }
        String name = goodsNameInput.getText().toString().trim();
        if ("".equals(name)) {
            showTimedDialog(getResources().getString(R.string.release_input_sell_name_hint), 2000, false);
            return;
        }
        String saleQuantity = saleQuantityInput.getText().toString().trim();
        if ("".equals(saleQuantity)) {
            showTimedDialog(getResources().getString(R.string.please_fill_in_quantity), 2000, false);
            return;
        }
        String price = priceInput.getText().toString().trim();
        if ("".equals(price)) {
            showTimedDialog(getResources().getString(R.string.release_input_price_hint1), 2000, false);
            return;
        }
        String stock = stockInput.getText().toString().trim();
        if ("".equals(stock)) {
            showTimedDialog(getResources().getString(R.string.please_fill_in_goods_nums), 2000, false);
            return;
        }
        int count;
        try {
            // Stock must be a positive whole number. Text such as "abc", or a value too large for
            // an int, throws and becomes 0, and 0 or a negative count gets the minimum-quantity
            // message.
            count = Integer.parseInt(stock);
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count <= 0) {
            showTimedDialog(getResources().getString(R.string.nums_less_than_than_minimum), 2000, false);
            return;
        }
        String desc = descInput.getText().toString().trim();
        if ("".equals(desc)) {
            showTimedDialog(getResources().getString(R.string.please_fill_in_goods_desc), 2000, false);
            return;
        }
        // The sale quantity is sent as typed, while the stock is sent as the parsed count. The one
        // price fills all five price arguments, and the ids come from the loaded detail, not from
        // the form.
        goodsPresenter.createGoods(name, desc, goodsDetail.getiGameId(), goodsDetail.getiServerId(), saleQuantity,
                goodsDetail.getiGameUnitID(), count, "", "", goodsCates, "S", price, price, price, price, price,
                1, 0, 0, 0, "", "", "", "", 0, 0, 0, 0, 0, 0,
                goodsDetail.getiCardCatesId(), goodsDetail.getiCardPointsId(), "", goodsDetail.getTiDeliverType());
    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail detail) {
        // A null detail leaves the form empty and goodsDetail null, so the release button stays
        // inert.
        if (detail == null) {
            return;
        }
        goodsDetail = detail;
        goodsNameInput.setText(detail.getNcGoodsName());
        saleQuantityInput.setText(detail.getmSaleQuantity());
        ((TextView) findViewById(R.id.like_goods_unit_name_view)).setText(detail.getUnitName());
        priceInput.setText(GoodsManagerGoodsDetail.formatFloatNumber(detail.getDcPrice()));
        // The item's remaining stock becomes the starting stock of the new release.
        stockInput.setText("" + detail.getiRemainNums());
        descInput.setText(detail.getNcGoodsDesc());
        if (checkNetworkAvailable()) {
            // The limit can only be checked once the detail is in, because the game and server ids
            // come from it.
            createGoodsPresenter.checkReleaseLimit(detail.getiGameId(), detail.getiServerId(), goodsCates);
        }
    }

    // 發布次數限制
    @Override
    public void showReleaseLimit(String result, boolean success) {
        // A failed request leaves limitCount at -1, so releases stay allowed.
        if (!success) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("status")) {
                JSONArray data = object.getJSONArray("data");
                // optInt gives 0 for a missing field, so a reply without LimitCount blocks
                // releasing. An empty data array throws here; the exception is printed and the
                // previous values are kept.
                releaseNums = data.getJSONObject(0).optInt("ReleaseNums");
                limitCount = data.getJSONObject(0).optInt("LimitCount");
            } else if (handleSessionMessage(object.getString("info")) || handleLoginCode(getErrCode(object))) {
                showLoginExpiredDialog(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 商品發布結果
    @Override
    public void showCreateGoodsResult(String result, boolean success) {
        // On a failed request, result carries the message text to show.
        if (!success) {
            showTimedDialog(result, 3000, false);
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("status")) {
                Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                // The new goods number is taken from the reply's data, and this screen stays open
                // beneath the success page.
                intent.putExtra("KEY_GOODS_NO", object.getString("data"));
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
        // Login expiry is recognised from either the message text or the code; any other error is
        // shown as its info text.
        if (handleSessionMessage(info) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
        } else {
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    public void showMaxPrice(String result, boolean success) {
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
    public void showEditGoodsResult(String s, boolean success) {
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

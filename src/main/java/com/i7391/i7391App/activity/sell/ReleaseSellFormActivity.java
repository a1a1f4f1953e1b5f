/*
 * Shared base of the sell release forms: it holds the price bounds, the user type and the release
 * counters that the subclasses check on submit, and it handles the server replies that fill them.
 * updateHint writes per-type default bounds and the range hint into priceInput, so a subclass must
 * bind priceInput and set userType before it first calls updateHint. showSellMaxPrice and
 * showSellReleaseLimit overwrite the bounds and counters when their replies arrive, and
 * showSellReleased opens the success screen with the new goods number. The remaining
 * ReleaseSellView callbacks do nothing here.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.widget.EditText;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The release forms of card/package auto delivery and of game items: the price bounds and the release limit the
 * server sends, and the release's answer (the success screen with the new goods number).
 */
public abstract class ReleaseSellFormActivity extends BaseActivity implements ReleaseSellView {
    /**
     * Kept as the server's strings; the submit checks convert them with Double.valueOf and append
     * them to the price messages as they stand.
     */
    protected String minPrice, maxPrice;
    /**
     * Set by the subclass from the stored user; 1 to 4 pick currency, decimals and default bounds,
     * and any other value is treated as type 1.
     */
    protected int userType;
    /** From showSellReleaseLimit; -1 after a refused query, which skips the check. */
    protected int releaseNums, limitCount;
    protected EditText priceInput;

    /** Server bounds win; until they arrive the defaults of the user's type stand. */
    protected void updateHint() {
        // For example, userType 3 gives "4"-"39920", while userType 0 or 9 falls back to the type
        // 1 defaults "20"-"200000". Slot 0 of each array is never picked.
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
    public void showSellMaxPrice(String result, boolean success) {
        if (success) {
            try {
                JSONObject json = new JSONObject(result);
                // A false status or an empty data array leaves the current bounds as they were.
                JSONArray array = json.getBoolean("status") ? json.getJSONArray("data") : new JSONArray();
                if (array.length() > 0) {
                    maxPrice = array.getJSONObject(0).getString("maxcurrency");
                    minPrice = array.getJSONObject(0).getString("mincurrency");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when the request failed, so the hint always shows the bounds that the submit
        // check will use.
        updateHint();
    }

    @Override
    public void showSellReleaseLimit(String result, boolean success) {
        if (success) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("status")) {
                    JSONObject obj = json.getJSONArray("data").getJSONObject(0);
                    // optInt gives 0 for a missing key, so a reply without LimitCount makes the
                    // submit refuse the release.
                    releaseNums = obj.optInt("ReleaseNums");
                    limitCount = obj.optInt("LimitCount");
                } else {
                    // A failed request (success false) leaves the counters unchanged; only a
                    // refused query sets them to -1.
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
    public void showSellReleased(String result, boolean success) {
        // On failure, result itself is shown as the message.
        if (!success) {
            showTimedDialog(result, 3000, false);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getBoolean("status")) {
                Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                // This form is not finished here, so it stays beneath the success screen.
                intent.putExtra("KEY_GOODS_NO", json.getString("data"));
                startActivity(intent);
            } else if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                showLoginExpiredDialog(false);
            } else {
                showTimedDialog(json.getString("info"), 3000, false);
            }
        } catch (JSONException e) {
            // Any reply that does not parse gets a fixed message instead of the server's text.
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    /**
     * This callback and the ones below are left empty because the release forms do not use them.
     */
    @Override
    public void onApiResult(String result, int code, Object data) {
    }

    @Override
    public void showSellCategories(String result, boolean success) {
    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {
    }

    @Override
    public void showSellReleaseCheck(String result, boolean success) {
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

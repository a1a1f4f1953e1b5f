/*
 * Sends order-management actions for buyers and sellers: agreeing to or refusing a price change,
 * reading price details and the maximum price, requesting, agreeing to or rejecting a
 * cancellation, cancelling a payment, updating card details, changing the price, delivering and
 * evaluating an order. The GET actions that parse their reply read a JSON object by its "status"
 * flag and call a dedicated OrderManagerView method. Every POST action builds the token parameter
 * map, adds its fields, and passes the raw body with true, or a fixed message with false, leaving
 * parsing to the view. Some methods show the loading dialog first, and most callbacks dismiss it.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.model.OrderManagerLastPrice;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理
 */

public class OrderActionPresenter extends BasePresenter {

    private OrderManagerView view;
    private Context context;

    // 構造函數
    public OrderActionPresenter(OrderManagerView view, Context context) {
        this.context = context;
        this.view = view;

        initDialog(context);
    }

    /**
     * 買家同意修改價格
     *
     * @param orderNo
     */
    public void agreeBuyerPriceChange(String orderNo) {

        showDialog();

        HttpHelper.get("https://app.api.shop.example/api/order/changeprice/buyeragreechangeprice.aspx" + "?orderno=" + orderNo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    // On success the error code is fixed at 0 instead of being read from the
                    // reply; on failure getErrCode supplies it. "info" is read in both branches,
                    // so a reply without it falls into the parse-error path.
                    if (object.getBoolean("status")) {
                        view.showPriceChangeAgreed(object.getString("info"), 0, true);
                    } else {
                        view.showPriceChangeAgreed(object.getString("info"), getErrCode(object), false);
                    }
                } catch (JSONException e) {
                    // Parse errors and network errors both report code 0 and false, with different
                    // message text.
                    view.showPriceChangeAgreed("數據解析錯誤，請聯繫客服", 0, false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showPriceChangeAgreed("伺服器不給力", 0, false);
            }
        }, false, context, true);
    }

    /**
     * 買家獲取價格
     *
     * @param orderNo
     */
    public void loadPriceDetail(String orderNo) {

        showDialog();

        HttpHelper.get("https://app.api.shop.example/api/order/changeprice/pricedetail.aspx" + "?orderno=" + orderNo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logInfoWithTag("OrderManagerPresenter", "買家獲取價格");
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        // The "data" string is parsed into an OrderManagerLastPrice and wrapped in
                        // a model. Every failure in this method goes to showPriceDetailError and
                        // never reaches showLastPrice.
                        OrderManagerLastPrice lastPrice = new OrderManagerLastPrice(object.getString("data"));
                        OrderManagerLastPriceModel managerLastPriceModel = new OrderManagerLastPriceModel(lastPrice);
                        view.showLastPrice(managerLastPriceModel);
                    } else {
                        view.showPriceDetailError(object.getString("info"), getErrCode(object));
                    }
                } catch (JSONException e) {
                    // A missing "data" or "info" key, or a non-JSON body, ends here with code 0.
                    view.showPriceDetailError("數據解析錯誤，請聯繫客服", 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                AppLog.logError("買家獲取價格失敗");
                view.showPriceDetailError("伺服器不給力", 0);
            }
        }, false, context, true);
    }

    /**
     * 同意取消订单
     */
    public void agreeCancelOrder(String orderno, int isrank, String rankset, String content) {
        // Each value is joined with "", so isrank 1 becomes "1" and a null orderno, rankset or
        // content is sent as the text "null" instead of being left out.
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("orderno", orderno + "");
        params.put("isrank", isrank + "");
        params.put("rankset", rankset + "");
        params.put("content", content + "");

        HttpHelper.post("https://app.api.shop.example/api/order/agreecancelorder", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The raw body is passed with code 0 and true whatever the server's status says;
                // deciding success is left to showCancelAgreed.
                view.showCancelAgreed(response.body(), 0, true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showCancelAgreed("伺服器不給力", 0, false);
            }
        }, false, context, true);
    }

    // 取消订单
    public void cancelOrder(String orderno, String reasonid) {
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // reasonid is sent as the string given; the reply follows the same raw-body pattern as
        // agreeCancelOrder.
        params.put("orderno", orderno);
        params.put("reasonid", reasonid);

        HttpHelper.post("https://app.api.shop.example/api/order/cancalorder", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // As with the other POST actions, true here only means the request completed, not
                // that the server accepted the cancellation.
                view.showCancelRequested(response.body(), 0, true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showCancelRequested("伺服器不給力", 0, false);
            }

        }, false, context, true);
    }

    /**
     * 最大的價格
     */
    public void loadMaxPrice() {

        // No dialog is involved here. The raw body goes to showPriceLimits with true.
        HttpHelper.get("https://app.api.shop.example/api/creategoods/getmaxprice", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is logged before being handed on.
                AppLog.logError(response.body());
                view.showPriceLimits(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                view.showPriceLimits("伺服器不給力", false);
            }
        }, false, context, true);
    }

    /**
     * 取消交易
     *
     * @param orderid
     */
    public void cancelPayOrder(String orderid) {

        showDialog();

        // The order id is a path segment here, not an orderno query value as in the price-change
        // GETs.
        HttpHelper.get("https://app.api.shop.example/api/order/cancalpayorder/" + orderid, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logInfoWithTag("OrderManagerPresenter", "取消交易");
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        // Success reports the literal string "true" with code 0, so the view tells
                        // success apart from the server's "info" text by that exact value.
                        view.showPayOrderCancelled("true", 0);
                    } else {
                        view.showPayOrderCancelled(object.getString("info"), getErrCode(object));
                    }
                } catch (JSONException e) {
                    view.showPayOrderCancelled("數據解析錯誤，請聯繫客服", 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showPayOrderCancelled("伺服器不給力", 0);
            }
        }, false, context, true);
    }

    /**
     * 上传卡的信息
     */
    public void updateCardInfo(int cardInfoId, String orderno, String cardno, String cardpwd) {
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // The int id is turned into a string by the "" prefix, so 42 becomes "42"; card number and
        // password go into the POST body as given.
        params.put("cardinfoid", "" + cardInfoId);
        params.put("orderno", orderno);
        params.put("cardno", cardno);
        params.put("cardpwd", cardpwd);

        HttpHelper.post("https://app.api.shop.example/api/order/sellerupdatecardandpwd", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showCardInfoUpdated(response.body(), 0, true);

            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showCardInfoUpdated("伺服器不給力", 0, false);

            }
        }, false, context, true);
    }

    /**
     * 卖家修改价格
     *
     * @param orderno
     * @param newprice
     */
    public void changeSellerPrice(String orderno, String newprice) {
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("orderno", orderno);
        // newprice stays a string, so this method does no number parsing or range check; whether
        // it is accepted is read from the server's reply by the view.
        params.put("newprice", newprice);

        HttpHelper.post("https://app.api.shop.example/api/order/changeprice/sellerchangeprice", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showSellerPriceChanged(response.body(), 0, true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showSellerPriceChanged("伺服器不給力", 0, false);
            }

        }, false, context, true);
    }

    /**
     * 卖家发货
     *
     * @param orderno
     */
    public void deliverOrder(String orderno) {

        // The dialog is shown before the parameters are built; both callbacks dismiss it.
        showDialog();

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("orderno", orderno);

        HttpHelper.post("https://app.api.shop.example/api/order/sellerdeliverorder", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                dismissDialog();
                view.showOrderDelivered(response.body(), 0, true);

            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showOrderDelivered("伺服器不給力", 0, false);
            }

        }, false, context, true);
    }

    /**
     * 卖家拒绝取消
     *
     * @param orderno
     */
    public void rejectCancelOrder(String orderno) {

        Map<String, String> params = buildTokenParams("order", "evaluation");
        // Only the order number is added to the token parameters.
        params.put("orderno", orderno);

        HttpHelper.post("https://app.api.shop.example/api/order/rejectcancelorder", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The raw body goes to showCancelRejected with code 0 and true; a network error
                // sends a fixed message with false.
                view.showCancelRejected(response.body(), 0, true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showCancelRejected("伺服器不給力", 0, false);
            }
        }, false, context, true);
    }

    /**
     * 买家拒绝修改价格
     */
    public void refuseBuyerPriceChange(String orderId) {

        showDialog();

        // Unlike agreeBuyerPriceChange, the query string is written into the URL literal, and the
        // parameter is named orderId though it is sent as orderno.
        HttpHelper.get("https://app.api.shop.example/api/order/changeprice/buyerrefusechangeprice.aspx?orderno=" + orderId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        // Same success convention as cancelPayOrder: the literal "true" with code
                        // 0 marks success.
                        view.showPriceChangeRefused("true", 0);
                    } else {
                        view.showPriceChangeRefused(object.getString("info"), getErrCode(object));
                    }
                } catch (JSONException e) {
                    view.showPriceChangeRefused("數據解析錯誤，請聯繫客服", 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showPriceChangeRefused("伺服器不給力", 0);
            }
        }, false, context, true);
    }

    /**
     * 賣家對訂單評價
     *
     * @param rankcontent
     * @param rankset
     * @param address
     * @param realname
     * @param posttype
     * @param iscorp
     * @param cropno
     * @param mobilebar
     * @param orderno
     */
    public void evaluateOrder(String rankcontent, String rankset, String address, String realname, String posttype, String iscorp, String cropno, String mobilebar, String orderno) {

        showDialog();

        // All nine fields are put into the POST body as strings, unchanged and in the order given.
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("rankcontent", rankcontent);
        params.put("rankset", rankset);
        params.put("address", address);
        params.put("realname", realname);
        params.put("posttype", posttype);
        params.put("iscorp", iscorp);
        params.put("cropno", cropno);
        params.put("mobilebar", mobilebar);
        params.put("orderno", orderno);

        HttpHelper.post("https://app.api.shop.example/api/order/sellerevaluateorder", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                dismissDialog();
                // The raw body is reported with true; the view decides from its content whether
                // the evaluation was accepted.
                view.showOrderEvaluated(response.body(), 0, true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showOrderEvaluated("伺服器不給力", 0, false);
            }
        }, false, context, true);
    }
}

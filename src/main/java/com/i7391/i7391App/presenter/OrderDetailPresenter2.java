/*
 * Loads what an order-detail screen shows: an image into a given ImageView, the order's trade
 * snapshot, and a seller's profile. The snapshot and seller replies are JSON objects whose boolean
 * "status" chooses the branch. A true status builds a model from "data" for the
 * GoodsInfoSellerView. A false one reports "info" and an error code through onApiResult with a
 * per-request failure title. Image loading bypasses the view and writes straight into the
 * ImageView, falling back to a drawable resource on error.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.i7391.i7391App.callback.GoodsInfoSellerView;
import com.i7391.i7391App.model.GoodsInfoSellerModel;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoSeller;
import com.i7391.i7391App.model.ordergoodsdetail.OrderGoodsDetail;
import com.i7391.i7391App.model.ordergoodsdetail.OrderGoodsDetailModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailPresenter2 extends BasePresenter {

    private Context context;
    private GoodsInfoSellerView view;

    // 構造函數
    public OrderDetailPresenter2(Context context, GoodsInfoSellerView view) {
        this.context = context;
        this.view = view;

        initDialog(context);
    }

    /**
     * 加載圖片
     *
     * @param url
     * @param imageView
     * @param defImageResId
     */
    public void loadImage(String url, final ImageView imageView, final int defImageResId) {

        // Cached bitmaps are forwarded to onSuccess and shown like downloaded ones. On error the
        // defImageResId resource is decoded and shown instead, so a failed load still fills the
        // ImageView.
        HttpHelper.getBitmap(url, new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                imageView.setImageBitmap(response.body());
            }

            @Override
            public void onCacheSuccess(Response<Bitmap> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<Bitmap> response) {
                // Decoding uses the presenter's context, so the resource id must belong to this
                // app's resources.
                Bitmap def = BitmapFactory.decodeResource(context.getResources(), defImageResId);
                imageView.setImageBitmap(def);
            }
        }, true);
    }

    /**
     * 加載訂單快照
     *
     * @param orderId
     */
    public void loadOrderSnapshot(String orderId) {

        showDialog();

        HttpHelper.get("https://app.api.shop.example/api/order/gettradesnap/" + orderId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        // The "data" string becomes an OrderGoodsDetail wrapped in a model; any
                        // failure reports under the snapshot-failure title instead.
                        OrderGoodsDetail itemData = new OrderGoodsDetail(object.getString("data"));
                        view.showOrderGoodsDetail(new OrderGoodsDetailModel(itemData));
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), "獲取訂單快照失敗");
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取訂單快照失敗");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取訂單快照失敗");
            }
        }, true, context, true);
    }

    // 加载卖家咨询信息
    public void loadSellerInfo(String userId) {

        // Unlike the other methods, this one shows the loading dialog itself: only when
        // dialogShowCount is 0 and the dialog exists, raising the count to 1. When the count is
        // already 1 or more, nothing is shown or counted here, though both callbacks still call
        // dismissDialog.
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }

        HttpHelper.get("https://app.api.shop.example/api/usercenter/" + userId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        // The "data" string is parsed into a GoodsInfoSeller and wrapped in a
                        // model before reaching the view; a false status is also logged before
                        // onApiResult.
                        GoodsInfoSeller seller = new GoodsInfoSeller(object.getString("data"));
                        GoodsInfoSellerModel sellerModel = new GoodsInfoSellerModel(seller);
                        view.showSellerInfo(sellerModel);
                    } else {
                        AppLog.logError("獲取賣家咨詢失敗");
                        view.onApiResult(object.getString("info"), getErrCode(object), "獲取賣家咨詢失敗");
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取賣家咨詢失敗");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取賣家咨詢失敗");
            }
        }, false, context, true);
    }

}

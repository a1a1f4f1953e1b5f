/*
 * Loads a product's detail, its seller, a currency-switched price view and product images, and
 * delivers each to the GoodsInfoView or to an ImageView. The three JSON queries follow one
 * pattern: dismiss the dialog, parse the body, branch on the boolean "status", and on false or on
 * a JSONException call onApiResult with a message, a code and a hint for that task. queryGoodsInfo
 * and querySeller show the dialog only while dialogShowCount is zero, while queryEasyGoodsInfo
 * goes through showDialog. Image loading uses no dialog and reports nothing to the view.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.i7391.i7391App.callback.GoodsInfoView;
import com.i7391.i7391App.model.GoodsInfoSellerModel;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetailEasy;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoSeller;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoRequest extends BasePresenter {

    private GoodsInfoView view;
    private Context context;

    public GoodsInfoRequest(GoodsInfoView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }


    public void queryGoodsInfo(String goodsCode, int tokenType) {
        // Shows the dialog only when none is counted as open and one exists, then increments the
        // count; while the count stays above zero, a querySeller started meanwhile does not show
        // it a second time.
        if (dialogShowCount == 0) {
            if (loadingDialog != null) {
                dialogShowCount++;
                loadingDialog.show();
            }
        }

        // The path is the goods code followed by the token type, e.g. code G100 with type 2
        // requests goods/G100/2.
        HttpHelper.get("https://api.market.example/api/goods/" + goodsCode + "/" + tokenType, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                String errorHint = "獲取商品詳情失敗";
                view.onApiResult("伺服器不給力", 0, errorHint);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getBoolean("status")) {
                        String infoData = jsonObject.getString("data");
                        // The whole "data" string is handed to GoodsInfoDetail, which does its own
                        // parsing before showGoodsDetailFull receives it.
                        GoodsInfoDetail goodsInfoDetail = new GoodsInfoDetail(infoData);
                        view.showGoodsDetailFull(goodsInfoDetail);
                    } else {
                        String errorMessage = jsonObject.getString("info");
                        int errCode = getErrCode(jsonObject);
                        String errorHint = "獲取商品詳情失敗";
                        view.onApiResult(errorMessage, errCode, errorHint);
                    }
                } catch (JSONException e) {
                    String errorHint = "數據解析錯誤，請聯繫客服";
                    view.onApiResult(errorHint, 0, "獲取商品詳情失敗");
                    e.printStackTrace();
                }
            }
        }, true, context, true);
    }


    /**
     * Puts the downloaded bitmap into the given ImageView, or a bitmap decoded from
     * placeholderResId when the request fails. The ImageView and the resource id are final because
     * the anonymous callback captures them.
     */
    public void loadGoodsImage(String imagePath, final ImageView imageView, final int placeholderResId) {


        AppLog.logError(imagePath);
        HttpHelper.getBitmap(imagePath, new BitmapCallback() {

            //緩存命中時直接顯示圖片
            @Override
            public void onCacheSuccess(Response<Bitmap> response) {
                super.onCacheSuccess(response);
                // A cached bitmap goes through the same onSuccess as a network result, so both set
                // the image the same way.
                if (response != null) {
                    onSuccess(response);
                }
            }
            @Override
            public void onSuccess(Response<Bitmap> response) {
                imageView.setImageBitmap(response.body());
            }

            @Override
            public void onError(Response<Bitmap> response) {
                // The placeholder is decoded from resources each time a request fails, using the
                // context stored by the constructor.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
                imageView.setImageBitmap(bitmap);
            }
        }, true);
    }


    //query seller info
    public void querySeller(String sellerId) {

        // Uses the same open-count guard as queryGoodsInfo, so when both queries run together only
        // one dialog is shown.
        if (dialogShowCount == 0) {
            if (loadingDialog != null) {
                dialogShowCount++;
                loadingDialog.show();
            }
        }

        // The seller id is the final path segment under the user-center endpoint.
        HttpHelper.get("https://api.market.example/api/usercenter/" + sellerId, new StringCallback() {

            //緩存命中時直接顯示賣家資訊
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // A cache hit runs the full onSuccess, which dismisses the dialog and may call
                // showGoodsSeller; if a network success also arrives, the view is updated a second
                // time.
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                AppLog.logError("獲取賣家咨詢失敗");
                view.onApiResult("伺服器不給力", 0, "獲取賣家咨詢失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getBoolean("status")) {
                        String infoData = jsonObject.getString("data");
                        // The seller JSON string is parsed by GoodsInfoSeller and then wrapped in
                        // GoodsInfoSellerModel, the type that showGoodsSeller takes.
                        GoodsInfoSeller goodsInfoSeller = new GoodsInfoSeller(infoData);
                        GoodsInfoSellerModel goodsInfoSellerModel = new GoodsInfoSellerModel(goodsInfoSeller);

                        view.showGoodsSeller(goodsInfoSellerModel);
                    } else {
                        AppLog.logError("獲取賣家咨詢失敗");
                        String errorMessage = jsonObject.getString("info");
                        String errorHint = "獲取賣家咨詢失敗";
                        int errCode = getErrCode(jsonObject);
                        view.onApiResult(errorMessage, errCode, errorHint);
                    }
                } catch (JSONException e) {
                    AppLog.logError("獲取賣家咨詢json解析失敗");
                    String errorMessage = "數據解析錯誤，請聯繫客服";
                    view.onApiResult(errorMessage, 0, "獲取賣家咨詢失敗");
                    e.printStackTrace();
                }
            }
        }, true, context, true);
    }

    //切換幣種時換算商品金額
    public void queryEasyGoodsInfo(String goodsCode, final int tokenType) {
        // Unlike the other two queries, this one opens the dialog through showDialog rather than
        // through the dialogShowCount check.
        showDialog();
        HttpHelper.get("https://api.market.example/api/goods/easy/" + goodsCode + "/" + tokenType, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                String errorHint = "切換幣種失敗";
                view.onApiResult("伺服器不給力", 0, errorHint);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {

                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getBoolean("status")) {
                        String infoData = jsonObject.getString("data");
                        // tokenType is given to GoodsInfoDetailEasy together with the data; it is
                        // declared final so that this callback can read it.
                        GoodsInfoDetailEasy goodsInfoDetailEasy = new GoodsInfoDetailEasy(infoData, tokenType);

                        view.showGoodsDetailEasy(goodsInfoDetailEasy);
                    } else {
                        String errorMessage = jsonObject.getString("info");
                        String errorHint = "切換幣種失敗";
                        int errCode = getErrCode(jsonObject);
                        view.onApiResult(errorMessage, errCode, errorHint);
                    }
                } catch (JSONException e) {
                    // A parse failure is reported with code 0 and the currency-switch hint.
                    e.printStackTrace();
                    String errorHint = "數據解析錯誤，請聯繫客服";
                    view.onApiResult(errorHint, 0, "切換幣種失敗");
                }
            }
        }, false, context, true);
    }
}

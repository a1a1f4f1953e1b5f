/*
 * Issues promotion requests and reports each outcome to a PromotionView. The two paged lists and
 * the keyword search parse the JSON envelope themselves and deliver a model or an onApiResult
 * message. Detail, like, join and join-check pass the raw body or an error text to a model
 * constructor along with a success flag, so any parsing of those responses happens inside the
 * model. None of the callbacks override onCacheSuccess, so only onSuccess and onError reach the
 * view. Every method pairs showDialog with dismissDialog in both outcomes.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.PromotionView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.promotion.PromotionApplyModel;
import com.i7391.i7391App.model.promotion.PromotionCanApplyModel;
import com.i7391.i7391App.model.promotion.PromotionDetailModel;
import com.i7391.i7391App.model.promotion.PromotionListItem;
import com.i7391.i7391App.model.promotion.PromotionListModel;
import com.i7391.i7391App.model.promotion.PromotionMineItem;
import com.i7391.i7391App.model.promotion.PromotionMineModel;
import com.i7391.i7391App.model.promotion.PromotionThumbUpModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for promotion lists, detail, likes, joining and the join check. The tag argument is
 * passed back unchanged in onApiResult so the caller can tell which request failed.
 */
public class PromotionApi extends BasePresenter {
    private PromotionView view;
    private Context context;

    public PromotionApi(Context context, PromotionView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * Path order is page then pageSize, the reverse of the parameter order: pageSize 20, page 2
     * requests ".../promotionlist/2/20".
     */
    public void getPromotionList(int pageSize, int page, String tag) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/promotion/promotionlist/" + page + "/" + pageSize, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        JSONArray array = object.getJSONArray("data");
                        List<PromotionListItem> dataList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject subObj = array.getJSONObject(i);
                            dataList.add(new PromotionListItem(subObj));
                        }

                        if (dataList.size() > 0) {
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            PromotionListModel model = new PromotionListModel(dataList, pagination);
                            view.showPromotionList(model);
                        } else {
                            if (page == 1) {
                                // This empty-result message uses code 0 instead of getErrCode,
                                // unlike the server-failure branch below.
                                view.onApiResult("數据集为空", 0, tag);
                            } else {
                                // A later empty page returns an empty model with Pagination(page,
                                // 0, 0) so the view can stop loading more.
                                view.showPromotionList(new PromotionListModel(dataList, new Pagination(page, 0, 0)));
                            }
                        }
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), tag);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                }
            }
        }, false, context, true);
    }

    /**
     * Same flow as getPromotionList, but it parses PromotionMineItem entries and delivers them
     * through showMyPromotions.
     */
    public void getUserPromotionList(int pageSize, int page, String tag) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/promotion/userpromotionlist/" + page + "/" + pageSize, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        JSONArray array = object.getJSONArray("data");
                        List<PromotionMineItem> dataList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject subObj = array.getJSONObject(i);
                            dataList.add(new PromotionMineItem(subObj));
                        }

                        if (dataList.size() > 0) {
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            PromotionMineModel model = new PromotionMineModel(dataList, pagination);
                            view.showMyPromotions(model);
                        } else {
                            if (page == 1) {
                                view.onApiResult("數据集为空", 0, tag);
                            } else {
                                view.showMyPromotions(new PromotionMineModel(dataList, new Pagination(page, 0, 0)));
                            }
                        }
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), tag);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                }
            }
        }, false, context, true);
    }

    /**
     * Both outcomes call showPromotionDetail. On success the model gets the unparsed body with
     * true; on error it gets a fixed message with false. The model therefore has to tell a body
     * from an error text by the flag.
     */
    public void getPromotionDetail(int id) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/promotion/promotiondetail/" + id, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showPromotionDetail(new PromotionDetailModel("伺服器不給力", false));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showPromotionDetail(new PromotionDetailModel(response.body(), true));
            }
        }, false, context, true);
    }

    /**
     * Sends a like for promotion id as a POST. The form starts from buildTokenParams("order",
     * "evaluation") and adds "activityid".
     */
    public void thumbUpPromotion(int id) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        // The id is sent as its decimal string, e.g. 42 becomes "42".
        params.put("activityid", "" + id);
        HttpHelper.post("https://app.api.shop.example/api/promotion/promotion_thumb_up", params, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The argument order here is (flag, text), the reverse of the detail, apply and
                // can-apply models, which take (text, flag).
                view.showPromotionThumbUp(new PromotionThumbUpModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showPromotionThumbUp(new PromotionThumbUpModel(true, response.body()));
            }
        }, false, context, true);
    }

    /**
     * Joins promotion id using the same token-based form as thumbUpPromotion, posted to a
     * different endpoint. The result goes to showPromotionApply as the raw body with a flag.
     */
    public void enterActivity(int id) {
        showDialog();
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("activityid", "" + id);
        HttpHelper.post("https://app.api.shop.example/api/promotion/enterinactivity", params, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showPromotionApply(new PromotionApplyModel("伺服器不給力", false));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showPromotionApply(new PromotionApplyModel(response.body(), true));
            }
        }, false, context, true);
    }

    /**
     * Asks whether the user may join promotion id. The raw body or an error text reaches
     * showPromotionCanApply, paired with a success flag.
     */
    public void checkCanJoin(int id) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/promotion/checkusercanjoinactivitys/" + id, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showPromotionCanApply(new PromotionCanApplyModel("伺服器不給力", false));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showPromotionCanApply(new PromotionCanApplyModel(response.body(), true));
            }
        }, false, context, true);
    }

    /**
     * Keyword search over promotions. The results take the same path as getPromotionList and land
     * in showPromotionList.
     */
    public void searchPromotionsByKey(int pageSize, int page, String keyword, String tag) {
        showDialog();
        // If encoding fails, keyword keeps its raw value and is appended to the query string unencoded.
        try {
            // URLEncoder encodes for form data, so a space becomes "+": "summer sale" turns into
            // "summer+sale".
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The keyword goes in the query string while page and pageSize form the path, e.g.
        // ".../promotionlistbykeyV2/1/20?key=summer+sale".
        String url = "https://app.api.shop.example/api/promotion/promotionlistbykeyV2/" + page + "/" + pageSize + "?key=" + keyword;
        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        JSONArray array = object.getJSONArray("data");
                        List<PromotionListItem> dataList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject subObj = array.getJSONObject(i);
                            dataList.add(new PromotionListItem(subObj));
                        }

                        // Pagination is read only when matches exist. An empty first page becomes
                        // an onApiResult message; an empty later page becomes an empty model with
                        // Pagination(page, 0, 0).
                        if (dataList.size() > 0) {
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            PromotionListModel model = new PromotionListModel(dataList, pagination);
                            view.showPromotionList(model);
                        } else {
                            if (page == 1) {
                                view.onApiResult("數据集为空", 0, tag);
                            } else {
                                view.showPromotionList(new PromotionListModel(dataList, new Pagination(page, 0, 0)));
                            }
                        }
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), tag);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                }
            }
        }, false, context, true);
    }
}

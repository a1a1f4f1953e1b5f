/*
 * Loads pages of product questions and answers, either all of them or only the current user's, and
 * sends each page to the GoodsAnswerView. Both queries skip the loading dialog, parse the JSON
 * body, build one item for each element of the "data" array and attach a Pagination parsed from
 * "pagination". An empty page after page 1 is delivered as an empty model, but on page 1 it is
 * reported as an error. The caller's errorHint is passed through to every onApiResult call.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.GoodsAnswerView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerModel;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerItem;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsQaRequest extends BasePresenter {

    private GoodsAnswerView view;
    private Context context;

    public GoodsQaRequest(GoodsAnswerView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    public void queryQaList(String goodsCode, int pageDataCount, int currentPageIndex, String errorHint) {
        // The path orders page index, page size and then goods code, e.g. page 2 of 10 items for
        // goods G1 ends in /2/10/G1.
        String GET_QA_DATA_URL = "https://api.market.example/api/qa/getgoodsdetailqalist/" + currentPageIndex + "/" + pageDataCount + "/" + goodsCode;
        HttpHelper.get(GET_QA_DATA_URL, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // Network failure reports the server-failure text with code 0 and the caller's
                // hint.
                view.onApiResult("伺服器不給力", 0, errorHint);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {


                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getBoolean("status")) {
                        List<GoodsDetailAllAnswerItem> answerList = new ArrayList<>();
                        JSONArray embeddedArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < embeddedArray.length(); i++) {
                            // Each element of "data" must itself be an array, which
                            // GoodsDetailAllAnswerItem takes whole; an element that is an object
                            // throws JSONException and reaches the catch branch.
                            JSONArray embeddedQaArray = embeddedArray.getJSONArray(i);
                            answerList.add(new GoodsDetailAllAnswerItem(embeddedQaArray));
                        }
                        //dont show pagination if data is empty-----------------------------------------------------------------
                        if (answerList.size() > 0) {
                            // "pagination" is read only when items exist, so an empty page needs
                            // no such key.
                            String paginationString = jsonObject.getString("pagination");
                            Pagination pagination = new Pagination(paginationString);
                            GoodsDetailAllAnswerModel goodsDetailAllAnswerModel = new GoodsDetailAllAnswerModel(pagination, answerList);
                            view.showAllAnswers(goodsDetailAllAnswerModel);
                        } else {
                            if (currentPageIndex != 1) {
                                // Past page 1, the empty list goes to the view with
                                // Pagination(currentPageIndex, 0, 0), e.g. page 4 yields
                                // Pagination(4, 0, 0), instead of an error.
                                GoodsDetailAllAnswerModel goodsDetailAllAnswerModel = new GoodsDetailAllAnswerModel(new Pagination(currentPageIndex, 0, 0), answerList);
                                view.showAllAnswers(goodsDetailAllAnswerModel);
                            } else {
                                // An empty first page is reported through onApiResult with the
                                // empty-data text and code 0.
                                view.onApiResult("數据集为空", 0, errorHint);
                            }
                        }

                    } else {
                        String errorMessage = jsonObject.getString("info");
                        int errCode = getErrCode(jsonObject);
                        view.onApiResult(errorMessage, errCode, errorHint);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, errorHint);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * Uses the same paging path and empty-page rules as queryQaList, but reads the current user's
     * list, parses each "data" element as a JSON object into GoodsDetailAnswerItem, and delivers
     * results through showAnswer.
     */
    public void queryMyQaList(String goodsCode, int pageDataCount, int currentPageIndex, String errorHint) {
        String GET_QA_DATA_URL = "https://api.market.example/api/qa/getgoodsdetailmyqalist/" + currentPageIndex + "/" + pageDataCount + "/" + goodsCode;
        HttpHelper.get(GET_QA_DATA_URL, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                view.onApiResult("伺服器不給力", 0, errorHint);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject = new JSONObject(response.body());

                    if (jsonObject.getBoolean("status")) {

                        List<GoodsDetailAnswerItem> answerList = new ArrayList<>();
                        JSONArray embeddedArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < embeddedArray.length(); i++) {
                            JSONObject embeddedQaObject = embeddedArray.getJSONObject(i);
                            answerList.add(new GoodsDetailAnswerItem(embeddedQaObject));
                        }

                        //dont show pagination if data is empty-----------------------------------------------------------------
                        if (answerList.size() > 0) {

                            String paginationString = jsonObject.getString("pagination");
                            Pagination pagination = new Pagination(paginationString);
                            GoodsDetailAnswerModel goodsDetailAnswerModel = new GoodsDetailAnswerModel(pagination, answerList);
                            view.showAnswer(goodsDetailAnswerModel);
                        } else {
                            if (currentPageIndex != 1) {
                                // As in queryQaList, an empty page beyond the first is sent as a
                                // model with a zeroed Pagination.
                                GoodsDetailAnswerModel goodsDetailAnswerModel = new GoodsDetailAnswerModel(new Pagination(currentPageIndex, 0, 0), answerList);
                                view.showAnswer(goodsDetailAnswerModel);
                            } else {
                                view.onApiResult("數据集为空", 0, errorHint);
                            }
                        }

                    } else {
                        // A false status is reported with the empty-data text and code 0; this
                        // method does not read "info" or call getErrCode, unlike queryQaList.
                        view.onApiResult("數据集为空", 0, errorHint);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing a required key, ends here with the
                    // parse-error text.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, errorHint);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

}

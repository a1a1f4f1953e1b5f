/*
 * Sends the goods question-and-answer requests and hands each outcome to one LeaveMessageView,
 * which is fixed at construction together with the context. Most methods call showDialog, build a
 * parameter map from buildTokenParams with the same two arguments, add their own fields and post
 * through HttpHelper; loadWholeGoodsQa instead puts its values into the path of a GET. Every
 * callback calls dismissDialog before it calls the view. The write actions (question, answer,
 * hide, not-answer flag) pass the raw response body to the view unparsed. The loaders parse JSON
 * with a status flag, a data array and a pagination string into models, and send network errors, a
 * false status and parse errors to onApiResult.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.model.FixedQuestion;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailItem;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListItem;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request runs asynchronously, and its callback calls the view it was built with, so results
 * from overlapping calls can arrive in any order.
 */
public class GoodsQaPresenter extends BasePresenter {
    /**
     * Target of every callback in this class; assigned once in the constructor and never replaced.
     */
    private LeaveMessageView view;
    private Context context;

    public GoodsQaPresenter(Context context, LeaveMessageView view) {
        this.context = context;
        this.view = view;
        // Runs once per presenter, before any request method below calls showDialog or
        // dismissDialog.
        initDialog(context);
    }

    /**
     * Posts a question on a goods listing. sellerId is sent as its decimal text and fixId as
     * given. The body the server returns goes to showLeaveMessage unparsed, and a network error
     * sends a fixed failure text to the same method. The view therefore receives both outcomes as
     * plain strings through one callback.
     */
    public void submitGoodsQuestion(String goodsNo, int sellerId, String question, String fixId) {
        showDialog();
        String url = "https://api.market.example/api/qa/addgoodsquestion";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsno", goodsNo);
        params.put("sellerid", sellerId + "");
        params.put("question", question);
        params.put("fixid", fixId);
        // The trailing arguments to HttpHelper.post are the same in every request of this class.
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showLeaveMessage("發送失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // No status check is made here, so a server-side rejection still arrives through
                // showLeaveMessage as the JSON text.
                view.showLeaveMessage(response.body());
            }
        }, false, context, true);
    }

    /**
     * Posts a seller's answer. The raw body goes to showAnswerSent; a network error sends the
     * fixed failure text to the same method.
     */
    public void submitGoodsAnswer(String basicId, String goodsNo, String buyerId, String answer, String fixId) {
        showDialog();
        String url = "https://api.market.example/api/qa/addgoodsanswer";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("basicid", basicId);
        params.put("goodsno", goodsNo);
        params.put("buyerid", buyerId);
        params.put("answer", answer);
        params.put("fixid", fixId);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showAnswerSent("發送失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // As in submitGoodsQuestion, success and failure share showAnswerSent and differ
                // only in the string passed.
                view.showAnswerSent(response.body());
            }
        }, false, context, true);
    }

    /**
     * Fetches the fixed questions for a goods number. On a true status, data.iQuestionType chooses
     * the result: 1 parses FixedQuestionList into a model flagged true, and 0 sends a model with a
     * null list flagged false. Any other value calls no view method at all, though the dialog has
     * already been dismissed.
     */
    public void loadFixedQuestions(String goodsNo) {
        showDialog();
        String url = "https://api.market.example/api/qa/getgoodfixedquestions";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("goodsno", goodsNo);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // The third argument is the fixed context text for this loader; the other loaders
                // take it from their errorMsg parameter.
                view.onApiResult("伺服器不給力", 0, "根據發佈單號獲取問與答固定問答列表");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The raw body is handed to AppLog.logError on every successful response, before
                // parsing starts.
                AppLog.logError(response.body());
                try {
                    JSONObject allObj = new JSONObject(response.body());
                    // getBoolean throws when status is missing or is not a boolean, so such a body
                    // ends in the catch block and is reported as a parse error.
                    if (allObj.getBoolean("status")) {
                        JSONObject dataObj = allObj.getJSONObject("data");
                        // optInt yields 0 for a missing or non-numeric iQuestionType, so a
                        // response without that key takes the 0 branch and gets the empty model.
                        if (dataObj.optInt("iQuestionType") == 1) {
                            JSONArray questions = dataObj.getJSONArray("FixedQuestionList");
                            List<FixedQuestion> list = new ArrayList<>();
                            // getJSONObject throws on any element that is not an object, so one
                            // bad entry discards the whole list and the view gets the parse-error
                            // message instead.
                            for (int i = 0; i < questions.length(); i++) {
                                FixedQuestion question = new FixedQuestion(questions.getJSONObject(i));
                                list.add(question);
                            }
                            view.showLeaveFixedQuestions(new FixedQuestionListModel(list, true));
                        } else if (dataObj.optInt("iQuestionType") == 0) {
                            view.showLeaveFixedQuestions(new FixedQuestionListModel(null, false));
                        }

                    } else {
                        // A false status passes the server's info text and the code from
                        // getErrCode, with a context text different from the two used in the error
                        // paths above.
                        view.onApiResult(allObj.getString("info"), getErrCode(allObj),"獲取交易類型及固定問題列表失敗");
                    }

                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "根據發佈單號獲取問與答固定問答列表");
                    e.printStackTrace();
                }
            }
        }, false, context, true);

    }

    /**
     * Hides a Q&A thread by its basic id. The raw body goes to showQaHidden with true; a network
     * error sends a fixed message with false.
     */
    public void hideQa(int basicId) {
        showDialog();
        String url = "https://api.market.example/api/qa/setqahidden";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("basicid", basicId + "");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showQaHidden("伺服器不給力",false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The flag only says that the request reached the server; the body is not checked,
                // so the view has to read it for the server's own verdict.
                view.showQaHidden(response.body(), true);
            }
        }, false, context, true);
    }


    /**
     * Loads one page of the user-centre Q&A list. Every failure reports through onApiResult with
     * errorMsg unchanged as its third argument. A non-empty page goes to showMyLeaveMessages with
     * the pagination parsed from the response.
     */
    public void loadUserCenterQaList(int isbuyer,
                                     int reserved,
                                     String goodsNo,
                                     int isReplied,
                                     int isNotAnswer,
                                     int pageSize,
                                     final int page, final String errorMsg) {
        // The dialog is opened here without showDialog: only when dialogShowCount is 0 and
        // loadingDialog exists is the count raised and the dialog shown. With the count already
        // above 0, nothing is shown and the count stays as it is.
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }
        String url = "https://api.market.example/api/qa/getusercenterqalist";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("isbuyer", isbuyer + "");
        // goodsNo is sent under the key querygoodsno, not goodsno as in the other requests.
        params.put("querygoodsno", goodsNo);
        params.put("isreplied", isReplied + "");
        params.put("isnotanswer", isNotAnswer + "");
        // The page size goes under the camel-case key pageSize; loadUserCenterQaDetail sends it as
        // pagesize.
        params.put("pageSize", pageSize + "");
        params.put("page", page + "");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, errorMsg);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject allObj = new JSONObject(response.body());
                    if (allObj.getBoolean("status")) {
                        List<MyGoodsLeaveMessageListItem> list = new ArrayList<>();
                        JSONArray jsonArray = allObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(new MyGoodsLeaveMessageListItem(jsonArray.getJSONObject(i)));
                        }
                        // An empty data array is treated differently by page. For page 3 the view
                        // gets the empty list with a Pagination(3, 0, 0) built locally, without
                        // reading pagination from the response. For page 1 it is reported through
                        // onApiResult as an empty data set, with the code from getErrCode.
                        if (list.size() == 0) {
                            if(page!=1){
                                view.showMyLeaveMessages(new MyGoodsLeaveMessageListModel(new Pagination(page,0,0),list));
                            }else {
                                view.onApiResult("數據集為空", getErrCode(allObj), errorMsg);
                            }
                        } else {
                            // pagination is read only when items exist; if the key is missing,
                            // getString throws and the whole page is reported as a parse error.
                            Pagination pagination = new Pagination(allObj.getString("pagination"));
                            view.showMyLeaveMessages(new MyGoodsLeaveMessageListModel(pagination, list));
                        }

                    } else {
                        view.onApiResult(allObj.getString("info"), getErrCode(allObj), errorMsg);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, errorMsg);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * Loads one page of the messages in the thread given by basicId. It follows
     * loadUserCenterQaList step by step, but items become MyGoodsLeaveMessageItem and results go
     * to showMyLeaveMessage. It opens the dialog with showDialog, and an empty first page reports
     * code 0 rather than getErrCode.
     */
    public void loadUserCenterQaDetail(int isBuyer, int basicId, int pageSize,
                                       int page, String errorMsg) {
        showDialog();
        String url = "https://api.market.example/api/qa/getusercenterqadetail";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("isbuyer", isBuyer + "");
        params.put("basicid", basicId + "");
        params.put("pagesize", pageSize + "");
        params.put("page", page + "");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, errorMsg);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                try {
                    JSONObject allObj = new JSONObject(response.body());
                    if (allObj.getBoolean("status")) {
                        List<MyGoodsLeaveMessageItem> list = new ArrayList<>();
                        JSONArray jsonArray = allObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(new MyGoodsLeaveMessageItem(jsonArray.getJSONObject(i)));
                        }
                        if (list.size() > 0) {
                            Pagination pagination = new Pagination(allObj.getString("pagination"));
                            // Pagination comes from the response here, while an empty later page
                            // below gets Pagination(page, 0, 0) built locally.
                            view.showMyLeaveMessage(new MyGoodsLeaveMessageModel(pagination, list));
                        } else {
                            if (page != 1) {
                                view.showMyLeaveMessage(new MyGoodsLeaveMessageModel(new Pagination(page, 0, 0), list));
                            } else {
                                view.onApiResult("數據集為空", 0, errorMsg);
                            }
                        }

                    } else {
                        view.onApiResult(allObj.getString("info"), getErrCode(allObj), errorMsg);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, errorMsg);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * Loads the public Q&A of one goods id with a GET, without token parameters. Page, page size
     * and goods id form the last three path segments in that order; page 2, size 10 and goods 55
     * give a path ending in 2/10/55.
     */
    public void loadWholeGoodsQa(int goodsId, int pageSize,
                                 int page, String errorMsg) {
        showDialog();
        String url = "https://api.market.example/api/qa/getwholegoodsqa/" + (page + "") + "/" + (pageSize + "")
                + "/" + (goodsId + "");
        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, errorMsg);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                try {
                    JSONObject allObj = new JSONObject(response.body());
                    if (allObj.getBoolean("status")) {
                        List<GoodsLeaveMessageDetailItem> list = new ArrayList<>();
                        JSONArray jsonArray = allObj.getJSONArray("data");
                        // An empty data array is reported as an empty data set whatever the page
                        // number, unlike the two user-centre loaders, which return an empty model
                        // for pages after the first.
                        if (jsonArray.length() <= 0) {
                            view.onApiResult("數据集为空", 0, errorMsg);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new GoodsLeaveMessageDetailItem(jsonArray.getJSONObject(i)));
                            }
                            if (list.size() > 0) {
                                // As in the other loaders, a missing pagination key throws here
                                // and the page is reported as a parse error.
                                Pagination pagination = new Pagination(allObj.getString("pagination"));
                                view.showLeaveMessageDetail(new GoodsLeaveMessageDetailModel(pagination, list));
                            } else {
                                if (page != 1) {
                                    view.showLeaveMessageDetail(new GoodsLeaveMessageDetailModel(new Pagination(page, 0, 0), list));
                                } else {
                                    view.onApiResult("數据集为空", 0, errorMsg);
                                }
                            }
                        }

                    } else {
                        view.onApiResult(allObj.getString("info"), getErrCode(allObj), errorMsg);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, errorMsg);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * Sets the not-answer flag of a thread. isNotAnswer is sent as given, while basicId is
     * converted to its decimal text. The raw body goes to showNotAnswerUpdated.
     */
    public void updateNotAnswer(String isNotAnswer, int basicId) {
        showDialog();
        String url = "https://api.market.example/api/qa/updatebisnotanswer";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("isnotanswer", isNotAnswer);
        params.put("basicid", basicId + "");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showNotAnswerUpdated("伺服器不給力",false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // A true flag means only that the server answered; whether the flag was changed
                // must be read from the body.
                view.showNotAnswerUpdated(response.body(), true);
            }
        }, false, context, true);
    }
}

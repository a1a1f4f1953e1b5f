/*
 * Runs identity-card checks against the user-centre API and reports them to one VerificationView.
 * requestIdCardCode fetches a verification code, and loadIdCardImage downloads an image into a
 * caller's ImageView. The verify methods post the real name with card images and details. Each
 * verify method logs the raw body and wraps it in a VerificationModel whose type number matches
 * the view method it calls. Network errors from every verify method go to onApiResult with the
 * same fixed texts.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.i7391.i7391App.callback.VerificationView;
import com.i7391.i7391App.model.VerificationModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog state comes from BasePresenter and is set up in the constructor. Each verify request
 * shows the dialog before posting and dismisses it in both callbacks.
 */
public class IdCardVerificationPresenter extends BasePresenter {
    private Context context;
    private VerificationView view;

    public IdCardVerificationPresenter(Context context, VerificationView view) {
        this.context = context;
        this.view = view;
        // Must run before any request method, since they all use the dialog helpers.
        initDialog(context);
    }
    /**
     * Downloads a bitmap whose query string is key and ran appended as given, and sets it directly
     * onto imageView on success. It does not call showDialog itself. On failure the ImageView is
     * left as it was, and the view gets the same failure text through showIdCardCode with false.
     */
    public void loadIdCardImage(final ImageView imageView, String key, String ran) {
        String url = "http://idcheck.market.example/index.php/home/image.html?key=" + key + "&ran=" + ran;
        HttpHelper.getBitmap(url, new BitmapCallback() {
            @Override
            public void onError(Response<Bitmap> response) {
                dismissDialog();
                view.showIdCardCode("驗證碼獲取失敗，請點擊重試", false);
            }

            @Override
            public void onSuccess(Response<Bitmap> response) {
                dismissDialog();
                imageView.setImageBitmap(response.body());
            }
        }, false);
    }

    /**
     * Fetches a verification code with a GET and no token parameters. Only a true status with a
     * code that is neither empty nor the text false reaches showIdCardCode with true. Every other
     * outcome dismisses the dialog and sends one fixed failure text with false: a network error, a
     * false status, a rejected code or a parse error.
     */
    public void requestIdCardCode() {
        showDialog();
        String url = "https://api.market.example/api/usercenter/getidcardcode";
        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showIdCardCode("驗證碼獲取失敗，請點擊重試", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resObj = new JSONObject(response.body());
                    // getBoolean, getJSONObject and getString throw when their key is missing, so
                    // a body without status, data or code falls into the catch block.
                    if (resObj.getBoolean("status")) {
                        JSONObject dataObj = resObj.getJSONObject("data");
                        String code = dataObj.getString("code");
                        if(code==null || "".equals(code) || "false".equals(code)) {
                            dismissDialog();
                            view.showIdCardCode("驗證碼獲取失敗，請點擊重試", false);
                        }else {
                            // On this path the loading dialog is not dismissed here. Any dismissal
                            // is left to whatever handles showIdCardCode with true.
                            view.showIdCardCode(dataObj.getString("code"), true);
                        }
                    } else {
                        dismissDialog();
                        view.showIdCardCode("驗證碼獲取失敗，請點擊重試", false);
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    view.showIdCardCode("驗證碼獲取失敗，請點擊重試", false);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * Posts one card image and the real name, which is sent under the key pwd, as in every verify
     * method here. The body is not parsed; it is passed on whole inside the model.
     */
    public void verifyHkIdCard(String img, String realName) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/hkidcardverification";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("img", img);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // Failure reports here and in every other verify method use code 0 and the same
                // context text. The card-specific show method is not called on this path, so the
                // view learns of the failure only through onApiResult.
                view.onApiResult("伺服器不給力", 0, "登陸失敗");

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Type 3 pairs with showHkIdCardVerification. The other card kinds use 4 with the overseas,
                // 5 with the Macau, 1 with the Taiwan and 2 with the Taiwan child callback, and the two must
                // be kept in step.
                view.showHkIdCardVerification(new VerificationModel(response.body(),3));

            }
        }, false, context, true);
    }

    /**
     * Same as verifyHkIdCard but posts to the V2 endpoint and adds the idno field. The result
     * still goes to showHkIdCardVerification with type 3.
     */
    public void verifyHkIdCardV2(String img, String realName, String idNo) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/hkidcardverificationV2";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("img", img);
        // idno is the only field added over verifyHkIdCard.
        params.put("idno", idNo);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showHkIdCardVerification(new VerificationModel(response.body(),3));

            }
        }, false, context, true);
    }

    /**
     * Overseas card check with front, back and hand-held images. The result goes to
     * showOsIdCardVerification with type 4.
     */
    public void verifyOsIdCard(String realName, String frontImg, String backImg, String handleImg) {
        // Takes the real name first and three images in front, back and hand-held order; the
        // argument order differs from verifyHkIdCard.
        showDialog();
        String url = "https://api.market.example/api/usercenter/osidcardverification";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("frontimg", frontImg);
        params.put("backimg", backImg);
        params.put("handleimg", handleImg);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // Like the other verify methods, a network error does not reach
                // showOsIdCardVerification.
                view.onApiResult("伺服器不給力", 0, "登陸失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The body is passed on unparsed, so the view has to read the server's verdict
                // from the JSON text itself.
                view.showOsIdCardVerification(new VerificationModel(response.body(),4));
            }
        }, false, context, true);
    }

    /**
     * V2 of the overseas check. It adds idno and keeps type 4 and showOsIdCardVerification.
     */
    public void verifyOsIdCardV2(String realName, String frontImg, String backImg, String handleImg, String idNo) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/osidcardverificationV2";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("frontimg", frontImg);
        params.put("backimg", backImg);
        params.put("handleimg", handleImg);
        // idno is added after the three images.
        params.put("idno", idNo);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showOsIdCardVerification(new VerificationModel(response.body(),4));
            }
        }, false, context, true);
    }

    /**
     * Macau card check with a single image. The result goes to showMacauIdCardVerification with type 5.
     */
    public void verifyMacauIdCard(String img, String realName) {
        showDialog();
        // The Macau endpoint takes the same two fields as the basic Hong Kong check, img and pwd.
        String url = "https://api.market.example/api/usercenter/masidcardverification";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("img", img);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showMacauIdCardVerification(new VerificationModel(response.body(),5));

            }
        }, false, context, true);
    }

    /**
     * V2 of the Macau check. It adds idno and keeps type 5 and showMacauIdCardVerification.
     */
    public void verifyMacauIdCardV2(String img, String realName, String idNo) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/masidcardverificationV2";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("img", img);
        // idno is the only field added over verifyMacauIdCard.
        params.put("idno", idNo);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showMacauIdCardVerification(new VerificationModel(response.body(),5));

            }
        }, false, context, true);
    }

    /**
     * Taiwan card check using date fields, a site id, an apply reason, an id number, a code and a
     * captcha. Year, month and day are sent as separate strings exactly as passed in. The result
     * goes to showTwIdCardVerification with type 1.
     */
    public void verifyTwIdCard(String realName, String year, String month, String day, String siteId, String applyReason, String idno, String code, String captcha) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/twidcardverification";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        // The three date parts are separate strings, so any padding or format the server expects
        // must already be in the caller's values.
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        params.put("siteid", siteId);
        params.put("applyreason", applyReason);
        params.put("idno", idno);
        // code and captcha are sent as given.
        params.put("code", code);
        params.put("captcha", captcha);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Type 1 is shared with verifyTwIdCardWithImg, so the view cannot tell from the
                // model which of the two requests produced it.
                view.showTwIdCardVerification(new VerificationModel(response.body(),1));
            }
        }, false, context, true);
    }

    /**
     * Taiwan check that sends three images in place of code and captcha. It reports through
     * showTwIdCardVerification with type 1, the same as verifyTwIdCard.
     */
    public void verifyTwIdCardWithImg(String realName, String year, String month, String day, String siteId, String frontImg, String backImg, String handleImg, String applyReason, String idno) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/twidcardverificationwithimg";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        params.put("siteid", siteId);
        params.put("applyreason", applyReason);
        params.put("idno", idno);
        // The three images replace the code and captcha fields of verifyTwIdCard, while the name,
        // date, site, reason and id fields are kept.
        params.put("frontimg", frontImg);
        params.put("backimg", backImg);
        params.put("handleimg", handleImg);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                view.showTwIdCardVerification(new VerificationModel(response.body(),1));
            }
        }, false, context, true);
    }

    /**
     * Taiwan child card check with one image. The result goes to showTwChildIdCardVerification with type 2.
     */
    public void verifyTwChildIdCard(String realName, String idno, String img) {
        showDialog();
        // Only the real name, the id number and one image are sent.
        String url = "https://api.market.example/api/usercenter/twchildidcardverification";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("img", img);
        params.put("idno", idno);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // Type 2 is also used by verifyTwChildIdCardWithImg, which posts to the same
                // endpoint.
                view.showTwChildIdCardVerification(new VerificationModel(response.body(),2));
            }
        }, false, context, true);
    }

    /**
     * Posts to the same endpoint as verifyTwChildIdCard. The only difference is the extra backimg
     * and handleimg fields, and the result goes the same way through showTwChildIdCardVerification with type
     * 2.
     */
    public void verifyTwChildIdCardWithImg(String realName, String idno, String img, String backImg, String handleImg) {
        showDialog();
        String url = "https://api.market.example/api/usercenter/twchildidcardverification";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("pwd", realName);
        params.put("img", img);
        params.put("idno", idno);
        // These two keys are the only difference from verifyTwChildIdCard, so the endpoint
        // receives either one image or three under the same path.
        params.put("backimg", backImg);
        params.put("handleimg", handleImg);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "登陸失敗");

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The model is built the same way as in verifyTwChildIdCard, so the view handles
                // both requests alike.
                view.showTwChildIdCardVerification(new VerificationModel(response.body(),2));
            }
        }, false, context, true);
    }

}

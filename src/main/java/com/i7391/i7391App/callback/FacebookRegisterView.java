package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.facebook.FacebookRegisteHKMOModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteMainlandModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteTWModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSCheckModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSModel;

/**
 * Each region has its own model. SMS send and check apply to the mainland flow.
 */
public interface FacebookRegisterView extends ApiCallback {
    // Facebook 注册 中国 账号
    void showRegisterMainland(FacebookRegisteMainlandModel model);

    // Facebook 注册 台湾 账号
    void showRegisterTW(FacebookRegisteTWModel model);

    // Facebook 注册 港澳 账号
    void showRegisterHKMO(FacebookRegisteHKMOModel model);

    // Facebook 注册 中国 发送手机验证码
    void showRegisterSms(FacebookRegisterCodeSMSModel model);

    // Facebook 注册 中国 检查验证码是否在有效时间内
    void showRegisterSmsCheck(FacebookRegisterCodeSMSCheckModel smsCheckModel);
}

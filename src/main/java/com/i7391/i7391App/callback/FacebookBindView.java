/*
 * Facebook bind flow callbacks: bind or unbind, SMS code and code-time check, each as a model.
 * ResultView adds showResult with code, errCode and success, plus onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.FacebookCodeOutTimeCheckModel;
import com.i7391.i7391App.model.facebook.FacebookBindCodeSMSModel;
import com.i7391.i7391App.model.facebook.FacebookBindModel;

public interface FacebookBindView extends ResultView {

    // Facebook 绑定、解绑账号
    void showFacebookBind(FacebookBindModel facebookBindModel);

    // Facebook 绑定 时发送验证码
    void showFacebookBindSms(FacebookBindCodeSMSModel smsModel);

    // Facebook 检查验证码是否在有效时间内
    void showFacebookCodeCheck(FacebookCodeOutTimeCheckModel checkModel);
}

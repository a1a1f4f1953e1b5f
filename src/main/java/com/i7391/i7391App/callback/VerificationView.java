package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.VerificationModel;

/**
 * 证件认证
 */

public interface VerificationView extends ApiCallback {
    //证件获取
    void showHkIdCardVerification(VerificationModel verificationModel);

    // 实名认证 提交
    void showTwChildIdCardVerification(VerificationModel verificationModel);

    //实名认证 upload 上传图片
    void showOsIdCardVerification(VerificationModel verificationModel);

    // 实名认证 get 上传图片
    void showMacauIdCardVerification(VerificationModel verificationModel);

    // 实名认证 获取遮罩层标志
    void showIdCardCode(String s, boolean flag);

    // 实名认证 修改证件
    void showTwIdCardVerification(VerificationModel verificationModel);
}

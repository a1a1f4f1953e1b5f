package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.VerificationModel;

/**
 * 证件认证
 */

public interface VerificationView extends ApiCallback {
    //证件获取
    void showVerificationA(VerificationModel verificationModel);

    // 实名认证 提交
    void showVerificationB(VerificationModel verificationModel);

    //实名认证 upload 上传图片
    void showVerificationC(VerificationModel verificationModel);

    // 实名认证 get 上传图片
    void showVerificationD(VerificationModel verificationModel);

    // 实名认证 获取遮罩层标志
    void showVerificationFlag(String s, boolean flag);

    // 实名认证 修改证件
    void showVerificationE(VerificationModel verificationModel);
}

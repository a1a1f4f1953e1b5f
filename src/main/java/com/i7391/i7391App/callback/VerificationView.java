package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.VerificationModel;

/**
 * 证件认证
 */

public interface VerificationView extends ApiCallback {
    // Hong Kong ID card verification
    void showHkIdCardVerification(VerificationModel verificationModel);

    // Taiwan child ID verification
    void showTwChildIdCardVerification(VerificationModel verificationModel);

    // mainland (overseas) ID card verification
    void showOsIdCardVerification(VerificationModel verificationModel);

    // Macau ID card verification
    void showMacauIdCardVerification(VerificationModel verificationModel);

    // the code for the ID verification captcha, or the failure message
    void showIdCardCode(String s, boolean flag);

    // Taiwan ID card verification
    void showTwIdCardVerification(VerificationModel verificationModel);
}

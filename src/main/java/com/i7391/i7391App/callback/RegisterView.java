/*
 * Callback for a registration flow that reports three separate results, each as its own model:
 * sending a code, verifying it, and the final register outcome.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.register.RegisterModel1;
import com.i7391.i7391App.model.register.RegisterModel2;
import com.i7391.i7391App.model.register.RegisterResultModel;

public interface RegisterView extends ApiCallback {

    void onSendCodeResult(RegisterModel1 registerModel1);

    void onVerifyResult(RegisterModel2 registerModel2);

    void onRegisterResult(RegisterResultModel registerResultModel);
}

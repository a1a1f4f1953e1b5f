/*
 * Makes a text link that leads to identity verification: for type 1, onClick loads the stored user
 * and, when the verification status is 0 or 2, passes the user type and status to
 * VerificationNavigator. updateDrawState gives the same blue, non-underlined look as
 * AgreementSpan.
 */
package com.i7391.i7391App.util;

import com.i7391.i7391App.R;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.model.UserInfor;

public class IdCardValidateSpan extends ClickableSpan {


    private Context context;
    private int validateType;
    private View view;

    public IdCardValidateSpan(Context context, int validateType, View view) {
        this.context = context;
        this.validateType = validateType;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // Any exception inside the click, such as from missing user info or a context that is not
        // an Activity, is caught and printed, so a failed tap does nothing.
        try {
            if (((Activity) context).isFinishing()) return;
            switch (validateType) {
            case 1:
                UserInfor userInfor = ShopApplication.loadUserInfor();
                if (userInfor.getbIsValidateIDCard() == 0
                        || userInfor.getbIsValidateIDCard() == 2) {
                    VerificationNavigator.navigateToVerification(context, userInfor.getTiUserType(), userInfor.getbIsValidateIDCard());
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(context, R.color.agreement_link_blue));
        ds.setUnderlineText(false);
    }
}

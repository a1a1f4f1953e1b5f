/*
 * Turns a tapped link in styled text into navigation: onClick reads the type fixed at construction
 * and starts the matching screen, while updateDrawState paints the link in the agreement colour
 * with no underline. The context passed in must be an Activity, because the finishing checks cast
 * it.
 */
package com.i7391.i7391App.util;

import com.i7391.i7391App.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.rechargeorpay.HKDRechargeTypeActivity;
import com.i7391.i7391App.activity.rechargeorpay.MainlandAndTWRechargeTypeListActivity;
import com.i7391.i7391App.activity.rechargeorpay.MalaysiaRechargeTypeActivity;
import com.i7391.i7391App.activity.register.RegisterPrivacyStatementAcitivity;
import com.i7391.i7391App.activity.register.RegistrationAgreementActivity;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Fee;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_UnSell;
import com.i7391.i7391App.activity.setting.DepositActivity_Agreement;
import com.i7391.i7391App.model.UserInfor;

public class AgreementSpan extends ClickableSpan {


    private Context context;
    private int agreementType;

    /**
     * Types 1, 2, 4, 6 and 7 each open a fixed screen, and type 5 opens a recharge screen chosen
     * by the logged-in user's type; 3 or any other value makes a tap do nothing.
     */
    public AgreementSpan(Context context, int agreementType) {
        this.context = context;
        this.agreementType = agreementType;
    }

    @Override
    public void onClick(View view) {

        // A tap that arrives while the activity is closing starts nothing.
        if (((Activity) context).isFinishing()) return;

        switch (agreementType) {
        case 1:
            Intent intent = new Intent(context, RegistrationAgreementActivity.class);
            context.startActivity(intent);
            break;
        case 2:
            intent = new Intent(context, RegisterPrivacyStatementAcitivity.class);
            context.startActivity(intent);
            break;
        case 4:
            intent = new Intent(context, DepositActivity_Agreement.class);
            context.startActivity(intent);
            break;
        case 5:
            // With no stored user the tap returns without navigating. User types outside 1 to 4
            // match no inner case and open nothing.
            UserInfor userInfor = ShopApplication.loadUserInfor();
            if (userInfor == null || ((Activity) context).isFinishing()) return;
            int userType = userInfor.getTiUserType();
            // User types 1 and 3 share the same recharge list screen; each other type opens its own.
            switch (userType) {
            case 1:
                intent = new Intent(context, MainlandAndTWRechargeTypeListActivity.class);
                context.startActivity(intent);
                break;
            case 2:
                intent = new Intent(context, HKDRechargeTypeActivity.class);
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(context, MainlandAndTWRechargeTypeListActivity.class);
                context.startActivity(intent);
                break;
            case 4:
                intent = new Intent(context, MalaysiaRechargeTypeActivity.class);
                context.startActivity(intent);
                break;
            }
            break;
        case 6:
            intent = new Intent(context, ReleaseSellActivity_Fee.class);
            context.startActivity(intent);
            break;
        case 7:
            intent = new Intent(context, ReleaseSellActivity_UnSell.class);
            context.startActivity(intent);
            break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The default link styling is applied first, so the colour and underline settings after it
        // override it.
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(context, R.color.agreement_link_blue));
        ds.setUnderlineText(false);
    }
}

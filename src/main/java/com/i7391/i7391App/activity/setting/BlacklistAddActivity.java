/*
 * A form for adding a user to the seller's blacklist, given a numeric user id and a reason.
 * onCreate needs a stored user to get the seller's own id; without one it goes to login, and with
 * one it wires the views and the presenter. submitBlacklist validates the fields and calls
 * addBlacklist, and the answer arrives in showBlacklistAdded. On success the screen finishes
 * shortly after a confirmation, and BlacklistActivity, which opens this screen, reloads in its
 * onResume. Touching anywhere outside an EditText hides the soft keyboard through the listeners
 * that setUpUI installs.
 */
package com.i7391.i7391App.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.BlacklistView;
import com.i7391.i7391App.model.BlacklistModel;
import com.i7391.i7391App.presenter.BlacklistPresenter;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistAddActivity extends BaseActivity implements BlacklistView, View.OnClickListener {

    private BlacklistPresenter apiClient;

    private EditText reasonInput;
    private EditText userIdInput;
    private Button submitButton;
    private LinearLayout rootLayout;

    private String reason;
    /**
     * The logged-in seller's own id, used to reject adding oneself to the blacklist.
     */
    private int ownUserId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_blacklist_add, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.blacklist_add_title));

        showNoticeImage(R.drawable.ic_header_back);

        // Without a stored user, no views or presenter are bound and gotoLogin is called instead.
        if (ShopApplication.loadUserInfor() != null) {

            ownUserId = ShopApplication.loadUserInfor().getiUserID();

            rootLayout = findViewById(R.id.rootLinearLayout);

            // Installs the keyboard-hiding touch listeners across the whole form, starting from
            // the root layout.
            setUpUI(rootLayout);

            submitButton = findViewById(R.id.submit);

            userIdInput = findViewById(R.id.userId);
            reasonInput = findViewById(R.id.blackReason);

            apiClient = new BlacklistPresenter(this, this);
            bindListeners();

        } else {

            gotoLogin(false);

        }
    }

    private void bindListeners() {

        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);

        // The listed actions hide the keyboard and return true to consume the action. Any other
        // action returns false and gets the default handling.
        reasonInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                switch (actionId) {

                    // the reason field's own id is accepted as an IME action id
                    case R.id.blackReason:
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_NEXT:

                        AppUtils.hideSoftInputForView(BlacklistAddActivity.this, rootLayout);

                        return true;

                }

                return false;

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("seller blacklist add", "", "");

    }

    /**
     * Checks the fields in order: a non-empty id, then a numeric id that isn't the seller's own,
     * then a non-empty reason. The first failure shows a 2000 ms message and stops. For example,
     * an id entered as " 42 " trims to 42 and passes if the seller's own id differs.
     */
    private void submitBlacklist() {

        adjustSoftInput();

        userId = userIdInput.getText().toString().trim();

        // The reason is not trimmed, so only a completely empty field is rejected below.
        reason = reasonInput.getText().toString();

        if (!(userId != null && !"".equals(userId))) {

            showTimedDialog("用戶編號不能為空", 2000, false);

            return;
        }

        // Integer.parseInt throws NumberFormatException for non-numeric or out-of-range input;
        // that case is reported to the user as an invalid id.
        try {
            if (Integer.parseInt(userId) == ownUserId) {

                showTimedDialog("不能把自己加入黑名單", 2000, false);

                return;
            }
        } catch (NumberFormatException e) {

            showTimedDialog("用戶編號格式不正確", 2000, false);

            return;
        }

        if (!(reason != null && !"".equals(reason))) {

            showTimedDialog("用戶原因不能為空", 2000, false);
            return;

        }

        // Offline, nothing is sent.
        if (checkNetworkAvailable()) {

            apiClient.addBlacklist(reason, userId);

        }

    }

    @Override
    public void showBlacklistRemoved(String responseBody, boolean isSuccess) {
    }

    /**
     * When isSuccess is false, responseBody is shown as the error. Otherwise the JSON status
     * decides the outcome, and a missing field throws into the catch.
     */
    @Override
    public void showBlacklistAdded(String responseBody, boolean isSuccess) {

        if (isSuccess) {

            try {

                JSONObject jObject = new JSONObject(responseBody);

                if (jObject.getBoolean("status")) {

                    sendEvent("seller blacklist add", "confirm success", "");

                    showTimedDialog("添加成功", 1000, true);

                    // The screen finishes 1100 ms later, which is 100 ms after the 1000 passed to
                    // the success dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1100);

                } else {

                    sendEvent("seller blacklist add", "confirm fail", "");

                    if (handleSessionMessage(jObject.getString("info")) || handleLoginCode(getErrCode(jObject))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(jObject.getString("info"), 3000, false);
                    }
                }


            } catch (JSONException e) {

                sendEvent("seller blacklist add", "confirm fail", "");

                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }

        } else {

            sendEvent("seller blacklist add", "confirm fail", "");

            showTimedDialog(responseBody, 3000, false);

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;

            case R.id.submit:

                if (AppUtils.isFastClick()) return;


                sendEvent("seller blacklist add", "confirm button", "");


                submitBlacklist();

                break;

            default:
                break;

        }
    }

    @Override
    public void onApiResult(String message, int status, Object requestTag) {

    }

    @Override
    public void showBlacklist(BlacklistModel blacklistModel) {

    }

    /**
     * If the window's soft input mode is unspecified, it switches the mode to hidden. It then
     * writes unspecified back into the attributes object, so the same check matches again on later
     * calls.
     */
    public void adjustSoftInput() {

        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    public void setUpUI(final View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    adjustSoftInput();
                    AppUtils.hideSoftInputForView(BlacklistAddActivity.this, view);
                    // Returning false leaves the touch to the view's own handling.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);
            }
        }
    }
}

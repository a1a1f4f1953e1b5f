/*
 * Lets the user write one free-text message for an order and send it through
 * ContactSellerPresenter. The send button runs sendMessage, which checks network and non-empty
 * input, empties the field and posts the text. The presenter replies through showContactMessage
 * with either a literal failure string or a JSON body whose status and info fields decide between
 * closing the screen and showing an error. setUpUI and resetSoftInputMode hide the keyboard when
 * the user touches anywhere outside the input.
 */
package com.i7391.i7391App.activity.message.order;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ContactSellerView;
import com.i7391.i7391App.model.ContactSellerModel;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.presenter.ContactSellerPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：訂單留言發送</p>
 */
public class OrderMsgSendActivity extends BaseActivity implements ContactSellerView {

    private ContactSellerPresenter presenter;
    private String orderId;
    /**
     * Used only to close the screen in onCreate when no user is logged in.
     */
    private int userId;
    private Button sendButton;
    private EditText inputEdit;
    private TextView countText;
    /**
     * Root of the form; setUpUI walks it and the editor action hides the keyboard through it.
     */
    private LinearLayout container;

    /**
     * Connects the send button, the back icon and the keyboard's editor action; needs the views
     * found in onCreate first.
     */
    private void bindClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;

                sendMessage();
            }
        });
        // The back icon closes the screen without sending.
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick())
                    return;

                finish();
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter (IME_NULL), Go, Next or the field's own action id only hide the keyboard
                // and are consumed; none of them sends. Other actions return false and get default
                // handling.
                if (actionId == R.id.input_edit || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
                    AppUtils.hideSoftInputForView(OrderMsgSendActivity.this, container);
                    return true;
                }

                return false;
            }
        });
    }

    private void sendMessage() {
        // The keyboard is asked to hide first, even when a check below then stops the send.
        resetSoftInputMode();

        if (!checkNetworkAvailable())
            return;

        String content = inputEdit.getText().toString();
        // Only a fully empty field is refused; text made only of spaces is still sent.
        if (content == null || "".equals(content)) {
            showTimedDialog("請輸入要提交的留言内容", 2000, false);
            return;
        }

        // The field is emptied as soon as the request goes out, before the reply is known.
        inputEdit.setText("");
        presenter.sendMessage(orderId, "0", content);
    }

    private void bindTextWatcher() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the characters of the whole field after each change, e.g. 5 characters
                // shows 5/110; the 110 is only displayed, not enforced here.
                int count = inputEdit.getText().toString().length();
                countText.setText(count + "/110");
            }
        });
    }

    @Override
    public void showContactMessage(String result) {
        // The failure text arrives as a plain string, not JSON, so it is handled before parsing.
        if ("發送失敗".equals(result)) {
            showTimedDialog(result, 3000, false);
        } else {
            try {
                JSONObject object = new JSONObject(result);
                boolean status = object.getBoolean("status");
                // On success the dialog lasts 1000 ms and the screen closes at 1100 ms, after the
                // dialog; the list screen then reloads in its onResume.
                if (status) {
                    showTimedDialog(getResources().getString(R.string.feedback_success), 1000, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1100);
                } else {
                    // A false status carries its reason in info; a session message or login error
                    // code shows the login dialog instead of the reason.
                    String message = object.getString("info");
                    if (handleSessionMessage(message) || handleLoginCode(getErrCode(object)))
                        showLoginExpiredDialog(false);
                    else
                        showTimedDialog(object.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON, or lacks status or info, lands here.
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * This screen reacts only to showContactMessage; the other three callbacks are empty, so such
     * results are ignored here.
     */
    @Override
    public void onApiResult(String message, int type, Object extra) {

    }

    @Override
    public void showContactSeller(ContactSellerModel result) {

    }

    @Override
    public void showFixedQuestions(FixedQuestionListModel result) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when the base class sends the user to the splash screen.
        if (redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_order_message_send, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.btn_contact));
        showNoticeImage(R.mipmap.arrow_left);

        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        getIntent().getIntExtra("KEY_SELLER_ID", 0);
        getIntent().getIntExtra("KEY_BUYER_ID", 0);

        userId = (int) PrefsHelper.get(OrderMsgSendActivity.this, "ACCESS_UID", 0);
        // No logged-in user: the screen closes before any view is set up.
        if (userId == 0) {
            finish();
            return;
        }

        container = (LinearLayout) findViewById(R.id.container);
        // Called once after the layout is inflated, so every view in the container gets the
        // hide-keyboard listener.
        setUpUI(container);
        sendButton = (Button) findViewById(R.id.submit_button);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        countText = (TextView) findViewById(R.id.count_text);
        presenter = new ContactSellerPresenter(this, this);
        bindClickListeners();
        bindTextWatcher();
    }

    /**
     * Walks the view tree depth-first from view. Each view that is not an EditText gets a touch
     * listener that hides the keyboard, so touching the input itself keeps it open. The listener
     * returns false, so the touch still reaches the view's own handling, such as the send button's
     * click.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    resetSoftInputMode();
                    AppUtils.hideSoftInputForView(OrderMsgSendActivity.this, view);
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

    /**
     * Acts only while the window's soft input mode is SOFT_INPUT_STATE_UNCHANGED. It asks for the
     * hidden state, then writes UNCHANGED back into the attributes field without applying it, so
     * the next call sees UNCHANGED again and repeats the hide request.
     */
    public void resetSoftInputMode() {
        int mode = getWindow().getAttributes().softInputMode;
        if (mode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        }
    }

}

/*
 * Shows a form where the user types a free-text question about one goods item and sends it to the
 * seller; when the signed-in user is that seller, only the header and button text change. onCreate
 * reads the goods number and seller id from the Intent and the user id from preferences, then
 * binds views and listeners. A send click goes through submitMessage to
 * GoodsQaPresenter.submitGoodsQuestion, and the presenter reports back through showLeaveMessage,
 * which either closes the screen shortly after success or shows the error. The other
 * LeaveMessageView callbacks are left empty here, and the touch listeners from setUpUI hide the
 * keyboard when anything outside the text field is tapped.
 */
package com.i7391.i7391App.activity.message.goods;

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
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsMsgSendActivity extends BaseActivity implements LeaveMessageView {

    /**
     * Goods number from the Intent; it is passed unchanged to the presenter with each question.
     */
    private String goodsNo;
    /**
     * Seller id from the Intent, defaulting to 0; comparing it with accessUid decides whether the
     * seller texts are used.
     */
    private int sellerId;
    /**
     * Signed-in user id read from preferences; 0 means it was not stored.
     */
    private int accessUid;

    private LinearLayout rootLayout;
    private GoodsQaPresenter sendPresenter;
    private Button sendButton;
    private EditText contentEdit;
    private TextView wordCountView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;

        LayoutInflater.from(this).inflate(R.layout.i7391_goods_qa_send_activity, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.notice_goods_qa_send);

        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
        // The stored value is cast to Integer, so the preference has to hold an int; the default 0
        // takes part in the check below.
        accessUid = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
        if (sellerId == 0 || accessUid == 0) {
            AppLog.logError("賣家id未傳過來");
            finish();
        }

        rootLayout = findViewById(R.id.rootLayout);
        setUpUI(rootLayout);
        sendButton = findViewById(R.id.sendButton);
        contentEdit = findViewById(R.id.contentEdit);
        wordCountView = findViewById(R.id.wordCountView);

        // Equal ids mean the seller is posting on their own goods, so the seller header and button
        // text are shown instead of the buyer ones.
        if (sellerId == accessUid) {
            // 賣家專用
            showSubtitle(getResources().getString(R.string.goods_qa_send_activity_header_seller));
            sendButton.setText(getResources().getString(R.string.goods_qa_send_btn_for_seller));

        } else {
            showSubtitle(getResources().getString(R.string.goods_qa_send_activity_header));
            sendButton.setText(getResources().getString(R.string.goods_qa_send_btn));
        }

        sendPresenter = new GoodsQaPresenter(this, this);
        bindListeners();
        bindTextWatcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("Q&A general goods question", "", "");
    }

    private void bindListeners() {

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppUtils.isFastClick filters repeated taps, so one burst of taps sends at most
                // one request.
                if (AppUtils.isFastClick()) return;
                submitMessage();
            }
        });

        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                GoodsMsgSendActivity.this.finish();
            }
        });

        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /**
                 * 監聽鍵盤上的按鈕
                 */
                if (actionId == R.id.contentEdit ||
                        actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideSoftInputForView(GoodsMsgSendActivity.this, rootLayout);
                    return true;
                } else return false;
            }
        });
    }

    private void submitMessage() {

        // Any send attempt first adjusts the soft input mode, even when the network check then
        // stops it.
        adjustSoftInput();
        if (!checkNetworkAvailable()) return;

        String content = contentEdit.getText().toString();
        // An empty text never reaches the presenter; instead a prompt is shown for 2 seconds.
        if (content != null && !"".equals(content)) {
            // 送出留言
            sendPresenter.submitGoodsQuestion(goodsNo, sellerId, content, "0");
        } else {
            showTimedDialog("請輸入要提交的留言内容", 2000, false);
        }
    }

    private void bindTextWatcher() {

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {/*do nothing*/}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {/*do nothing*/}

            @Override
            public void afterTextChanged(Editable editable) {

                // The counter shows the current length against 200, e.g. 37 typed characters show
                // "37/200"; it updates after every edit.
                int currentCount = contentEdit.getText().toString().length();
                wordCountView.setText(currentCount + "/200");
            }
        });
    }

    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel goodsLeaveMessageDetailModel) {
    }

    @Override
    public void showLeaveMessage(String message) {
        // A literal failure text, not JSON, is handled first, so it never reaches the JSON parser.
        if ("發送失敗".equals(message)) {
            sendEvent("Q&A general goods", "question fail", "-1");
            showTimedDialog(message, 3000, false);
            return;
        }
        try {
            JSONObject response = new JSONObject(message);
            boolean status = response.getBoolean("status");
            if (status) {
                sendEvent("Q&A general goods", "question success", "");
                // Storing 1 under GOODS_DETAIL_ANSWER_FRAGMENT leaves a flag in preferences for
                // another screen to read.
                PrefsHelper.put(GoodsMsgSendActivity.this, "GOODS_DETAIL_ANSWER_FRAGMENT", 1);
                showTimedDialog(getResources().getString(R.string.need_goods_after_send), 1000, true);
                // The screen closes 1100 ms after success, which is 100 ms after the 1000 ms
                // success dialog has gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoodsMsgSendActivity.this.finish();
                    }
                }, 1100);
            } else {
                sendEvent("Q&A general goods", "question fail", getErrCode(response) + "_" + response.getString("info"));
                // An expired session, found from either the info text or the error code, shows the
                // login dialog in place of the server message.
                if (handleSessionMessage(response.getString("info")) || handleLoginCode(getErrCode(response))) {
                    showLoginExpiredDialog(false);
                    return;
                }
                showTimedDialog(response.getString("info"), 3000, false);
            }

        } catch (JSONException e) {
            sendEvent("Q&A general goods", "question fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel model) {
    }

    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel model) {
    }

    @Override
    public void showAnswerSent(String result) {
    }

    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel model) {
    }

    @Override
    public void showNotAnswerUpdated(String message, boolean status) {
    }

    @Override
    public void showQaHidden(String message, boolean status) {
    }

    @Override
    public void onApiResult(String type, int code, Object model) {
    }

    //點選編輯框外，隱藏鍵盤的模式
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //點選非編輯框外的元件，隱藏軟鍵盤
                    adjustSoftInput();
                    AppUtils.hideSoftInputForView(GoodsMsgSendActivity.this, view);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // touched view keep working.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    /**
     * When the window's soft input state is unspecified, the window is told to hide the keyboard,
     * and the attributes field is then set back to unspecified so later calls pass the check
     * again.
     */
    public void adjustSoftInput() {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }
}

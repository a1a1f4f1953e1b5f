/*
 * Lets a user type a free-text answer to a goods message, with a live "n/200" character counter,
 * and send it through GoodsQaPresenter with "0" in the question-id slot. The presenter's reply
 * arrives in showAnswerSent, which closes the screen after a success. The keyboard is hidden when
 * the user touches any non-editor view or presses certain editor actions. resetSoftInputMode runs
 * before each such touch and before each send. onCreate reads the ids from the intent, finds the
 * views, then creates the presenter and attaches the listeners.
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
import com.i7391.i7391App.ShopApplication;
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

/**
 * 商品留言-任意留言
 */
public class GoodsMsgSendSellerActivity extends BaseActivity implements LeaveMessageView {

    private EditText contentEdit;
    private TextView countText;//已输入的内容长度

    private Button sendButton;
    private LinearLayout rootLayout;

    private GoodsQaPresenter answerPresenter;
    private String goodsNo;
    private String sellerId, buyerId;
    private String goodsMsgBasicId;//商品留言id

    /**
     * Only showAnswerSent acts on presenter results here; this callback and the others that follow
     * are empty.
     */
    @Override
    public void showLeaveMessage(String result) {
    }

    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel result) {
    }

    @Override
    public void showLeaveFixedQuestions(FixedQuestionListModel result) {
    }

    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel result) {
    }

    @Override
    public void showMyLeaveMessage(MyGoodsLeaveMessageModel result) {
    }

    @Override
    public void showNotAnswerUpdated(String result, boolean isSuccess) {
    }

    @Override
    public void showQaHidden(String result, boolean isSuccess) {
    }

    @Override
    public void onApiResult(String result, int statusCode, Object extra) {
    }


    private void bindClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitAnswer();
            }
        });

        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
        });

        // The editor action is matched against the editor's own view id, IME_NULL, GO and NEXT.
        // Any of these hides the keyboard and consumes the event. Any other action returns false,
        // so the default handling still runs.
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.et_goods_qa_seller_content ||
                        actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    AppUtils.hideSoftInputForView(GoodsMsgSendSellerActivity.this, rootLayout);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The network check comes before the empty-text check, so with no network nothing at all
     * happens. Empty text shows a prompt and sends nothing.
     */
    private void submitAnswer() {
        resetSoftInputMode();

        if (checkNetworkAvailable()) {
            String content = contentEdit.getText().toString();
            if (content == null || "".equals(content)) {
                showTimedDialog("\u8acb\u8f38\u5165\u8981\u56de\u7b54\u7684\u7559\u8a00\u5185\u5bb9", 2000, false);
                return;
            }
            // Where the card screen sends the chosen card's id, this screen sends "0" together
            // with the typed text.
            answerPresenter.submitGoodsAnswer(goodsMsgBasicId, goodsNo, buyerId, content, "0");
        }
    }

    private void addCountWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only shows the current length, for example 35 characters shows
                // "35/200". It does not cut the text at 200.
                int countInput = contentEdit.getText().toString().length();
                countText.setText(countInput + "/200");
            }
        });
    }

    @Override
    public void showAnswerSent(String result) {
        // A result equal to this literal is handled as a failure without JSON parsing.
        if ("發送失敗".equals(result)) {
            sendEvent("question general goods", "answer fail", "-1");
            showTimedDialog(result, 3000, false);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            if (json.getBoolean("status")) {
                sendEvent("question general goods", "answer success", "");
                PrefsHelper.put(this, "GOODS_DETAIL_ANSWER_FRAGMENT", 1);
                showTimedDialog(getResources().getString(R.string.transfer_success), 1000, true);
                // The finish is posted for 1100 ms, after the 1000 ms success dialog, so the
                // dialog ends before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1100);

            } else {
                // The failure event joins the error code and the info text with an underscore.
                sendEvent("question general goods", "answer fail", getErrCode(json) + "_" + json.getString("info"));
                if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(json.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            sendEvent("question general goods", "answer fail", "json\u89e3\u6790\u5f02\u5e38");
            showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(GoodsMsgSendSellerActivity.this).inflate(R.layout.activity_goods_qa_seller, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_action_back);

        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // Missing int extras default to 0, which becomes the string "0" that the check below
        // treats as absent.
        sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0) + "";
        buyerId = getIntent().getIntExtra("KEY_BUYER_ID", 0) + "";
        goodsMsgBasicId = getIntent().getIntExtra("KEY_Goods_msg_basicid", 0) + "";

        if ("0".equals(sellerId) || "0".equals(buyerId) || "0".equals(goodsMsgBasicId)) {
            AppLog.logError("賣家/買家id未傳過來");
            finish();
        }

        rootLayout = (LinearLayout) findViewById(R.id.ll_base_root);
        setUpUI(rootLayout);

        sendButton = (Button) findViewById(R.id.btn_goods_qa_seller);
        contentEdit = (EditText) findViewById(R.id.et_goods_qa_seller_content);
        contentEdit.setHint(getResources().getString(R.string.write_question_hint));
        countText = (TextView) findViewById(R.id.tv_goods_qa_seller_count);

        // When the logged-in user is the seller, the screen shows the seller subtitle and button
        // text; otherwise it shows the other party's texts.
        if (Integer.parseInt(sellerId) == ShopApplication.loadUserInfor().getiUserID()) {//卖家身份
            showSubtitle(getResources().getString(R.string.goods_msg_goods_text2));
            sendButton.setText(getResources().getString(R.string.goods_msg_answet_text));
        } else {
            showSubtitle(getResources().getString(R.string.goods_msg_person_text2));
            sendButton.setText(getResources().getString(R.string.goods_msg_comment_text));
        }

        answerPresenter = new GoodsQaPresenter(this, this);

        bindClickListeners();
        addCountWatcher();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("question general goods answer", "", "");
    }

    /**
     * Walks the whole view tree recursively. Every non-EditText view gets a touch listener that
     * hides the keyboard for the touched view and returns false, so the view still handles the
     * touch normally.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    resetSoftInputMode();
                    AppUtils.hideSoftInputForView(GoodsMsgSendSellerActivity.this, v);
                    //点击立即隐藏软键盘
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    //软键盘模式未指定时，设为隐藏
    public void resetSoftInputMode() {
        // Runs only while the window's soft-input mode is unspecified. It applies the hidden mode
        // to the window, then writes unspecified back into the attributes field without calling
        // setAttributes, so later calls match again and hide the keyboard each time.
        int softInputMode = getWindow().getAttributes().softInputMode;
        if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }
}

/*
 * Lets a user answer a goods message by picking one fixed answer card from a list passed in the
 * launch intent, filling its {$} blank when the card has one, and sending it through
 * GoodsQaPresenter. The row click listeners, the text watchers and each adapter rebind write three
 * pieces of shared state: the static selectedQuestion, customContent and canSend. submitAnswer
 * reads that state to decide whether to send. The presenter's reply comes back through
 * showAnswerSent, which closes the screen after a success. onCreate reads the intent extras and
 * finds the views before initQuestionList, the presenter and bindClickListeners use them.
 */
package com.i7391.i7391App.activity.message.goods;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.model.FixedQuestion;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品留言-回答卡片留言
 */
public class GoodsMsgSendCardSellerActivity extends BaseActivity implements LeaveMessageView {

    private BaseListAdapter<FixedQuestion> adapter;
    private List<FixedQuestion> fixedQuestions;
    /**
     * Being static, it is shared by every instance of this screen and kept until onDestroy clears
     * it, so a new screen starts with no card selected.
     */
    private static FixedQuestion selectedQuestion;//选中的固定留言

    private ListView listView;
    private Button sendButton;
    private LinearLayout rootLayout;

    private GoodsQaPresenter answerPresenter;
    private String goodsNo;
    private String sellerId, buyerId;
    private String goodsMsgBasicId;//商品留言id

    private String customContent;//文本编辑框内容
    /**
     * It starts true. beforeTextChanged clears it at the start of every edit, and only a valid
     * answer in afterTextChanged or a rebind of the selected row sets it again.
     */
    private boolean canSend = true;//是否可提交留言 false为不可提交

    /**
     * Of the LeaveMessageView callbacks, only showAnswerSent does anything on this screen; this
     * one and the others that follow are left empty.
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

    /**
     * Builds the adapter over the intent's question list. Every bind redraws a row's selection
     * state from selectedQuestion, so one notifyDataSetChanged after a new selection updates all
     * visible rows at once.
     */
    private void initQuestionList() {

        adapter = new BaseListAdapter<FixedQuestion>(this, R.layout.item_question_list) {
            @Override
            protected void convert(final ViewHolder holder, final FixedQuestion question) {
                LinearLayout editLayout = (LinearLayout) holder.getView(R.id.ll_item_question_edit);
                final EditText answerEdit = (EditText) holder.getView(R.id.et_item_question_content);
                final CheckBox questionCheck = (CheckBox) holder.getView(R.id.cb_item_question_content);

                LinearLayout lineOnLayout = (LinearLayout) holder.getView(R.id.ll_item_question_line_on);
                LinearLayout lineOffLayout = (LinearLayout) holder.getView(R.id.ll_item_question_line_off);

                // The {$} placeholder is shown as an empty bracket pair; for example, content
                // "Ship in {$} days" displays as "Ship in (  ) days".
                questionCheck.setText(question.getVcContent().replace("{$}", "(  )"));
                questionCheck.setChecked(selectedQuestion != null && selectedQuestion.equals(question));
                // The two line layouts swap between VISIBLE and INVISIBLE, not GONE, so both keep
                // their space in the row whichever one is showing.
                lineOffLayout.setVisibility(selectedQuestion != null && selectedQuestion.equals(question) ? View.INVISIBLE : View.VISIBLE);
                lineOnLayout.setVisibility(selectedQuestion != null && selectedQuestion.equals(question) ? View.VISIBLE : View.INVISIBLE);

                if (selectedQuestion != null && selectedQuestion.equals(question)) {
                    // Only the selected card shows an answer field, and only when isBisAssign says
                    // it has a blank to fill.
                    editLayout.setVisibility(question.isBisAssign() ? View.VISIBLE : View.GONE);
                    // A question with a {$} blank (isBisAssign) blocks sending until the watcher
                    // sees non-empty text that is not "0". A rebind keeps an answer already typed.
                    canSend = false == question.isBisAssign() || (customContent != null && !"".equals(customContent));
                } else {
                    editLayout.setVisibility(View.GONE);
                }

                //{$}代表填充内容
                answerEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (false == hasFocus) {
                            AppUtils.hideSoftInput(GoodsMsgSendCardSellerActivity.this);
                        }
                    }
                });

                // The watcher from the previous bind is removed, so a recycled EditText keeps
                // only the watcher tied to the question it is bound with now.
                TextWatcher oldWatcher = (TextWatcher) answerEdit.getTag(R.id.et_item_question_content);
                if (oldWatcher != null) {
                    answerEdit.removeTextChangedListener(oldWatcher);
                }
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        canSend = false;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An empty text and a lone "0" both count as no answer: the label goes
                        // back to empty brackets, customContent is cleared, and canSend stays
                        // false from beforeTextChanged. Typing "3" into "Ship in {$} days" shows
                        // "Ship in (3) days" and allows sending.
                        if (s.toString() != null && !"".equals(s.toString()) && !"0".equals(s.toString())) {
                            customContent = s.toString();
                            // Typing a valid answer also makes this card the selection, without
                            // rebinding the list.
                            selectedQuestion = question;
                            questionCheck.setText(question.getVcContent().replace("{$}", "(" + s.toString() + ")"));
                            canSend = true;
                        } else {
                            questionCheck.setText(question.getVcContent().replace("{$}", "(  )"));
                            customContent = "";
                        }
                    }
                };
                answerEdit.addTextChangedListener(watcher);
                answerEdit.setTag(R.id.et_item_question_content, watcher);

                // Tapping a row that is not yet selected selects it, clears any earlier answer,
                // hides the keyboard and rebinds every row. On that rebind, canSend becomes false
                // if the new card has a blank. Tapping the row that is already selected does
                // nothing.
                holder.getView(R.id.ll_item_question_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }

                        if (selectedQuestion == null || !selectedQuestion.equals(question)) {
                            selectedQuestion = question;
                            customContent = "";
                            AppUtils.hideSoftInput(GoodsMsgSendCardSellerActivity.this);//收起键盘
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        adapter.setData(fixedQuestions);
    }

    /**
     * Both buttons ignore taps that AppUtils.isFastClick rejects. The back icon set in onCreate
     * simply closes the screen.
     */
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

    }

    /**
     * A card must be chosen first. canSend must be true, meaning the card has no blank or its
     * blank holds a valid answer. The request is made only when the network check passes.
     */
    private void submitAnswer() {
        if (selectedQuestion == null) {
            showTimedDialog("\u8acb\u9078\u64c7\u9700\u8981\u56de\u7b54\u7684\u7559\u8a00\u5185\u5bb9", 2000, false);
            return;
        }

        if (canSend) {
            if (checkNetworkAvailable()) {
                // Sends the typed blank text, which is empty after a row tap, together with the
                // chosen card's id turned into a string.
                answerPresenter.submitGoodsAnswer(goodsMsgBasicId, goodsNo, buyerId, customContent, selectedQuestion.getiID() + "");
            }
        } else {
            showTimedDialog(getResources().getString(R.string.submit_question_illegle), 2000, false);
        }
    }

    @Override
    public void showAnswerSent(String result) {
        // A result equal to this literal is treated as a failure straight away, without trying to
        // parse it as JSON.
        if ("發送失敗".equals(result)) {
            sendEvent("question card goods", "answer fail", "-1");
            showTimedDialog(result, 3000, false);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            // On success it logs the event, stores 1 under GOODS_DETAIL_ANSWER_FRAGMENT and shows
            // the success dialog for 1000 ms. The finish is posted for 1100 ms, so the dialog's
            // time runs out before the screen closes.
            if (json.getBoolean("status")) {
                sendEvent("question card goods", "answer success", "-1");
                PrefsHelper.put(this, "GOODS_DETAIL_ANSWER_FRAGMENT", 1);
                showTimedDialog(getResources().getString(R.string.transfer_success), 1000, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1100);

            } else {
                sendEvent("question card goods", "answer fail", getErrCode(json) + json.getString("info"));
                // If the server's info text or error code marks a session or login problem, the
                // login-expired dialog is shown instead of the raw message.
                if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(json.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            sendEvent("question card goods", "answer fail", "json\u89e3\u6790\u5f02\u5e38");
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

        LayoutInflater.from(GoodsMsgSendCardSellerActivity.this).inflate(R.layout.activity_goods_qq_seller, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_action_back);

        fixedQuestions = (List<FixedQuestion>) getIntent().getSerializableExtra("KEY_FIXED_QUESTION_LIST");//固定留言集合
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // Missing int extras default to 0, which becomes the string "0" that the next check treats
        // as absent.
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
        listView = (ListView) findViewById(R.id.lv_goods_qq_seller);

        // sellerId always parses, since it was built from an int. When the logged-in user is the
        // seller, the screen shows the seller subtitle and button text; otherwise it shows the
        // other party's texts.
        if (Integer.parseInt(sellerId) == ShopApplication.loadUserInfor().getiUserID()) {//卖家身份
            showSubtitle(getResources().getString(R.string.goods_msg_goods_text2));
            sendButton.setText(getResources().getString(R.string.goods_msg_answet_text));
        } else {
            showSubtitle(getResources().getString(R.string.goods_msg_person_text2));
            sendButton.setText(getResources().getString(R.string.goods_msg_comment_text));
        }

        // The list is built before the presenter exists. That is fine because the presenter is
        // used only on a send tap, which comes after onCreate finishes.
        initQuestionList();
        answerPresenter = new GoodsQaPresenter(this, this);
        bindClickListeners();
    }

    //当前Activity销毁时
    @Override
    protected void onDestroy() {
        // The static selection is cleared before the screen goes away, so the next instance does
        // not inherit it.
        selectedQuestion = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("question card goods answer", "", "");
    }

    /**
     * Walks the view tree from the given view and gives every view except EditTexts a touch
     * listener that clears list focus and hides the keyboard. The listener returns false, so each
     * view still handles the touch itself. onCreate calls this before the adapter is set, so rows
     * the ListView builds later are not walked.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    listView.clearFocus();
                    AppUtils.hideSoftInput(GoodsMsgSendCardSellerActivity.this);
                    AppUtils.hideSoftInputForView(GoodsMsgSendCardSellerActivity.this, rootLayout);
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


}

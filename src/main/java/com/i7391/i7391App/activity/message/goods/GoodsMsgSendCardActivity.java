/*
 * Lets the user send a goods question built from a list of fixed questions passed in the Intent,
 * with a fill-in answer for questions that ask for one. The list adapter draws each question as a
 * check row; tapping a row makes it the selected question, and an answer field is shown under the
 * selected row when it needs input. The selection, the typed answer and the answerValid flag live
 * in shared fields that the row listeners write and submitAnswer reads. submitAnswer sends the
 * answer text and the selected question id through GoodsQaPresenter, and showLeaveMessage handles
 * the reply as the free-text screen does, with seller-specific analytics labels.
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

public class GoodsMsgSendCardActivity extends BaseActivity implements LeaveMessageView {

    private String goodsNo;
    private int sellerId;
    private int accessUid;
    /**
     * Latest fill-in answer typed for the selected question; it is set to "" when a question is
     * selected and when the field is cleared or holds "0".
     */
    private String answerText;

    private LinearLayout rootLayout;
    private GoodsQaPresenter sendPresenter;
    private BaseListAdapter<FixedQuestion> questionAdapter;
    /**
     * Questions from the Intent extra, cast unchecked to a List of FixedQuestion and handed to the
     * adapter unchanged.
     */
    private List<FixedQuestion> questionList;
    private Button sendButton;
    /**
     * Static, so the selection is shared by every instance of this screen; onDestroy clears it so
     * the next screen starts with nothing chosen.
     */
    private static FixedQuestion selectedQuestion;
    private ListView listView;
    /**
     * Whether the current answer may be sent; the row text watcher and each rebind of the selected
     * row set it.
     */
    private boolean answerValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.i7391_goods_qa_send_card, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.notice_goods_qa_send);

        questionList = (List<FixedQuestion>) getIntent().getSerializableExtra("KEY_FIXED_QUESTION_LIST");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
        accessUid = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
        if (sellerId == 0 || accessUid == 0) {
            AppLog.logError("賣家id未傳過來");
            finish();
        }

        rootLayout = findViewById(R.id.rootLayout);
        setUpUI(rootLayout);
        sendButton = findViewById(R.id.sendButton);
        listView = findViewById(R.id.listView);

        if (sellerId == accessUid) {
            // 賣家專用
            showSubtitle(getResources().getString(R.string.goods_qa_send_activity_header_seller));
            sendButton.setText(getResources().getString(R.string.goods_qa_send_btn_for_seller));

        } else {
            showSubtitle(getResources().getString(R.string.goods_qa_send_activity_header));
            sendButton.setText(getResources().getString(R.string.goods_qa_send_btn));
        }

        setupAdapter();
        sendPresenter = new GoodsQaPresenter(this, this);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("Q&A card goods question", "", "");
    }

    @Override
    protected void onDestroy() {
        selectedQuestion = null;

        super.onDestroy();
    }

    private void setupAdapter() {

        // Binds one row each time the list draws it, so checked state, visibility and listeners
        // are all re-derived from selectedQuestion on every bind.
        questionAdapter = new BaseListAdapter<FixedQuestion>(this, R.layout.i7391_goods_send_question_listitem) {
            @Override
            protected void convert(ViewHolder viewHolder, final FixedQuestion item) {

                LinearLayout answerLayout = (LinearLayout) viewHolder.getView(R.id.answerLayout);
                EditText answerEdit = (EditText) viewHolder.getView(R.id.answerEdit);
                final CheckBox questionCheck = (CheckBox) viewHolder.getView(R.id.questionCheck);
                LinearLayout errorLayout = (LinearLayout) viewHolder.getView(R.id.errorLayout);
                LinearLayout clickLayout = (LinearLayout) viewHolder.getView(R.id.clickLayout);
                // The "{$}" placeholder in the question text is shown as "(  )" until an answer is
                // typed into it.
                questionCheck.setText(item.getVcContent().replace("{$}", "(  )"));
                questionCheck.setChecked(selectedQuestion != null && selectedQuestion.equals(item));
                // The selected row hides clickLayout and shows errorLayout; every other row shows
                // clickLayout and hides errorLayout.
                clickLayout.setVisibility(selectedQuestion != null && selectedQuestion.equals(item) ? View.INVISIBLE : View.VISIBLE);
                errorLayout.setVisibility(selectedQuestion != null && selectedQuestion.equals(item) ? View.VISIBLE : View.INVISIBLE);
                if (selectedQuestion != null && selectedQuestion.equals(item)) {
                    answerLayout.setVisibility(item.isBisAssign() ? View.VISIBLE : View.GONE);
                    // Recomputed on each bind: a question without bisAssign is always valid, while
                    // a fill-in question needs a non-empty answer, e.g. a fill-in question just
                    // selected has answerText "" and so is invalid until something is typed.
                    answerValid = !item.isBisAssign() || (answerText != null && !answerText.isEmpty());

                } else {
                    answerLayout.setVisibility(View.GONE);
                }

                answerEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            AppUtils.hideSoftInput(GoodsMsgSendCardActivity.this);
                        }
                    }
                });

                // The watcher from the previous bind is removed, so a recycled EditText keeps
                // only the watcher tied to the question it is bound with now.
                TextWatcher oldWatcher = (TextWatcher) answerEdit.getTag(R.id.answerEdit);
                if (oldWatcher != null) {
                    answerEdit.removeTextChangedListener(oldWatcher);
                }
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Any edit first marks the answer invalid; only afterTextChanged with
                        // usable text sets it back to true.
                        answerValid = false;
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {/*do nothing*/}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // An empty field or a lone "0" counts as no answer: the placeholder text
                        // comes back, answerText is cleared and answerValid stays false.
                        if (editable.toString() == null || "".equals(editable.toString()) || "0".equals(editable.toString())) {
                            questionCheck.setText(item.getVcContent().replace("{$}", "(  )"));
                            answerText = "";
                            return;
                        }
                        answerText = editable.toString();
                        // Typing also makes this row's question the selection, though the list is
                        // not redrawn here.
                        selectedQuestion = item;
                        // The typed text is shown inside the placeholder, e.g. typing 5 turns
                        // "{$}" into "(5)".
                        questionCheck.setText(item.getVcContent().replace("{$}", "(" + editable.toString() + ")"));
                        answerValid = true;
                    }
                };
                answerEdit.addTextChangedListener(watcher);
                answerEdit.setTag(R.id.answerEdit, watcher);

                viewHolder.getView(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) return;
                        // Tapping a row that is already selected does nothing, so its typed answer
                        // is kept; choosing another row resets the answer and redraws every row.
                        if (selectedQuestion == null || !selectedQuestion.equals(item)) {
                            selectedQuestion = item;
                            answerText = "";
                            AppUtils.hideSoftInput(GoodsMsgSendCardActivity.this);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        listView.setAdapter(questionAdapter);

        questionAdapter.setData(questionList);
    }

    private void bindListeners() {

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                submitAnswer();
            }
        });

        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                GoodsMsgSendCardActivity.this.finish();
            }
        });

    }

    private void submitAnswer() {

        // With no selection the request is never sent; instead a prompt is shown for 2 seconds.
        if (selectedQuestion == null) {
            showTimedDialog("請選擇要提交的留言内容", 2000, false);
            return;
        }

        // answerValid holds whatever the last row bind or text edit set, and the network is
        // checked only once the answer passes.
        if (answerValid) {
            if (!checkNetworkAvailable()) return;
            // The question id goes as a string in the same argument that the free-text screen
            // fills with "0".
            sendPresenter.submitGoodsQuestion(goodsNo, sellerId, answerText, "" + selectedQuestion.getiID());
        } else {
            showTimedDialog(getResources().getString(R.string.goods_default_message1), 2000, false);
        }
    }

    @Override
    public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel goodsLeaveMessageDetailModel) {
    }

    @Override
    public void showLeaveMessage(String message) {
        // A literal failure text, not JSON, is handled first, so it never reaches the JSON parser.
        if ("發送失敗".equals(message)) {
            sendEvent("Q&A card goods", "question fail", "-1");
            showTimedDialog(message, 3000, false);
            return;
        }
        try {
            JSONObject response = new JSONObject(message);
            boolean status = response.getBoolean("status");
            if (status) {
                // On success the analytics label depends on the role: the seller's post is logged
                // as an answer, anyone else's as a question.
                if (sellerId == accessUid) {
                    sendEvent("question card goods", "answer success", "-1");
                } else {
                    sendEvent("Q&A card goods", "question success", "");
                }

                // Storing 1 under GOODS_DETAIL_ANSWER_FRAGMENT leaves a flag in preferences for
                // another screen to read; the screen closes 1100 ms after the 1000 ms dialog.
                PrefsHelper.put(GoodsMsgSendCardActivity.this, "GOODS_DETAIL_ANSWER_FRAGMENT", 1);
                showTimedDialog(getResources().getString(R.string.need_goods_after_send), 1000, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoodsMsgSendCardActivity.this.finish();
                    }
                }, 1100);
            } else {

                if (sellerId == accessUid) {
                    sendEvent("question card goods", "answer fail", getErrCode(response) + response.getString("info"));

                } else {
                    sendEvent("Q&A card goods", "question fail", getErrCode(response) + response.getString("info"));
                }
                // An expired session, found from either the info text or the error code, shows the
                // login dialog in place of the server message.
                if (handleSessionMessage(response.getString("info")) || handleLoginCode(getErrCode(response))) {
                    showLoginExpiredDialog(false);
                    return;
                }
                showTimedDialog(response.getString("info"), 3000, false);
            }

        } catch (JSONException e) {
            sendEvent("Q&A card goods", "question fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void showMyLeaveMessages(MyGoodsLeaveMessageListModel model) {
    }

    @Override
    public void onApiResult(String type, int code, Object model) {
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

    //點選編輯框外，隱藏鍵盤的模式
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clearing the list's focus takes it away from any answer field inside it,
                    // which also runs that field's focus-loss listener.
                    listView.clearFocus();
                    AppUtils.hideSoftInput(GoodsMsgSendCardActivity.this);
                    //點選非編輯框外的元件，隱藏軟鍵盤
                    AppUtils.hideSoftInputForView(GoodsMsgSendCardActivity.this, rootLayout);
                    // Returning false leaves the touch unconsumed, so row taps and list scrolling
                    // still work.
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
}

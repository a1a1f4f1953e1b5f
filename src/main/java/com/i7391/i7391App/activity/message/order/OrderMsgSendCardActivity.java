/*
 * Lets the user pick one fixed message from a list passed in through the launching intent and send
 * it for an order through ContactSellerPresenter. onCreate reads the list, the order id and the
 * stored user id, then builds the adapter and the presenter before binding the click listeners.
 * Tapping a row stores it in the static selectedQuestion and redraws the list so that only that
 * row shows its checked layout. The send button passes that row's id to the presenter. The reply
 * arrives in showContactMessage, which parses a JSON status and then either closes the screen or
 * shows an error or login prompt.
 */
package com.i7391.i7391App.activity.message.order;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ContactSellerView;
import com.i7391.i7391App.presenter.ContactSellerPresenter;
import com.i7391.i7391App.model.ContactSellerModel;
import com.i7391.i7391App.model.FixedQuestion;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 訂單留言：選擇一條固定留言並發送
 */
public class OrderMsgSendCardActivity extends BaseActivity implements ContactSellerView {
    private BaseListAdapter<FixedQuestion> adapter;
    private List<FixedQuestion> fixedQuestions;
    private String orderId;
    /**
     * Static, so the choice belongs to the class rather than to this instance; onDestroy sets it
     * back to null so a later screen starts with nothing chosen.
     */
    private static FixedQuestion selectedQuestion;
    private int uid;
    private ContactSellerPresenter presenter;
    private Button sendButton;
    private ListView listView;

    /**
     * Must run after listView is found, because it sets the adapter on it; the rows are the
     * fixedQuestions exactly as received from the intent.
     */
    private void initAdapter() {
        adapter = new BaseListAdapter<FixedQuestion>(this, R.layout.item_fixed_question) {
            @Override
            protected void convert(ViewHolder holder, final FixedQuestion item) {
                CheckBox titleCheckBox = (CheckBox) holder.getView(R.id.checkBox);
                LinearLayout checkedLayout = (LinearLayout) holder.getView(R.id.layout_checked);
                LinearLayout normalLayout = (LinearLayout) holder.getView(R.id.layout_normal);
                titleCheckBox.setText(item.getVcContent());
                // The checked state and both layouts are set on every bind, not only on click,
                // because list views reuse row views and a recycled row would otherwise keep
                // another item's look.
                titleCheckBox.setChecked(selectedQuestion != null && selectedQuestion.equals(item));
                normalLayout.setVisibility(selectedQuestion != null && selectedQuestion.equals(item) ? View.INVISIBLE : View.VISIBLE);
                checkedLayout.setVisibility(selectedQuestion != null && selectedQuestion.equals(item) ? View.VISIBLE : View.INVISIBLE);
                holder.getView(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) return;
                        // A tap on the row that is already chosen does nothing, so the choice can
                        // be moved but never cleared; notifyDataSetChanged rebinds every row so
                        // the old row loses its checked look.
                        if (selectedQuestion == null || !selectedQuestion.equals(item)) {
                            selectedQuestion = item;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        adapter.addAll(fixedQuestions);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                submitMessage();
            }
        });
        // The inherited noticeIcon closes the screen without sending anything.
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                finish();
            }
        });
    }

    private void submitMessage() {
        // Nothing is sent until a row is picked; the prompt stays for 2000 ms.
        if (selectedQuestion == null) {
            showTimedDialog("請選擇要提交的留言内容", 2000, false);
            return;
        }
        if (!checkNetworkAvailable()) return;
        // The question's numeric id is sent as a string by concatenating it with an empty string,
        // and the third argument is left empty.
        presenter.sendMessage(orderId, selectedQuestion.getiID() + "", "");
    }

    @Override
    public void onApiResult(String info, int errCode, Object extra) {

    }

    @Override
    public void showContactSeller(ContactSellerModel contactSellerModel) {

    }

    @Override
    public void showFixedQuestions(FixedQuestionListModel listModel) {

    }

    @Override
    public void showContactMessage(String info) {
        // The plain text 發送失敗 is not JSON, so it is matched before parsing; any other text is
        // parsed as a JSON object with a boolean status and an info message.
        if ("發送失敗".equals(info)) {
            showTimedDialog(info, 3000, false);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            boolean success = jsonObject.getBoolean("status");
            if (success) {
                showTimedDialog(getResources().getString(R.string.prompt_message_sent_success), 1000, true);
                // Closing after 1100 ms lets the 1000 ms success dialog run out first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1100);
            } else if (!handleSessionMessage(jsonObject.getString("info")) && !handleLoginCode(getErrCode(jsonObject))) {
                showTimedDialog(jsonObject.getString("info"), 3000, false);
                return;
            } else {
                showLoginExpiredDialog(false);

            }
        } catch (JSONException e) {
            // Also reached when status or info is absent, since getBoolean and getString throw
            // JSONException for a missing key.
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_ordermsg_sendcard, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_notice);
        showSubtitle(getResources().getString(R.string.page_title_ordermsg_sendcard));
        fixedQuestions = (List<FixedQuestion>) getIntent().getSerializableExtra("KEY_FIXED_QUESTION_LIST");
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        int sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
        int buyerId = getIntent().getIntExtra("KEY_BUYER_ID", 0);
        // A stored uid of 0, which is the default when none is saved, closes the screen before any
        // view is set up.
        uid = (int) PrefsHelper.get(this, "ACCESS_UID", 0);
        if (uid == 0) {
            finish();
            return;
        }
        sendButton = (Button) findViewById(R.id.button_send);
        listView = (ListView) findViewById(R.id.listView);
        initAdapter();
        presenter = new ContactSellerPresenter(this, this);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that the static choice does not carry over to the next
        // time this screen opens.
        selectedQuestion = null;
        super.onDestroy();
    }
}

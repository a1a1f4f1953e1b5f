/*
 * Shows the seller the card numbers and passwords of one order and, when the intent allows it,
 * lets each row be edited in place and saved. onCreate reads the order id and edit flag from the
 * intent, creates two presenters, asks for the card list, then builds the list and its touch
 * handling. The card presenter answers through showOrderCard, or onApiResult on failure. A saved
 * row goes out through the action presenter, whose answer arrives in showCardInfoUpdated, which
 * shows a dialog and reloads the list. The edit flag is read by every row binding and by both row
 * buttons.
 */
package com.i7391.i7391App.activity.orderhandleseller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderCardView;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.model.OrderCardInfo;
import com.i7391.i7391App.model.OrderCardModel;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.presenter.CardPasswordPresenter;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCardSellerActivity extends BaseActivity implements OrderCardView, OrderManagerView {

    /**
     * Loads the card list for orderId; used at start and again after each card update result.
     */
    private CardPasswordPresenter cardPasswordPresenter;
    /**
     * Sends edited card numbers and passwords; its result comes back through showCardInfoUpdated.
     */
    private OrderActionPresenter orderActionPresenter;

    private BaseListAdapter<OrderCardInfo> adapter;

    private ListView listView;

    private LinearLayout rootLayout;

    /**
     * Set once in onCreate; onCreate finishes before any load when it is null or empty.
     */
    private String orderId;

    /**
     * Read from the intent with a default of false; when false, rows hide the password block and
     * both action buttons, so nothing can be edited.
     */
    private boolean canChangeCard;

    @Override
    public void showLastPrice(OrderManagerLastPriceModel model) {

    }

    @Override
    public void showPriceLimits(String info, boolean success) {

    }

    @Override
    public void showCancelRejected(String info, int errCode, boolean success) {

    }

    @Override
    public void showPriceDetailError(String info, int errCode) {

    }

    @Override
    public void showPayOrderCancelled(String info, int errCode) {

    }

    @Override
    public void showPriceChangeAgreed(String message, int errCode, boolean success) {

    }

    @Override
    public void showCancelRequested(String message, int errCode, boolean success) {

    }

    @Override
    public void showCardInfoUpdated(String message, int errCode, boolean success) {
        // When success is true the message is a JSON body with a boolean "status" and a string
        // "info"; when it is false the message itself is the text to show.
        if(success)
        {
            try
            {
                JSONObject json = new JSONObject(message);
                // A true status shows the info for 1000 ms as a success; a false status shows it
                // for 3000 ms as a failure.
                if(json.getBoolean("status"))
                {
                    showTimedDialog(json.getString("info"),1000,true);
                }
                else
                {
                    showTimedDialog(json.getString("info"),3000,false);
                }
            }
            catch (JSONException e)
            {
                // Reached when the body is not JSON or lacks "status" or "info".
                showTimedDialog("數據解析錯誤，請聯繫客服",3000,false);
                e.printStackTrace();
            }
        }
        else
        {
            showTimedDialog(message,3000,false);
        }
        //重新讀取刷新界面
        if(checkNetworkAvailable()){
            // Reloads whatever the outcome, so the rows end up showing the server's values rather
            // than the locally typed ones.
            cardPasswordPresenter.loadCardPassword(orderId);
        }
    }

    @Override
    public void showOrderDelivered(String message, int errCode, boolean success) {

    }

    @Override
    public void showOrderEvaluated(String message, int errCode, boolean success) {

    }

    @Override
    public void showSellerPriceChanged(String message, int errCode, boolean success) {

    }

    @Override
    public void showPriceChangeRefused(String d, int errCode) {

    }

    @Override
    public void showCancelAgreed(String d, int errCode, boolean success) {

    }

    private void setBackListener(){
        // noticeIcon is set to the back image in onCreate, so it acts as the back button;
        // isFastClick drops rapid repeat taps.
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick())
                    return;
                finish();
            }
        });
    }


    /**
     * Only acts when no soft input state is set: the window is told to hide the keyboard, then the
     * attributes field is put back to unspecified so the same check passes again on the next
     * touch.
     */
    public static void fixSoftInputMode(Activity activity) {
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    private void initListView(){
        adapter = new BaseListAdapter<OrderCardInfo>(this, R.layout.order_card_seller_item_layout)
        {
            @Override
            protected void convert(ViewHolder viewHolder, final OrderCardInfo model) {
                // Each bind starts the row in display mode, with both edit boxes hidden and both
                // texts shown, whatever state the row view was left in.
                final EditText editTextNo = viewHolder.getView(R.id.nee_et_input);
                final EditText editTextPassword = viewHolder.getView(R.id.pwd_et_input);

                editTextNo.setVisibility(View.GONE);
                editTextPassword.setVisibility(View.GONE);

                final TextView noText  = viewHolder.getView(R.id.nee_tv_order_content);
                final TextView pwdText = viewHolder.getView(R.id.pwd_tv_order_content);

                noText.setVisibility(View.VISIBLE);
                pwdText.setVisibility(View.VISIBLE);


                final TextView actionEdit = viewHolder.getView(R.id.nee_tv_action_text);
                final TextView actionSave = viewHolder.getView(R.id.nee_tv_action_text_save);

                // Editable rows show the edit button only; save appears after edit is tapped.
                if(canChangeCard) {
                    viewHolder.setVisible(R.id.pwd_ll_layout, true);
                    actionEdit.setVisibility(View.VISIBLE);
                    actionSave.setVisibility(View.GONE);
                }
                else{
                    viewHolder.setVisible(R.id.pwd_ll_layout, false);
                    actionEdit.setVisibility(View.GONE);
                    actionSave.setVisibility(View.GONE);
                }

                noText.setText(model.getCardno());
                editTextNo.setText(model.getCardno());

                // The password block is shown only when the card has a non-empty password and
                // editing is allowed; an empty password hides it either way, and when editing is
                // off it stays hidden from the branch above.
                if(model.getCardpwd()!=null && !"".equals(model.getCardpwd())) {
                    if(canChangeCard) {
                        viewHolder.setVisible(R.id.pwd_ll_layout, true);
                        pwdText.setText(model.getCardpwd());
                        editTextPassword.setText(model.getCardpwd());
                    }
                }
                else{
                    viewHolder.setVisible(R.id.pwd_ll_layout, false);
                }
                //為編輯添加點擊事件
                actionEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppUtils.isFastClick())
                            return;
                        // Switches the row to edit mode; the password box opens only for cards
                        // that already have a password.
                        if(canChangeCard) {
                            editTextNo.setVisibility(View.VISIBLE);
                            noText.setVisibility(View.GONE);

                            if (model.getCardpwd() != null && !"".equals(model.getCardpwd())) {
                                editTextPassword.setVisibility(View.VISIBLE);
                                pwdText.setVisibility(View.GONE);
                            }

                            actionEdit.setVisibility(View.GONE);
                            actionSave.setVisibility(View.VISIBLE);
                        }
                    }
                });
                //爲保存添加點擊事件
                actionSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppUtils.isFastClick())
                            return;
                        // Hides the keyboard first so it closes even when the save is rejected.
                        AppUtils.hideSoftInputForView(OrderCardSellerActivity.this,listView);
                        if(canChangeCard) {
                            String strNo = editTextNo.getText().toString().trim();
                            // Stays empty for cards without a password, and that empty string is
                            // what gets sent.
                            String strPwd = "";

                            if (model.getCardpwd() != null && !"".equals(model.getCardpwd())) {
                                strPwd = editTextPassword.getText().toString().trim();

                                if ("".equals(strNo) || strNo == null) {
                                    showTimedDialog("卡號不能爲空", 2000, false);
                                } else if ((!model.getCardno().equals(strNo)) ||
                                        (!model.getCardpwd().equals(strPwd))) {
                                    if (checkNetworkAvailable()) {
                                        orderActionPresenter.updateCardInfo(model.getId(), orderId, strNo, strPwd);
                                    }
                                }
                            } else {
                                if ("".equals(strNo) || strNo == null) {
                                    showTimedDialog("卡號不能爲空", 2000, false);
                                } else if (!model.getCardno().equals(strNo)) {
                                    if (checkNetworkAvailable()) {
                                        orderActionPresenter.updateCardInfo(model.getId(), orderId, strNo, strPwd);
                                    }
                                }
                            }

                            // A blank number returns here, so the row stays in edit mode after the
                            // dialog.
                            if ("".equals(strNo))
                                return;
                            // The row shows the typed values at once; the reload in
                            // showCardInfoUpdated later replaces them with the server's.
                            noText.setText(strNo);
                            pwdText.setText(strPwd);

                            editTextNo.setVisibility(View.GONE);
                            noText.setVisibility(View.VISIBLE);

                            if (model.getCardpwd() != null && !"".equals(model.getCardpwd())) {
                                editTextPassword.setVisibility(View.GONE);
                                pwdText.setVisibility(View.VISIBLE);
                            }

                            actionEdit.setVisibility(View.VISIBLE);
                            actionSave.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void showOrderCard(OrderCardModel model) {
        // Replaces the whole list with the loaded cards rather than appending.
        adapter.clear();
        adapter.addAll(model.getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onApiResult(String message, int errorCode, Object tag) {
        AppLog.logError(message);
        // A session message or login error code opens the login-expired dialog; any other failure
        // shows a generic load error.
        if(handleSessionMessage(message) || handleLoginCode(errorCode))
            showLoginExpiredDialog(false);
        else
            showTimedDialog("獲取卡密失敗", 3000, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true the activity is being redirected, so no layout or data setup
        // runs.
        if(redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate (R.layout.activity_order_manager_card_seller_main, rootView);

        applyDefaultStatusBarColor();
        //改變標題
        showSubtitle(getResources().getString(R.string.end_manager_card_submit_title));
        showNoticeImage(R.drawable.back_orange_n);

        orderId  = getIntent().getStringExtra("KEY_ORDER_ID");
        // Missing or empty order ids close the screen before any presenter is created.
        canChangeCard = getIntent().getBooleanExtra("KEY_Seller_can_change_card",false);
        if(orderId==null || "".equals(orderId)) {
            finish();
            return;
        }

        //初始化presenter
        cardPasswordPresenter = new CardPasswordPresenter(this,this);
        orderActionPresenter = new OrderActionPresenter(this,this);
        //初始化是否有數據
        if(checkNetworkAvailable()){
            cardPasswordPresenter.loadCardPassword(orderId);
        }

        //初始化界面
        rootLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        // Runs before listView is assigned; that is fine because the touch handler reads listView
        // only when a touch happens.
        setUpUI(rootLayout);
        listView   = (ListView) this.findViewById(R.id.main_lv_card_password);
        initListView();

        setBackListener();
    }

    /**
     * Walks the view tree once and gives every view except edit boxes a touch handler that hides
     * the keyboard and clears list focus. It returns false so touches still get their normal
     * handling. Only views that exist at the time of the call are covered.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(OrderCardSellerActivity.this);
                    listView.clearFocus();
                    return false;
                }
            });//end touch listener
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}

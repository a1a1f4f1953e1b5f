/*
 * Lets the current user agree to an order's cancellation request while leaving a good or bad
 * evaluation of the other party. onCreate reads the order, buyer and seller ids from the intent,
 * then builds the views. It fills a two-entry evaluation grid whose wording depends on whether the
 * current user is the buyer, and binds the back and submit clicks. Tapping an entry stores its
 * rank code in selectedRankSet. Submitting sends that code with the typed or default remark to
 * OrderActionPresenter, and the answer comes back through showCancelAgreed, which opens the main
 * screen on success.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.model.EvaluateTypeItem;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 同意取消申請
public class OrderCancleAgreeEstimateActivity extends BaseActivity
    implements OrderManagerView, View.OnClickListener {

  /**
   * Created in onCreate only after the id checks pass, before any click can reach
   * submitEvaluation.
   */
  private OrderActionPresenter presenter;
  private String orderId = "";
  /**
   * Sent unchanged as the second argument of agreeCancelOrder; nothing in this screen changes it.
   */
  private int isRank = 1;
  private int sellerId;// 賣家ID
  private int buyerId;// 買家ID
  /**
   * Compared with buyerId to choose buyer or seller wording; any id other than the buyer's gets
   * the seller texts.
   */
  private int currentUserId;// 當前用戶的ID
  // views
  private LinearLayout rootLayout;
  private RecyclerView recyclerView;
  private EditText remarkEdit;
  private Button submitButton;

  private RecyclerAdapter<EvaluateTypeItem> evaluateAdapter;
  private List<EvaluateTypeItem> evaluateItems;
  /**
   * Rank code of the chosen evaluation, matched against each item's rankset: "2" for the good
   * entry and "3" for the bad one. It starts on the good entry, which matches the starting hint.
   */
  private String selectedRankSet = "2";
  private String remark = "";

  /**
   * Rebuilds the entries from scratch, so a second call does not duplicate them. Both branches add
   * the same two entries with codes "2" and "3" and differ only in the default texts stored as
   * rankcontent and in the starting hint. It uses remarkEdit and recyclerView, so it must run
   * after findViews.
   */
  private void initEvaluateList() {
    if (evaluateItems == null) {
      evaluateItems = new ArrayList<EvaluateTypeItem>();
    } else {
      evaluateItems.clear();
    }
    if (currentUserId == buyerId) {
      evaluateItems.add(new EvaluateTypeItem(1, getResources()
          .getString(R.string.evaluate_good),
          R.drawable.icon_evaluate_good, "2", getResources().getString(
          R.string.buyer_good_evaluate_default)));
      evaluateItems
          .add(new EvaluateTypeItem(2, getResources().getString(
              R.string.evaluate_bad), R.drawable.icon_evaluate_bad, "3",
              getResources().getString(
                  R.string.buyer_bad_evaluate_default)));
      // 設置提示詞
      remarkEdit.setHint(
          getResources().getString(R.string.buyer_good_evaluate_default));
    } else {
      evaluateItems.add(new EvaluateTypeItem(1, getResources()
          .getString(R.string.evaluate_good),
          R.drawable.icon_evaluate_good, "2", getResources().getString(
          R.string.seller_good_evaluate_default)));
      evaluateItems
          .add(new EvaluateTypeItem(2, getResources().getString(
              R.string.evaluate_bad), R.drawable.icon_evaluate_bad, "3",
              getResources().getString(
                  R.string.seller_bad_evaluate_default)));
      // 設置提示詞
      remarkEdit.setHint(
          getResources().getString(R.string.seller_good_evaluate_default));
    }
    // Each row's selection icon is picked by comparing selectedRankSet with the row's code, so one
    // full refresh after a change redraws both rows consistently.
    evaluateAdapter = new RecyclerAdapter<EvaluateTypeItem>(
        OrderCancleAgreeEstimateActivity.this, R.layout.item_evaluate_type) {
      @Override protected void convert(RecyclerViewHolder holder,
          final EvaluateTypeItem item) {
        holder.setText(R.id.content_name, item.getName());
        holder.setImageResource(R.id.item_icon, item.getLeftImg());
        if (selectedRankSet.equals(item.getRankset())) {
          holder.setBackgroundRes(R.id.right_image,
              R.drawable.public_icon_no_select);
        } else {
          holder.setBackgroundRes(R.id.right_image,
              R.drawable.public_icon_select_red);
        }
        holder.setOnClickListener(R.id.right_image, new View.OnClickListener() {
          @Override public void onClick(View v) {
            // A repeated quick tap is dropped, and tapping the entry that is already chosen
            // changes nothing.
            if (AppUtils.isFastClick()) return;
            if (!selectedRankSet.equals(item.getRankset())) {
              selectedRankSet = item.getRankset();
              // The hint becomes the chosen entry's default text, the same text submitEvaluation
              // sends when the box is left empty.
              remarkEdit.setHint(item.getRankcontent());// 設置輸入提示
              // 更新選擇 UI
              notifyDataSetChanged();
            }
          }
        });
      }
    };
    recyclerView.setAdapter(evaluateAdapter);
    evaluateAdapter.setData(evaluateItems);
    evaluateAdapter.notifyDataSetChanged();
  }

  /**
   * setUpUI walks the whole tree under the root layout so that touching outside the text box hides
   * the keyboard.
   */
  private void findViews() {
    // 根布局
    rootLayout = (LinearLayout) findViewById(R.id.root_linear_layout);
    setUpUI(rootLayout);
    // 評價菜單
    recyclerView =
        (RecyclerView) findViewById(R.id.evaluate_recyclerView);
    // Three columns, so both evaluation entries sit on a single row.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    // 輸入框
    remarkEdit = (EditText) findViewById(R.id.evaluate_edit_text);
    // 提交按鈕
    submitButton = (Button) findViewById(R.id.logout_button);
    submitButton.setOnClickListener(this);
  }

  /**
   * 提交評價並同意取消，未填寫內容時使用默認評價
   */
  private void submitEvaluation() {
    // Whitespace-only input counts as empty after trimming. For example, "  " from the buyer with
    // code "3" becomes buyer_bad_evaluate_default. A code other than "2" or "3" would leave the
    // remark empty, but the grid only offers those two.
    remark = remarkEdit.getText().toString().trim();
    if (remark == null || "".equals(remark)) {
      if ("2".equals(selectedRankSet)) {
        AppLog.logError("中評");
        if (currentUserId == buyerId) {
          remark = getResources().getString(R.string.buyer_good_evaluate_default);
        } else {
          remark = getResources().getString(R.string.seller_good_evaluate_default);
        }
      } else if ("3".equals(selectedRankSet)) {
        AppLog.logError("差評");
        if (currentUserId == buyerId) {
          remark = getResources().getString(R.string.buyer_bad_evaluate_default);
        } else {
          remark = getResources().getString(R.string.seller_bad_evaluate_default);
        }
      }
    }
    presenter.agreeCancelOrder(orderId, isRank, selectedRankSet, remark);
  }

  private void bindListeners() {
    // noticeFrame is inherited; its click is routed to the back case in onClick.
    noticeFrame.setOnClickListener(this);// back
    submitButton.setOnClickListener(this);// submit
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.logout_button:
        // The fast-click check keeps a double tap from submitting twice.
        if (AppUtils.isFastClick()) return;
        if (checkNetworkAvailable()) {// 檢查 網路
          // The button is disabled only when a request is sent, and it is re-enabled by the
          // response.
          submitButton.setEnabled(false);
          submitEvaluation();
        }
        break;
      // Back closes the screen without sending anything.
      case R.id.notice_frame:
        if (AppUtils.isFastClick()) return;
        finish();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When redirectToSplash reports true, the rest of the setup is skipped.
    if (redirectToSplash(savedInstanceState)) return;
    LayoutInflater.from(this)
        .inflate(R.layout.activity_order_agree_estimate, rootView);
    applyDefaultStatusBarColor();// 沉浸狀態欄
    showSubtitle(
        getResources().getString(R.string.agree_cancel_order_estimate_title));
    showNoticeImage(R.drawable.public_back);
    orderId = getIntent().getStringExtra("KEY_ORDER_ID");
    // A missing extra reads as 0, and a zero buyer, seller or current user id closes the screen
    // before any view is set up.
    buyerId = getIntent().getIntExtra("KEY_BUYER_ID", 0);
    sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
    currentUserId = ShopApplication.loadUserInfor().getiUserID();
    if (buyerId == 0 || sellerId == 0 || currentUserId == 0) {
      finish();
      return;
    }
    presenter = new OrderActionPresenter(OrderCancleAgreeEstimateActivity.this,
        this);
    findViews();
    initEvaluateList();
    bindListeners();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Installs a listener on every non-EditText view in the tree. Returning false leaves the touch
   * to the view's own handling, so clicks still work after the keyboard is hidden.
   */
  public void setUpUI(View view) {
    // Set up touch listener for non-text box view to hide keyboard.
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
          AppUtils.hideSoftInputForView(OrderCancleAgreeEstimateActivity.this,
              view);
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

  @Override
  public void showLastPrice(OrderManagerLastPriceModel lastPriceModel) {}

  @Override
  public void showCardInfoUpdated(String s, int errCode, boolean isSuccess) {}

  @Override public void showPriceDetailError(String s, int errCode) {

  }

  @Override public void showPayOrderCancelled(String s, int errCode) {

  }

  @Override
  public void showPriceChangeAgreed(String s, int errCode, boolean isSuccess) {

  }

  @Override
  public void showOrderDelivered(String s, int errCode, boolean isSuccess) {

  }

  @Override
  public void showSellerPriceChanged(String s, int errCode, boolean isSuccess) {

  }

  @Override
  public void showCancelRequested(String s, int errCode, boolean isSuccess) {

  }

  @Override
  public void showCancelRejected(String s, int errCode, boolean isSuccess) {

  }

  @Override
  public void showPriceLimits(String s, boolean success) {

  }

  @Override
  public void showOrderEvaluated(String s, int errCode, boolean isSuccess) {

  }

  @Override
  public void showPriceChangeRefused(String s, int errCode) {

  }

  /**
   * A failed call re-enables the submit button and shows a generic message; the other presenter
   * callbacks are empty.
   */
  @Override
  public void showCancelAgreed(String s, int errCode, boolean isSuccess) {
    if(isSuccess) {
      try {
        // The body is expected to be JSON with a boolean status and, on failure, an info message;
        // a missing key or an unparsable body lands in the catch.
        JSONObject json = new JSONObject(s);
        //按鈕重新可用
        submitButton.setEnabled(true);
        boolean statusFlag = json.getBoolean("status");
        if (statusFlag) {
          showTimedDialog("評價並取消成功", 1000, true);
          // The main screen opens 1010 ms later, just after the 1000 ms success dialog ends.
          new Handler().postDelayed(new Runnable() {
            public void run() {
              gotoMain(4);
            }
          }, 1010);// 延遲
        } else {
          String msg = json.getString("info");
          // An empty info falls back to the generic failure text. Otherwise the message is checked
          // first for an expired session, then the code from getErrCode for a login problem, and
          // only a message that matches neither is shown as is.
          if (msg == null || "".equals(msg)) {
            showTimedDialog("同意取消申請並評價失敗，請稍後再試", 3000, false);
            return;
          }
          // session
          if (handleSessionMessage(msg)) {
            showLoginExpiredDialog(false);
            return;
          }
          // code
          if (handleLoginCode(getErrCode(json))) {
            showLoginExpiredDialog(false);
            return;
          }
          showTimedDialog(msg, 3000, false);
        }
      } catch (JSONException e) {
        showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
        e.printStackTrace();
      }
    } else {
      //按鈕重新可用
      submitButton.setEnabled(true);
      showTimedDialog("同意取消申請並評價失敗，請稍後再試", 3000, false);
    }
  }
}

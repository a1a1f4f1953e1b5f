/*
 * Shows the card numbers and card passwords of one order and lets the user copy either one to the
 * clipboard. onCreate takes the order id from the intent and asks CardPasswordPresenter to load
 * the cards when the network is available. It then sets up the list and the back button. The
 * presenter answers through showOrderCard with the card list, or through onApiResult with an
 * error.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderCardView;
import com.i7391.i7391App.model.OrderCardInfo;
import com.i7391.i7391App.model.OrderCardModel;
import com.i7391.i7391App.presenter.CardPasswordPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

/**
 * 交易 - 卡密
 */

public class OrderCardActivity extends BaseActivity implements OrderCardView {
  // views

  private ListView listView;

  /**
   * Row adapter for OrderCardInfo items; showOrderCard replaces its contents as a whole.
   */
  private BaseListAdapter<OrderCardInfo> cardAdapter;
  private CardPasswordPresenter presenter;

  // data
  private String orderId;// order id
  /**
   * Each row always shows the card number. The password block is shown only when the password is
   * non-null and non-empty, and each copy button copies its own row's field.
   */
  private void initCardList() {
    cardAdapter = new BaseListAdapter<OrderCardInfo>(this,
        R.layout.item_card_list) {
      @Override protected void convert(ViewHolder holder,
          final OrderCardInfo info) {
        holder.setText(R.id.card_name, info.getCardno());
        if (info.getCardpwd() != null && !"".equals(info.getCardpwd())) {
          holder.setVisible(R.id.card_door_linear, true);
          holder.setText(R.id.card_door_name, info.getCardpwd());
        } else {
          holder.setVisible(R.id.card_door_linear, false);
        }
        holder.setOnClickListener(R.id.copy_card_play, new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (AppUtils.isFastClick()) return;
            copyToClipboard(info.getCardno(), OrderCardActivity.this);
          }
        });
        holder.setOnClickListener(R.id.copy_card_door, new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (AppUtils.isFastClick()) return;
            copyToClipboard(info.getCardpwd(), OrderCardActivity.this);
          }
        });
      }
    };
    listView.setAdapter(cardAdapter);

  }

  /**
   * Clears before adding, so a later response replaces the list rather than appending to it.
   */
  @Override public void showOrderCard(OrderCardModel orderCardModel) {
    cardAdapter.clear();
    cardAdapter.addAll(orderCardModel.getData());
    cardAdapter.notifyDataSetChanged();
  }

  /**
   * Session-expired messages and login error codes open the login-expired dialog. Any other error
   * shows one fixed failure message rather than s, which is only logged.
   */
  @Override public void onApiResult(String s, int errorCode, Object object) {
    AppLog.logError(s);
    if (handleSessionMessage(s)) {
      showLoginExpiredDialog(false);
      return;
    }
    if (handleLoginCode(errorCode)) {
      showLoginExpiredDialog(false);
      return;
    }
    showTimedDialog("獲取卡密失敗", 3000, false);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (redirectToSplash(savedInstanceState)) return;
    LayoutInflater.from(this).inflate(R.layout.activity_order_card, rootView);
    applyDefaultStatusBarColor();// 沉浸狀態欄
    showSubtitle(getResources().getString(R.string.card_title));
    showNoticeImage(R.drawable.public_back);
    orderId = getIntent().getStringExtra("KEY_ORDER_ID");
    // finish() does not stop this method, so it returns right after finish() when the id is
    // missing.
    if (orderId == null || "".equals(orderId)) { finish(); return; }
    presenter = new CardPasswordPresenter(OrderCardActivity.this, this);
    // Without a network nothing is requested, and the list stays empty.
    if (checkNetworkAvailable()){
      presenter.loadCardPassword(orderId);
    }
    listView = (ListView) findViewById(R.id.list_view);
    initCardList();
    bindBackButton();
  }
  private void bindBackButton(){
    noticeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppUtils.isFastClick()) return;
        finish();
      }
    });
  }
  /**
   * Trims the text before copying, then confirms with a one-second dialog.
   */
  public void copyToClipboard(String text, Context context) {
    ClipboardManager clipboard =
        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setText(text.trim());
    showTimedDialog(getResources().getString(R.string.cipher_copy_success), 1000,
        false);
  }
}

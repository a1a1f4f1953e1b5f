/*
 * Shows one order's details to whichever party, buyer or seller, the stored ACCESS_UID matches,
 * and offers the actions allowed in the order's current state. onResume asks OrderDetailPresenter
 * for the detail and the unread message count. showOrderDetail hands the model to bindOrderDetail,
 * which fills the goods and price views and then calls updateActionButtons; that method picks the
 * handle buttons from the role, the order's flags and its vcOrderState code, then calls
 * showStatusText. Each button carries a typeID that onOrderHandle maps to a screen to open or to
 * an OrderActionPresenter request, and most result callbacks show a timed dialog and reload the
 * detail. The orderDetail, orderId, buttonCount and unreadMsgCount fields are shared by these
 * callbacks, so the buttons and the unread badge are rebuilt on every reload.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.appeal.AppealTypeActivity;
import com.i7391.i7391App.activity.goods.GoodsDetailForOrderActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderCardSellerActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderChangePriceActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderEvaluateBuyersActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderDetailView;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.presenter.OrderDetailPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateUtil;
import com.i7391.i7391App.util.PopupLocator;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.model.OrderDetailModel;
import com.i7391.i7391App.model.OrderDetailMsgCountModel;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.model.goodinfodetail.GoodType;
import com.i7391.i7391App.model.orderdetail.OrderDetail;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.uilibrary.views.navitabbutton.OrderHandleButton;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both presenter callback interfaces and the button click listener, so every loaded
 * result and every tap is handled in this one activity. View.OnClickListener serves the back
 * frames, the actionText label and the goods panel.
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener, OrderDetailView, OrderManagerView,
		OrderHandleButton.OnOrderHandleClickListener {
	/**
	 * Handler message codes. Code 1 is posted for buyer state "03" and code 0 for buyer states
	 * "01" and "11"; handleMessage writes a different fixed text into statusText for each.
	 */
	private static final int HANDLER_BUYER_INTENTON_CANCEL = 1;
	private static final int HANDLER_BUYER_SHIP_CANCEL = 0;
	private IMBaseImageView goodsImage;
	private LinearLayout goodsInfoLayout;
	private TextView goodsNameText;
	/**
	 * The four handle buttons are refilled in place by updateActionButtons. Each one carries an
	 * index and a typeID, which come back through onOrderHandle when it is tapped.
	 */
	private OrderHandleButton firstHandleButton;
	private OrderHandleButton secondHandleButton;
	private OrderHandleButton thirdHandleButton;
	private OrderHandleButton fourthHandleButton;

	private LinearLayout accountRoleLayout;
	private TextView goodsTypeText;

	private TextView orderIdText;
	private TextView priceText;
	private TextView buyNumText;
	private TextView createTimeText;
	private TextView onlineStatusText;
	private TextView orderStateText;
	private TextView statusText;

	private TextView extraText;
	/**
	 * Made visible by showStatusText whenever it sets a status message; buyer state "09" is the
	 * one branch there that hides it.
	 */
	private LinearLayout actionLayout;
	/**
	 * A tappable label. Its text and colour come from updateActionButtons, and onClick decides
	 * from the order flags whether a tap opens showActionPopup.
	 */
	private TextView actionText;

	/**
	 * Hidden at the end of a rebuild when no handle button and no actionText is visible.
	 */
	private LinearLayout buttonContainer;

	/**
	 * orderRequest loads the order detail and the message count; orderOperation sends the price,
	 * cancel, delivery and payment-cancel requests.
	 */
	private OrderDetailPresenter orderRequest;
	private OrderActionPresenter orderOperation;

	/**
	 * Read from the KEY_ORDER_ID intent extra in onCreate, then passed to every request and every
	 * screen opened from here.
	 */
	private String orderId;

	/**
	 * Read from ShopApplication in onCreate. It chooses the price unit and the number format in
	 * bindOrderDetail, and a value of 0 sends the user to gotoMain(4).
	 */
	private int currencyType;
	/**
	 * Fixed two-decimal pattern, so 7.5 formats as "7.50" and 3 as "3.00". It is used for currency
	 * types 2 to 4 and for the matching user types in the change-price dialog.
	 */
	private DecimalFormat priceFormat;
	/**
	 * The unit text with a leading space, set by bindOrderDetail for the current currency type.
	 */
	private String priceSuffix;

	/**
	 * The latest detail set by bindOrderDetail. It is null until the first load arrives, and it is
	 * read by the click handlers and the open* helpers.
	 */
	private OrderDetail orderDetail;

	/**
	 * Parsed from getDcPrice in bindOrderDetail, then replaced by the confirmed new price when the
	 * buyer accepts a price change.
	 */
	private double orderPrice;

	/**
	 * Holds the most recent action popup so that its own click listener can dismiss it.
	 */
	private PopupWindow popupWindow;

	// 显示未读消息数的按钮序号
	private int buttonCount;

	/**
	 * The last count from showOrderMsgCount. It is kept across rebuilds so applyUnreadCount can
	 * put it on whichever button is the new message button.
	 */
	private int unreadMsgCount;

	/**
	 * Created in onCreate and set to null in onDestroy; showStatusText only posts to it while it
	 * is non-null.
	 */
	private Handler timerHandler;
	/**
	 * Each holds the parsed creation time moved forward by 1 or 15 days. showStatusText adds the
	 * days to the same Calendar object it stores here.
	 */
	private Calendar confirmDeadline;
	private Calendar evaluateDeadline;

	/**
	 * Puts the trimmed text on the system clipboard through the text-only
	 * ClipboardManager.setText. content must be non-null, because trim is called on it. The method
	 * is static, so any screen can call it with its own Context.
	 */
	public static void copyToClipboard(String content, Context context) {
		((ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content
				.trim());
	}

	/**
	 * Sets orderStateText and statusText for the current user's role. For either role the
	 * service-in flag wins over a cancel request, and a cancel request wins over the status code,
	 * so an order under service shows the appealing texts whatever its code. A user who matches
	 * neither id gets no change here.
	 */
	private void showStatusText(OrderDetail orderDetail, String currentStatus) {
		// The stored user id, or 0 when none is stored. It is compared with the seller id first,
		// so if the buyer and seller ids are the same, the seller texts win.
		int userId = (Integer) PrefsHelper.get(
				OrderDetailActivity.this, "ACCESS_UID", 0);

		// 当前状态
		String orderCurrentStatus = orderDetail.getNcOrderStateStr();
		// The server's own state label is the default; many branches below overwrite it with a
		// local string.
		if (orderCurrentStatus != null && !"".equals(orderCurrentStatus)) {
			orderStateText.setText(orderCurrentStatus);
		}

		// 提示文字
		/*
		 * 卖家
		 */
		if (userId == orderDetail.getiSellerUserID()) {
			// Seller under service: the appealing label replaces the server's state label.
			if (orderDetail.isbIsServiceIn()) {
				orderStateText
						.setText(OrderDetailActivity.this
								.getString(R.string.str_order_detail_current_status_appealing));
				actionLayout.setVisibility(View.VISIBLE);
				statusText.setText(getResources().getString(
						R.string.str_order_detail_status_text_drawback_appeal));
			} else if (orderDetail.isbIsReferCancel()) {
				actionLayout.setVisibility(View.VISIBLE);
				// Cancel roles 2 and 1 pick different texts. Any other role still shows
				// actionLayout but leaves statusText as it was.
				if (orderDetail.getTiCancelRole() == 2) {
					statusText
							.setText(getResources()
									.getString(
											R.string.str_order_detail_status_text_drawback_userintention_fromme));
				} else if (orderDetail.getTiCancelRole() == 1) {
					statusText
							.setText(getResources()
									.getString(
											R.string.str_order_detail_status_text_drawback_userintention_frombuyer));
				}

			} else {
				// Seller status codes "01" to "11" each pick a text resource. A code outside that
				// range leaves actionLayout and statusText untouched.
				if ("01".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_01));
				} else if ("02".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_02));
				} else if ("03".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					// For "03", the buyer-judged flag picks both the status text and the state
					// label.
					if (!orderDetail.isbIsBuyerJudged()) {
						statusText.setText(getResources().getString(
								R.string.str_order_detail_status_text_03));
						orderStateText
								.setText(OrderDetailActivity.this
										.getString(R.string.str_order_detail_current_status_evaluate));
					} else {
						statusText
								.setText(getResources()
										.getString(
												R.string.str_order_detail_current_status_tobeshipped));
						orderStateText
								.setText(OrderDetailActivity.this
										.getString(R.string.str_order_detail_current_status_paid));
					}

				} else if ("04".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_04));
				} else if ("05".equals(currentStatus)) {
					// Seller states "05", "10" and "11" also replace the server's state label with
					// a local string.
					orderStateText
							.setText(OrderDetailActivity.this
									.getString(R.string.str_order_detail_current_status_appealing));
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_05));
				} else if ("06".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_06));
				} else if ("07".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_07));
				} else if ("08".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_08));
				} else if ("09".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_09));
				} else if ("10".equals(currentStatus)) {
					orderStateText
							.setText(OrderDetailActivity.this
									.getString(R.string.str_order_detail_current_status_price));
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_10));
				} else if ("11".equals(currentStatus)) {
					orderStateText
							.setText(OrderDetailActivity.this
									.getString(R.string.str_order_detail_current_status_paying));
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_11));
				}
			}
		} else if (userId == orderDetail.getiBuyerUserID()) {
			/*
			 * 买家
			 */
			if (orderDetail.isbIsServiceIn()) {
				orderStateText
						.setText(OrderDetailActivity.this
								.getString(R.string.str_order_detail_current_status_appealing));
				actionLayout.setVisibility(View.VISIBLE);
				statusText.setText(getResources().getString(
						R.string.str_order_detail_status_text_buyer_05));
			} else if (orderDetail.isbIsReferCancel()) {
				actionLayout.setVisibility(View.VISIBLE);
				statusText
						.setText(getResources()
								.getString(
										R.string.str_order_detail_status_text_drawback_userintention));
			} else {
				// Buyer "01" sets no text directly. The creation time plus one day is stored in
				// confirmDeadline, and message 0 is posted with no delay, so handleMessage writes
				// the buyer_09 text on the main thread's next message turn.
				if ("01".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					Calendar cal = DateUtil.parse(orderDetail.getdCreateTime());
					confirmDeadline = cal;
					// cal and confirmDeadline are the same object, so adding a day here also moves
					// the stored deadline to one calendar day after the parsed creation time.
					cal.add(Calendar.DATE, 1);
					// After onDestroy the handler is null, and nothing is posted.
					if (timerHandler != null) {
						timerHandler.sendEmptyMessage(HANDLER_BUYER_SHIP_CANCEL);
					}
				} else if ("02".equals(currentStatus)) {
					// The charge time is placed as a raw string between two text resources.
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources()
							.getString(
									R.string.str_order_detail_status_text_buyer_02_1)
							+ orderDetail.getdChargeTime()
							+ getResources()
									.getString(
											R.string.str_order_detail_status_text_buyer_02_2));
				} else if ("03".equals(currentStatus)) {
					// Buyer "03": the creation time plus 15 days is kept in evaluateDeadline, and
					// message 1 is posted at once, so handleMessage replaces statusText with the
					// buyer_end text.
					actionLayout.setVisibility(View.VISIBLE);
					Calendar cal = DateUtil.parse(orderDetail.getdCreateTime());
					evaluateDeadline = cal;
					cal.add(Calendar.DATE, 15);
					if (timerHandler != null) {
						timerHandler.sendEmptyMessage(HANDLER_BUYER_INTENTON_CANCEL);
					}
					// Both branches set the same two labels, so the goods category makes no
					// difference here; only the buyer-judged flag chooses between the evaluate
					// label and the paid label.
					if (!("04".equals(orderDetail.getcGoodsCates()) || "09"
							.equals(orderDetail.getcGoodsCates()))) {
						if (!orderDetail.isbIsBuyerJudged()) {
							orderStateText
									.setText(OrderDetailActivity.this
											.getString(R.string.str_order_detail_current_status_evaluate));
						} else {
							orderStateText
									.setText(OrderDetailActivity.this
											.getString(R.string.str_order_detail_current_status_paid));
						}
					} else {
						if (!orderDetail.isbIsBuyerJudged()) {
							orderStateText
									.setText(OrderDetailActivity.this
											.getString(R.string.str_order_detail_current_status_evaluate));
						} else {
							orderStateText
									.setText(OrderDetailActivity.this
											.getString(R.string.str_order_detail_current_status_paid));
						}
					}

				} else if ("04".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources()
							.getString(R.string.str_order_detail_status_text_shipped));
				} else if ("05".equals(currentStatus)) {
					orderStateText
							.setText(OrderDetailActivity.this
									.getString(R.string.str_order_detail_current_status_appealing));
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_buyer_05));
				} else if ("06".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources()
							.getString(
									R.string.str_order_detail_status_text_buyer_06));
				} else if ("07".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_buyer_07));
				} else if ("08".equals(currentStatus)) {
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_buyer_08));
				} else if ("09".equals(currentStatus)) {
					actionLayout.setVisibility(View.GONE);
				} else if ("10".equals(currentStatus)) {
					// Buyer "10" writes a literal label into actionText and shows it;
					// updateActionButtons has already done the same just before calling this
					// method.
					actionText.setText("改價待確認");
					actionText.setVisibility(View.VISIBLE);
					orderStateText
							.setText(OrderDetailActivity.this
									.getString(R.string.str_order_detail_current_status_price));
					actionLayout.setVisibility(View.VISIBLE);
					statusText.setText(getResources().getString(
							R.string.str_order_detail_status_text_buyer_10));
				} else if ("11".equals(currentStatus)) {
					// Buyer "11" repeats the "01" deadline handling, so it also ends with the
					// buyer_09 text from message 0.
					orderStateText
							.setText(OrderDetailActivity.this
									.getString(R.string.str_order_detail_current_status_paying));
					actionLayout.setVisibility(View.VISIBLE);

					Calendar cal = DateUtil.parse(orderDetail.getdCreateTime());
					confirmDeadline = cal;
					cal.add(Calendar.DATE, 1);
					if (timerHandler != null) {
						timerHandler.sendEmptyMessage(HANDLER_BUYER_SHIP_CANCEL);
					}
				}

			}
		}
	}

	/**
	 * Rebuilds the action row from scratch on every detail load. All buttons and actionText are
	 * hidden and buttonCount is reset first, so nothing from the previous state survives. Each
	 * shown button gets the same value for index and typeID, a label, a blue or yellow style and a
	 * zero badge. buttonCount is set to the position of the message button (typeID 9 for the
	 * seller, 0 for the buyer), or left at 0 when no such button is shown. The method ends by
	 * applying the unread count and calling showStatusText.
	 */
	private void updateActionButtons(OrderDetail orderDetail,
			String currentStatus) {
		// The container is shown up front and hidden again at the end only if nothing inside it is
		// visible.
		buttonContainer.setVisibility(View.VISIBLE);
		firstHandleButton.setVisibility(View.GONE);
		secondHandleButton.setVisibility(View.GONE);
		thirdHandleButton.setVisibility(View.GONE);
		fourthHandleButton.setVisibility(View.GONE);
		actionText.setVisibility(View.GONE);
		// Reset so that a state without a message button shows no unread badge.
		buttonCount = 0;

		int userId = (Integer) PrefsHelper.get(
				OrderDetailActivity.this, "ACCESS_UID", 0);
		// Seller branch. The service-in flag is checked first, then a pending cancel request, then
		// the status code.
		if (userId == orderDetail.getiSellerUserID()) {
			if (orderDetail.isbIsServiceIn()) {
				// For goods categories "04" and "09", deliver type 2 gets only the message button;
				// any other deliver type puts a typeID 8 button in front of it.
				if ("04".equals(orderDetail.getcGoodsCates())
						|| "09".equals(orderDetail.getcGoodsCates())) {
					if (orderDetail.getTiDeliverType() == 2) {
						buttonCount = 1;
						firstHandleButton.setIndex(9);
						firstHandleButton.setTypeID(9);
						firstHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_seller_9));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_yellow);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);
					} else {
						firstHandleButton.setIndex(8);
						firstHandleButton.setTypeID(8);
						firstHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_seller_8));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);

						buttonCount = 2;
						secondHandleButton.setIndex(9);
						secondHandleButton.setTypeID(9);
						secondHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_seller_9));
						secondHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_yellow);
						secondHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
						// 设置未读消息通知
						secondHandleButton.setUnreadNotify(0);
						secondHandleButton.setVisibility(View.VISIBLE);
					}
				} else {
					buttonCount = 1;
					firstHandleButton.setIndex(9);
					firstHandleButton.setTypeID(9);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_9));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);
				}
			} else if (orderDetail.isbIsReferCancel()) {
				// Cancel role 2 gets the help button (typeID 10) and the message button. Any other
				// role gets reject (11), agree (12) and message buttons, plus an actionText whose
				// tap opens the help popup with the reason link.
				if (orderDetail.getTiCancelRole() == 2) {
					firstHandleButton.setIndex(10);
					firstHandleButton.setTypeID(10);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_10));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					buttonCount = 2;
					secondHandleButton.setIndex(9);
					secondHandleButton.setTypeID(9);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_9));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);
				} else {
					firstHandleButton.setIndex(11);
					firstHandleButton.setTypeID(11);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_11));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					secondHandleButton.setIndex(12);
					secondHandleButton.setTypeID(12);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_12));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);

					buttonCount = 3;
					thirdHandleButton.setIndex(9);
					thirdHandleButton.setTypeID(9);
					thirdHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_9));
					thirdHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					thirdHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					thirdHandleButton.setUnreadNotify(0);
					thirdHandleButton.setVisibility(View.VISIBLE);

					actionText.setVisibility(View.VISIBLE);
					actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					actionText.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_app));
				}
			} else if ("01".equals(currentStatus)) {
				// Seller "01" gets a single typeID 13 button, which opens
				// OrderChangePriceActivity; there is no message button.
				firstHandleButton.setIndex(13);
				firstHandleButton.setTypeID(13);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_seller_13));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_yellow);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);

			} else if ("02".equals(currentStatus)) {
				// Seller "02" gets help, message and deliver (typeID 14) buttons. actionText is
				// shown in both cases, but its colour and text follow the can-cancel flag, and
				// onClick only offers the cancel popup when that flag is true.
				firstHandleButton.setIndex(10);
				firstHandleButton.setTypeID(10);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_seller_10));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);

				buttonCount = 2;
				secondHandleButton.setIndex(9);
				secondHandleButton.setTypeID(9);
				secondHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_seller_9));
				secondHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				secondHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				secondHandleButton.setUnreadNotify(0);
				secondHandleButton.setVisibility(View.VISIBLE);

				thirdHandleButton.setIndex(14);
				thirdHandleButton.setTypeID(14);
				thirdHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_seller_14));
				thirdHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_yellow);
				thirdHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
				// 设置未读消息通知
				thirdHandleButton.setUnreadNotify(0);
				thirdHandleButton.setVisibility(View.VISIBLE);

				if (orderDetail.isbIsCanCancelOrder()) {
					actionText.setVisibility(View.VISIBLE);
					actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					actionText.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_app));
				} else {
					actionText.setVisibility(View.VISIBLE);
					actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_ffcc00));
					actionText.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_cancel_seller2));
				}

			} else if ("03".equals(currentStatus)) {
				// Seller "03" before the buyer has judged: for categories "04" and "09" with
				// isbIsTakedCardInfo true, a view-card button (15) is added unless the deliver
				// type is 2; every other case gets help and message only. After the buyer has
				// judged, an evaluate-buyer button (typeID 17) is added.
				if (!orderDetail.isbIsBuyerJudged()) {
					if (("04".equals(orderDetail.getcGoodsCates()) || "09"
							.equals(orderDetail.getcGoodsCates()))
							&& orderDetail.isbIsTakedCardInfo()) {
						if (orderDetail.getTiDeliverType() == 2) {
							firstHandleButton.setIndex(10);
							firstHandleButton.setTypeID(10);
							firstHandleButton
									.setText(getResources()
											.getString(
													R.string.str_order_detail_btn_handle_seller_10));
							firstHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							firstHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							firstHandleButton.setUnreadNotify(0);
							firstHandleButton.setVisibility(View.VISIBLE);

							buttonCount = 2;
							secondHandleButton.setIndex(9);
							secondHandleButton.setTypeID(9);
							secondHandleButton
									.setText(getResources()
											.getString(
													R.string.str_order_detail_btn_handle_seller_9));
							secondHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_yellow);
							secondHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
							// 设置未读消息通知
							secondHandleButton.setUnreadNotify(0);
							secondHandleButton.setVisibility(View.VISIBLE);
						} else {
							firstHandleButton.setIndex(15);
							firstHandleButton.setTypeID(15);
							firstHandleButton
									.setText(getResources()
											.getString(
													R.string.str_order_detail_btn_handle_seller_15));
							firstHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							firstHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							firstHandleButton.setUnreadNotify(0);
							firstHandleButton.setVisibility(View.VISIBLE);

							secondHandleButton.setIndex(10);
							secondHandleButton.setTypeID(10);
							secondHandleButton
									.setText(getResources()
											.getString(
													R.string.str_order_detail_btn_handle_seller_10));
							secondHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							secondHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							secondHandleButton.setUnreadNotify(0);
							secondHandleButton.setVisibility(View.VISIBLE);

							buttonCount = 3;
							thirdHandleButton.setIndex(9);
							thirdHandleButton.setTypeID(9);
							thirdHandleButton
									.setText(getResources()
											.getString(
													R.string.str_order_detail_btn_handle_seller_9));
							thirdHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_yellow);
							thirdHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
							// 设置未读消息通知
							thirdHandleButton.setUnreadNotify(0);
							thirdHandleButton.setVisibility(View.VISIBLE);
						}
					} else {
						firstHandleButton.setIndex(10);
						firstHandleButton.setTypeID(10);
						firstHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_seller_10));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);

						buttonCount = 2;
						secondHandleButton.setIndex(9);
						secondHandleButton.setTypeID(9);
						secondHandleButton
								.setText(getResources()
										.getString(
												R.string.str_order_detail_btn_handle_seller_9));
						secondHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_yellow);
						secondHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
						// 设置未读消息通知
						secondHandleButton.setUnreadNotify(0);
						secondHandleButton.setVisibility(View.VISIBLE);
					}
				} else {
					firstHandleButton.setIndex(10);
					firstHandleButton.setTypeID(10);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_10));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					buttonCount = 2;
					secondHandleButton.setIndex(9);
					secondHandleButton.setTypeID(9);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_9));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);

					thirdHandleButton.setIndex(17);
					thirdHandleButton.setTypeID(17);
					thirdHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_17));
					thirdHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					thirdHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					thirdHandleButton.setUnreadNotify(0);
					thirdHandleButton.setVisibility(View.VISIBLE);

					// This actionText appears under the same conditions for which onClick opens
					// the view-card popup.
					if (("04".equals(orderDetail.getcGoodsCates()) || "09"
							.equals(orderDetail.getcGoodsCates()))
							&& orderDetail.getTiDeliverType() != 2) {
						actionText.setVisibility(View.VISIBLE);
						actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						actionText
								.setText(getResources()
										.getString(
												R.string.str_order_detail_btn_handle_app));
					}
				}
			} else if ("04".equals(currentStatus)) {
				// 卖家 - "04" 无按钮
			} else if ("05".equals(currentStatus)) {
				// Seller "05": category "04" and "09" orders whose deliver type is not 2 get the
				// typeID 8 button, which calls openCardSeller(false), in front of the message
				// button.
				if (("04".equals(orderDetail.getcGoodsCates()) || "09"
						.equals(orderDetail.getcGoodsCates()))
						&& orderDetail.getTiDeliverType() != 2) {
					firstHandleButton.setIndex(8);
					firstHandleButton.setTypeID(8);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_8));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					buttonCount = 2;
					secondHandleButton.setIndex(9);
					secondHandleButton.setTypeID(9);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_9));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);
				} else {
					buttonCount = 1;
					firstHandleButton.setIndex(9);
					firstHandleButton.setTypeID(9);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_9));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);
				}
			} else if ("06".equals(currentStatus)) {
				// Seller "06": typeID 24 reuses the seller_15 label but opens
				// OrderCardSellerActivity with card changes off, while typeID 15 turns them on.
				// typeID 16 opens the appeal type screen.
				if (("04".equals(orderDetail.getcGoodsCates()) || "09"
						.equals(orderDetail.getcGoodsCates()))
						&& orderDetail.getTiDeliverType() != 2) {
					if (orderDetail.isbIsTakedCardInfo()) {
						firstHandleButton.setIndex(24);
						firstHandleButton.setTypeID(24);
						firstHandleButton
								.setText(getResources()
										.getString(
												R.string.str_order_detail_btn_handle_seller_15));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);

						secondHandleButton.setIndex(16);
						secondHandleButton.setTypeID(16);
						secondHandleButton
								.setText(getResources()
										.getString(
												R.string.str_order_detail_btn_handle_seller_16));
						secondHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						secondHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						secondHandleButton.setUnreadNotify(0);
						secondHandleButton.setVisibility(View.VISIBLE);
					} else {
						firstHandleButton.setIndex(16);
						firstHandleButton.setTypeID(16);
						firstHandleButton
								.setText(getResources()
										.getString(
												R.string.str_order_detail_btn_handle_seller_16));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);
					}
				} else {
					firstHandleButton.setIndex(16);
					firstHandleButton.setTypeID(16);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_16));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);
				}
			} else if ("07".equals(currentStatus)) {
				// 卖家 - "07" 无按钮
			} else if ("08".equals(currentStatus)) {
				// 卖家 - "08" 无按钮
			} else if ("09".equals(currentStatus)) {
				// 卖家 - "09" 无按钮
			} else if ("10".equals(currentStatus)) {
				// Seller "10" and "11" get no buttons, only a yellow actionText; onClick has no
				// popup case for these states, so tapping it does nothing.
				actionText.setVisibility(View.VISIBLE);
				actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_ffcc00));
				actionText.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_seller_23));
			} else if ("11".equals(currentStatus)) {
				actionText.setVisibility(View.VISIBLE);
				actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_ffcc00));
				actionText.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_seller_24));
			}
		} else if (userId == orderDetail.getiBuyerUserID()) {
			// The buyer branch uses its own typeIDs (0 for messages, 18 for help, 19 and 20 for
			// reject and agree cancel), while several of them reuse seller label resources.
			if (orderDetail.isbIsServiceIn()) {
				buttonCount = 1;
				firstHandleButton.setIndex(0);
				firstHandleButton.setTypeID(0);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_0));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);
			} else if (orderDetail.isbIsReferCancel()) {
				// Cancel role 1 gets help and message buttons. Any other role gets reject, agree
				// and message buttons plus the help actionText, the same layout as the seller side
				// with the roles swapped.
				if (orderDetail.getTiCancelRole() == 1) {
					buttonCount = 2;
					firstHandleButton.setIndex(18);
					firstHandleButton.setTypeID(18);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_10));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					secondHandleButton.setIndex(0);
					secondHandleButton.setTypeID(0);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_buyer_0));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);
				} else {
					buttonCount = 3;
					firstHandleButton.setIndex(19);
					firstHandleButton.setTypeID(19);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_11));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					secondHandleButton.setIndex(20);
					secondHandleButton.setTypeID(20);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_12));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);

					thirdHandleButton.setIndex(0);
					thirdHandleButton.setTypeID(0);
					thirdHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_buyer_0));
					thirdHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					thirdHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					thirdHandleButton.setUnreadNotify(0);
					thirdHandleButton.setVisibility(View.VISIBLE);

					actionText.setVisibility(View.VISIBLE);
					actionText.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					actionText.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_app));
				}
			} else if ("01".equals(currentStatus)) {
				// Buyer "01": typeID 21 opens OrderAppealCancleActivity and typeID 1 opens the pay
				// type list; there is no message button.
				firstHandleButton.setIndex(21);
				firstHandleButton.setTypeID(21);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_21));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);

				secondHandleButton.setIndex(1);
				secondHandleButton.setTypeID(1);
				secondHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_1));
				secondHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_yellow);
				secondHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
				// 设置未读消息通知
				secondHandleButton.setUnreadNotify(0);
				secondHandleButton.setVisibility(View.VISIBLE);
			} else if ("02".equals(currentStatus)) {
				// Buyer "02": when the can-cancel flag is set, a typeID 22 cancel-request button
				// is added in front, which moves the message button to third place.
				if (orderDetail.isbIsCanCancelOrder()) {
					buttonCount = 3;
					firstHandleButton.setIndex(22);
					firstHandleButton.setTypeID(22);
					firstHandleButton
							.setText(getResources()
									.getString(
											R.string.str_order_detail_btn_handle_buyer_cancle));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					secondHandleButton.setIndex(18);
					secondHandleButton.setTypeID(18);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_10));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);

					thirdHandleButton.setIndex(0);
					thirdHandleButton.setTypeID(0);
					thirdHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_buyer_0));
					thirdHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					thirdHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					thirdHandleButton.setUnreadNotify(0);
					thirdHandleButton.setVisibility(View.VISIBLE);
				} else {
					buttonCount = 2;
					firstHandleButton.setIndex(18);
					firstHandleButton.setTypeID(18);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_10));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					secondHandleButton.setIndex(0);
					secondHandleButton.setTypeID(0);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_buyer_0));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_yellow);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);
				}
			} else if ("03".equals(currentStatus)) {
				// Buyer "03" for categories "04" and "09". Before judging, a deliver type other
				// than 2 gets message, extract-card (2) and receive (3) buttons plus the help
				// actionText, while type 2 gets help, message and receive. After judging, only a
				// deliver type other than 2 adds the extract-card button.
				if ("04".equals(orderDetail.getcGoodsCates())
						|| "09".equals(orderDetail.getcGoodsCates())) {
					if (!orderDetail.isbIsBuyerJudged()) {
						if (orderDetail.getTiDeliverType() != 2) {
							buttonCount = 1;
							firstHandleButton.setIndex(0);
							firstHandleButton.setTypeID(0);
							firstHandleButton.setText(getResources()
									.getString(
											R.string.str_order_detail_btn_handle_buyer_0));
							firstHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							firstHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							firstHandleButton.setUnreadNotify(0);
							firstHandleButton.setVisibility(View.VISIBLE);

							secondHandleButton.setIndex(2);
							secondHandleButton.setTypeID(2);
							secondHandleButton.setText(getResources()
									.getString(
											R.string.str_order_detail_btn_handle_buyer_2));
							secondHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							secondHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							secondHandleButton.setUnreadNotify(0);
							secondHandleButton.setVisibility(View.VISIBLE);

							thirdHandleButton.setIndex(3);
							thirdHandleButton.setTypeID(3);
							thirdHandleButton.setText(getResources().getString(
									R.string.str_order_detail_btn_handle_buyer));
							thirdHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_yellow);
							thirdHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
							// 设置未读消息通知
							thirdHandleButton.setUnreadNotify(0);
							thirdHandleButton.setVisibility(View.VISIBLE);

							actionText.setVisibility(View.VISIBLE);
							actionText
									.setTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							actionText
									.setText(getResources()
											.getString(
													R.string.str_order_detail_btn_handle_app));
						} else {
							buttonCount = 2;
							firstHandleButton.setIndex(18);
							firstHandleButton.setTypeID(18);
							firstHandleButton.setText(getResources()
									.getString(
											R.string.str_order_detail_btn_handle_seller_10));
							firstHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							firstHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							firstHandleButton.setUnreadNotify(0);
							firstHandleButton.setVisibility(View.VISIBLE);

							secondHandleButton.setIndex(0);
							secondHandleButton.setTypeID(0);
							secondHandleButton.setText(getResources()
									.getString(
											R.string.str_order_detail_btn_handle_buyer_0));
							secondHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_blue);
							secondHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
							// 设置未读消息通知
							secondHandleButton.setUnreadNotify(0);
							secondHandleButton.setVisibility(View.VISIBLE);

							thirdHandleButton.setIndex(3);
							thirdHandleButton.setTypeID(3);
							thirdHandleButton.setText(getResources().getString(
									R.string.str_order_detail_btn_handle_buyer));
							thirdHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_yellow);
							thirdHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
							// 设置未读消息通知
							thirdHandleButton.setUnreadNotify(0);
							thirdHandleButton.setVisibility(View.VISIBLE);
						}
					} else {
						firstHandleButton.setIndex(18);
						firstHandleButton.setTypeID(18);
						firstHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_seller_10));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);

						secondHandleButton.setIndex(0);
						secondHandleButton.setTypeID(0);
						secondHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_buyer_0));
						secondHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						secondHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						secondHandleButton.setUnreadNotify(0);
						secondHandleButton.setVisibility(View.VISIBLE);

						// Set after both buttons, so the badge goes on the message button in
						// second place whether or not a third button follows.
						buttonCount = 2;

						if (orderDetail.getTiDeliverType() != 2) {
							thirdHandleButton.setIndex(2);
							thirdHandleButton.setTypeID(2);
							thirdHandleButton.setText(getResources().getString(
									R.string.str_order_detail_btn_handle_buyer_2));
							thirdHandleButton
									.setBackgroundRes(R.drawable.tab_button_background_yellow);
							thirdHandleButton
									.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
							// 设置未读消息通知
							thirdHandleButton.setUnreadNotify(0);
							thirdHandleButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Other categories get help and message buttons, and before judging also the
					// receive button (typeID 3).
					if (!orderDetail.isbIsBuyerJudged()) {
						buttonCount = 2;
						firstHandleButton.setIndex(18);
						firstHandleButton.setTypeID(18);
						firstHandleButton
								.setText(getResources()
										.getString(
												R.string.str_order_detail_btn_handle_seller_10));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);

						secondHandleButton.setIndex(0);
						secondHandleButton.setTypeID(0);
						secondHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_buyer_0));
						secondHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						secondHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						secondHandleButton.setUnreadNotify(0);
						secondHandleButton.setVisibility(View.VISIBLE);

						thirdHandleButton.setIndex(3);
						thirdHandleButton.setTypeID(3);
						thirdHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_buyer));
						thirdHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_yellow);
						thirdHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
						// 设置未读消息通知
						thirdHandleButton.setUnreadNotify(0);
						thirdHandleButton.setVisibility(View.VISIBLE);
					} else {
						buttonCount = 2;
						firstHandleButton.setIndex(18);
						firstHandleButton.setTypeID(18);
						firstHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_seller_10));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);

						secondHandleButton.setIndex(0);
						secondHandleButton.setTypeID(0);
						secondHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_buyer_0));
						secondHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_yellow);
						secondHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
						// 设置未读消息通知
						secondHandleButton.setUnreadNotify(0);
						secondHandleButton.setVisibility(View.VISIBLE);
					}
				}
			} else if ("04".equals(currentStatus)) {
				// 买家 - "04" 无按钮
			} else if ("05".equals(currentStatus)) {
				// Buyer "05": a single message button, so the badge goes on the first position.
				buttonCount = 1;
				firstHandleButton.setIndex(0);
				firstHandleButton.setTypeID(0);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_0));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_yellow);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);
			} else if ("06".equals(currentStatus)) {
				// Buyer "06": for category "04" and "09" orders whose deliver type is not 2, the
				// extract-card button (2) comes before the appeal button (23).
				if (("04".equals(orderDetail.getcGoodsCates()) || "09"
						.equals(orderDetail.getcGoodsCates()))
						&& orderDetail.getTiDeliverType() != 2) {
					firstHandleButton.setIndex(2);
					firstHandleButton.setTypeID(2);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_buyer_2));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);

					secondHandleButton.setIndex(23);
					secondHandleButton.setTypeID(23);
					secondHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_16));
					secondHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					secondHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					secondHandleButton.setUnreadNotify(0);
					secondHandleButton.setVisibility(View.VISIBLE);
				} else {
					firstHandleButton.setIndex(23);
					firstHandleButton.setTypeID(23);
					firstHandleButton.setText(getResources().getString(
							R.string.str_order_detail_btn_handle_seller_16));
					firstHandleButton
							.setBackgroundRes(R.drawable.tab_button_background_blue);
					firstHandleButton
							.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
					// 设置未读消息通知
					firstHandleButton.setUnreadNotify(0);
					firstHandleButton.setVisibility(View.VISIBLE);
				}
			} else if ("07".equals(currentStatus)) {
				// Buyer "07": typeID 4 opens the pay list, and typeID 5 sends cancelPayOrder at
				// once without a confirm dialog.
				firstHandleButton.setIndex(4);
				firstHandleButton.setTypeID(4);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_4));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);

				secondHandleButton.setIndex(5);
				secondHandleButton.setTypeID(5);
				secondHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_5));
				secondHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				secondHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				secondHandleButton.setUnreadNotify(0);
				secondHandleButton.setVisibility(View.VISIBLE);
			} else if ("08".equals(currentStatus)) {
				buttonCount = 1;
				firstHandleButton.setIndex(0);
				firstHandleButton.setTypeID(0);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_0));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);
			} else if ("09".equals(currentStatus)) {
				buttonCount = 1;
				firstHandleButton.setIndex(0);
				firstHandleButton.setTypeID(0);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_0));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);
			} else if ("10".equals(currentStatus)) {
				// Buyer "10": typeID 6 reuses the pay label, but tapping it requests the price
				// detail instead of opening the pay list.
				actionText.setText("改價待確認");
				actionText.setVisibility(View.VISIBLE);

				firstHandleButton.setIndex(21);
				firstHandleButton.setTypeID(21);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_21));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);

				secondHandleButton.setIndex(6);
				secondHandleButton.setTypeID(6);
				secondHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_1));
				secondHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_yellow);
				secondHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
				// 设置未读消息通知
				secondHandleButton.setUnreadNotify(0);
				secondHandleButton.setVisibility(View.VISIBLE);

			} else if ("11".equals(currentStatus)) {
				// Buyer "11": typeID 7 also opens the pay list, like typeIDs 1 and 4.
				firstHandleButton.setIndex(21);
				firstHandleButton.setTypeID(21);
				firstHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_21));
				firstHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_blue);
				firstHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
				// 设置未读消息通知
				firstHandleButton.setUnreadNotify(0);
				firstHandleButton.setVisibility(View.VISIBLE);

				secondHandleButton.setIndex(7);
				secondHandleButton.setTypeID(7);
				secondHandleButton.setText(getResources().getString(
						R.string.str_order_detail_btn_handle_buyer_1));
				secondHandleButton
						.setBackgroundRes(R.drawable.tab_button_background_yellow);
				secondHandleButton
						.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_fab315));
				// 设置未读消息通知
				secondHandleButton.setUnreadNotify(0);
				secondHandleButton.setVisibility(View.VISIBLE);

			} else if ("12".equals(currentStatus)) {
				// Buyer "12" shows only the extract-card button, and only for category "04" and
				// "09" orders whose deliver type is not 2. showStatusText has no "12" branch.
				if ("04".equals(orderDetail.getcGoodsCates())
						|| "09".equals(orderDetail.getcGoodsCates())) {
					if (orderDetail.getTiDeliverType() != 2) {
						firstHandleButton.setIndex(2);
						firstHandleButton.setTypeID(2);
						firstHandleButton.setText(getResources().getString(
								R.string.str_order_detail_btn_handle_buyer_2));
						firstHandleButton
								.setBackgroundRes(R.drawable.tab_button_background_blue);
						firstHandleButton
								.setTabTextColor(ContextCompat.getColor(OrderDetailActivity.this, R.color.clr_4ea2ff));
						// 设置未读消息通知
						firstHandleButton.setUnreadNotify(0);
						firstHandleButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// A user who matches neither id gets an error dialog and an early return, which skips
			// the empty-row check, the badge and showStatusText. In this case bindOrderDetail has
			// already called finish().
			AppLog.logError("服務器異常了，該訂單當前用戶既不是買家也不是賣家");
			showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
			return;
		}

		// Seller states "04", "07", "08" and "09", for example, show nothing, so the whole
		// container is hidden.
		if (firstHandleButton.getVisibility() == View.GONE
				&& secondHandleButton.getVisibility() == View.GONE
				&& thirdHandleButton.getVisibility() == View.GONE
				&& fourthHandleButton.getVisibility() == View.GONE
				&& actionText.getVisibility() == View.GONE) {
			buttonContainer.setVisibility(View.GONE);
		}

		// Must run after buttonCount is final; otherwise the badge would land on a button from a
		// different layout.
		applyUnreadCount();

		// 显示对应订单状态
		showStatusText(orderDetail, currentStatus);
	}

	/**
	 * Puts unreadMsgCount on the button at position buttonCount; 0 or any other value puts it
	 * nowhere. The other buttons keep the zero badge they got when they were built. It is called
	 * both after a rebuild and when a new count arrives, so the detail load and the count load may
	 * finish in either order.
	 */
	private void applyUnreadCount() {
		switch (buttonCount) {
		case 1:
			firstHandleButton.setUnreadNotify(unreadMsgCount);
			break;
		case 2:
			secondHandleButton.setUnreadNotify(unreadMsgCount);
			break;
		case 3:
			thirdHandleButton.setUnreadNotify(unreadMsgCount);
			break;
		case 4:
			fourthHandleButton.setUnreadNotify(unreadMsgCount);
			break;
		}
	}

	/**
	 * The handler is created on the main thread in onCreate, so handleMessage runs there and may
	 * update views. Each case writes a fixed text over statusText and then drops any further
	 * queued messages with the same code.
	 */
	private void initHandler() {
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_BUYER_SHIP_CANCEL:
					statusText.setText(getResources()
							.getString(
									R.string.str_order_detail_status_text_buyer_09));
					timerHandler.removeMessages(HANDLER_BUYER_SHIP_CANCEL);
					break;
				case HANDLER_BUYER_INTENTON_CANCEL:
					statusText.setText(getResources()
							.getString(
									R.string.str_order_detail_status_text_buyer_end));
					timerHandler.removeMessages(HANDLER_BUYER_INTENTON_CANCEL);
					break;
				}
			}
		};
	}

	/**
	 * Fills every order view from a freshly loaded model, then rebuilds the buttons. It is called
	 * only by showOrderDetail, after that method has checked that data and getOrderDetail are
	 * non-null.
	 */
	private void bindOrderDetail(OrderDetailModel data) {
		orderDetail = data.getOrderDetail();

		// This status code string drives both updateActionButtons and showStatusText.
		String currentStatus = orderDetail.getVcOrderState();

		/* 以下内容为商品信息 */
		goodsImage.setDefaultImageRes(R.drawable.default_icon);
		goodsImage.setCorner(20);
		goodsImage.setImageUrl(orderDetail.getSmallImageUrl());

		goodsNameText.setText(SpanUtils.levelIconSpan(this,
				orderDetail.getNcGoodsName(), orderDetail.getcGoodsCates()));

		// 商品信息分类  xxx/xxx/xxx
		GoodType typeInfo = orderDetail.getType();

		// Type ids "04" and "09" build the label from the goods type, card category and card
		// points titles; any other id uses the goods type, game and server titles, giving text
		// such as "A/B/C".
		if ("04".equals(typeInfo.getGoodsType().getId())
				|| "09".equals(typeInfo.getGoodsType().getId())) {
			goodsTypeText.setText(typeInfo.getGoodsType().getTitle() + "/"
					+ typeInfo.getCardCates().getTitle() + "/"
					+ typeInfo.getCardPoints().getTitle());
		} else {
			goodsTypeText.setText(typeInfo.getGoodsType().getTitle() + "/"
					+ typeInfo.getGameInfo().getTitle() + "/"
					+ typeInfo.getGameServer().getTitle());
		}

		orderIdText.setText(orderId);
		// A long press offers a copy popup for the order id. Returning false leaves the event
		// unconsumed.
		orderIdText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showCopyPopup(orderIdText, orderId);
				return false;
			}
		});

		// getDcPrice is a string; a non-numeric value throws NumberFormatException here, before
		// any later view is filled.
		orderPrice = Double.valueOf(orderDetail.getDcPrice());

		// Type 1 and the default drop the fraction with a cast, so 12.99 shows as "12". Types 2 to
		// 4 keep two decimals, so 12.5 shows as "12.50". Every case also stores its unit in
		// priceSuffix.
		switch (currencyType) {
		case 1:
			priceSuffix = " " + getResources().getString(R.string.str_global_unit_point);
			priceText.setText((int)orderPrice + priceSuffix);
			break;
		case 2:
			priceSuffix = " " + getResources().getString(R.string.str_global_unit_myr);
			priceText.setText(priceFormat.format(orderPrice) + priceSuffix);
			break;
		case 3:
			priceSuffix = " " + getResources().getString(R.string.str_global_unit_rmb);
			priceText.setText(priceFormat.format(orderPrice) + priceSuffix);
			break;
		case 4:
			priceSuffix = " " + getResources().getString(R.string.str_global_unit_eur);
			priceText.setText(priceFormat.format(orderPrice) + priceSuffix);
			break;
		default:
			priceSuffix = " " + getResources().getString(R.string.str_global_unit_point);
			priceText.setText((int)orderPrice + priceSuffix);
			break;
		}

		buyNumText.setText(orderDetail.getiBuyNums() + "");
		createTimeText.setText(orderDetail.getdCreateTime());

		// Categories "04", "09", "03" and "11" hide the account role block. Other categories fill
		// its three views, which are looked up here rather than in onCreate.
		String goodsCates = orderDetail.getcGoodsCates();
		if ("04".equals(goodsCates)
				|| "09".equals(goodsCates)
				|| "03".equals(goodsCates)
				|| "11".equals(goodsCates)) {
			accountRoleLayout.setVisibility(View.GONE);
		} else {
			accountRoleLayout.setVisibility(View.VISIBLE);
			TextView roleName = (TextView) findViewById(R.id.tv_account_role_name);
			TextView roleLevel = (TextView) findViewById(R.id.tv_account_role_level);
			TextView roleDetail = (TextView) findViewById(R.id.tv_account_role_details);
			roleName.setText(orderDetail.getNcAccountRoleName());
			roleLevel.setText(orderDetail.getiAccountRoleLevel() + "");
			roleDetail.setText(orderDetail.getNcAccountRoleMemo());
		}

		// 设置买家or卖家在线状态与订单状态
		int userId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);

		// With no stored user id the screen ends. finish() does not stop this method, so the
		// return is what skips the rest.
		if (userId == 0) {
			finish();
			return;
		}

		// Each side sees the other party's online flag: the seller sees the buyer's and the buyer
		// sees the seller's. A value above 0 counts as online.
		if (userId == orderDetail.getiSellerUserID()) {
			// 卖家
			if (orderDetail.getBuyerIsOnline() > 0) {
				onlineStatusText.setText(getResources().getString(
						R.string.str_global_status_online));
				onlineStatusText.setBackgroundResource(R.drawable.label_online);
			} else {
				onlineStatusText.setText(getResources().getString(
						R.string.str_global_status_offline));
				onlineStatusText
						.setBackgroundResource(R.drawable.label_offline);
			}
		} else if (userId == orderDetail.getiBuyerUserID()) {
			// 买家
			if (orderDetail.getSellerbIsOnline() > 0) {
				onlineStatusText.setText(getResources().getString(
						R.string.str_global_status_online));
				onlineStatusText.setBackgroundResource(R.drawable.label_online);
			} else {
				onlineStatusText.setText(getResources().getString(
						R.string.str_global_status_offline));
				onlineStatusText
						.setBackgroundResource(R.drawable.label_offline);
			}
		} else {
			// 既不是卖家也不是买家
			finish();
		}

		// Also reached after the neither-party finish() above; updateActionButtons then shows its
		// own error dialog.
		updateActionButtons(orderDetail, currentStatus);
	}

	/**
	 * Opens the seller's buyer-evaluation screen with the goods details. KEY_ORDER_INVOICE is 1
	 * only when getTiSellerCurrency is 1, and 0 otherwise.
	 */
	private void openEvaluateBuyers(OrderDetail orderDetail) {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this,
					OrderEvaluateBuyersActivity.class);

			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_GOODS_SMALL_URL",
					orderDetail.getSmallImageUrl());
			intent.putExtra("KEY_GOODS_NAME",
					orderDetail.getNcGoodsName());
			intent.putExtra("KEY_GOODS_CATES",
					orderDetail.getcGoodsCates());
			intent.putExtra("KEY_GOODS_NO",
					orderDetail.getVcGoodsNo());
			int invoice = orderDetail.getTiSellerCurrency() == 1 ? 1 : 0;
			intent.putExtra("KEY_ORDER_INVOICE", invoice);
			startActivity(intent);
		}
	}

	/**
	 * Inflates a two-line popup next to actionText. firstLine is the action, and secondLine is an
	 * optional link that shows the cancel reason; it is hidden when null or empty. For the seller,
	 * actionType 1, 2 and 3 open the appeal type, cancel request and card screens. For the buyer,
	 * the first line opens the appeal type screen whatever actionType is.
	 */
	private void showActionPopup(View anchorView, String firstLine,
			final int actionType, String secondLine, final String caption) {
		View container = LayoutInflater.from(this).inflate(
				R.layout.popup_seller_detail_handle, null);
		TextView actionTitle = (TextView) container
				.findViewById(R.id.tv_action_title);
		LinearLayout llTips = (LinearLayout) container
				.findViewById(R.id.ll_tips);
		TextView tips = (TextView) container.findViewById(R.id.tv_tips);

		// 主要句子
		actionTitle.setText(firstLine);

		if (secondLine == null || "".equals(secondLine)) {
			llTips.setVisibility(View.GONE);
		} else {
			tips.setText(secondLine);
		}

		// The focusable popup gets an empty ColorDrawable background, which older Android versions
		// need before back presses and outside touches will dismiss it.
		popupWindow = new PopupWindow(container,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow的背景设置
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// 计算popup window的出现位置
		int[] popPoint = PopupLocator.computePopupPosition(anchorView,
				container);

		// The popup sits 20 pixels from the left edge, at the height PopupLocator computed.
		popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 20,
				popPoint[1]);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				// 关掉popup
				if (!isFinishing() && popupWindow != null)
					popupWindow.dismiss();

				// The role is read again when the user taps, not captured when the popup opens, so
				// it reflects the id stored at tap time.
				int userId = (Integer) PrefsHelper.get(OrderDetailActivity.this,
						"ACCESS_UID", 0);

				if (userId == 0) {
					finish();
					return;
				}

				if (userId == orderDetail.getiSellerUserID()) {
					// 卖家

					switch (v.getId()) {
					case R.id.tv_action_title:
						if (actionType == 1) {
							// 客服协助 - 卖家
							openAppealType();
						} else if (actionType == 2) {
							// 申请取消 - 卖家
							openAppealCancel();
						} else if (actionType == 3) {
							// 查看卡密 - 卖家
							openCardSeller(true);
						}
						break;
					case R.id.tv_tips:
						// Shows the cancel reason, titled by whichever id the user matches, with
						// the buyer id checked first. A missing or empty reason shows a server
						// error dialog instead.
						if (orderDetail != null
								&& orderDetail.getNcCancelDesc() != null
								&& !"".equals(orderDetail.getNcCancelDesc())) {
							if (userId == orderDetail.getiBuyerUserID()) {
								showTitledDialog("賣家取消理由", orderDetail.getNcCancelDesc());
							} else if (userId == orderDetail.getiSellerUserID()) {
								showTitledDialog("買家取消理由", orderDetail.getNcCancelDesc());
							}
						} else {
							// 提示服务器不给力
							showErrorDialog("伺服器不給力");
						}

						break;
					}
				} else if (userId == orderDetail.getiBuyerUserID()) {
					// 买家
					switch (v.getId()) {
					case R.id.tv_action_title:
						// 客服协助 - 买家
						openAppealType();
						break;
					case R.id.tv_tips:
						if (orderDetail != null
								&& orderDetail.getNcCancelDesc() != null
								&& !"".equals(orderDetail.getNcCancelDesc())) {
							if (userId == orderDetail.getiBuyerUserID()) {
								showTitledDialog("賣家取消理由", orderDetail.getNcCancelDesc());
							} else if (userId == orderDetail.getiSellerUserID()) {
								showTitledDialog("買家取消理由", orderDetail.getNcCancelDesc());
							}
						} else {
							// 提示服务器不给力
							showErrorDialog("伺服器不給力");
						}

						break;
					}
				} else {
					AppLog.logError("服務器異常了，該訂單當前用戶既不是買家也不是賣家");
					showTimedDialog("數據解析錯誤，請聯繫客服", 2000, true);
					return;
				}
			}
		};

		actionTitle.setOnClickListener(clickListener);
		tips.setOnClickListener(clickListener);
	}

	/**
	 * Shows a single copy popup near the long-pressed view. The local popupWindow shadows the
	 * field, so this popup never replaces the action popup. x is the screen width minus the view
	 * width minus 200, for example 1080 - 500 - 200 = 380, and y is 88 pixels above PopupLocator's
	 * y.
	 */
	private void showCopyPopup(View v, final String copyContent) {
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.popup_one_tv, null);
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		tv.setText(getResources().getString(R.string.str_global_copy));

		final PopupWindow popupWindow = new PopupWindow(convertView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow的背景设置
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// 计算popup window的出现位置
		int[] popPoint = PopupLocator.computePopupPosition(v, convertView);
		popPoint[0] = 400;

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP,
				PopupLocator.getScreenWidth(this) - v.getWidth() - 200,
				popPoint[1] - 88);

		// 复制到粘贴板
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				// 关掉popup
				if (!isFinishing() && popupWindow != null)
					popupWindow.dismiss();

				copyToClipboard(copyContent, OrderDetailActivity.this);
			}
		});
	}

	/**
	 * Opens OrderAppealCancleActivity with the order id and both party ids. It is reached from the
	 * seller's cancel popup and from buyer typeIDs 21 and 22.
	 */
	private void openAppealCancel() {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this,
					OrderAppealCancleActivity.class);
			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_BUYER_ID",
					orderDetail.getiBuyerUserID());
			intent.putExtra("KEY_SELLER_ID",
					orderDetail.getiSellerUserID());
			startActivity(intent);
		}
	}

	/**
	 * isBuyer is 0 for the seller and 1 for the buyer. A user who matches neither id gets nothing
	 * and no message, and a missing user id finishes the screen. KEY_APPEAL_TYPE is always 2 from
	 * here.
	 */
	private void openAppealType() {
		if (checkNetworkAvailable()) {
			int isBuyer = 0;
			int userId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);

			if (userId == 0) {
				finish();
				return;
			}

			if (userId != orderDetail.getiSellerUserID()) {
				if (userId != orderDetail.getiBuyerUserID()) {
					return;
				}
				// 买家
				isBuyer = 1;
			}

			Intent intent = new Intent(this, AppealTypeActivity.class);
			intent.putExtra("KEY_APPEAL_TYPE", 2);
			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_IS_BUYER", isBuyer);
			startActivity(intent);
		}
	}

	/**
	 * Opens OrderCardActivity for buyer typeID 2.
	 */
	private void openOrderCard() {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderCardActivity.class);
			intent.putExtra("KEY_ORDER_ID", orderId);
			startActivity(intent);
		}
	}

	/**
	 * Reached from the agree button of showCancelConfirmDialog.
	 */
	private void openCancelAgreeEstimate() {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this,
					OrderCancleAgreeEstimateActivity.class);
			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_BUYER_ID",
					orderDetail.getiBuyerUserID());
			intent.putExtra("KEY_SELLER_ID",
					orderDetail.getiSellerUserID());
			startActivity(intent);
		}
	}

	/**
	 * Passes both currencies and the price string, unchanged, to OrderChangePriceActivity.
	 */
	private void openChangePrice() {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderChangePriceActivity.class);
			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_Buyer_Currency",
					orderDetail.getTiBuyerCurrency());
			intent.putExtra("KEY_Seller_Currency",
					orderDetail.getTiSellerCurrency());
			intent.putExtra("KEY_ORDER_PRICES",
					orderDetail.getDcPrice());
			startActivity(intent);
		}
	}

	/**
	 * Opens the order's message list. typeIDs 0 and 9 both land here, so the unread badge sits on
	 * the button that opens this screen.
	 */
	private void openOrderMessages(OrderDetail orderDetail) {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderMsgListNewActivity.class);
			intent.putExtra("KEY_GOODS_NO",
					orderDetail.getVcGoodsNo());
			intent.putExtra("KEY_GOODS_NAME",
					orderDetail.getNcGoodsName());
			intent.putExtra("KEY_GOODS_CATES",
					orderDetail.getcGoodsCates());
			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_SELLER_ID",
					orderDetail.getiSellerUserID());
			intent.putExtra("KEY_BUYER_ID",
					orderDetail.getiBuyerUserID());
			intent.putExtra("KEY_GOODS_SMALL_URL",
					orderDetail.getSmallImageUrl());

			startActivity(intent);
		}
	}

	/**
	 * sendEvent runs before the network check, so it fires even when the screen does not open.
	 */
	private void openPayTypeList() {
		sendEvent("order list", "paying payment button", "");
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderPayTypeListActivity.class);
			intent.putExtra("KEY_ORDER_ID", orderId);
			startActivity(intent);
		}
	}

	/**
	 * Unlike openEvaluateBuyers, this always sends KEY_ORDER_INVOICE as 0.
	 */
	private void openReceiveGoods(OrderDetail orderDetail) {
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderReceiveActivity.class);
			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_GOODS_SMALL_URL",
					orderDetail.getSmallImageUrl());
			intent.putExtra("KEY_GOODS_NAME",
					orderDetail.getNcGoodsName());
			intent.putExtra("KEY_GOODS_CATES",
					orderDetail.getcGoodsCates());
			intent.putExtra("KEY_GOODS_NO",
					orderDetail.getVcGoodsNo());
			int invoice = 0;
			intent.putExtra("KEY_ORDER_INVOICE", invoice);
			startActivity(intent);
		}
	}

	/**
	 * canChangeCard is true for seller typeID 15 and for the view-card popup, and false for
	 * typeIDs 8 and 24.
	 */
	private void openCardSeller(boolean canChangeCard) {
		// 提取卡号
		if (checkNetworkAvailable()) {
			Intent intent = new Intent(this, OrderCardSellerActivity.class);

			intent.putExtra("KEY_ORDER_ID", orderId);
			intent.putExtra("KEY_Seller_can_change_card", canChangeCard);
			startActivity(intent);
		}
	}

	/**
	 * Passes the changed and original price strings on to showChangePriceDialog.
	 */
	@Override
	public void showLastPrice(OrderManagerLastPriceModel data) {
		showChangePriceDialog(data.getData().getChanged_price(), data.getData()
				.getOriginal_price());
	}

	/**
	 * Session or login errors open the login-expired dialog; any other message is shown for 3
	 * seconds.
	 */
	@Override
	public void showPriceDetailError(String errMsg, int errCode) {
		if (handleSessionMessage(errMsg) || handleLoginCode(errCode)) {
			showLoginExpiredDialog(false);
		} else {
			showTimedDialog(errMsg, 3000, false);
		}
	}

	/**
	 * Only the exact string "true" counts as success; anything else is treated as an error text.
	 * On success, both the reload and the success dialog wait on the network check.
	 */
	@Override
	public void showPayOrderCancelled(String data, int errCode) {
		if ("true".equals(data)) {
			if (checkNetworkAvailable()) {
				orderRequest.loadOrderDetail(orderId);
				showTimedDialog("消息交易成功", 1000, true);
			}
		} else {
			if (handleSessionMessage(data) || handleLoginCode(errCode)) {
				showLoginExpiredDialog(false);
			} else {
				showTimedDialog(data, 3000, false);
			}
		}
	}

	/**
	 * Nothing is shown when success is false. Otherwise the body's status decides the outcome:
	 * true shows success and reloads; false shows info, or a fallback text when info is empty, and
	 * reloads unless the session has expired. A body without status or info ends in the
	 * JSONException branch.
	 */
	@Override
	public void showCancelRejected(String data, int errCode, boolean success) {
		if (success) {
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(data);
				boolean jsonSuccess = jsonData.getBoolean("status");
				if (jsonSuccess) {
					showTimedDialog("拒絕取消成功", 1000, true);
					if (checkNetworkAvailable()) {
						orderRequest.loadOrderDetail(orderId);
					}
				} else {
					String msg = jsonData.getString("info");
					if (msg == null || "".equals(msg)) {
						showTimedDialog("同意拒絕取消申請失敗，請稍後再試",
								3000, false);
					} else {
						if (handleSessionMessage(msg)
								|| handleLoginCode(getErrCode(jsonData))) {
							showLoginExpiredDialog(false);
							return;
						} else {
							showTimedDialog(msg, 3000, false);
						}
					}

					if (checkNetworkAvailable()) {
						orderRequest.loadOrderDetail(orderId);
					}
				}
			} catch (JSONException e) {
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);

				e.printStackTrace();
			}
		}

	}

	/**
	 * On success the detail is reloaded and the pay type list opens straight away, without waiting
	 * for the reload.
	 */
	@Override
	public void showPriceChangeAgreed(String data, int errCode, boolean success) {
		if (success) {
			orderRequest.loadOrderDetail(orderId);
			openPayTypeList();
		} else {
			if (handleSessionMessage(data) || handleLoginCode(errCode)) {
				showLoginExpiredDialog(false);
			} else {
				showTimedDialog(data, 3000, false);
			}
		}
	}

	/**
	 * The error path of the detail load, handled the same way as showPriceDetailError.
	 */
	@Override
	public void showOrderDetailCode(String errMsg, int errCode) {
		if (handleSessionMessage(errMsg) || handleLoginCode(errCode)) {
			showLoginExpiredDialog(false);
		} else {
			showTimedDialog(errMsg, 3000, false);
		}
	}

	/**
	 * Asks the buyer to accept a seller's price change. Both prices are formatted by the user's
	 * getTiUserType, with the same mapping of 1 to 4 to units that bindOrderDetail uses for
	 * currencyType. Close only dismisses; cancel dismisses and sends refuseBuyerPriceChange;
	 * confirm stores the new price in orderPrice and sends agreeBuyerPriceChange. Touches outside
	 * the dialog do not close it.
	 */
	protected void showChangePriceDialog(String changedPrice, String normalPrice) {
		if (isFinishing()) {
			return;
		}

		View containerView = LayoutInflater.from(OrderDetailActivity.this)
				.inflate(R.layout.dialog_confirm_change_price, null);
		final Dialog dialog = new Dialog(OrderDetailActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(containerView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		OrderDetailActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// The dialog is seven eighths of the screen wide; on a 1080-pixel screen that is 1080 -
		// 135 = 945 pixels.
		layoutParams.width = screenWidth - screenWidth / 8;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setWindowAnimations(R.style.AlertDialogAnimation);

		TextView content = (TextView) containerView.findViewById(R.id.text);

		TextView cancel = (TextView) containerView
				.findViewById(R.id.tv_cancel_action);
		TextView comfirm = (TextView) containerView
				.findViewById(R.id.tv_confirm_action);
		ImageView close = (ImageView) containerView.findViewById(R.id.btn_close);

		// Both strings must parse as numbers; a non-numeric one throws NumberFormatException after
		// the dialog is already showing.
		double normalPriceValue = Double.valueOf(normalPrice);
		double changedPriceValue = Double.valueOf(changedPrice);
		// Final so that the confirm listener can read the formatted new price.
		final String newPrice;
		String oldPrice;
		String suffix;

		switch (ShopApplication.loadUserInfor().getTiUserType()) {
		case 1:
			suffix = getResources().getString(R.string.str_global_unit_point);
			newPrice = (int)changedPriceValue + "";
			oldPrice = (int)normalPriceValue + "";
			break;
		case 2:
			suffix = getResources().getString(R.string.str_global_unit_myr);
			newPrice = priceFormat.format(changedPriceValue);
			oldPrice = priceFormat.format(normalPriceValue);
			break;
		case 3:
			suffix = getResources().getString(R.string.str_global_unit_rmb);
			newPrice = priceFormat.format(changedPriceValue);
			oldPrice = priceFormat.format(normalPriceValue);
			break;
		case 4:
			suffix = getResources().getString(R.string.str_global_unit_eur);
			newPrice = priceFormat.format(changedPriceValue);
			oldPrice = priceFormat.format(normalPriceValue);
			break;
		default:
			suffix = getResources().getString(R.string.str_global_unit_point);
			newPrice = (int)changedPriceValue + "";
			oldPrice = (int)normalPriceValue + "";
			break;
		}

		String plainMessage = "賣家已將該訂單價格修改為<font color=\"#686868\"><b>"
				+ newPrice + "</b></font>" + suffix + "(原價<font color=\"#686868\"><b>" + oldPrice
				+ "</b></font>" + suffix + ")，請確認是否繼續操作？";
		// The shown text puts both prices in bold colour through Html.fromHtml; a change from 100
		// to 80 for user type 1 shows 80 and 100, each followed by the point unit.
		content.setText(Html
				.fromHtml("賣家已將該訂單價格修改為<font color=\"#ff5f4a\"><b>"
						+ newPrice + "</b></font>" + suffix + "(原價<font color=\"#ff5f4a\"><b>" + oldPrice
						+ "</b></font>" + suffix + ")，請確認是否繼續操作？"));

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				if (dialog != null && !OrderDetailActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				if (dialog != null && !OrderDetailActivity.this.isFinishing()) {
					dialog.dismiss();
				}

				if (checkNetworkAvailable()) {
					orderOperation.refuseBuyerPriceChange(orderId);
				}
			}
		});
		comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				if (dialog != null && !OrderDetailActivity.this.isFinishing()) {
					dialog.dismiss();
				}
				if (checkNetworkAvailable()) {
					// newPrice is the formatted text, so for types 2 to 4 the stored value is
					// rounded to two decimals: "80.50" becomes 80.5.
					orderPrice = Double.valueOf(newPrice);
					orderOperation.agreeBuyerPriceChange(orderId);
				}
			}
		});
	}

	/**
	 * On success the status decides which dialog is shown, and the detail is reloaded in every
	 * case, even after the login-expired dialog. When success is false, data itself is shown as
	 * the message.
	 */
	@Override
	public void showOrderDelivered(String data, int errCode, boolean success) {
		if (success) {
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(data);
				boolean jsonSuccess = jsonData.getBoolean("status");
				if (jsonSuccess) {
					showTimedDialog("移交成功", 1000, false);
				} else {
					if (handleSessionMessage(jsonData.getString("info"))
							|| handleLoginCode(getErrCode(jsonData))) {
						showLoginExpiredDialog(false);
					} else {
						showTimedDialog(jsonData.getString("info"),
								3000, false);
					}
				}

				if(checkNetworkAvailable()){
					orderRequest.loadOrderDetail(orderId);
					return;
				}
			} catch (JSONException e) {
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);

				e.printStackTrace();
			}
		} else {
			showTimedDialog(data, 3000, false);
		}
	}

	/**
	 * A two-choice dialog for a cancel request, shared by seller typeID 12 and buyer typeID 20.
	 * The agree button opens OrderCancleAgreeEstimateActivity. tv_disagree dismisses and calls
	 * agreeCancelOrder directly with 0, "2" and an empty string, so no evaluation screen is shown.
	 * A touch outside dismisses it.
	 */
	protected void showCancelConfirmDialog(OrderDetail orderDetail) {
		if (isFinishing()) {
			return;
		}

		View view = LayoutInflater.from(OrderDetailActivity.this).inflate(
				R.layout.dialog_seller_cancel_confirm, null);
		TextView desc = (TextView) view.findViewById(R.id.tv_order_state_desc);
		TextView aggreeBtn = (TextView) view.findViewById(R.id.tv_agree_estimate);
		TextView disagreeBtn = (TextView) view.findViewById(R.id.tv_disagree);
		ImageView close = (ImageView) view.findViewById(R.id.iv_close);

		final Dialog dialog = new Dialog(OrderDetailActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		OrderDetailActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// The dialog is five sixths of the screen wide; on a 1080-pixel screen that is 1080 - 180
		// = 900 pixels.
		layoutParams.width = screenWidth - screenWidth / 6;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setWindowAnimations(R.style.AlertDialogAnimation);

		desc.setText("同意取消訂單，並互不評價");

		aggreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				if (dialog != null && !OrderDetailActivity.this.isFinishing()) {
					dialog.dismiss();
				}

				openCancelAgreeEstimate();
			}
		});

		disagreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				if (dialog != null && !OrderDetailActivity.this.isFinishing()) {
					dialog.dismiss();
				}

				// 同意取消申请
				if (checkNetworkAvailable()) {
					orderOperation.agreeCancelOrder(orderId, 0, "2", "");
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}

				if (dialog != null && !OrderDetailActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Reads TradeMessageCount from the JSON body's data object; optInt gives 0 when the key is
	 * missing. A false status keeps the old count, while a failed load resets it to 0.
	 */
	@Override
	public void showOrderMsgCount(OrderDetailMsgCountModel data) {
		if (data.isSuccess()) {
			try {
				JSONObject jsonData = new JSONObject(data.getData());
				if (jsonData.getBoolean("status")) {
					int msgCount = jsonData.getJSONObject("data").optInt(
							"TradeMessageCount");
					AppLog.logError("TradeMessageCount = " + msgCount);
					unreadMsgCount = msgCount;
					// The unread message count always goes on the button numbered buttonCount.
					// Each bind sets buttonCount to the message button, or to 0 when none is
					// shown, and shows the last count again.
					applyUnreadCount();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			unreadMsgCount = 0;
			applyUnreadCount();
		}
	}

	/**
	 * Dispatches on typeID alone; index always holds the same value. Label resources are shared
	 * between typeIDs, so only the typeID decides the action: 0 and 9 open messages; 1, 4 and 7
	 * the pay list; 10, 16, 18 and 23 the appeal type screen; 21 and 22 the cancel request screen;
	 * 11 and 19 a reject-cancel confirm; 12 and 20 the cancel confirm dialog.
	 */
	@Override
	public void onOrderHandle(int index, int typeID) {
		// A single isFastClick check covers every handle button.
		if (AppUtils.isFastClick()) {
			return;
		}

		switch (typeID) {
		case 0:
			// 联系卖家 - 买家
			AppLog.logError("聯絡賣家 - 買家");
			openOrderMessages(orderDetail);
			break;
		case 1:
			// 付款 - 买家
			AppLog.logError("付款 - 買家");
			openPayTypeList();
			break;
		case 2:
			// 提取卡密 - 买家
			AppLog.logError("提取卡密 - 買家");
			openOrderCard();
			break;
		case 3:
			AppLog.logError("領收商品 - 買家");
			openReceiveGoods(orderDetail);
			break;
		case 4:
			// 完成付款 - 买家
			AppLog.logError("完成付款 - 買家");
			openPayTypeList();
			break;
		case 5:
			// 取消交易 - 买家
			AppLog.logError("取消交易 - 買家");
			// Sends cancelPayOrder at once, with no confirm dialog, unlike the reject and deliver
			// actions.
			if (checkNetworkAvailable()) {
				orderOperation.cancelPayOrder(orderId);
			}
			break;
		case 6:
			AppLog.logError("賣家想改價的訂單 - 買家");
			if (checkNetworkAvailable()) {
				orderOperation.loadPriceDetail(orderId);
			}
			break;
		case 7:
			AppLog.logError("付款 - 買家");
			openPayTypeList();
			break;
		case 8:
			// 提取卡号（买家未查看卡密） - 卖家
			AppLog.logError("提取卡號（買家未查看卡密） - 賣家");
			openCardSeller(false);
			break;
		case 9:
			// 联系买家 - 卖家
			AppLog.logError("聯絡買家 - 賣家");
			openOrderMessages(orderDetail);
			break;
		case 10:
			// 客服协助 - 卖家
			AppLog.logError("客服協助 - 賣家");
			openAppealType();
			break;
		case 11:
			// 拒绝取消 - 卖家
			AppLog.logError("拒絕取消 - 賣家");
			// The shared message dialog gets an empty title and takes its confirm and cancel
			// labels from resources.
			AppUtils.showMessageDialog(OrderDetailActivity.this, "",
					"您確定要拒絕取消嗎？",
					getResources().getString(R.string.str_global_confirm),
					getResources().getString(R.string.str_global_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// In this shared message dialog only the confirm button runs the
							// action, and the cancel button only dismisses.
							switch (v.getId()) {
							case R.id.dialog_cancel:
								AppUtils.dismissDialog();
								break;
							case R.id.dialog_confirm:
								if (checkNetworkAvailable()) {
									orderOperation.rejectCancelOrder(orderId);
								}
								AppUtils.dismissDialog();
								break;
							}
						}
					});
			break;
		case 12:
			// 同意取消 - 卖家
			AppLog.logError("同意取消 - 賣家");
			showCancelConfirmDialog(orderDetail);
			break;
		case 13:
			// 改价 - 卖家
			AppLog.logError("改價 - 賣家");
			openChangePrice();
			break;
		case 14:
			// 移交商品 - 卖家
			AppLog.logError("移交商品 - 賣家");
			AppUtils.showMessageDialog(OrderDetailActivity.this, "",
					"確定移交該商品至買家？",
					getResources().getString(R.string.str_global_confirm),
					getResources().getString(R.string.str_global_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// As with the reject dialog, the confirm button delivers the order and
							// the cancel button only dismisses.
							switch (v.getId()) {
							case R.id.dialog_cancel:
								AppUtils.dismissDialog();
								break;
							case R.id.dialog_confirm:
								if (checkNetworkAvailable()) {
									orderOperation.deliverOrder(orderId);
								}

								AppUtils.dismissDialog();
								break;
							}
						}
					});
			break;
		case 15:
			// 查看卡密 - 卖家
			AppLog.logError("查看卡密 - 賣家");
			openCardSeller(true);
			break;
		case 16:
			// 申请申诉 - 卖家
			AppLog.logError("申請申訴 - 賣家");
			openAppealType();
			break;
		case 17:
			// 评价买家 - 卖家
			AppLog.logError("評價買家 - 賣家");
			openEvaluateBuyers(orderDetail);
			break;
		case 18:
			// 客服协助 - 买家
			AppLog.logError("客服協助 - 買家");
			openAppealType();
			break;
		case 19:
			// 拒绝取消 - 买家
			AppLog.logError("拒絕取消 - 買家");
			// The buyer's reject uses the same rejectCancelOrder request as seller typeID 11.
			AppUtils.showMessageDialog(OrderDetailActivity.this, "",
					"您確定要拒絕取消嗎？",
					getResources().getString(R.string.str_global_confirm),
					getResources().getString(R.string.str_global_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_cancel:
								AppUtils.dismissDialog();
								break;
							case R.id.dialog_confirm:
								if (checkNetworkAvailable()) {
									orderOperation.rejectCancelOrder(orderId);
								}

								AppUtils.dismissDialog();
								break;
							}
						}
					});
			break;
		case 20:
			// 同意取消 - 买家
			AppLog.logError("同意取消 - 買家");
			showCancelConfirmDialog(orderDetail);
			break;
		case 21:
			// 关闭交易 - 买家
			AppLog.logError("關閉交易 - 買家");
			openAppealCancel();
			break;
		case 22:
			// 申请取消 - 买家
			AppLog.logError("申請取消 - 買家");
			openAppealCancel();
			break;
		case 23:
			// 申请申诉 - 买家
			AppLog.logError("申請申訴 - 買家");
			openAppealType();
			break;
		case 24:
			AppLog.logError("查看卡密 - 賣家");
			openCardSeller(false);
			break;
		}
	}

	/**
	 * Handles the back frames, actionText and the goods panel. The actionText case works out again
	 * which popup to show from the same flags updateActionButtons used, so a state that shows
	 * actionText with no matching case here, such as seller "10", gives a tap that does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_frame:
		case R.id.left_image_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;
		case R.id.tv_action_handle:

			if (AppUtils.isFastClick()) {
				return;
			}

			int userId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);

			// Reads orderDetail directly, so a detail must already have been loaded.
			if (userId == orderDetail.getiSellerUserID()) {
				// 卖家
				if (!orderDetail.isbIsServiceIn()) {
					if (orderDetail.isbIsReferCancel()) {
						// The seller gets the help popup with the reason link for a cancel request
						// whose role is not 2; role 2 gets no popup.
						if (orderDetail.getTiCancelRole() != 2) {
							showActionPopup(actionText, "客服協助", 1, "查看理由",
									orderDetail.getNcCancelDesc());
						}
					} else {
						String currentStatus = orderDetail.getVcOrderState();

						// Seller "02" offers the cancel-request popup only when the can-cancel
						// flag is set. Seller "03" offers view-card under the same conditions that
						// made actionText visible.
						if ("02".equals(currentStatus)) {
							if (orderDetail.isbIsCanCancelOrder()) {
								showActionPopup(actionText, "申請取消", 2, "", "");
							}
						} else if ("03".equals(currentStatus)
								&& orderDetail.isbIsBuyerJudged()
								&& ("04".equals(orderDetail.getcGoodsCates()) || "09"
										.equals(orderDetail.getcGoodsCates()))
								&& orderDetail.getTiDeliverType() != 2) {
							showActionPopup(actionText, "查看卡密", 3, "", "");
						}
					}
				}
			} else if (userId == orderDetail.getiBuyerUserID()) {
				// 买家
				if (!orderDetail.isbIsServiceIn()) {
					// The buyer gets the help popup with the reason link for a cancel request
					// whose role is not 1, and a plain help popup for unjudged category "04" and
					// "09" orders in "03".
					if (orderDetail.isbIsReferCancel()) {
						if (orderDetail.getTiCancelRole() != 1) {
							showActionPopup(actionText, "客服協助", 1, "查看理由",
									orderDetail.getNcCancelDesc());
						}
					} else if ("03".equals(orderDetail.getVcOrderState())
							&& ("04".equals(orderDetail.getcGoodsCates()) || "09"
									.equals(orderDetail.getcGoodsCates()))
							&& !orderDetail.isbIsBuyerJudged()) {
						showActionPopup(actionText, "客服協助", 1, "", "");
					}
				}

			} else {
				AppLog.logError("服務器異常了，該訂單當前用戶既不是買家也不是賣家");
				showTimedDialog("數據解析錯誤，請聯繫客服", 2000, true);
				return;
			}
			break;
		case R.id.fl_goods_info:
			if (AppUtils.isFastClick()) {
				return;
			}

			if (checkNetworkAvailable()) {
				// Opens the goods detail for this order once orderDetail is non-null.
				if (orderDetail != null && !"".equals(orderDetail)) {
					Intent intent = new Intent(this,
							GoodsDetailForOrderActivity.class);
					Bundle extras = new Bundle();
					extras.putString("KEY_ORDER_ID", orderId);
					extras.putString("KEY_GOODS_NO",
							orderDetail.getVcGoodsNo());
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
			break;
		}

	}

	/**
	 * Views and presenters are created here, but loading only starts in onResume, so every view
	 * field is set before any callback can use it. A redirect to the splash screen returns before
	 * any of this setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (redirectToSplash(savedInstanceState)) {
			return;
		}

		LayoutInflater.from(this).inflate(R.layout.activity_order_detail,
				rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.str_order_detail_title));
		showNoticeImage(R.drawable.arrow_left_white);
		noticeFrame.setOnClickListener(this);

		priceFormat = new DecimalFormat("0.00");

		// 检测用户类型
		currencyType = ShopApplication.getCurrencyType();
		// Currency type 0 calls gotoMain(4), and the rest of onCreate still runs.
		if (currencyType == 0) {
			gotoMain(4);
		}

		// A missing extra leaves orderId null, and it is passed to the presenters as it is.
		orderId = getIntent().getStringExtra("KEY_ORDER_ID");

		orderRequest = new OrderDetailPresenter(this, this);
		orderOperation = new OrderActionPresenter(this, this);

		statusText = (TextView) findViewById(R.id.tv_status_text);
		actionLayout = (LinearLayout) findViewById(R.id.ll_action);

		buttonContainer = (LinearLayout) findViewById(R.id.ll_action_buttons);
		// The layout ids left, middle, right and second map to the first to fourth buttons. All
		// their taps come to onOrderHandle.
		firstHandleButton = (OrderHandleButton) findViewById(R.id.tv_action_left);
		secondHandleButton = (OrderHandleButton) findViewById(R.id.tv_action_middle);
		thirdHandleButton = (OrderHandleButton) findViewById(R.id.tv_action_right);
		fourthHandleButton = (OrderHandleButton) findViewById(R.id.tv_action_second);
		firstHandleButton.setOnOrderHandleClickListener(this);
		secondHandleButton.setOnOrderHandleClickListener(this);
		thirdHandleButton.setOnOrderHandleClickListener(this);
		fourthHandleButton.setOnOrderHandleClickListener(this);

		actionText = (TextView) findViewById(R.id.tv_action_handle);
		actionText.setOnClickListener(this);

		goodsInfoLayout = (LinearLayout) findViewById(R.id.fl_goods_info);
		goodsImage = (IMBaseImageView) findViewById(R.id.iv_goods_image);
		goodsNameText = (TextView) findViewById(R.id.tv_goods_name);

		goodsInfoLayout.setOnClickListener(this);

		accountRoleLayout = (LinearLayout) findViewById(R.id.rl_account_role);
		orderStateText = (TextView) findViewById(R.id.tv_order_state);
		goodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
		orderIdText = (TextView) findViewById(R.id.tv_order_id);
		priceText = (TextView) findViewById(R.id.tv_order_price);
		buyNumText = (TextView) findViewById(R.id.tv_buy_nums);
		createTimeText = (TextView) findViewById(R.id.tv_create_time);
		onlineStatusText = (TextView) findViewById(R.id.tv_online_status);
		extraText = (TextView) findViewById(R.id.tv_extra_text);
		// Created last; showStatusText only posts to it after a detail has arrived, which happens
		// after onResume.
		initHandler();
	}

	/**
	 * Drops any pending status messages and nulls the handler before the base teardown, so a
	 * detail callback that arrives later skips posting in showStatusText.
	 */
	@Override
	public void onDestroy() {
		if (timerHandler != null) {
			if (timerHandler.hasMessages(HANDLER_BUYER_INTENTON_CANCEL)) {
				timerHandler.removeMessages(HANDLER_BUYER_INTENTON_CANCEL);
			}

			if (timerHandler.hasMessages(HANDLER_BUYER_SHIP_CANCEL)) {
				timerHandler.removeMessages(HANDLER_BUYER_SHIP_CANCEL);
			}

			timerHandler = null;
		}

		super.onDestroy();
	}

	/**
	 * Runs on first show and on every return from a screen opened here, so the order state, the
	 * buttons and the badge are refreshed after each action.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 开始加载
		if (checkNetworkAvailable()) {
			// Two independent requests; applyUnreadCount lets them complete in either order.
			orderRequest.loadOrderDetail(orderId);
			orderRequest.loadOrderMsgCount(orderId);
		}
	}

	/**
	 * On success, both the reload and the success dialog wait on the network check; errors are
	 * handled as in showPriceDetailError.
	 */
	@Override
	public void showPriceChangeRefused(String data, int errCode) {
		// Like showPayOrderCancelled, only the exact string "true" is treated as success.
		if ("true".equals(data)) {
			if (checkNetworkAvailable()) {
				orderRequest.loadOrderDetail(orderId);
				showTimedDialog("拒絕改價成功", 1000, true);
			}
		} else {
			if (handleSessionMessage(data) || handleLoginCode(errCode)) {
				showLoginExpiredDialog(false);
			} else {
				showTimedDialog(data, 3000, false);
			}
		}
	}

	/**
	 * Ignores a null model, or one without a detail, and leaves the previous views as they are.
	 */
	@Override
	public void showOrderDetail(OrderDetailModel data) {
		if (data != null && data.getOrderDetail() != null) {
			bindOrderDetail(data);
		}
	}

	/**
	 * Handled like showCancelRejected, with its own success and fallback texts.
	 */
	@Override
	public void showCancelAgreed(String data, int errCode, boolean success) {
		if (success) {
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(data);
				boolean jsonSuccess = jsonData.getBoolean("status");
				if (jsonSuccess) {
					showTimedDialog("同意取消訂單成功", 1000, true);
					if (checkNetworkAvailable()) {
						orderRequest.loadOrderDetail(orderId);
					}
				} else {
					String msg = jsonData.getString("info");
					if (msg == null || "".equals(msg)) {
						showTimedDialog("同意取消申請並評價失敗，請稍後再試",
								3000, false);
					} else {
						if (handleSessionMessage(msg)
								|| handleLoginCode(getErrCode(jsonData))) {
							showLoginExpiredDialog(false);
							return;
						} else {
							showTimedDialog(msg, 3000, false);
						}
					}

					// The failure path reloads the detail unless the session has expired, as in
					// showCancelRejected.
					if (checkNetworkAvailable()) {
						if (checkNetworkAvailable()) {
							orderRequest.loadOrderDetail(orderId);
						}
					}
				}
			} catch (JSONException e) {
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);

				e.printStackTrace();
			}
		}

	}

	/**
	 * This callback and the ones after it have empty bodies, so those results cause no change on
	 * this screen.
	 */
	@Override
	public void onApiResult(String data, int errCode, Object result) {

	}

	@Override
	public void showCardInfoUpdated(String data, int errCode, boolean success) {

	}

	@Override
	public void showCancelRequested(String data, int errCode, boolean success) {

	}

	@Override
	public void showOrderEvaluated(String data, int errCode, boolean success) {

	}

	@Override
	public void showPriceLimits(String msg, boolean successFlag) {

	}

	@Override
	public void showSellerPriceChanged(String data, int errCode, boolean success) {

	}
}

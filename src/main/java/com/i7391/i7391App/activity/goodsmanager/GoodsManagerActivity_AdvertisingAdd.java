/*
 * Lets a seller raise the bid on one of their advertising slots: it reads the slot item and an
 * optional preset price from the intent, fills the read-only bid details and then keeps the price
 * box in one of two states, locked or editable. Locking the box through saveBidPrice validates the
 * price, refreshes the difference and fee, and calls tryBid; showTryBidResult then writes the
 * server and game rankings. For users whose type is not 1, onResume loads rates, and showGoodsFlag
 * keeps the rate whose currency type equals the user type and recomputes the fee. Submitting needs
 * a locked box, a price above the current bid and a 1–16 character password, then calls
 * reduceAdBid, whose reply showReduceAdBidResult turns into the success screen, a login-expired
 * dialog or an error dialog.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListItem;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for both presenters, so it implements every callback of both interfaces, most
 * of them as empty methods.
 */
public class GoodsManagerActivity_AdvertisingAdd extends BaseActivity implements GoodsFlagView, GoodsManagerView, View.OnClickListener {
	private LinearLayout rootLayout;
	private AdvertisingListItem advertisingItem;
	/**
	 * Taken from the slot item in onCreate and sent unchanged with the bid.
	 */
	private String goodsNo; // Form parameters
	/**
	 * Starts as the intent's preset price and is overwritten only when submit reads the box;
	 * saveBidPrice uses its own local copy instead.
	 */
	private String bidPrice; // Form parameters
	private String password; // Form parameters
	/**
	 * Filled from the first data entry of the tryBid reply; optInt leaves 0 when a key is missing.
	 */
	private int serverRanking;
	private int gameRanking;

	// controls
	private TextView bidTimeText; // Bid Ended
	private TextView overdueText;
	private TextView currentBidText, continueText; // Current Bid
	private TextView serverRankText; // Server Ranking
	private TextView gameRankText; // Game Ranking
	private EditText bidPriceEdit, passwordEdit;
	private LinearLayout bidBackground;
	private TextView editToggleText;
	private TextView differenceText;
	private TextView feeText;
	private TextView rankLabelText;
	private LinearLayout rankLayout;
	private TextView hintText;
	private Button submitButton;

	/**
	 * Submit refuses to send while this is true, so the price sent is always the one last
	 * validated and ranked; the edit toggle sets it and saveBidPrice clears it.
	 */
	private boolean isEditing; // The edit text area is not editable by default

	/**
	 * 1 hides the ranking block and gets no fee; 2, 3 and 4 each get their own ranking label and a
	 * fee; the value is also matched against each rate's currency type.
	 */
	private int userType;
	/**
	 * Null until a matching rate arrives; until then the fee text shows 0.
	 */
	private PriceRate priceRate;

	/**
	 * Static so the static calculateFee can reach it; each onCreate assigns a new instance.
	 */
	private static DecimalFormat decimalFormat;

	private GoodsPresenter bidPresenter;
	private RateChargePresenter rankPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState))
			return;
		LayoutInflater.from(this).inflate(R.layout.activity_goodsmanager_advertising_add, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.goodsmanager_advertising_add_bid_subtitle));
		showNoticeImage(R.drawable.icon_notice);

		advertisingItem = (AdvertisingListItem) getIntent().getSerializableExtra("KEY_ADVERTIS_ITEM");
		bidPrice = getIntent().getStringExtra("KEY_ADVERTIS_bidprice");
		// Read before the null check below so a missing item yields null here rather than a
		// NullPointerException.
		goodsNo = advertisingItem != null ? advertisingItem.getVcGoodsNo() : null; // Goods Number

		// user information
		UserInfor userInfor = ShopApplication.loadUserInfor();
		// Returning here keeps findViews from dereferencing a null item.
		if (userInfor == null || advertisingItem == null) {
			finish();
			return;
		}
		userType = userInfor.getTiUserType();

		decimalFormat = new DecimalFormat("0.00"); // format 2 decimal places
		bidPresenter = new GoodsPresenter(this, this);
		rankPresenter = new RateChargePresenter(this, this);

		// Initialize the view
		findViews();
		bindClickListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so rates are refreshed each time the screen comes back; type-1
		// users never see a fee, so no request is sent for them.
		if (userType != 1)
			rankPresenter.loadRate();
	}

	/**
	 * Bind click event listener
	 */
	private void bindClickListeners() {
		// The notice image acts as this screen's back button.
		noticeFrame.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		editToggleText.setOnClickListener(this);

	}

	/**
	 * Besides binding views, fills the read-only bid details and runs saveBidPrice once, so a
	 * preset price is validated, locked and ranked as soon as the screen opens; an empty preset
	 * shows the price hint dialog instead.
	 */
	private void findViews() {
		bidTimeText = (TextView) findViewById(R.id.ao_goods_manager_bid_time_text);
		bidTimeText.setText(advertisingItem.getdBidingTime()); // Bid Ended
		overdueText = (TextView) findViewById(R.id.ao_goods_manager_overdue_time_label);
		overdueText.setText(advertisingItem.getdOverdue());
		currentBidText = (TextView) findViewById(R.id.ao_goods_manager_current_price_text);
		currentBidText.setText(advertisingItem.getiBidPrice() + ""); // Current Bid
		continueText = (TextView) findViewById(R.id.ao_goods_manager_whether_continue_text);
		if (advertisingItem.isContinue()) {
			continueText.setText(getResources().getString(R.string.actuser_bill_text005));
		} else {
			continueText.setText(getResources().getString(R.string.actuser_bill_text006));
		}

		bidPriceEdit = (EditText) findViewById(R.id.ao_goods_manager_bid_price_edit);
		bidPriceEdit.setText(bidPrice);
		bidBackground = (LinearLayout) findViewById(R.id.ao_goods_manager_bre_background);
		editToggleText = (TextView) findViewById(R.id.ao_goods_manager_edit_toggle_text);
		differenceText = (TextView) findViewById(R.id.ao_goods_manager_bid_price_difference_text);
		feeText = (TextView) findViewById(R.id.ao_goods_manager_bid_price_fee_text);
		rankLabelText = (TextView) findViewById(R.id.rank_label_text);
		rankLayout = (LinearLayout) findViewById(R.id.ao_goods_manager_rank_layout);
		hintText = (TextView) findViewById(R.id.ao_goods_manager_bill_hint_text);
		passwordEdit = (EditText) findViewById(R.id.ao_goods_manager_change_bid_price_password_edit);
		serverRankText = (TextView) findViewById(R.id.ao_goods_manager_bid_price_server_ranking_text);
		gameRankText = (TextView) findViewById(R.id.ao_goods_manager_bid_price_game_ranking_text);
		submitButton = (Button) findViewById(R.id.ao_bid_submit_button);
		rootLayout = (LinearLayout) findViewById(R.id.ao_goods_manager_add_bid_sub_root);

		setUpUI(rootLayout);// set up touch listeners for non-text box views to hide keyboard

		// isEditing is still false here, so the box always starts locked.
		AppUtils.setEditTextEnabled(bidPriceEdit, isEditing);
		saveBidPrice();

		// Types 2, 3 and 4 differ only in the ranking label; type 1 and any other value hide the
		// ranking block and keep the hint text.
		switch (userType) {
		case 1:
			rankLayout.setVisibility(View.GONE);
			break;
		case 2:
			hintText.setVisibility(View.GONE);
			rankLabelText.setText(getResources().getString(R.string.goodsmanager_advertising_bid_fee_hint_text011));
			rankLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			hintText.setVisibility(View.GONE);
			rankLabelText.setText(getResources().getString(R.string.goodsmanager_advertising_bid_fee_hint_text009));
			rankLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			hintText.setVisibility(View.GONE);
			rankLabelText.setText(getResources().getString(R.string.goodsmanager_advertising_bid_fee_hint_text007));
			rankLayout.setVisibility(View.VISIBLE);
			break;
		default:
			rankLayout.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Walks the whole view tree depth-first from rootLayout, so every non-EditText view, at any
	 * depth, drops focus and the keyboard when touched.
	 */
	public void setUpUI(View view) {
		// Set up touch listeners for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInput(GoodsManagerActivity_AdvertisingAdd.this);
					AppUtils.hideSoftInputForView(GoodsManagerActivity_AdvertisingAdd.this, rootLayout);
					bidPriceEdit.clearFocus();
					passwordEdit.clearFocus();
					// Returning false leaves the touch unconsumed, so buttons and other views
					// still get their normal clicks.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_frame:
			// AppUtils.isFastClick filters rapid repeat taps before the screen is closed.
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;
		case R.id.ao_bid_submit_button: // Apply for bidding
			if (AppUtils.isFastClick()) {
				return;
			}

			// Determine whether to edit the input box item, if it is editable,
			// you need to save the price first, pop up and hint...
			if (isEditing) {
				showTimedDialog(getResources().getString(R.string.goodsmanager_advertising_show_save_bid_price_confirm_dlg), 2000, false);
				return;
			}
			// Bid amount check
			bidPrice = bidPriceEdit.getText().toString().trim();
			if (bidPrice == null || "".equals(bidPrice)) {
				showTimedDialog(getResources().getString(R.string.goodsmanager_groceries_sales_toollong_price), 2000, false);
				return;
			}
			if (!checkBidPrice(bidPrice)) {
				return;
			}
			// password check
			password = passwordEdit.getText().toString().trim();
			if (password == null || "".equals(password)) {
				showTimedDialog(getResources().getString(R.string.goodsmanager_groceries_sales_tooshort_password), 2000, false);
				return;
			}

			// With trim applied and the empty case already handled, this only rejects passwords
			// longer than 16 characters; a 17-character password gets the length hint.
			if (password.length() < 1 || password.length() > 16) {
				showTimedDialog(getResources().getString(R.string.goodsmanager_groceries_sales_lengthlimit_password), 2000, false);
				return;
			}

			// The bid goes out only when the network check passes; the entered values stay in the
			// fields.
			if (checkNetworkAvailable()) { // network available
				bidPresenter.reduceAdBid(goodsNo, bidPrice, password);
			}
			break;
		case R.id.ao_goods_manager_edit_toggle_text:
			if (AppUtils.isFastClick()) {
				return;
			}
			boolean isEnabled;
			// If the price is invalid, saveBidPrice returns before unlocking anything, so the box
			// stays editable and isEditing stays true.
			if (isEditing) { // The bidding price is currently editable: save it
				// Bid Price Edit
				saveBidPrice();
			} else { // Currently not editable, editing status
				// isEditing is false in this branch, so this always enables the box.
				isEnabled = !isEditing;
				AppUtils.setEditTextEnabled(bidPriceEdit, isEnabled);
				bidBackground.setBackgroundResource(R.drawable.frame_bid_text_edit);
				editToggleText.setText(getResources().getString(R.string.goodsmanager_groceries_sales_edit));
				isEditing = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Multiplies the amount by the rate once in full and once at two decimal places; for example,
	 * if the two-place product is 12.34 and the full product is 12.345, the one-cent bump below
	 * gives "12.35".
	 */
	private static String calculateFee(double amount, String exRate) {
		// A rate string that is not a number makes Double.valueOf throw NumberFormatException,
		// which reaches the caller.
		double exch_rate = Double.valueOf(exRate);
		double base = MathUtils.multiply(amount, exch_rate);
		double fee = MathUtils.multiply(amount, exch_rate, 2);
		String feeStr = "";
		// Round the fee up by one cent when the scaled product lost precision
		if (base > fee) {
			feeStr = decimalFormat.format(MathUtils.add(fee, 0.01));
		} else {
			feeStr = decimalFormat.format(fee);
		}
		return feeStr;
	}

	/**
	 * Over-int-range text gets the price hint. The bid must be strictly greater than the current
	 * bid, so an equal bid is rejected with the higher-bid hint. Returns whether the price passed.
	 */
	private boolean checkBidPrice(String bidPrice) {
		// Integer.valueOf also rejects decimals such as "10.5", which get the same price hint as
		// over-range text; with a current bid of 100, "100" fails and "101" passes.
		int enteredPrice;
		try {
			enteredPrice = Integer.valueOf(bidPrice).intValue();
		} catch (NumberFormatException e) {
			showTimedDialog(getResources().getString(R.string.goodsmanager_groceries_sales_toollong_price), 2000, false);
			return false;
		}
		if (enteredPrice <= advertisingItem.getiBidPrice()) {
			showTimedDialog(getResources().getString(R.string.goodsmanager_advertising_bid_price_higher_than_lowestbid_hint), 2000, false);
			return false;
		}
		return true;
	}

	/**
	 * Shows "0" for both fields when the price is empty, too large for an int or not above the
	 * current bid. For type-1 users the fee text is left unchanged.
	 */
	private void updateDifference() {
		// Reads the box directly, so it reflects the current text whether or not it has been
		// saved.
		String bidPriceStr = bidPriceEdit.getText().toString().trim();
		if (bidPriceStr == null || "".equals(bidPriceStr) || advertisingItem == null) {
			differenceText.setText("0");
			feeText.setText("0");
			return;
		}
		int bidPrice;
		try {
			bidPrice = Integer.valueOf(bidPriceStr).intValue();
		} catch (NumberFormatException e) {
			// Falling back to 0 sends the parse failure into the not-higher branch below.
			bidPrice = 0;
		}
		if (bidPrice <= advertisingItem.getiBidPrice()) {
			differenceText.setText("0");
			feeText.setText("0");
			return;
		}

		// With a current bid of 100 and an entered 150, the difference is 50; with a rate of
		// "0.05" the fee becomes "2.50".
		int dif = bidPrice - advertisingItem.getiBidPrice();
		differenceText.setText(dif + "");

		// Type-1 users see the difference, but the fee text keeps whatever it last showed.
		if (userType == 1) {
			return;
		} else {
			if (priceRate == null) {
				feeText.setText("0");
				return;
			}
			// The int difference widens to double for calculateFee.
			String feeStr = calculateFee(dif, priceRate.getDcCurrencyPayRate());
			feeText.setText(feeStr + "");
		}
	}

	/**
	 * Validates the entered price, locks the box and asks the server for the ranking preview. The
	 * ranking reply arrives in showTryBidResult.
	 */
	protected void saveBidPrice() {
		// A local copy, so the bidPrice field is left as it was until submit.
		String bidPrice = bidPriceEdit.getText().toString().trim();
		if ((null != bidPrice) && !"".equals(bidPrice)) {
			if (!checkBidPrice(bidPrice)) {
				return;
			}
			updateDifference();
			// Locking happens only after checkBidPrice passes, so an invalid price never leaves
			// the box locked.
			isEditing = false;
			AppUtils.setEditTextEnabled(bidPriceEdit, false);
			bidBackground.setBackgroundResource(R.drawable.frame_bid_text_noedit);
			editToggleText.setText(getResources().getString(R.string.goodsmanager_groods_edit_change));
			// The box is locked even when offline; the rankings then keep their old values.
			if (checkNetworkAvailable()) { // check network
				bidPresenter.tryBid(advertisingItem.getVcGoodsNo(), bidPrice);
			}
			return;
		}
		showTimedDialog(getResources().getString(R.string.goodsmanager_groceries_sales_toollong_price), 2000, false);
	}

	@Override
	public void showTryBidResult(String content, boolean success) {
		if (success) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.getBoolean("status")) {
					JSONArray dataArray = json.getJSONArray("data");
					if (dataArray.length() <= 0)
						return;
					else {
						JSONObject model = dataArray.getJSONObject(0);
						serverRanking = model.optInt("ServerRanking");
						gameRanking = model.optInt("GameRanking");
						serverRankText.setText(serverRanking + "");
						gameRankText.setText(gameRanking + "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showGoodsFlag(String content, boolean success) {
		if (success) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.getBoolean("status")) {
					JSONArray dataArray = json.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						PriceRate priceRate = new PriceRate(dataArray.getJSONObject(i));
						int currenctType = Integer.parseInt(priceRate.getTiCurrencyType());
						if (userType == currenctType) {
							this.priceRate = priceRate;
							updateDifference();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A failed call shows the raw content for 3 seconds.
			showTimedDialog(content, 3000, true);
		}
	}

	@Override
	public void showReduceAdBidResult(String content, boolean success) {
		if (success) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.getBoolean("status")) {
					// Bid successfully
					Intent intent = new Intent(GoodsManagerActivity_AdvertisingAdd.this, ReleaseSellActivity_Success.class);
					intent.putExtra("KEY_GOODS_NO", goodsNo);
					intent.putExtra("KEY_TYPE", 2);
					startActivity(intent);
				} else {
					// Short-circuit: handleLoginCode is not called when handleSessionMessage
					// already returns true.
					if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
						// Re-login
						showLoginExpiredDialog(false);
						return;
					}
					showTimedDialog(json.getString("info"), 3000, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showTimedDialog(content, 3000, false);
		}
	}

	/**
	 * This and the following callbacks are empty, so any result they receive is ignored here.
	 */
	@Override
	public void onApiResult(String apiName, int requestCode, Object apiResultObject) {

	}

	@Override
	public void showAdvertising(AdvertisingListModel content) {

	}

	@Override
	public void showCancelBidResult(String content, boolean success) {

	}

	@Override
	public void showManagerGoodsList(GoodsManagerGoodsListModel content) {

	}

	@Override
	public void showCreateAssignGoodsResult(String content, boolean success) {

	}

	@Override
	public void showAdBuyGoods(AdvertisingBuyGoodsListModel content) {

	}

	@Override
	public void showPlaceAdBidResult(String content, boolean success) {

	}

	@Override
	public void showManagerGoodsDetail(GoodsManagerGoodsDetail content) {

	}

	@Override
	public void showCheckReleaseResult(String content, boolean success) {

	}

	@Override
	public void showShelfStatusResult(int tag, String content, boolean success) {

	}

	@Override
	public void showManagerGameUnit(ReleaseSellGameUnitModel content) {

	}

	@Override
	public void showCreateGoodsResult(String content, boolean success) {

	}

	@Override
	public void showEditGoodsResult(String content, boolean success) {

	}

	@Override
	public void showDeleteGoodsResult(String content, boolean success) {

	}

	@Override
	public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel content) {

	}

	@Override
	public void showCardPackages(GoodsManagerCardPackageListModel content) {

	}

}

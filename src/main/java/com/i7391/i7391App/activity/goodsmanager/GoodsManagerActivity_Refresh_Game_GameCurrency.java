/*
 * Edits an existing game-currency listing: it loads the listing by goodsNo, fills the form, and
 * sends the edited name, price, quantity, stock and description back through
 * GoodsPresenter.editGoods. The account type, read once in initViews, decides whether the price
 * is whole numbers only (type 1 and unknown types) or has two decimals plus a second
 * converted-currency field (types 2 to 4). Text watchers keep the price and currency fields
 * converted through the loaded PriceRate. Each field's focus decides the direction, so a value the
 * code writes into one field does not convert back. onResume reloads the rate and the price bounds
 * each time, and showMaxPrice always ends in updateHint, which fills in per-type default
 * bounds that editGoods later checks against.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerActivity_Refresh_Game_GameCurrency extends BaseActivity implements SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {
	/**
	 * Two-decimal formatter used for every non-whole price shown or sent, e.g. 12.5 becomes
	 * "12.50".
	 */
	private DecimalFormat decimalFormat;
	private LinearLayout rootLayout;
	private String goodsName;
	private String goodsTitle;
	private String goodsNo;                    // 商品id
	private String goodsCategories;
	private String price;
	/**
	 * Price tiers; editGoods sets all four to the same checked price before sending.
	 */
	private String markedPrice;
	private String sellOsPrice;
	private String wholesaleTwPrice;
	private String wholesaleOsPrice;
	private String quantity;                // 商品数量
	private int remainNums;                    // 库存数量
	private String descText;                // 商品信息
	private String cardInfos, delCardId, payPwd, goodsImg; //备用属性
	/**
	 * Rate for the user's own currency type, picked out in showGoodsFlag; while it is still
	 * null, both conversions blank the other field instead of converting.
	 */
	private PriceRate priceRate;
	private EditText priceEdit;
	private EditText currencyEdit;
	private LinearLayout currencyLayout;
	private EditText quantityEdit;
	private TextView unitNameView;
	private TextView conversionView;
	private EditText remainNumsEdit;
	private TextView descCountView;
	private Button submitButton;
	private TextView tipView;
	private TextView rankLabel, rankDescView;
	private ImeOptionShowMoreLineEditText descEdit;
	private TextView titleView;
	private TextView summaryView;
	private ImeOptionShowMoreLineEditText goodsNameEdit;
	private CreateGoodsPresenter goodsManagerPresenter;
	/**
	 * Account type from the stored user info: 1 means whole-number prices and no currency field, 2
	 * to 4 add the currency field and two-decimal prices, and any other value behaves like 1.
	 */
	private int userType;
	private String currencyLabel;
	private TextView userTypeLabel;
	/**
	 * Price bounds kept as strings, filled from the server in showMaxPrice or by per-type
	 * defaults in updateHint, and parsed as doubles when editGoods checks the price.
	 */
	private String minCurrency;
	private String maxCurrency;
	private GoodsPresenter goodsListPresenter;
	private RateChargePresenter currencyPresenter;
	/**
	 * Listing loaded from the server; updateSummary reads its unit name and uses the generic
	 * game-unit text while it is not set.
	 */
	private GoodsManagerGoodsDetail goodsDetail;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops here when the base class sends the user to the splash screen, so nothing below
		// runs on that path.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_refresh_game_game_currency,rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.like_game_unit));
		showNoticeImage(R.drawable.ic_note_orange);
		decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

		Intent intent = getIntent();
		goodsName = intent.getStringExtra("KEY_GOODS_NAME");
		intent.getStringExtra("KEY_GOODS_TITLE");
		goodsNo = intent.getStringExtra("KEY_GOODS_NO");
		goodsCategories = intent.getStringExtra("KEY_GOODS_CATES");
		intent.getIntExtra("KEY_icardsalepower", 0);

		// Name, number and category are all required; if any of them is missing or empty, the
		// screen closes instead of loading.
		if (goodsName == null || "".equals(goodsName) || goodsNo == null || "".equals(goodsNo) || goodsCategories == null || "".equals(goodsCategories)) {
			finish();
			return;
		}

		// Views are looked up before the presenters are built, so they exist before any presenter
		// can call back into this screen.
		findViews();
		goodsManagerPresenter = new CreateGoodsPresenter(this, this);
		goodsListPresenter = new GoodsPresenter(this, this);
		currencyPresenter = new RateChargePresenter(this, this);

		// The listing is fetched only when the network is available; its result arrives in
		// showManagerGoodsDetail, which fills the form.
		if (checkNetworkAvailable()) {
			goodsListPresenter.loadGoodsInfo(goodsNo, title);
		}

		bindListeners();
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		noticeFrame.setOnClickListener(this);
		descEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts trimmed text against the 3000 limit, so leading and trailing spaces are
				// not counted.
				int len = descEdit.getText().toString().trim().length();
				descCountView.setText(len + "/3000");
			}
		});

		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Type 1 prices use digits-only input, so this decimal clean-up applies only to
				// types 2 to 4.
				if (userType != 1) {
					if (s.toString().contains(".")) {
						// Cuts off anything past two digits after the point, e.g. "12.345" becomes
						// "12.34", and moves the cursor to the end.
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
							priceEdit.setText(s);
							priceEdit.requestFocus();
							priceEdit.setSelection(s.length());
						}
					}
					// A lone "." becomes "0.", with the cursor placed after the point.
					if (".".equals(s.toString().trim().substring(0))) {
						s = "0" + s;
						priceEdit.setText(s);
						priceEdit.requestFocus();
						priceEdit.setSelection(2);
					}

					// A leading zero followed by another digit collapses to just "0", e.g. "05"
					// becomes "0"; "0.5" is left alone because its second character is the point.
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !".".equals(s.toString().substring(1, 2))) {
						priceEdit.setText(s.subSequence(0, 1));
						priceEdit.requestFocus();
						priceEdit.setSelection(1);
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				String price = priceEdit.getText().toString().trim();
				if (price != null && !"".equals(price)) {
					// The signed input type used for types 2 to 4 lets a sign be typed, so it is
					// stripped here. The method then returns, because setText fires this watcher
					// again with the cleaned text.
					if (price.contains("-")) {
						price = price.replace("-", "");
						priceEdit.setText(price);
						return;
					} else if (price.contains("+")) {
						price = price.replace("+", "");
						priceEdit.setText(price);
						return;
					}
				}
				// Converts only while the user is typing in this field. When
				// convertPriceFromCurrency writes here, the currency field has focus, so no
				// conversion back starts and the two fields cannot keep updating each other.
				if (priceEdit.hasFocus()) {
					convertCurrencyFromPrice();
				}
				// The summary is rebuilt on every price change, whichever field caused it.
				updateSummary();
			}
		});

		currencyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String price = currencyEdit.getText().toString().trim();
				if (price != null && !"".equals(price)) {
					// Signs are stripped the same way as in the price field, returning so the
					// re-fired watcher handles the cleaned text.
					if (price.contains("-")) {
						price = price.replace("-", "");
						currencyEdit.setText(price);
						return;
					} else if (price.contains("+")) {
						price = price.replace("+", "");
						currencyEdit.setText(price);
						return;
					}
				}
				// Only a change the user makes here drives the price. Text written by
				// convertCurrencyFromPrice arrives while the price field has focus, so it is
				// ignored here.
				if (currencyEdit.hasFocus()) {
					convertPriceFromCurrency();
				}
			}
		});

		quantityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Quantity gets the same clean-up as price for every type: at most two decimals, a
				// lone point becomes "0.", and a leading zero before a digit collapses to "0".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
						quantityEdit.setText(s);
						quantityEdit.setSelection(s.length());
					}
				}
				if (".".equals(s.toString().trim().substring(0))) {
					s = "0" + s;
					quantityEdit.setText(s);
					quantityEdit.setSelection(2);
				}

				if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !".".equals(s.toString().substring(1, 2))) {
					quantityEdit.setText(s.subSequence(0, 1));
					quantityEdit.setSelection(1);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// If the quantity changes while the currency field has focus, the price is
				// recomputed from the currency, with the same cent handling as
				// convertPriceFromCurrency; for type 1 nothing is converted.
				if (currencyEdit.hasFocus() && userType != 1) {
					String price = currencyEdit.getText().toString().trim();
					if (price == null || "".equals(price) || priceRate == null) {
						priceEdit.setText("");
					} else {
						Double exactPrice = MathUtils.multiply(Double.valueOf(price), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
						Double priceCent = MathUtils.round(exactPrice, 2);
						Double priceShow = priceCent > exactPrice ? MathUtils.subtract(priceCent, 0.01) : priceCent;
						priceEdit.setText(decimalFormat.format(priceShow));
					}
				}
				// The summary and rate texts are rebuilt on every quantity change.
				updateSummary();
			}
		});
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.set_title_top_common_title_textView);
		summaryView = (TextView) findViewById(R.id.like_sum_edit);
		goodsNameEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.like_goods_name_edit);
		priceEdit = (EditText) findViewById(R.id.like_money_edit);
		userTypeLabel = (TextView) findViewById(R.id.like_card_money_type_view);
		currencyEdit = (EditText) findViewById(R.id.like_card_money_edit);
		currencyLayout = (LinearLayout) findViewById(R.id.like_card_money_line);
		quantityEdit = (EditText) findViewById(R.id.like_num_edit);
		unitNameView = (TextView) findViewById(R.id.like_goods_unit_name_view);
		conversionView = (TextView) findViewById(R.id.like_convert_view);
		remainNumsEdit = (EditText) findViewById(R.id.like_num_search_edit);
		descCountView = (TextView) findViewById(R.id.like_des_count_tview);
		descEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.like_des_edit);
		tipView = (TextView) findViewById(R.id.tips_view);
		rankLabel = (TextView) findViewById(R.id.goods_manager_like_game_currency_rank_label);
		rankDescView = (TextView) findViewById(R.id.like_game_coin_rank_desc_view);

		submitButton = (Button) findViewById(R.id.be_on_sales_btn);

		rootLayout = (LinearLayout) findViewById(R.id.release_like_game_coin_root_view);

		// Gives every non-EditText view under the root a touch listener that hides the keyboard.
		setUpUI(rootLayout);

		titleView.setText(goodsName);

		// Without stored user info the activity is finished; otherwise userType is taken from this
		// record.
		UserInfor userInfor = ShopApplication.loadUserInfor();
		if (userInfor == null) {
			finish();
			return;
		}
		userType = userInfor.getTiUserType();
		// The type picks the label shown for the converted amount and whether that row is visible.
		switch (userType) {
			case 1: // 人民币
				currencyLabel = getResources().getString(R.string.rmb);
				currencyLayout.setVisibility(View.GONE);
				break;

			case 2: // 金币
				currencyLabel = getResources().getString(R.string.gold_coin);
				currencyLayout.setVisibility(View.VISIBLE);
				break;

			case 3: // 钻石
				currencyLabel = getResources().getString(R.string.diamond);
				currencyLayout.setVisibility(View.VISIBLE);
				break;

			case 4: // 欢乐豆
				currencyLabel = getResources().getString(R.string.shop_happy_bean);
				currencyLayout.setVisibility(View.VISIBLE);
				break;

			default:
				currencyLabel = getResources().getString(R.string.rmb);
				currencyLayout.setVisibility(View.GONE);
				break;
		}
		userTypeLabel.setText(currencyLabel);

		// Type 1 and unknown types get a digits-only price; types 2 to 4 accept a point and a
		// sign, and the price watcher later strips the sign.
		switch (userType) {
			case 1:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				currencyLayout.setVisibility(View.GONE);

				break;

			case 2:
			case 3:
			case 4:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				currencyLayout.setVisibility(View.VISIBLE);
				break;

			default:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				currencyLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 更新价格提示
	 */
	private void updateHint() {
		// A default fills a bound only while that bound is still empty, so bounds from the server
		// always win. The hint is the prefix followed by "min-max", e.g. the prefix plus "6-50890"
		// for type 2 with no server values.
		String hintPrefix = getResources().getString(R.string.fill_in_total_price);

		// 最低价格
		if (minCurrency == null || "".equals(minCurrency)) {
			switch (userType) {
				case 1: // 人民币
					minCurrency = "20";
					break;

				case 2: // 金币
					minCurrency = "6";
					break;

				case 3: // 钻石
					minCurrency = "4";
					break;

				case 4: // 欢乐豆
					minCurrency = "20";
					break;

				default:
					minCurrency = "20";
					break;
			}
		}

		// 最高价格
		if (maxCurrency == null || "".equals(maxCurrency)) {
			switch (userType) {
				case 1: // 人民币
					maxCurrency = "200000";
					break;

				case 2: // 金币
					maxCurrency = "50890";
					break;

				case 3: // 钻石
					maxCurrency = "39920";
					break;

				case 4: // 欢乐豆
					maxCurrency = "40000";
					break;

				default:
					maxCurrency = "200000";
					break;
			}
		}

		String hintSuffix = minCurrency + "-" + maxCurrency;

		String hint = hintPrefix + hintSuffix;

		priceEdit.setHint(hint);
	}

	@Override
	protected void onResume() {
		// The rate and price bounds are reloaded every time the screen returns, so a changed rate
		// or bound is picked up; both requests need the network.
		super.onResume();
		if (checkNetworkAvailable()) {
			currencyPresenter.loadRate();
			goodsManagerPresenter.loadMaxPrice();
		}
	}

	/**
	 * 改价
	 */
	private void editGoods() {
		// Checks run in form order and stop at the first failure with a two-second dialog; the
		// request is sent only when all of them pass.
		String goodsName = goodsNameEdit.getText().toString().trim();
		goodsTitle = goodsName;
		if (goodsName == null || "".equals(goodsName)) {
			showTimedDialog(getResources().getString(R.string.fill_in_game_name), 2000, false);
			return;
		}

		price = priceEdit.getText().toString().trim();
		if (price == null || "".equals(price)) {
			showTimedDialog(getResources().getString(R.string.please_fill_in_price), 2000, false);
			return;
		}

		// Bounds compare as doubles, e.g. for type 2 with defaults 6 and 50890, 5.99 is rejected
		// and 6 passes. Both bound strings are set by updateHint, which is also called here so
		// empty bounds get the type's defaults.
		updateHint();
		Double priceValue = Double.valueOf(price);

		if (priceValue < Double.valueOf(minCurrency)) {
			showTimedDialog(getResources().getString(R.string.sold_price_less_than_minimum_price) + minCurrency, 2000, false);
			return;
		}

		if (priceValue > Double.valueOf(maxCurrency)) {
			showTimedDialog(getResources().getString(R.string.sold_prices_more_than_maximum_price) + maxCurrency, 2000, false);
			return;
		}

		// Types 2 to 4 send the price with two decimals, e.g. "12.5" as "12.50"; type 1 sends the
		// digits as typed.
		switch (userType) {
			case 3: // 钻石
				price = decimalFormat.format(priceValue);
				break;
			case 4: // 欢乐豆
				price = decimalFormat.format(priceValue);
				break;
			case 2: // 金币
				price = decimalFormat.format(priceValue);
				break;
		}

		// All four tier prices carry the same value as price.
		wholesaleOsPrice = price;
		wholesaleTwPrice = wholesaleOsPrice;
		markedPrice = wholesaleTwPrice;
		sellOsPrice = markedPrice;

		String quantityText = quantityEdit.getText().toString().trim();
		quantity = quantityText;
		if (quantityText == null || "".equals(quantityText)) {
			showTimedDialog(getResources().getString(R.string.please_fill_in_quantity), 2000, false);
			return;
		}


		// Quantity may be fractional but must lie between 0.01 and 99999999 inclusive.
		Double countVal = Double.valueOf(quantityText);
		if (countVal < 0.01 || countVal > 99999999) {
			showTimedDialog(getResources().getString(R.string.quantity_repetition), 2000, false);
			return;
		}

		String remainNum = remainNumsEdit.getText().toString().trim();
		if (remainNum == null || "".equals(remainNum)) {
			showTimedDialog(getResources().getString(R.string.please_fill_in_goods_nums), 2000, false);
			return;
		}
		// Stock must be a positive whole number, parsed from the field's text.
		try {
			remainNums = Integer.parseInt(remainNum);
		} catch (NumberFormatException e) {
			remainNums = 0;
		}

		if (remainNums <= 0) {
			showTimedDialog(getResources().getString(R.string.nums_less_than_than_minimum), 2000, false);
			return;
		}

		// The extra attributes are always sent empty.
		cardInfos = "";
		delCardId = "";
		payPwd = "";
		goodsImg = "";

		String goodsDesc = descEdit.getText().toString().trim();
		descText = goodsDesc;
		if (goodsDesc == null || "".equals(goodsDesc)) {
			showTimedDialog(getResources().getString(R.string.please_fill_in_goods_desc), 2000, false);
			return;
		}

		// The server's answer arrives in showEditGoodsResult.
		goodsListPresenter.editGoods(goodsNo, goodsTitle, descText, quantity, remainNums, markedPrice, price, sellOsPrice, wholesaleTwPrice, wholesaleOsPrice, cardInfos, delCardId, payPwd, goodsImg);
	}

	@Override
	public void onClick(View v) {
		// Both handled clicks ignore rapid repeats through AppUtils.isFastClick; submitting also
		// needs the network.
		switch (v.getId()) {
			case R.id.notice_frame:
				if (AppUtils.isFastClick()) return;
				finish();
				break;

			case R.id.be_on_sales_btn:
				if (AppUtils.isFastClick()) return;

				if (checkNetworkAvailable()) {
					editGoods();
				}
				break;
		}
	}

	@Override
	public void showMaxPrice(String result, boolean status) {
		// On a successful response with data, the first element's bounds replace the current ones.
		// On failure or a parse error the earlier values stay, and updateHint still runs to fill
		// any empty bound with the type's default.
		if (status) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getBoolean("status")) {
					JSONArray array = obj.getJSONArray("data");
					if (array.length() > 0) {
						obj = array.getJSONObject(0);
						maxCurrency = obj.getString("maxcurrency");
						minCurrency = obj.getString("mincurrency");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateHint();
	}

	@Override
	public void showEditGoodsResult(String result, boolean success) {
		// A successful edit opens the success screen, passing the goods number and KEY_TYPE 1.
		if (success) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getBoolean("status")) {
					Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
					intent.putExtra("KEY_GOODS_NO", goodsNo);
					intent.putExtra("KEY_TYPE", 1);
					startActivity(intent);
				} else {
					// A failure that the session or login-code handlers recognise shows the
					// login-expired dialog; any other failure shows the server's info text for
					// three seconds.
					if (!handleSessionMessage(obj.getString("info")) && !handleLoginCode(getErrCode(obj))) {
						showTimedDialog(obj.getString("info"), 3000, false);
					} else {
						showLoginExpiredDialog(false);
					}
				}
			} catch (JSONException e) {
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
				e.printStackTrace();
			}
		} else {
			showTimedDialog(result, 3000, false);
		}
	}

	@Override
	public void showGoodsFlag(String result, boolean status) {
		// Keeps only the entry whose currency type equals userType. Once it is found, the field
		// the user is not editing is recomputed, so both fields reflect the new rate.
		if (status) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getBoolean("status")) {
					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						PriceRate priceRate = new PriceRate(array.getJSONObject(i));
						int currencyType = Integer.parseInt(priceRate.getTiCurrencyType());
						if (userType == currencyType) {
							this.priceRate = priceRate;
							if (currencyEdit.hasFocus()) {
								convertPriceFromCurrency();
							} else {
								convertCurrencyFromPrice();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showTimedDialog(result, 3000, true);
		}
	}

	/**
	 * 价格转折合币
	 */
	protected void convertCurrencyFromPrice() {
		// Divides the price by the rate and rounds up to a whole unit, e.g. price 10 at rate 0.35
		// gives 28.57, shown as 29, while an exact 28.0 stays 28. The int cast plus one rounds up
		// only because signs are stripped, so the value is never negative.
		if (userType != 1) {
			String price = priceEdit.getText().toString().trim();
			if (price == null || "".equals(price) || priceRate == null) {
				currencyEdit.setText("");
			} else {
				double converted = MathUtils.divide(Double.valueOf(price), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
				if ((int) converted < converted) {
					converted = (int) converted + 1d;
				} else {
					converted = (int) converted + 0d;
				}
				currencyEdit.setText((int) converted + "");
			}
		}
	}

	/**
	 * 折合币转价格
	 */
	protected void convertPriceFromCurrency() {
		// Multiplies the currency by the rate and keeps two decimals without going above the
		// product. For 7 at rate 0.337 the product is 2.359; if rounding gives 2.36, which is
		// above it, a cent is taken off and 2.35 is shown.
		if (userType != 1) {
			String currency = currencyEdit.getText().toString().trim();
			if (currency == null || "".equals(currency) || priceRate == null) {
				priceEdit.setText("");
			} else {
				Double price = MathUtils.multiply(Double.valueOf(currency), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
				Double priceCent = MathUtils.round(price, 2);
				Double priceShow = priceCent > price ? MathUtils.subtract(priceCent, 0.01) : priceCent;

				priceEdit.setText(decimalFormat.format(priceShow));
			}
		}
	}

	/**
	 * 售卖总价价格转折合币
	 */
	protected void updateSummary() {
		// Price and quantity must both be present and positive; otherwise the rate and summary
		// texts are cleared.
		String priceString = priceEdit.getText().toString().trim();
		if (priceString == null || "".equals(priceString)) {
			conversionView.setText("");
			summaryView.setText("");
			return;
		}

		String quantityString = quantityEdit.getText().toString().trim();
		if (quantityString == null || "".equals(quantityString)) {
			conversionView.setText("");
			summaryView.setText("");
			return;
		}

		Double quantity = Double.valueOf(quantityString);
		Double price = Double.valueOf(priceString);

		String rateDesc = "";
		String rateString = "";
		String sumDesc;

		if (quantity > 0 && price > 0) {
			// The rate is units per one price unit: quantity divided by price at four decimals.
			// E.g. 1000 units for 50 gives "【1:20.0" plus the unit name, and the summary puts
			// "1000<unit>=50<label>" in front of it.
			Double rate = MathUtils.divide(quantity, price, 4);
			rateString += rate;
			// If the listing or its unit name is missing, the generic game-unit text is used in
			// the rate and summary parts.
			String unitName = goodsDetail != null && goodsDetail.getUnitName() != null && !"".equals(goodsDetail.getUnitName()) ? goodsDetail.getUnitName() : getResources().getString(R.string.like_game_unit);
			rateDesc = "【1:" + rateString + unitName + "】";
			sumDesc = quantityString + unitName + "=" + priceString + currencyLabel;
			sumDesc += rateDesc;

			summaryView.setText(sumDesc);
			conversionView.setText(rateDesc);
		} else {
			conversionView.setText("");
			summaryView.setText("");
		}
	}

	@Override
	public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail) {
		// A null result is ignored, leaving the form as it was.
		if (goodsDetail != null) {
			this.goodsDetail = goodsDetail;
			fillGoodsDetail();
		}
	}

	private void fillGoodsDetail() {
		if (goodsDetail == null) return;
		goodsNameEdit.setText(goodsDetail.getNcGoodsName());

		// Types 2 to 4 show the stored price with two decimals and derive the currency from it.
		// Type 1 and other types drop the fraction with an int cast, e.g. 12.8 shows as 12.
		switch (this.userType) {
			case 2: // 金币
			case 3: // 钻石
			case 4: // 欢乐豆
				priceEdit.setText(decimalFormat.format(goodsDetail.getDcPrice()));
				convertCurrencyFromPrice();
				break;

			case 1:
			default:
				priceEdit.setText((int) goodsDetail.getDcPrice() + "");
				break;
		}

		quantityEdit.setText(goodsDetail.getmSaleQuantity());
		unitNameView.setText(goodsDetail.getUnitName());
		remainNumsEdit.setText(goodsDetail.getiRemainNums() + "");
		descEdit.setText(goodsDetail.getNcGoodsDesc());
		descCountView.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
		// The tip text joins two resource strings around the fixed number 30.
		tipView.setText(getResources().getString(R.string.beyond_thirty_days_items) + "30" + getResources().getString(R.string.price_will_auto_reduce));
		// Rank setting 2 or 3 shows the stored description under a server or rank label; 1 and any
		// other value show the default-server label and hide the description.
		switch (goodsDetail.getiRankSet()) {
			case 2:
				rankDescView.setText(goodsDetail.getNcRankSetDesc());
				rankDescView.setVisibility(View.VISIBLE);
				rankLabel.setText(getResources().getString(R.string.select_server));
				break;

			case 3:
				rankDescView.setText(goodsDetail.getNcRankSetDesc());
				rankDescView.setVisibility(View.VISIBLE);
				rankLabel.setText(getResources().getString(R.string.select_rank));
				break;

			case 1:
			default:
				rankLabel.setText(getResources().getString(R.string.default_server));
				rankDescView.setVisibility(View.GONE);
				break;
		}
	}

	public void setUpUI(View view) {
		// Walks the view tree recursively. Each non-EditText view hides the keyboard on touch and
		// returns false, so the touch still reaches the view's own handling.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideSoftInputForView(GoodsManagerActivity_Refresh_Game_GameCurrency.this, view);
					return false;
				}
			});
		}
		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpUI(innerView);
			}
		}
	}

	/**
	 * The remaining callbacks of the shared view interfaces are not used by this screen and do
	 * nothing.
	 */
	@Override
	public void showAdvertising(AdvertisingListModel model) {
	}

	@Override
	public void showCancelBidResult(String result, boolean success) {
	}

	@Override
	public void showTryBidResult(String result, boolean success) {
	}

	@Override
	public void showManagerGoodsList(GoodsManagerGoodsListModel model) {
	}

	@Override
	public void onApiResult(String message, int code, Object data) {
	}

	@Override
	public void showCreateAssignGoodsResult(String result, boolean success) {
	}

	@Override
	public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {
	}

	@Override
	public void showPlaceAdBidResult(String result, boolean success) {
	}

	@Override
	public void showCreateGoodsResult(String result, boolean success) {
	}

	@Override
	public void showCheckReleaseResult(String result, boolean success) {
	}

	@Override
	public void showShelfStatusResult(int tag, String result, boolean success) {
	}

	@Override
	public void showManagerGameUnit(ReleaseSellGameUnitModel model) {
	}

	@Override
	public void showDeleteGoodsResult(String result, boolean success) {
	}

	@Override
	public void showReduceAdBidResult(String result, boolean success) {
	}

	@Override
	public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {
	}

	@Override
	public void showReleaseLimit(String result, boolean status) {
	}

	@Override
	public void showCardPackages(GoodsManagerCardPackageListModel model) {
	}
}

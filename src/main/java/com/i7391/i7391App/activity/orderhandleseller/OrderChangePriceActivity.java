/*
 * Lets a seller lower an order's price, showing the amount in the seller's currency and, when the
 * buyer pays in a different currency, a linked amount in the buyer's currency. onCreate reads the
 * order id, current price and both currency codes from the intent and asks orderActionPresenter
 * for price limits; showPriceLimits then stores minPrice. onResume calls rateLoader.loadRate, and
 * showGoodsFlag parses a list of PriceRate records into four rate fields and sets ratesLoaded. Two
 * TextWatchers clean what is typed and, for whichever field has focus, convert it into the other
 * field: seller-to-buyer rounds up, buyer-to-seller rounds down. submitPrice checks the seller
 * amount against minPrice and the original price before calling changeSellerPrice, and
 * showSellerPriceChanged parses a status/info reply, confirming and closing the screen on success.
 */
package com.i7391.i7391App.activity.orderhandleseller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.uilibrary.ClearEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for both presenters and as the click listener for the notice frame and the
 * confirm button. Among its overridden show callbacks, only showPriceLimits,
 * showSellerPriceChanged and showGoodsFlag have bodies.
 */
public class OrderChangePriceActivity extends BaseActivity implements OrderManagerView, GoodsFlagView,
        View.OnClickListener {


    /**
     * Root of the form. setUpUI walks it so that touches outside the edit fields hide the keyboard
     * and clear focus.
     */
    private LinearLayout contentLayout;
    /**
     * Amount in the seller's currency. Its trimmed text is the value submitPrice validates and
     * sends.
     */
    private ClearEditText sellerPriceEdit;
    /**
     * Amount in the buyer's currency, visible only when the two currencies differ. It is converted
     * to and from the seller field but is never read by submitPrice.
     */
    private ClearEditText buyerPriceEdit;
    /**
     * The two labels show currency names chosen by the switches in findViews.
     */
    private TextView sellerCurrencyLabel;
    private TextView buyerCurrencyLabel;
    /**
     * Its click runs submitPrice through onClick.
     */
    private Button confirmButton;

    /**
     * Current order price as a string from the intent. findViews cuts its decimal part for seller
     * currency type 1. submitPrice parses it as the upper bound for a changed price and to detect
     * an unchanged one.
     */
    private String originalPrice;
    /**
     * Currency type: 1 TWD, 2 HKD, 3 CNY, 4 MYR.
     * Prices in type 1 have no decimal places.
     */
    private int buyerCurrency;
    /**
     * Seller-side currency code, using the same codes as buyerCurrency. It picks the seller label,
     * decides whether the seller field may hold decimals, and chooses the outer branch in both
     * conversion methods.
     */
    private int sellerCurrency;

    /**
     * Order id from the intent; it is passed to changeSellerPrice on submit.
     */
    private String orderId;
    /**
     * Lowest allowed seller price, kept as the raw string from showPriceLimits. It stays null
     * until a reply with a non-empty data array arrives, and submitPrice asks for it again while
     * it is null.
     */
    private String minPrice;
    private OrderActionPresenter orderActionPresenter;
    /**
     * Only created in onCreate and only used in onResume.
     */
    private RateChargePresenter rateLoader;

    /**
     * Static so that the static formatPrice can use it. It is assigned only in onCreate, so
     * formatPrice depends on an instance having been created first.
     */
    private static DecimalFormat priceFormat;

    /**
     * Rate records by currency type, filled by showGoodsFlag. Each conversion step parses the pay
     * or fetch rate string with Double.valueOf at the moment it is used.
     */
    private PriceRate typeOneRate;
    private PriceRate typeTwoRate;
    private PriceRate typeThreeRate;
    private PriceRate typeFourRate;

    /**
     * Written only by showGoodsFlag. While it is false the watchers still clear the opposite field
     * on empty input but never convert, so that field keeps whatever was last written.
     */
    private boolean ratesLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result from redirectToSplash skips every step below, so none of the fields or
        // views here are set up in that case.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // Inflates under rootView from the base class, so the ids looked up in findViews come from
        // this layout.
        LayoutInflater.from(this).inflate(R.layout.activity_order_handle_price_change, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.order_leave_message_title));
        showNoticeImage(R.drawable.my_msg);

        // The order id and price come in as strings. Both currency codes come in as ints that
        // default to 0 when missing, which the check below treats as invalid.
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        originalPrice = getIntent().getStringExtra("KEY_ORDER_PRICES");
        buyerCurrency = getIntent().getIntExtra("KEY_Buyer_Currency", 0);
        sellerCurrency = getIntent().getIntExtra("KEY_Seller_Currency", 0);

        // A null or empty order id, or either currency code left at 0, calls finish().
        if (orderId == null || "".equals(orderId) || buyerCurrency == 0 || sellerCurrency == 0) {
            finish();
        }

        // This activity is passed as both context and view to the presenter.
        orderActionPresenter = new OrderActionPresenter(this, this);
        // The reply comes back through showPriceLimits, which sets minPrice. submitPrice parses
        // minPrice, so submitting needs this reply to have arrived.
        orderActionPresenter.loadMaxPrice();
        rateLoader = new RateChargePresenter(this, this);
        // Locale.US fixes '.' as the decimal separator, and the pattern "0.00" always prints two
        // decimals, e.g. 3.1 gives "3.10". Formatted text goes back into the fields and is later
        // parsed with Double.valueOf, which only accepts '.'.
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));


        // findViews runs before setupListeners. It writes originalPrice into the seller field
        // while no watcher is attached, so that first setText does no cleaning and no conversion.
        findViews();
        setupListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rates are requested again on every resume, but only when the two currencies differ and
        // the network check passes. With equal currencies the buyer field is hidden and
        // ratesLoaded stays false.
        if (buyerCurrency != sellerCurrency)
            if (checkNetworkAvailable()) {
                rateLoader.loadRate();
            }
    }

    private void setupListeners() {
        // Seller field watcher. onTextChanged limits decimals and leading zeros for currencies
        // other than type 1. afterTextChanged removes signs, strips '.' for type 1 and drives
        // conversion into the buyer field. Every setText inside these callbacks fires this watcher
        // again on the new text.
        sellerPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 amounts carry no decimals, so these decimal rules apply only to the other
                // currencies. A '.' typed in type 1 is removed later in afterTextChanged.
                if (sellerCurrency != 1) {
                    if (s.toString().contains(".")) {
                        // Counts the characters after the first '.'. For "12.345" that is 6 - 1 -
                        // 2 = 3, which is more than 2, so the text is cut at index 2 + 2 + 1 = 5,
                        // giving "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 2 + 1);
                            sellerPriceEdit.setText(s);
                            sellerPriceEdit.requestFocus();
                            // Puts the cursor back at the end, because setText would otherwise
                            // leave it at the start.
                            sellerPriceEdit.setSelection(s.length());
                        }
                    }

                    // substring(0) is the whole trimmed text, so this matches only when the field
                    // holds just ".". It becomes "0." with the cursor placed after the dot.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        sellerPriceEdit.setText(s);
                        sellerPriceEdit.requestFocus();
                        sellerPriceEdit.setSelection(2);
                    }

                    // A leading zero may only be followed by '.'. "05" is cut back to "0" and the
                    // method returns, while "0.5" passes unchanged.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            sellerPriceEdit.setText(s.subSequence(0, 1));
                            sellerPriceEdit.requestFocus();
                            sellerPriceEdit.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Works on the trimmed current text of the field. An empty field skips the sign
                // removal and goes straight to the focus block, where it clears the buyer field.
                String sellerText = sellerPriceEdit.getText().toString().trim();
                if (null == sellerText || "".equals(sellerText)) {

                } else {
                    // A '-' or '+' is removed and the method returns at once. The setText fires
                    // this watcher again, and that second pass does the focus and conversion work
                    // on the cleaned text, e.g. "-12" becomes "12".
                    if (sellerText.contains("-")) {
                        sellerText = sellerText.replace("-", "");
                        sellerPriceEdit.setText(sellerText);
                        return;
                    }
                    if (sellerText.contains("+")) {
                        sellerText = sellerText.replace("+", "");
                        sellerPriceEdit.setText(sellerText);
                        return;
                    }
                }
                // Only the field the user is editing drives conversion. convertToBuyerPrice writes
                // into the buyer field while the seller field has focus, so the buyer watcher
                // skips its own conversion and the two fields do not keep rewriting each other.
                if(sellerPriceEdit.hasFocus()) {

                    // For type 1 any '.' is removed, so typing "12." leaves "12".
                    if (sellerCurrency == 1
                            && sellerText != null && !"".equals(sellerText)
                            && sellerText.contains(".")) {
                        sellerText = sellerText.replace(".", "");
                        sellerPriceEdit.setText(sellerText);
                    }

                    // Emptying this field also empties the buyer field. A non-empty amount is
                    // converted only after showGoodsFlag has set ratesLoaded and only when the
                    // currencies differ.
                    if (sellerText == null || "".equals(sellerText)) {
                        buyerPriceEdit.setText("");
                    } else if (ratesLoaded && buyerCurrency != sellerCurrency) {
                        convertToBuyerPrice(sellerText);
                    }
                }
            }
        });

        // Buyer field watcher with the same cleaning rules, keyed on buyerCurrency instead of
        // sellerCurrency. When the buyer field has focus, it converts into the seller field with
        // convertToSellerPrice.
        buyerPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Decimal limits apply to every buyer currency except type 1, as on the seller
                // side.
                if (buyerCurrency != 1) {
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 2 + 1);
                            buyerPriceEdit.setText(s);
                            buyerPriceEdit.requestFocus();
                            buyerPriceEdit.setSelection(s.length());
                        }
                    }

                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        buyerPriceEdit.setText(s);
                        buyerPriceEdit.requestFocus();
                        buyerPriceEdit.setSelection(2);
                    }

                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            buyerPriceEdit.setText(s.subSequence(0, 1));
                            buyerPriceEdit.requestFocus();
                            buyerPriceEdit.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String buyerText = buyerPriceEdit.getText().toString().trim();
                if (null == buyerText || "".equals(buyerText)) {

                } else {
                    if (buyerText.contains("-")) {
                        buyerText = buyerText.replace("-", "");
                        buyerPriceEdit.setText(buyerText);
                        return;
                    }
                    if (buyerText.contains("+")) {
                        buyerText = buyerText.replace("+", "");
                        buyerPriceEdit.setText(buyerText);
                        return;
                    }
                }
                // Mirror of the seller-side focus check. An edit here rewrites the seller field,
                // and that field holds the value submitPrice sends.
                if(buyerPriceEdit.hasFocus()) {
                    if (buyerCurrency == 1
                            && buyerText != null && !"".equals(buyerText)
                            && buyerText.contains(".")) {
                        buyerText = buyerText.replace(".", "");
                        buyerPriceEdit.setText(buyerText);
                    }

                    // Emptying the buyer field empties the seller field too, so submitPrice then
                    // finds no amount and returns.
                    if (buyerText == null || "".equals(buyerText)) {
                        sellerPriceEdit.setText("");
                    } else if (ratesLoaded && buyerCurrency != sellerCurrency) {
                        convertToSellerPrice(buyerText);
                    }
                }
            }
        });

        // noticeFrame comes from the base class; both of these clicks go to onClick.
        noticeFrame.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        sellerPriceEdit = (ClearEditText) findViewById(R.id.order_handle_price_seller);
        // Type 1 amounts carry no decimals, so e.g. "150.00" becomes "150". The field itself, not
        // only the displayed text, is overwritten here.
        if (sellerCurrency == 1 && originalPrice.contains(".")) {
            originalPrice = originalPrice
                    .substring(0, originalPrice.indexOf("."));
        }
        sellerPriceEdit.setText(originalPrice);
        buyerPriceEdit = (ClearEditText) findViewById(R.id.order_handle_price_buyer);
        sellerCurrencyLabel = (TextView) findViewById(R.id.order_handle_currency_symbol_seller);
        buyerCurrencyLabel = (TextView) findViewById(R.id.order_handle_currency_symbol_buyer);
        confirmButton = (Button) findViewById(R.id.order_handle_submit);
        contentLayout = (LinearLayout) findViewById(R.id.order_sign_content_sign);

        // Installs the keyboard-hiding touch handling on every non-EditText view inside the form.
        setUpUI(contentLayout);


        // Seller codes outside 1 to 4 fall back to the type 1 label.
        switch (sellerCurrency) {
            case 1:
                sellerCurrencyLabel.setText(getResources().getString(R.string.currency_type_one_new));
                break;
            case 2:
                sellerCurrencyLabel.setText(getResources().getString(R.string.currency_type_two));
                break;
            case 3:
                sellerCurrencyLabel.setText(getResources().getString(R.string.currency_type_three));
                break;
            case 4:
                sellerCurrencyLabel.setText(getResources().getString(R.string.currency_type_four_new));
                break;
            default:
                sellerCurrencyLabel.setText(getResources().getString(R.string.currency_type_one_new));
                break;
        }

        // With equal currencies there is nothing to convert, so the buyer field and its label are
        // hidden. Otherwise they are shown with the buyer currency's label.
        if (buyerCurrency == sellerCurrency) {
            buyerPriceEdit.setVisibility(View.GONE);
            buyerCurrencyLabel.setVisibility(View.GONE);
        } else {
            buyerPriceEdit.setVisibility(View.VISIBLE);
            buyerCurrencyLabel.setVisibility(View.VISIBLE);
            switch (buyerCurrency) {
                case 1:
                    buyerCurrencyLabel.setText(getResources().getString(R.string.currency_type_one_new));
                    break;
                case 2:
                    buyerCurrencyLabel.setText(getResources().getString(R.string.currency_type_two));
                    break;
                case 3:
                    buyerCurrencyLabel.setText(getResources().getString(R.string.currency_type_three));
                    break;
                case 4:
                    buyerCurrencyLabel.setText(getResources().getString(R.string.currency_type_four_new));
                    break;
            }
        }
    }

    /**
     * Fills the buyer field from a seller amount, rounding up. Type 1 is the pivot. A type 1
     * amount goes to another currency through formatPrice with that currency's pay rate. An amount
     * in type 2, 3 or 4 becomes type 1 by dividing by its own fetch rate and rounding up to a
     * whole number. Between two currencies that are both not type 1, the two steps are chained.
     */
    private void convertToBuyerPrice(String originalSellerPriceString) {
        // Empty input clears the buyer field. Zero or a negative amount writes "0".
        if (originalSellerPriceString != null && !"".equals(originalSellerPriceString)) {
            double originalSellerPrice = Double.valueOf(originalSellerPriceString);
            if (originalSellerPrice > 0) {
                switch (sellerCurrency) {
                    case 1:
                        switch (buyerCurrency) {
                            // Same currency on both sides: only the decimal part is dropped.
                            case 1:
                                // type 1 prices carry no decimals
                                String priceString = originalSellerPriceString;
                                if (priceString.contains(".")) {
                                    priceString = priceString
                                            .substring(0, priceString.indexOf("."));
                                }
                                buyerPriceEdit.setText(priceString);
                                break;
                            case 2:
                                // Example: 100 in type 1 with a type 2 pay rate of 0.2567 gives
                                // exactly 25.67, shown as "25.67".
                                String buyerPriceTwo = formatPrice(originalSellerPrice,
                                        typeTwoRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceTwo);
                                break;
                            case 3:
                                String buyerPriceThree = formatPrice(originalSellerPrice,
                                        typeThreeRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceThree);
                                break;
                            case 4:
                                String buyerPriceFour = formatPrice(originalSellerPrice,
                                        typeFourRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceFour);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (buyerCurrency) {
                            case 1:
                                // Divides by the seller's fetch rate, then rounds up to a whole
                                // type 1 amount. 10 at a fetch rate of 0.3 gives 33.33, shown as
                                // "34". An exact 42.0 stays 42.
                                double buyerPriceNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyFetchRate()));
                                int actualPrice = (int) buyerPriceNum;
                                if (buyerPriceNum > actualPrice) {
                                    actualPrice = actualPrice + 1;
                                }
                                buyerPriceEdit.setText("" + actualPrice);
                                break;
                            case 2:
                                // Same-currency branch: formats the amount to two decimals and
                                // writes it back into the seller field, not the buyer field.
                                String priceFormatStr = priceFormat.format(originalSellerPrice);
                                sellerPriceEdit.setText(priceFormatStr);
                                break;
                            case 3:
                                // Two steps. First the amount becomes a whole type 1 amount,
                                // rounded up, e.g. 10 / 0.3 = 33.33 gives 34. Then 34 goes through
                                // formatPrice with the type 3 pay rate.
                                double dollarPriceNumThree = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyFetchRate()));
                                int dollarPriceThree = (int) dollarPriceNumThree;
                                if (dollarPriceNumThree > dollarPriceThree) {
                                    dollarPriceThree = dollarPriceThree + 1;
                                }
                                String buyerPriceThree = formatPrice(dollarPriceThree,
                                        typeThreeRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceThree);
                                break;
                            case 4:
                                double dollarPriceNumFour = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyFetchRate()));
                                int dollarPriceFour = (int) dollarPriceNumFour;
                                if (dollarPriceNumFour > dollarPriceFour) {
                                    dollarPriceFour = dollarPriceFour + 1;
                                }
                                String buyerPriceFour = formatPrice(dollarPriceFour,
                                        typeFourRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceFour);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Seller type 3 follows the same pattern as type 2, with typeThreeRate's fetch
                    // rate as the divisor.
                    case 3:
                        switch (buyerCurrency) {
                            case 1:
                                double buyerPriceNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyFetchRate()));
                                int actualPrice = (int) buyerPriceNum;
                                if (buyerPriceNum > actualPrice) {
                                    actualPrice = actualPrice + 1;
                                }
                                buyerPriceEdit.setText("" + actualPrice);
                                break;
                            case 2:
                                double buyerPriceTwoNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyFetchRate()));
                                // The whole type 1 amount is rounded up before the type 2 pay rate
                                // is applied, so both steps can only raise the buyer's figure.
                                int buyerPriceTwo = (int) buyerPriceTwoNum;
                                if (buyerPriceTwoNum > buyerPriceTwo) {
                                    buyerPriceTwo = buyerPriceTwo + 1;
                                }
                                String buyerPriceTwoString = formatPrice(buyerPriceTwo,
                                        typeTwoRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceTwoString);
                                break;
                            case 3:
                                String priceFormatStr = priceFormat.format(originalSellerPrice);
                                sellerPriceEdit.setText(priceFormatStr);
                                break;
                            case 4:
                                double buyerPriceFourNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyFetchRate()));
                                int buyerPriceFour = (int) buyerPriceFourNum;
                                if (buyerPriceFourNum > buyerPriceFour) {
                                    buyerPriceFour = buyerPriceFour + 1;
                                }
                                String buyerPriceFourString = formatPrice(buyerPriceFour,
                                        typeFourRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceFourString);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Seller type 4 follows the same pattern, with typeFourRate's fetch rate as
                    // the divisor.
                    case 4:
                        switch (buyerCurrency) {
                            case 1:
                                double buyerPriceNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyFetchRate()));
                                int buyerPrice = (int) buyerPriceNum;
                                if (buyerPriceNum > buyerPrice) {
                                    buyerPrice = buyerPrice + 1;
                                }
                                buyerPriceEdit.setText("" + buyerPrice);
                                break;
                            case 2:
                                double buyerPriceTwoNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyFetchRate()));
                                int buyerPriceTwo = (int) buyerPriceTwoNum;
                                if (buyerPriceTwoNum > buyerPriceTwo) {
                                    buyerPriceTwo = buyerPriceTwo + 1;
                                }
                                String buyerPriceTwoString = formatPrice(buyerPriceTwo,
                                        typeTwoRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceTwoString);
                                break;
                            case 3:
                                double buyerPriceThreeNum = MathUtils.divide(originalSellerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyFetchRate()));
                                int buyerPriceThree = (int) buyerPriceThreeNum;
                                if (buyerPriceThreeNum > buyerPriceThree) {
                                    buyerPriceThree = buyerPriceThree + 1;
                                }
                                String buyerPriceThreeString = formatPrice(buyerPriceThree,
                                        typeThreeRate.getDcCurrencyPayRate());
                                buyerPriceEdit.setText(buyerPriceThreeString);
                                break;
                            case 4:
                                String priceFormatStr = priceFormat.format(originalSellerPrice);
                                sellerPriceEdit.setText(priceFormatStr);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                buyerPriceEdit.setText("0");
            }
        } else {
            buyerPriceEdit.setText("");
        }
    }

    /**
     * Converts with the pay rate and rounds the result up to two decimals.
     */
    private static String formatPrice(double buyerPrice, String payRateString) {
        // The rate arrives as a string and is parsed here. A non-numeric string throws
        // NumberFormatException.
        double rate = Double.valueOf(payRateString);
        // Full-precision product, used only to tell which way the two-decimal product below was
        // rounded.
        double minTwo = MathUtils.multiply(buyerPrice, rate);
        // The same product, scaled by MathUtils to two decimals.
        double roundUp = MathUtils.multiply(buyerPrice, rate, 2);
        // theBuyerPrice is the smaller of the two, which in the else branch below is the
        // two-decimal value.
        double theBuyerPrice = (minTwo > roundUp) ? roundUp : minTwo;
        // If the two-decimal value is not below the full product, it already rounds up and is
        // returned. Otherwise 0.01 is added. Example: 10 × 0.31234 = 3.1234, scaled to 3.12, which
        // is below, so the result is "3.13". 100 × 0.2567 = 25.67 equals its scaled value and
        // stays "25.67".
        if (minTwo <= roundUp) {
            return priceFormat.format(roundUp);
        } else {
            double theBuyerRealPrice = MathUtils.add(theBuyerPrice, 0.01);
            return priceFormat.format(theBuyerRealPrice);
        }
    }

    /**
     * Fills the seller field from a buyer amount, rounding down where convertToBuyerPrice rounds
     * up. A type 1 seller gets the buyer amount divided by the buyer currency's pay rate, cut to a
     * whole number. A seller in type 2, 3 or 4 with a type 1 buyer gets the buyer amount times the
     * seller's fetch rate, cut to cents. Between two currencies that are both not type 1, the
     * amount is first cut to a whole type 1 amount and then multiplied.
     */
    private void convertToSellerPrice(String originalBuyerPriceString) {
        if (originalBuyerPriceString != null && !"".equals(originalBuyerPriceString)) {
            double originalBuyerPrice = Double.valueOf(originalBuyerPriceString);
            if (originalBuyerPrice > 0) {
                // Same guards as the buyer-side conversion: empty input clears the seller field,
                // and zero or a negative amount writes "0".
                switch (sellerCurrency) {
                    case 1:
                        switch (buyerCurrency) {
                            case 1:
                                String priceString = originalBuyerPriceString;
                                if (priceString.contains(".")) {
                                    priceString = priceString
                                            .substring(0, priceString.indexOf("."));
                                }
                                sellerPriceEdit.setText(priceString);
                                break;
                            // Example: buyer 10.00 with a type 2 pay rate of 0.26 gives 38.46. The
                            // int cast drops the fraction, so "38" is written.
                            case 2:
                                double dollarPriceNum = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyPayRate()));
                                int dollarPrice = (int) dollarPriceNum;
                                if (dollarPrice > dollarPriceNum) {
                                    dollarPrice = dollarPrice - 1;
                                }
                                sellerPriceEdit.setText("" + dollarPrice);
                                break;
                            case 3:
                                double dollarPriceNumThree = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyPayRate()));
                                int dollarPriceThree = (int) dollarPriceNumThree;
                                if (dollarPriceThree > dollarPriceNumThree) {
                                    dollarPriceThree = dollarPriceThree - 1;
                                }
                                sellerPriceEdit.setText("" + dollarPriceThree);
                                break;
                            case 4:
                                double dollarPriceNumFour = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyPayRate()));
                                int dollarPriceFour = (int) dollarPriceNumFour;
                                if (dollarPriceFour > dollarPriceNumFour) {
                                    dollarPriceFour = dollarPriceFour - 1;
                                }
                                sellerPriceEdit.setText("" + dollarPriceFour);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (buyerCurrency) {
                            // Multiplies by the seller's fetch rate and keeps the result at or
                            // below the exact product. If rounding to two decimals lands above it,
                            // 0.01 is taken off, e.g. 10.9989 rounded to 11.00 becomes "10.99". 34
                            // × 0.3 = 10.2 stays "10.20".
                            case 1:
                                double sellerPriceNum = MathUtils.multiply(originalBuyerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMin = MathUtils.round(sellerPriceNum, 2);
                                if (sellerPriceNumMin > sellerPriceNum) {
                                    sellerPriceNumMin = MathUtils.subtract(sellerPriceNumMin, 0.01);
                                }
                                String sellerPriceString = priceFormat.format(sellerPriceNumMin);
                                sellerPriceEdit.setText(sellerPriceString);
                                break;
                            // Same-currency branch: only reformats the buyer amount to two
                            // decimals.
                            case 2:
                                String priceString = priceFormat.format(originalBuyerPrice);
                                sellerPriceEdit.setText(priceString);
                                break;
                            // Chained conversion. The buyer amount is divided by the type 3 pay
                            // rate and cut to a whole type 1 amount. That amount is multiplied by
                            // the type 2 fetch rate and kept at or below the exact product in
                            // cents.
                            case 3:
                                double dollarPriceNumThree = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyPayRate()));
                                int dollarPriceThree = (int) dollarPriceNumThree;
                                if (dollarPriceThree > dollarPriceNumThree) {
                                    dollarPriceThree = dollarPriceThree - 1;
                                }

                                double sellerPriceNumThree = MathUtils.multiply(dollarPriceThree, Double
                                        .valueOf(typeTwoRate.getDcCurrencyFetchRate()));
                                double minToTwo = MathUtils.round(sellerPriceNumThree, 2);
                                if (minToTwo > sellerPriceNumThree) {
                                    minToTwo = MathUtils.subtract(minToTwo, 0.01);
                                }
                                String sellerPriceNumThreeString = priceFormat.format(minToTwo);
                                sellerPriceEdit.setText(sellerPriceNumThreeString);
                                break;
                            case 4:
                                double dollarPriceNumFour = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyPayRate()));
                                int dollarPriceFour = (int) dollarPriceNumFour;
                                if (dollarPriceFour > dollarPriceNumFour) {
                                    dollarPriceFour = dollarPriceFour - 1;
                                }

                                double sellerPriceNumFour = MathUtils.multiply(dollarPriceFour, Double
                                        .valueOf(typeTwoRate.getDcCurrencyFetchRate()));
                                double minToTwoFour = MathUtils.round(sellerPriceNumFour, 2);
                                if (minToTwoFour > sellerPriceNumFour) {
                                    minToTwoFour = MathUtils.subtract(minToTwoFour, 0.01);
                                }
                                String sellerPriceNumFourString = priceFormat.format(minToTwoFour);
                                sellerPriceEdit.setText(sellerPriceNumFourString);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Seller type 3 uses typeThreeRate's fetch rate for the final multiply. The
                    // pay rate is taken from the buyer's currency.
                    case 3:
                        switch (buyerCurrency) {
                            case 1:
                                double sellerPriceNumOne = MathUtils.multiply(originalBuyerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMinOne = MathUtils.round(sellerPriceNumOne, 2);
                                if (sellerPriceNumMinOne > sellerPriceNumOne) {
                                    sellerPriceNumMinOne = MathUtils.subtract(sellerPriceNumMinOne, 0.01);
                                }
                                String sellerPriceStringOne = priceFormat.format(sellerPriceNumMinOne);
                                sellerPriceEdit.setText(sellerPriceStringOne);
                                break;
                            case 2:
                                double dollarPriceNum = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyPayRate()));
                                int dollarPrice = (int) dollarPriceNum;
                                if (dollarPrice > dollarPriceNum) {
                                    dollarPrice = dollarPrice - 1;
                                }

                                // The whole type 1 amount from the step above is the factor here,
                                // so any fraction lost there is not recovered.
                                double sellerPriceNum = MathUtils.multiply(dollarPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMin = MathUtils.round(sellerPriceNum, 2);
                                if(sellerPriceNumMin > sellerPriceNum) {
                                    sellerPriceNumMin = MathUtils.subtract(sellerPriceNumMin, 0.01);
                                }
                                String sellerPriceString = priceFormat.format(sellerPriceNumMin);
                                sellerPriceEdit.setText(sellerPriceString);
                                break;
                            case 3:
                                String priceStringThree = priceFormat.format(originalBuyerPrice);
                                sellerPriceEdit.setText(priceStringThree);
                                break;
                            case 4:
                                double dollarPriceNumFour = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyPayRate()));
                                int dollarPriceFour = (int) dollarPriceNumFour;
                                if (dollarPriceFour > dollarPriceNumFour) {
                                    dollarPriceFour = dollarPriceFour - 1;
                                }

                                double sellerPriceNumFour = MathUtils.multiply(dollarPriceFour, Double
                                        .valueOf(typeThreeRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMinFour = MathUtils.round(sellerPriceNumFour, 2);
                                if(sellerPriceNumMinFour > sellerPriceNumFour) {
                                    sellerPriceNumMinFour = MathUtils.subtract(sellerPriceNumMinFour, 0.01);
                                }
                                String sellerPriceStringFour = priceFormat.format(sellerPriceNumMinFour);
                                sellerPriceEdit.setText(sellerPriceStringFour);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Seller type 4 follows the same pattern, with typeFourRate's fetch rate for
                    // the final multiply.
                    case 4:
                        switch (buyerCurrency) {
                            case 1:
                                double sellerPriceNumOne = MathUtils.multiply(originalBuyerPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMinOne = MathUtils.round(sellerPriceNumOne, 2);
                                if(sellerPriceNumMinOne > sellerPriceNumOne) {
                                    sellerPriceNumMinOne = MathUtils.subtract(sellerPriceNumMinOne, 0.01);
                                }
                                String sellerPriceStringOne = priceFormat.format(sellerPriceNumMinOne);
                                sellerPriceEdit.setText(sellerPriceStringOne);
                                break;
                            case 2:
                                double dollarPriceNum = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeTwoRate.getDcCurrencyPayRate()));
                                int dollarPrice = (int) dollarPriceNum;
                                if (dollarPrice > dollarPriceNum) {
                                    dollarPrice = dollarPrice - 1;
                                }

                                double sellerPriceNum = MathUtils.multiply(dollarPrice, Double
                                        .valueOf(typeFourRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMin = MathUtils.round(sellerPriceNum, 2);
                                if(sellerPriceNumMin > sellerPriceNum) {
                                    sellerPriceNumMin = MathUtils.subtract(sellerPriceNumMin, 0.01);
                                }
                                String sellerPriceString = priceFormat.format(sellerPriceNumMin);
                                sellerPriceEdit.setText(sellerPriceString);
                                break;
                            case 3:
                                double dollarPriceNumThree = MathUtils.divide(originalBuyerPrice, Double
                                        .valueOf(typeThreeRate.getDcCurrencyPayRate()));
                                int dollarPriceThree = (int) dollarPriceNumThree;
                                if (dollarPriceThree > dollarPriceNumThree) {
                                    dollarPriceThree = dollarPriceThree - 1;
                                }

                                double sellerPriceNumThree = MathUtils.multiply(dollarPriceThree, Double
                                        .valueOf(typeFourRate.getDcCurrencyFetchRate()));
                                double sellerPriceNumMinThree = MathUtils.round(sellerPriceNumThree, 2);
                                if(sellerPriceNumMinThree > sellerPriceNumThree) {
                                    sellerPriceNumMinThree = MathUtils.subtract(sellerPriceNumMinThree, 0.01);
                                }
                                String sellerPriceStringThree = priceFormat.format(sellerPriceNumMinThree);
                                sellerPriceEdit.setText(sellerPriceStringThree);
                                break;
                            case 4:
                                String priceStringFour = priceFormat.format(originalBuyerPrice);
                                sellerPriceEdit.setText(priceStringFour);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                sellerPriceEdit.setText("0");
            }
        } else {
            sellerPriceEdit.setText("");
        }
    }

    /**
     * Handles the price-change reply. The raw text is logged first. A JSON body with a true status
     * records a success event, shows its info text for 1000 ms and closes the screen. Every other
     * outcome records a failure event and shows a message for 3000 ms.
     */
    @Override
    public void showSellerPriceChanged(String string, int code, boolean isSuccess) {
        AppLog.logError(string);
        if (isSuccess) {
            try {
                // With isSuccess true the body must be JSON with boolean "status" and string
                // "info". A missing key throws, which leads to the catch below.
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.getBoolean("status")) {
                    sendEvent("seller goods list",
                            "paying changing price success",
                            "");
                    showTimedDialog(jsonObject.getString("info"), 1000, true);
                    // The close runs 1100 ms later, just after the 1000 ms dialog has had its
                    // time. It is skipped if the activity is already finishing, for example after
                    // the notice frame was tapped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 1100);
                } else {
                    sendEvent("seller goods list",
                            "paying changing price fail",
                            "");
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                // Malformed JSON shows a fixed parse-error message instead of the server's text.
                sendEvent("seller goods list",
                        "paying changing price fail",
                        "");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            // When isSuccess is false, the string itself is shown as the error text.
            sendEvent("seller goods list",
                    "paying changing price fail",
                    "");
            showTimedDialog(string, 3000, false);
        }
    }

    /**
     * Order-action callbacks with empty bodies: this screen reacts only to the price-limit and
     * price-change replies.
     */
    @Override
    public void showPriceDetailError(String string, int code) {

    }

    @Override
    public void showPayOrderCancelled(String string, int code) {

    }

    @Override
    public void showCancelRequested(String string, int code, boolean isSuccess) {

    }

    @Override
    public void showPriceChangeAgreed(String string, int code, boolean isSuccess) {

    }

    @Override
    public void showOrderDelivered(String string, int code, boolean isSuccess) {

    }

    @Override
    public void showCancelAgreed(String string, int code, boolean isSuccess) {

    }

    @Override
    public void showCardInfoUpdated(String string, int code, boolean isSuccess) {

    }

    @Override
    public void showCancelRejected(String string, int code, boolean isSuccess) {

    }

    /**
     * With a true status and at least one data element, mincurrency from the first element becomes
     * minPrice, kept as a string. maxcurrency is read and discarded, but getString throws if that
     * key is missing, which sends control to the catch before minPrice is set. Every other reply
     * leaves minPrice as it was.
     */
    @Override
    public void showPriceLimits(String string, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.getBoolean("status")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        object.getString("maxcurrency");
                        minPrice = object.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showPriceChangeRefused(String string, int code) {

    }

    @Override
    public void showOrderEvaluated(String string, int code, boolean isSuccess) {

    }

    /**
     * Both frame ids close the screen, and the submit button runs submitPrice. A tap for which
     * AppUtils.isFastClick returns true is ignored in both cases.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
            case R.id.order_handle_price_notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;

            case R.id.order_handle_submit:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitPrice();
                break;
        }
    }

    /**
     * Validates the seller amount and sends it. The checks run in this order: a known minimum, a
     * non-empty field, then range checks only when the amount differs from originalPrice. A
     * changed amount must be at least minPrice and at most originalPrice, so with an original of
     * 500 and a minimum of 100, any amount from 100 through 500 is accepted.
     */
    private void submitPrice() {
        // Without the showPriceLimits reply there is no minimum yet, so it is requested again.
        if (minPrice == null) {
            orderActionPresenter.loadMaxPrice();
            return;
        }
        // minPrice is parsed only after its null check. A blank field then returns without any
        // message.
        double minPriceValue = Double.parseDouble(minPrice);
        String sellerPrice = sellerPriceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sellerPrice))
            return;

        // originalPrice may have been trimmed to a whole number in findViews for type 1, so the
        // comparison uses that trimmed value.
        double originalPriceDouble = Double.valueOf(originalPrice);
        double newPrice = Double.valueOf(sellerPrice);
        // An amount equal to the original skips both range checks and is sent anyway. A currency
        // code outside 1 to 4 also skips them.
        if (newPrice != originalPriceDouble)
            switch (sellerCurrency) {
                case 1:
                    // Each currency case shows the minimum with that currency's name in a 2000 ms
                    // dialog and stops. The ceiling check that follows is identical in every case.
                    if (newPrice < minPriceValue) {
                        showTimedDialog
                                ("改價價格最低價格爲：" + minPrice + " 台幣", 2000, false);
                        return;
                    }
                    // A price above the original is refused, so this screen can only keep or lower
                    // the price.
                    if (newPrice > originalPriceDouble) {
                        showTimedDialog("修改價格不能大於原價", 2000, false);
                        return;
                    }
                    break;
                case 2:
                    if (newPrice < minPriceValue) {
                        showTimedDialog
                                ("改價價格最低價格爲：" + minPrice + " 港幣", 2000, false);
                        return;
                    }
                    if (newPrice > originalPriceDouble) {
                        showTimedDialog("修改價格不能大於原價", 2000, false);
                        return;
                    }
                    break;
                case 3:
                    if (newPrice < minPriceValue) {
                        showTimedDialog
                                ("改價價格最低價格爲：" + minPrice + " 人民幣", 2000, false);
                        return;
                    }
                    if (newPrice > originalPriceDouble) {
                        showTimedDialog("修改價格不能大於原價", 2000, false);
                        return;
                    }
                    break;
                case 4:
                    if (newPrice < minPriceValue) {
                        showTimedDialog
                                ("改價價格最低價格爲：" + minPrice + " 林吉特", 2000, false);
                        return;
                    }
                    if (newPrice > originalPriceDouble) {
                        showTimedDialog("修改價格不能大於原價", 2000, false);
                        return;
                    }
                    break;
            }
        // Sends the trimmed field text as typed rather than a reformatted number, e.g. "12.5" goes
        // out as "12.5". Nothing is sent when the network check fails.
        if (checkNetworkAvailable()) {
            orderActionPresenter.changeSellerPrice(orderId, sellerPrice);
        }
    }


    @Override
    public void onApiResult(String apiUrl, int requestCode, Object result) {

    }

    /**
     * Stores each rate record by its tiCurrencyType string, "1" to "4". Records of other types are
     * ignored, and a later record of the same type replaces an earlier one. ratesLoaded becomes
     * true only when types 1, 2 and 3 are all present. Every failure path sets it to false, which
     * stops the watchers from converting.
     */
    @Override
    public void showGoodsFlag(String string, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.getBoolean("status")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    PriceRate tempModel;
                    for (int i = 0; i < array.length(); i++) {
                        tempModel = new PriceRate(array.getJSONObject(i));
                        if ("1".equals(tempModel.getTiCurrencyType()))
                            typeOneRate = tempModel;
                        else if ("2".equals(tempModel.getTiCurrencyType()))
                            typeTwoRate = tempModel;
                        else if ("3".equals(tempModel.getTiCurrencyType()))
                            typeThreeRate = tempModel;
                        else if ("4".equals(tempModel.getTiCurrencyType()))
                            typeFourRate = tempModel;
                    }
                    // Once the needed rates are present, the buyer field is filled from
                    // the current seller price. Both fields then lose focus so this programmatic fill
                    // triggers no further conversion.
                    if (typeOneRate != null && typeTwoRate != null && typeThreeRate != null) {
                        ratesLoaded = true;
                        convertToBuyerPrice(sellerPriceEdit.getText().toString().trim());
                        sellerPriceEdit.clearFocus();
                        buyerPriceEdit.clearFocus();
                    } else
                        ratesLoaded = false;
                } else {
                    ratesLoaded = false;
                }
            } catch (JSONException e) {
                // A parse failure keeps any rates stored by an earlier reply, but ratesLoaded is
                // now false, so they are not used.
                ratesLoaded = false;
                e.printStackTrace();
            }
        } else {
            ratesLoaded = false;
            // A failed request shows the string itself for 3000 ms.
            showTimedDialog(string, 3000, true);
        }
    }

    @Override
    public void showLastPrice(OrderManagerLastPriceModel model) {

    }


    /**
     * softInputMode packs the state and adjust flags into one int, and
     * SOFT_INPUT_ADJUST_UNSPECIFIED is 0, so this case matches only when both flags are
     * unspecified. It then requests the hidden keyboard state and writes 0 straight back into the
     * live attributes object without applying it. The stored mode therefore reads as unspecified
     * again, and the next call repeats the same steps. Any other mode is left alone.
     */
    public static void fixSoftInputMode(Activity activity) {
        int mode = activity.getWindow().getAttributes().softInputMode;
        switch (mode) {
            case WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED:
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
                break;
            default:
                break;
        }
    }

    /**
     * Walks the view tree from view. Every view that is not an EditText gets a touch listener, and
     * the children of each ViewGroup are visited in turn. A touch outside the edit fields adjusts
     * the input mode, hides the keyboard and clears focus from both price fields, so neither
     * watcher converts until a field is focused again. The listener returns false, so the touch
     * still reaches the view's normal handling, but it replaces any touch listener the view
     * already had.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(OrderChangePriceActivity.this);
                    AppUtils.hideSoftInputForView(OrderChangePriceActivity.this, view);
                    sellerPriceEdit.clearFocus();
                    buyerPriceEdit.clearFocus();
                    return false;
                }
            });
        }
        // The root itself is handled above, so the recursion starts with its direct children and
        // reaches every nested view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}

/*
 * Shows the payment channels allowed for one order and sends the user on to the flow for the
 * chosen channel. onCreate builds the presenters, the views and the list adapter. Each onResume
 * disables the pay button and asks again for the order detail and the channel list; their replies
 * arrive in showOrderDetail and showCodeResult, and buildPayTypes rebuilds the rows from server
 * flags, the user type and the ID-verification state. A row tap sets the static selectedPayType
 * and the price text. The pay button then runs the balance check and secure-IP check, or a
 * take-number query; the reply callbacks start the next activity.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.rechargeorpay.TWHiLifeActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWHiLifeResultActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWL711PayActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWLFamilyPayActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWLPayResultActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWMMKokActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWMMKokResultActivity;
import com.i7391.i7391App.activity.rechargeorpay.TWi7391FamilyPayActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ChargeChannelPresenter;
import com.i7391.i7391App.presenter.CimitCardCheckRequest;
import com.i7391.i7391App.presenter.OrderDetailPresenter;
import com.i7391.i7391App.presenter.TakeNumInfoRequest;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateUtils;
import com.i7391.i7391App.util.IdCardValidateSpan;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.callback.CodeResultView;
import com.i7391.i7391App.callback.OrderDetailView;
import com.i7391.i7391App.callback.ShareView;
import com.i7391.i7391App.callback.TWCardView;
import com.i7391.i7391App.model.OrderDetailModel;
import com.i7391.i7391App.model.OrderDetailMsgCountModel;
import com.i7391.i7391App.model.TWCardModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.orderdetail.OrderDetail;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.autolayout.utils.AutoLayoutUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付Activity
 * Title : OrderPayTypeListActivity
 * <p/>
 * Description : 提供给用户进行选择支付方式，支付订单
 */
public class OrderPayTypeListActivity extends BaseActivity implements CodeResultView, OrderDetailView,
        TWCardView, ShareView, View.OnClickListener {
    /**
     * Loads the channel list in onResume and also runs the secure-IP check (checkSecureIp) for the
     * balance option.
     */
    private ChargeChannelPresenter payTypePresenter;
    /**
     * Loads the order detail on every onResume; its result drives orderPrice and whether the pay
     * button can be enabled.
     */
    private OrderDetailPresenter orderPresenter;
    /**
     * Used only for type 3 orders whose goods type id is "04"; it is given the card category id,
     * and showTWCard continues the flow.
     */
    private CimitCardCheckRequest cardPayPresenter;
    private UserInfor userInfo;
    private DecimalFormat priceFormat;
    private ListView payTypeListView;
    private TextView priceView;
    private Button payButton;
    /**
     * Queried with the order id when the pay button is pressed for any selection other than 0 and
     * 10000.
     */
    private TakeNumInfoRequest confirmPresenter;
    /**
     * Built once in setUnverifiedLinkText and then shared by every list row that needs the
     * verification link.
     */
    SpannableString unverifiedSpan;
    /**
     * Static, so one value is shared by all instances and outlives this one; onCreate resets it to
     * 0 (balance). The value 10000 matches no row and marks "nothing selected", which onClick
     * reports as a missing choice.
     */
    private static int selectedPayType;
    /**
     * Cleared and refilled by each buildPayTypes call, then copied into the adapter;
     * isSelectedPayable also scans it.
     */
    private List<PayChannel> payTypeItems;
    private BaseListAdapter<PayChannel> payTypeAdapter;
    /**
     * Read from the "KEY_ORDER_ID" extra and passed to every presenter query and to every payment
     * activity started here.
     */
    private String orderId;
    private OrderDetail orderDetail;
    /**
     * Starts as the raw dcPrice of the order, then showOrderDetail rewrites it per user type: a
     * whole number such as "150" for type 1, otherwise two decimals such as "12.50". Type 1 is the
     * only user type that buildPayTypes gives types 3, 4, 5, 12 and 13, which goToPaymentPage
     * parses as integers.
     */
    private String orderPrice;
    private String priceSuffix = "";// 单位
    /**
     * Static; holds the "data" string of the last successful IP check, and is forwarded to the
     * not-secure-IP page.
     */
    private static String ipCheckData = "";// ip检查返回的数据
    private static boolean isSafeIp;// 是否是绑定ip
    /**
     * Holds 0 when the IP reply says ReceiveMobile is true and 1 when it is false, the inverse of
     * the boolean.
     */
    private static int receiveMobileFlag;// 是否接受短信的标志，方便处理
    //===========台湾超商代扣需要的数据===========
    private String takeNo;// 取货号
    /**
     * Set from the take-number reply; 114, 117 and 118 select the dialog text and the result page
     * in jumpToPayResult.
     */
    private int chargeType;// 充值类型
    /**
     * Only read for chargeType 114, where 9 and 12 pick the store name and icon in
     * showShareMessage.
     */
    private int payCategory;// 超商类别
    private String overdueTime;// 逾期时间
    /**
     * Kept as the server string and inserted as-is into the result JSON in jumpToPayResult.
     */
    private String payMoney;// 支付金额

    /**
     * Set from "Account" in each buildPayTypes call; when is711Limit is false the my711 value is
     * added on top, so the field is rebuilt each time and never adds the extra twice.
     */
    double accountBalance = 0;
    double my711Balance = 0;// 7-11余额
    /**
     * Defaults to true so the limit applies until a reply for user type 1 says otherwise; other
     * user types never change it.
     */
    boolean is711Limit = true;// 是否受7-11超商限制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class redirects to the splash screen, nothing else is set up and the
        // method stops here.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // Inflates the page into the base class's rootView rather than calling setContentView.
        LayoutInflater.from(this).inflate(R.layout.activity_order_paytype_list, rootView);
        //设置通用状态栏颜色（灰色）
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_order_pay));
        showNoticeImage(R.drawable.icon_notice_service);
        noticeFrame.setOnClickListener(this);
        // This title is also passed to loadChargeChannel in onResume, so it must be set before the
        // first resume.
        title = getResources().getString(R.string.title_order_pay);
        userInfo = ShopApplication.loadUserInfor();
        // Without saved user info the login-expired dialog is shown and the method returns before
        // any presenter, view or adapter is created.
        if (userInfo == null || "".equals(userInfo)) {
            showLoginExpiredDialog(false);
            return;
        }
        // Locale.US forces a dot as the decimal separator whatever the device locale, e.g. 12.5
        // formats as "12.50".
        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The field is static, so an earlier instance may have left another value; each new page
        // starts on the balance option.
        selectedPayType = 0;
        // The notice dialog is shown once on each creation, before the order data loads.
        showPlainDialog();
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        orderPresenter = new OrderDetailPresenter(this, this);
        payTypePresenter = new ChargeChannelPresenter(this);
        cardPayPresenter = new CimitCardCheckRequest(this, this);
        // The presenters are built before findViews and initPayTypeList, and all of it must exist
        // before onResume issues the first queries.
        confirmPresenter = new TakeNumInfoRequest(this, this);

        findViews();
        initPayTypeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view each time the page comes back, not just the first time.
        sendScreenView("payment option", "", "");
        if (checkNetworkAvailable()) {
            // The button stays disabled until showOrderDetail has checked the order state and the
            // selected channel.
            setPayEnabled(false);
            // Both requests run again on every resume, so returning from a payment page refreshes
            // the price, the state and the channels.
            orderPresenter.loadOrderDetail(orderId);
            payTypePresenter.loadChargeChannel(orderId, userInfo.getTiUserType(), title);
        }
    }

    private void findViews() {
        // The three views are looked up once here; setPayEnabled checks payButton for null because
        // it may be called before this has run.
        payTypeListView = (ListView) findViewById(R.id.lv_pay_type);
        priceView = (TextView) findViewById(R.id.tv_charge_price);
        payButton = (Button) findViewById(R.id.btn_on_pay);
        payButton.setOnClickListener(this);
    }

    private void initPayTypeList() {
        // The adapter is created empty; buildPayTypes later fills it with the channels from the
        // server reply.
        payTypeAdapter = new BaseListAdapter<PayChannel>(this, R.layout.item_paytype_titleval) {

            @Override
            protected void convert(ViewHolder helper, final PayChannel item) {
                LinearLayout itemLayout = (LinearLayout) helper.getView(R.id.ll_charge_info);
                TextView typeName = (TextView) helper.getView(R.id.tv_type_name);
                ImageView typeIcon = (ImageView) helper.getView(R.id.iv_type_icon);
                TextView typeInfo = (TextView) helper.getView(R.id.tv_type_info);
                ImageView typeSign = (ImageView) helper.getView(R.id.iv_type_sign);
                TextView typeNotice = (TextView) helper.getView(R.id.tv_type_notice);
                // Rows are recycled, so the notice is hidden first and only shown again by the
                // branches below.
                typeNotice.setVisibility(View.GONE);
                // Marks the row whose pay type equals the current static selection.
                updateItemStyle(itemLayout, typeSign, item.getPayType());
                typeIcon.setImageResource(item.getIconRes());
                // Channels usable in the app get a normal name colour when they also support the
                // web or are the balance option, and a dimmed colour otherwise.
                if (item.isSupportsApp()) {
                    if (item.isSupportsWeb() || item.getPayType() == 0) {
                        typeName.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.app_title_hint));
                    } else {
                        typeName.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.app_text_hint2));
                    }
                    // An empty fee note hides the info line; a non-empty one fills it and shows
                    // it.
                    if (!"".equals(item.getFeeNote())) {
                        typeName.setText(item.getPayName());
                        typeInfo.setText(item.getFeeNote());
                        typeInfo.setVisibility(View.VISIBLE);
                    } else {
                        typeName.setText(item.getPayName());
                        // The notice and info views are reused across rows. Only VISIBLE/GONE is
                        // set for the notice, and the info view is hidden here and shown again
                        // for a later row with a fee note.
                        typeInfo.setVisibility(View.GONE);
                    }
                    typeNotice.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.common_blue));
                    // The remark only appears under the selected row, and only when it is non-null
                    // and non-empty.
                    if (item.getPayType() == selectedPayType && item.getRemark() != null && !"".equals(item.getRemark())) {
                        typeNotice.setText(item.getRemark());
                        typeNotice.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For channels not usable in the app, only the balance option keeps the normal
                    // name colour.
                    if (item.getPayType() == 0) {
                        typeName.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.app_title_hint));
                    } else {
                        typeName.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.app_text_hint2));
                    }
                    if (!"".equals(item.getFeeNote())) {
                        typeName.setText(item.getPayName());
                        typeInfo.setText(item.getFeeNote());
                        typeInfo.setVisibility(View.VISIBLE);
                    } else {
                        typeName.setText(item.getPayName());
                        typeInfo.setVisibility(View.GONE);
                    }
                    typeNotice.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.app_border_line));
                    // A non-balance row shows its notice only while it is selected; the balance
                    // row never does.
                    if (item.getPayType() != 0) {
                        typeNotice.setVisibility(selectedPayType == item.getPayType() ? View.VISIBLE : View.GONE);
                        // Rows whose remark is the fixed web-only message show that text in blue;
                        // any other remark is replaced by the clickable verification link.
                        if (!item.getRemark().equals("該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用")) {
                            setUnverifiedLinkText(typeNotice);
                        } else {
                            typeNotice.setTextColor(ContextCompat.getColor(OrderPayTypeListActivity.this, R.color.common_blue));
                            typeNotice.setText(item.getRemark());
                        }
                    } else {
                        typeNotice.setVisibility(View.GONE);
                    }
                }
                // A new listener is attached on every bind so the click always sees the item now
                // shown in this recycled row.
                itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (item.isSupportsApp()) {//适配app的情况
                            // Tapping the row that is already selected does nothing, so the price
                            // text and the pay button keep their state.
                            if (selectedPayType != item.getPayType()) {
                                selectedPayType = item.getPayType();
                                // Whether the pay button turns on depends only on isSupportsWeb,
                                // not on isSupportsApp.
                                if (item.isSupportsWeb()) {//对于web也支持的
                                    setPayEnabled(true);
                                } else {
                                    setPayEnabled(false);
                                }
                                // Only the price text changes per type: types 3 and 4 show a 30
                                // fee and type 12 a 20 fee; other types show the plain price.
                                switch (item.getPayType()) {
                                    //余额支付
                                    case 0:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 1:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 2:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    //711代扣
                                    case 3:
                                        // While is711Limit is true, type 3 stays selected but
                                        // shows a warning and the price without any fee.
                                        if (is711Limit) {
                                            showTimedDialog("由於7-11超商限制，透過7-11繳款無法購買該商品", 2000, false);
                                            priceView.setText(orderPrice + priceSuffix);
                                        } else {
                                            priceView.setText(orderPrice + priceSuffix + "+30元（手續費）");
                                        }
                                        break;
                                    //全家代扣
                                    case 4:
                                        priceView.setText(orderPrice + priceSuffix + "+30元（手續費）");
                                        break;
                                    //i7391全家支付
                                    case 5:
                                        priceView.setText(orderPrice + priceSuffix);
                                        // Type 5 opens its own page at once and sets the selection
                                        // to 10000, so no row is highlighted after the redraw and
                                        // the pay button reports that no channel is chosen.
                                        selectedPayType = 10000;
                                        startActivity(new Intent(OrderPayTypeListActivity.this, TWi7391FamilyPayActivity.class));
                                        break;
                                    case 6:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 7:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 8:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 9:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 10:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 11:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    //台湾超商代扣 莱尔富
                                    case 12:
                                        priceView.setText(orderPrice + priceSuffix + "+20元（手續費）");
                                        break;
                                    case 13:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 14:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    case 15:
                                        priceView.setText(orderPrice + priceSuffix);
                                        break;
                                    default:
                                        break;
                                }
                                // Redraws every row so the highlight and the notices follow the
                                // new selection.
                                notifyDataSetChanged();
                            }
                        } else {
                            // A channel not usable in the app can still be selected, so its notice
                            // shows, but the price text is left unchanged.
                            if (selectedPayType != item.getPayType()) {
                                selectedPayType = item.getPayType();
                                if (item.isSupportsWeb()) {//web也支持
                                    setPayEnabled(true);
                                } else {
                                    setPayEnabled(false);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        };
        payTypeListView.setAdapter(payTypeAdapter);
    }

    /**
     * 动态更新支付方式列表
     *
     * @param obj
     */
    private void buildPayTypes(JSONObject obj) {
        // The list is created on first use and then reused; clear() drops the channels from any
        // earlier reply.
        if (payTypeItems == null) {
            payTypeItems = new ArrayList<>();
        }
        payTypeItems.clear();
        // User type 1 gets balance plus the store and web channels, 2 and 3 get balance plus
        // web-only channels, and 4 gets balance only. Any other user type leaves the list empty.
        switch (userInfo.getTiUserType()) {
            case 1:
                try {
                    // getDouble throws when "Account" is missing, so the catch skips every channel
                    // for this user type and the list stays empty.
                    accountBalance = obj.getDouble("Account");
                    // Example: Account 100 and my711 50 with the limit off give accountBalance
                    // 150, which checkBalanceAndPay then compares with the price.
                    is711Limit = obj.getBoolean("is711Limit");
                    if (!obj.getBoolean("is711Limit")) {
                        my711Balance = obj.getDouble("my711");
                        accountBalance = MathUtils.add(accountBalance, my711Balance);
                    }
                    //余额
                    payTypeItems.add(new PayChannel(0, true, true, ""));
                    // Verification state 1 gets the usable channels; states 0, 2 and 3 get the
                    // same channels locked behind the verification remark. Any other state adds
                    // nothing after the balance.
                    switch (userInfo.getbIsValidateIDCard()) {
                        case 0:
                        case 2:
                        case 3:
                            // Each getBoolean throws when its key is missing, which skips every
                            // later channel in this block while keeping those already added.
                            if (obj.getBoolean("OpenPay_711")) {
                                payTypeItems.add(new PayChannel(3, false, false, "完成身份驗證後即可使用"));
                            }
                            if (obj.getBoolean("OpenPay_Family")) {
                                payTypeItems.add(new PayChannel(4, false, false, "完成身份驗證後即可使用"));
                            }
                            if (obj.getBoolean("FamilyMart")) {
                                payTypeItems.add(new PayChannel(5, false, false, "完成身份驗證後即可使用"));
                            }
                            //台湾莱尔富
                            if (obj.getBoolean("HiLife")) {
                                payTypeItems.add(new PayChannel(12, false, false, "完成身份驗證後即可使用"));
                            }
                            //台湾OK超商
                            if (obj.getBoolean("OkCharge")) {
                                payTypeItems.add(new PayChannel(13, false, false, "完成身份驗證後即可使用"));
                            }
                            if (obj.getBoolean("Pay2Go")) {
                                payTypeItems.add(new PayChannel(6, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            obj.getBoolean("GuoTai");
                            if (obj.getBoolean("ATM")) {
                                payTypeItems.add(new PayChannel(8, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            break;
                        case 1:
                            if (obj.getBoolean("OpenPay_711")) {
                                // Type 3 carries a remark that is shown under the row while it is
                                // selected.
                                payTypeItems.add(new PayChannel(3, true, true, "透過7-11繳款無法購買台灣地區點數卡"));
                            }
                            if (obj.getBoolean("OpenPay_Family")) {
                                payTypeItems.add(new PayChannel(4, true, true, ""));
                            }
                            if (obj.getBoolean("FamilyMart")) {
                                payTypeItems.add(new PayChannel(5, true, true, ""));
                            }
                            //台湾莱尔富
                            if (obj.getBoolean("HiLife")) {
                                payTypeItems.add(new PayChannel(12, true, true, ""));
                            }
                            //台湾OK超商
                            if (obj.getBoolean("OkCharge")) {
                                payTypeItems.add(new PayChannel(13, true, true, ""));
                            }
                            if (obj.getBoolean("Pay2Go")) {
                                payTypeItems.add(new PayChannel(6, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            obj.getBoolean("GuoTai");
                            if (obj.getBoolean("ATM")) {
                                payTypeItems.add(new PayChannel(8, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Same pattern as user type 1, but no my711 value is added for this user type.
                    accountBalance = obj.getDouble("Account");
                    //余额
                    payTypeItems.add(new PayChannel(0, true, true, ""));
                    switch (userInfo.getbIsValidateIDCard()) {
                        case 0:
                        case 2:
                        case 3:
                            //MPay
                            if (obj.getBoolean("MPay")) {
                                payTypeItems.add(new PayChannel(9, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            if (obj.getBoolean("TNGPay")) {
                                payTypeItems.add(new PayChannel(14, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }

                            //香港支付宝
                            if (obj.getBoolean("HKAliPay")) {
                                payTypeItems.add(new PayChannel(15, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            break;
                        case 1:
                            //MPay
                            if (obj.getBoolean("MPay")) {
                                payTypeItems.add(new PayChannel(9, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }

                            if (obj.getBoolean("TNGPay")) {
                                payTypeItems.add(new PayChannel(14, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }

                            //香港支付宝
                            if (obj.getBoolean("HKAliPay")) {
                                payTypeItems.add(new PayChannel(15, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    accountBalance = obj.getDouble("Account");
                    //余额
                    payTypeItems.add(new PayChannel(0, true, true, ""));
                    switch (userInfo.getbIsValidateIDCard()) {
                        case 0:
                        case 2:
                        case 3:
                            // has() is checked first here, so a missing "WebBank" key skips the
                            // channel instead of throwing.
                            if (obj.has("WebBank") && obj.getBoolean("WebBank")) {
                                payTypeItems.add(new PayChannel(10, false, false, "完成身份驗證後即可使用"));
                            }
                            if (obj.has("AliPay")) {
                                obj.getBoolean("AliPay");
                            }
                            break;
                        case 1:
                            if (obj.has("WebBank") && obj.getBoolean("WebBank")) {
                                payTypeItems.add(new PayChannel(10, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                            }
                            if (obj.has("AliPay")) {
                                obj.getBoolean("AliPay");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // Unlike the other user types, the balance option is added after the try, so
                    // it is listed even when "Account" is missing.
                    accountBalance = obj.getDouble("Account");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //余额
                payTypeItems.add(new PayChannel(0, true, true, ""));
                break;
        }
        // The adapter's own list is replaced with the new channels and redrawn.
        payTypeAdapter.clear();
        payTypeAdapter.addAll(payTypeItems);
        payTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCodeResult(String responseBody, int resultCode) {
        // Only the "data" object of the reply is used; a parse failure leaves the previous rows in
        // place.
        try {
            JSONObject json = new JSONObject(responseBody);
            buildPayTypes(json.getJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logError("tiUserType=" + resultCode + ":paytype = " + responseBody);
    }

    //余额支付
    /**
     * 判断账户余额是否足够支付订单，如果余额足够，就查询用户是否绑定了当前的ip
     */
    private void checkBalanceAndPay() {
        // An empty price means the order detail never parsed; the dialog lasts 2000 ms and the
        // page closes after the same delay.
        if (orderPrice == null || "".equals(orderPrice)) {
            showTimedDialog("數據解析錯誤，請聯繫客服", 2000, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        // Double.valueOf accepts both forms of orderPrice, "150" and "12.50".
        double price = Double.valueOf(orderPrice);
        // For user type 1 the same comparison runs in both branches; only the error message
        // depends on is711Limit.
        switch (userInfo.getTiUserType()) {
            case 1:
                // With the limit on, only accountBalance is compared. With it off, accountBalance
                // already includes my711Balance as computed in buildPayTypes.
                if (is711Limit) {
                    if (accountBalance >= price) {
                        if (checkNetworkAvailable()) {
                            // When the balance is enough, the flow continues with the secure-IP
                            // check, whose reply showMessageText handles.
                            payTypePresenter.checkSecureIp();
                        }
                    } else {
                        showErrorDialog("當前非7-11繳款餘額不足，請在繳款後使用該支付方式");
                    }
                } else {
                    if (accountBalance >= price) {
                        if (checkNetworkAvailable()) {
                            payTypePresenter.checkSecureIp();
                        }
                    } else {
                        showErrorDialog("當前餘額不足，請在繳款後使用該支付方式");
                    }
                }
                break;
            default:
                if (accountBalance >= price) {
                    if (checkNetworkAvailable()) {
                        payTypePresenter.checkSecureIp();
                    }
                } else {
                    showErrorDialog("當前餘額不足，請在繳款後使用該支付方式");
                }
                break;
        }
    }

    //超商代扣等支付方式
    private void goToPaymentPage() {
        // Same guard as in checkBalanceAndPay: an empty price shows an error and closes the page
        // after 2000 ms.
        if (orderPrice == null || "".equals(orderPrice)) {
            showTimedDialog("數據解析錯誤，請聯繫客服", 2000, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        // Only types 3, 4, 5, 12 and 13 lead anywhere; any other selection does nothing here.
        switch (selectedPayType) {
            //台湾7-11
            case 3:
                // Accepted range is 30 to 17970 inclusive. With the 30 fee, 30 gives 60 and 17970
                // gives 18000, the totals named in the two messages.
                if (Integer.parseInt(orderPrice) >= 30) {
                    if (Integer.parseInt(orderPrice) <= 17970) {
                        // Goods type "04" needs a card category check first; showTWCard opens the
                        // payment page only when that card is not blocked.
                        if ("04".equals(orderDetail.getType().getGoodsType().getId())) {
                            //商品类型为点数卡
                            cardPayPresenter.queryCimitCard(orderDetail.getType().getCardCates().getId());
                        } else {
                            Intent intent = new Intent(this, TWL711PayActivity.class);
                            intent.putExtra("KEY_ORDER_ID", orderId);
                            intent.putExtra("KEY_ORDER_PRICES", orderPrice);
                            startActivity(intent);
                        }
                    } else {
                        showTimedDialog("當前訂單金額加手續費大於18000元，無法使用該支付方式", 2000, false);
                    }
                } else {
                    showTimedDialog("當前訂單金額加手續費小於60元，無法使用該支付方式", 2000, false);
                }
                break;
            case 4:
                if (Integer.parseInt(orderPrice) >= 30) {
                    if (Integer.parseInt(orderPrice) <= 17970) {
                        Intent intent = new Intent(this, TWLFamilyPayActivity.class);
                        intent.putExtra("KEY_ORDER_ID", orderId);
                        intent.putExtra("KEY_ORDER_PRICES", orderPrice);
                        startActivity(intent);
                    } else {
                        showTimedDialog("當前訂單金額加手續費大於18000元，無法使用該支付方式", 2000, false);
                    }
                } else {
                    showTimedDialog("當前訂單金額加手續費小於60元，無法使用該支付方式", 2000, false);
                }
                break;
            case 5:
                startActivity(new Intent(this, TWi7391FamilyPayActivity.class));
                break;
            // 台湾超商代扣 莱尔富
            case 12:
                // At most 20000; with the 20 fee that is 20020, the total named in the message.
                if (Integer.parseInt(orderPrice) <= 20000) {
                    Intent intent = new Intent(this, TWHiLifeActivity.class);
                    intent.putExtra("KEY_ORDER_ID", orderId);
                    intent.putExtra("KEY_ORDER_PRICES", orderPrice);
                    startActivity(intent);
                } else {
                    showTimedDialog("當前訂單金額加手續費大於20020元，無法使用該支付方式", 2000, false);
                }
                break;
            case 13:
                // At most 20000; the message names no fee for this type.
                if (Integer.parseInt(orderPrice) <= 20000) {
                    Intent intent = new Intent(this, TWMMKokActivity.class);
                    intent.putExtra("KEY_ORDER_ID", orderId);
                    intent.putExtra("KEY_ORDER_PRICES", orderPrice);
                    startActivity(intent);
                } else {
                    showTimedDialog("當前訂單金額大於20000元，無法使用該支付方式", 2000, false);
                }
                break;
        }
    }

    /**
     * 当选中某一项的时候，更新背景色
     *
     * @param itemLayout
     * @param checkedImage
     * @param index
     */
    private void updateItemStyle(LinearLayout itemLayout, ImageView checkedImage, int index) {
        // The index is a pay type, not a list position, so rows are matched by type whatever their
        // order.
        if (selectedPayType == index) {
            itemLayout.setBackgroundResource(R.drawable.btn_main_sel);
            checkedImage.setImageResource(R.drawable.btn_paytype_pre);
        } else {
            itemLayout.setBackgroundResource(R.drawable.btn_main_nor);
            checkedImage.setImageResource(R.drawable.btn_paytype_nor);
        }
    }

    /**
     * 更新价格文本
     */
    private void updatePriceText() {
        // Only the balance option's price is refreshed after the order loads; other types set
        // their text when tapped.
        if (selectedPayType == 0) {
            priceView.setText(orderPrice + priceSuffix);
        }
        // Re-setting the same listener has no effect beyond what findViews already did. The
        // price only changes here for the balance option, and other options update it on click.
        payButton.setOnClickListener(this);
    }

    /**
     * 设置支付按钮是否可用
     *
     * @param enable
     */
    private void setPayEnabled(boolean enable) {
        // Returns early while the activity is finishing, so late callbacks don't change a closing
        // page.
        if (isFinishing()) {
            return;
        }
        if (payButton != null) {
            if (enable) {
                payButton.setEnabled(true);
                payButton.setBackgroundColor(ContextCompat.getColor(this, R.color.common_red));
            } else {
                payButton.setEnabled(false);
                payButton.setBackgroundColor(ContextCompat.getColor(this, R.color.common_gray));
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_on_pay:
                // isFastClick drops repeated taps so one press doesn't start two payment requests.
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("payment option", "next button", "");
                if (checkNetworkAvailable()) {
                    // 0 checks the balance, 10000 means no channel was picked, and any other type
                    // first asks for the existing take-number record.
                    switch (selectedPayType) {
                        case 0:
                            checkBalanceAndPay();
                            break;
                        case 10000:
                            showTimedDialog("您未選擇支付方式", 2000, false);
                            break;
                        default:
                            confirmPresenter.queryTakeNumInfo(orderId);
                            break;
                    }
                }
                break;
            // The notice image in the title bar closes this page.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
    /**
     * 台湾超商代扣跳转支付结果页面
     */
    private void jumpToPayResult() {
        Intent intent;
        String jsonData;
        // The JSON is built by string concatenation from the take-number fields; an unknown
        // chargeType opens nothing.
        switch (chargeType) {
            // 台湾7-11/全家
            case 114:
                // payCategory tells the shared result page which store was used.
                jsonData = "{\"type\":\"" + payCategory + "\",\"price\":\"" + payMoney + "\",\"takenums\":\"" + takeNo + "\",\"Overdue\":\"" + overdueTime + "\"}";
                intent = new Intent(this, TWLPayResultActivity.class);
                intent.putExtra("KEY_JSON_TW_PAY_RESULT", jsonData);
                startActivity(intent);
                break;
            // 台湾莱尔富
            case 117:
                jsonData = "{\"fee\":\"20\",\"paymoney\":\"" + payMoney + "\",\"vcHilifeTakeNo\":\"" + takeNo + "\",\"dOverdue\":\"" + overdueTime + "\"}";
                intent = new Intent(this, TWHiLifeResultActivity.class);
                intent.putExtra("KEY_JSON_TW_PAY_RESULT", jsonData);
                startActivity(intent);
                break;
            // 台湾OK超商
            case 118:
                // Unlike the other cases, this sends orderPrice, not payMoney, as paymoney. The
                // fee field carries the fixed 25 fee of this store.
                jsonData = "{\"fee\":\"25\",\"paymoney\":\"" + orderPrice + "\",\"vcMMKokTakeNo\":\"" + takeNo + "\",\"dOverdue\":\"" + overdueTime + "\"}";
                intent = new Intent(this, TWMMKokResultActivity.class);
                intent.putExtra("KEY_JSON_TW_PAY_RESULT", jsonData);
                startActivity(intent);
                break;
        }
    }

    /**
     * 台湾超商代扣确认对话框
     */

    private void showConfirmDialog(String paytype,int resID, String price, int service, String time) {
        // Skipped while finishing; the check is repeated just before show() in case the state
        // changed during setup.
        if (isFinishing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.activity_new_tw_prompt, null);
        AutoLayoutUtils.autoSize(view);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogBottomAnimation);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        //如果activity已经finish了，就不要再显示dialog
        if (isFinishing()) {
            return;
        }
        dialog.show();
        //设置对话框弹出的位置和大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        // The dialog takes nine tenths of the screen width, e.g. 1080 px gives 1080 - 108 = 972
        // px.
        mParams.width = screenWidth - (screenWidth / 10);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(mParams);
        final TextView checkResultLabel = (TextView) view.findViewById(R.id.tw_result_label);
        // From API 17, relative drawables put the store icon on the end side so it follows
        // right-to-left layouts; older devices put it on the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            checkResultLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resID, 0);
        } else {
            checkResultLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, resID, 0);
        }
        TextView checkType = (TextView) view.findViewById(R.id.tw_check_type);
        checkType.setText(SpanUtils.colorSpan(getString(R.string.tips_order_pay_suc_pay_type, paytype), paytype, ContextCompat.getColor(this, R.color.red_bg_divider)));
        TextView totalPrice = (TextView) view.findViewById(R.id.tw_pay_total_price);
        // chargeType 118 uses its own total-price string; the price and the service fee fill the
        // format in both cases.
        if (chargeType == 118) {
            totalPrice.setText(SpanUtils.colorSpan(getString(R.string.pay_service_tw_total_price_fix, price, service), price, ContextCompat.getColor(this, R.color.light_red)));
        } else {
            totalPrice.setText(SpanUtils.colorSpan(getString(R.string.pay_service_tw_total_price, price, service), price, ContextCompat.getColor(this, R.color.light_red)));
        }
        TextView taketNum = (TextView) view.findViewById(R.id.tw_take_number);
        taketNum.setText(SpanUtils.colorSpan(getString(R.string.tips_order_pay_suc_take_number, takeNo), takeNo, ContextCompat.getColor(this, R.color.orange_text_hint)));
        TextView invalidTime = (TextView) view.findViewById(R.id.tw_invalid_time);
        invalidTime.setText(SpanUtils.colorSpan(getString(R.string.tips_order_pay_suc_invalid_time, time), time, ContextCompat.getColor(this, R.color.lightgray)));
        //去支付结果页面
        View buttonView = view.findViewById(R.id.tv_tw_pay_dialog_go_pay);
        // Dismisses and opens the result page for the existing take number, using the fields set
        // in showShareMessage.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                jumpToPayResult();
            }
        });
        //跳转支付页面
        View pointButtonView = view.findViewById(R.id.tv_tw_pay_dialog_go_point);
        // Dismisses and starts a fresh payment flow for the selected type through goToPaymentPage.
        pointButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goToPaymentPage();
            }
        });
        //关闭对话框
        View hintButtonView = view.findViewById(R.id.tv_tw_pay_dialog_no_for_eight_days);
        // Only dismisses; the user stays on the channel list.
        hintButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 显示普通对话框
     */
    public void showPlainDialog() {
        // The layout supplies its own text; the single button only dismisses.
        if (isFinishing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_plain_white, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.show();
        // 设置对话框弹出的位置和大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        // Seven eighths of the screen width, e.g. 1080 px gives 1080 - 135 = 945 px.
        mParams.width = screenWidth - (screenWidth / 8);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(mParams);
        TextView tipSure = (TextView) view.findViewById(R.id.btn_dialog_arrearage_sure);
        tipSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss is skipped once the activity is finishing.
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * 仅含有确定按钮的提示对话框
     *
     * @param alertText
     */
    protected void showErrorDialogThenFinish(String alertText) {
        if (isFinishing()) {
            return;
        }
        // Same sizing as showPlainDialog, but the given text is shown and the button also closes
        // the page.
        View view = getLayoutInflater().inflate(R.layout.dialog_plain_catering, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.show();
        // 设置对话框弹出的位置和大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        mParams.width = screenWidth - (screenWidth / 8);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(mParams);
        TextView tipText = (TextView) view.findViewById(R.id.tv_dialog_arrearage_tip);
        tipText.setText(alertText);
        TextView tipSure = (TextView) view.findViewById(R.id.btn_dialog_arrearage_sure);
        tipSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
                // A fast second tap still dismisses the dialog but does not call finish() again.
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * 设置"完成身份验证后即可使用"的链接文本
     *
     * @param noticeView
     */
    private void setUnverifiedLinkText(TextView noticeView) {
        if (unverifiedSpan == null) {
            // The span covers indices 2 to 5 of the text, the four characters meaning identity
            // verification, and only that part is clickable.
            unverifiedSpan = new SpannableString("完成身份驗證後即可使用");
            unverifiedSpan.setSpan(new IdCardValidateSpan(this, 1, noticeLayout), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noticeView.setText(unverifiedSpan);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
        noticeView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight colour stops the link flashing a highlight when tapped.
        noticeView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void showShareMessage(String res) {
        try {
            // A reply that fails to parse, or lacks any field read below, is treated as "no take
            // number" and goes straight to goToPaymentPage.
            JSONObject json = new JSONObject(res);
            if (TextUtils.isEmpty(res)) {
                goToPaymentPage();
            } else {
                // These fields stay in the activity so the dialog's buttons can later use them in
                // jumpToPayResult.
                takeNo = json.getString("TakeNum");
                chargeType = json.getInt("ChargeType");
                payMoney = json.getString("PayMoney");
                String payMoneyText = payMoney + "元";
                overdueTime = json.getString("OverDueTime");
                long date = DateUtils.toMillis(overdueTime);
                String timeLeft = "";
                long currentTime = System.currentTimeMillis();
                // Worked example: 5,400,000 ms left is at least one hour, and integer division
                // gives "1小時". A span of one day or more shows the whole number of days.
                long distance = date - currentTime;
                //如果超过一天，则显示天数，如果不足一天，则显示小时，如果不足一小时，则显示分钟
                if (distance >= 1000 * 60 * 60 * 24) {
                    // Example: 2.5 days left gives 2 by integer division, shown as "2天".
                    distance = distance / (1000 * 60 * 60 * 24);
                    timeLeft = distance + "天";
                } else if (distance >= 1000 * 60 * 60) {
                    distance = distance / (1000 * 60 * 60);
                    timeLeft = distance + "小時";
                } else {
                    // Under an hour the result is whole minutes; a time already passed gives zero
                    // or a negative count.
                    distance = distance / (1000 * 60);
                    timeLeft = distance + "分鐘";
                }
                String payTypeName = "";
                int resId = 0;
                int serviceFee = 0;
                switch (chargeType) {
                    // 台湾7-11/全家
                    case 114:
                        // PayCates 9 and 12 each use a 30 fee; any other value leaves the name
                        // empty, the icon id 0 and the fee 0.
                        payCategory = json.getInt("PayCates");
                        if (payCategory == 9) {
                            payTypeName = "【台灣里ibon 7-11】";
                            resId = R.drawable.tw_711;
                            serviceFee = 30;
                        } else if (payCategory == 12) {
                            payTypeName = "【台灣里全家】";
                            resId = R.drawable.tw_famliy;
                            serviceFee = 30;
                        }
                        break;
                    // 台湾莱尔富
                    case 117:
                        payTypeName = "【萊爾富】";
                        resId = R.drawable.tw_carli;
                        serviceFee = 20;
                        break;
                    // 台湾OK超商
                    case 118:
                        payTypeName = "【OK超商】";
                        resId = R.drawable.tw_ok;
                        serviceFee = 25;
                        break;
                    default:
                        break;
                }
                // The dialog lets the user see the existing take number, start a new payment or
                // close.
                showConfirmDialog(payTypeName, resId, payMoneyText, serviceFee, timeLeft);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            goToPaymentPage();
        }
    }

    @Override
    public void onApiResult(String message, int resultCode, Object value) {
        // A session or login error shows the login-expired dialog and keeps the page open.
        if (handleSessionMessage(message) || handleLoginCode(resultCode)) {
            showLoginExpiredDialog(false);
            return;
        }
        if (message == null || "".equals(message)) {
            message = "伺服器不給力";
        }
        // The dialog lasts 3000 ms and finish() runs at 3100 ms, so the page closes just after the
        // message ends.
        showTimedDialog(message, 3000, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3100);
    }

    @Override
    public void showOrderDetail(OrderDetailModel value) {
        orderDetail = value.getOrderDetail();
        // The raw price is stored first so that every state branch below has a value.
        orderPrice = orderDetail.getDcPrice();
        // States "01" and "11" can be paid; "10" means the seller changed the price; any other
        // state closes the page at once.
        if ("01".equals(orderDetail.getVcOrderState())
                || "11".equals(orderDetail.getVcOrderState())) {
            // The raw price is parsed here, before the user info check below.
            double price = Double.valueOf(orderPrice);
            UserInfor userInfor = ShopApplication.loadUserInfor();
            if (userInfor == null) {
                gotoLogin(false);
                finish();
                return;
            }
            int type = ShopApplication.loadUserInfor().getTiUserType();
            switch (type) {
                case 1:
                    // The int cast truncates, e.g. 150.00 becomes "150", the integer form that
                    // goToPaymentPage parses.
                    orderPrice = (int) price + "";
                    priceSuffix = getResources().getString(R.string.hint_grab_order_suffix);
                    break;
                case 2:
                    // Two decimals in the US locale, e.g. 12.5 becomes "12.50".
                    orderPrice = priceFormat.format(price);
                    priceSuffix = getResources().getString(R.string.hint_grab_order_suffix_plus);
                    break;
                case 3:
                    orderPrice = priceFormat.format(price);
                    priceSuffix = getResources().getString(R.string.hint_grab_order_suffix_mt);
                    break;
                case 4:
                    orderPrice = priceFormat.format(price);
                    priceSuffix = getResources().getString(R.string.hint_grab_order_suffix_guest);
                    break;
            }
            // Runs after orderPrice and priceSuffix are final, so the price text uses the
            // formatted value.
            updatePriceText();
        } else if ("10".equals(orderDetail.getVcOrderState())) {//卖家改价
            showErrorDialogThenFinish("賣家已修改訂單價格,請確認後繼續");
        } else {
            finish();
        }
        // Runs for every state, even when finish() was called. setPayEnabled ignores it while
        // finishing. Only a payable state whose selected channel allows payment enables it.
        setPayEnabled(("01".equals(orderDetail.getVcOrderState())
                || "11".equals(orderDetail.getVcOrderState())) && isSelectedPayable());
    }

    /**
     * Returns the isSupportsWeb flag of the channel matching the selection. When the list is not
     * built yet or nothing matches, as with 10000, it returns true.
     */
    private boolean isSelectedPayable() {
        if (payTypeItems != null) {
            for (PayChannel item : payTypeItems) {
                if (item.getPayType() == selectedPayType) {
                    return item.isSupportsWeb();
                }
            }
        }
        return true;
    }

    /**
     * Required by the callback interface; message counts aren't used on this page.
     */
    @Override
    public void showOrderMsgCount(OrderDetailMsgCountModel count) {

    }

    @Override
    public void showOrderDetailCode(String msg, int code) {
        // A failed order-detail request keeps the pay button disabled but does not close the page.
        setPayEnabled(false);
        if (handleSessionMessage(msg) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
            return;
        }
        if (msg == null || "".equals(msg)) {
            msg = "伺服器不給力";
        }
        // The page stays open after this message, unlike in onApiResult.
        showTimedDialog(msg, 3000, false);
    }

    @Override
    public void showTWCard(TWCardModel model) {
        // A failed check shows the model's data as the message text.
        if (model.isCheckSuccess()) {
            try {
                JSONObject json = new JSONObject(model.getData());
                // A false status shows nothing and starts nothing.
                boolean success = json.getBoolean("status");
                if (success) {
                    JSONObject card = new JSONObject(json.getString("data"));
                    // A card flagged isTWcard blocks this payment; otherwise the payment page
                    // opens with the same extras as goToPaymentPage.
                    boolean isTW = card.getBoolean("isTWcard");
                    if (isTW) {
                        AppLog.logError("是台灣點數卡，不能購買");
                        showTimedDialog("透過7-11繳款無法購買台灣地區點數卡", 3000, true);
                    } else {
                        if (checkNetworkAvailable()) {
                            AppLog.logError("不是台灣點數卡，可以購買");
                            Intent intent = new Intent(this, TWL711PayActivity.class);
                            intent.putExtra("KEY_ORDER_ID", orderId);
                            intent.putExtra("KEY_ORDER_PRICES", orderPrice);
                            startActivity(intent);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(model.getData(), 3000, false);
        }
    }

    /**
     * 根据是否绑定了当前IP的查询结果，跳转到不同的支付页面
     *
     * @param body
     */
    @Override
    public void showMessageText(String body) {
        // An empty body or the server fallback text re-issues the IP check instead of going on,
        // and the network check is the only thing that stops it.
        if (body == null || "".equals(body) || "伺服器不給力".equals(body)) {
            if (checkNetworkAvailable()) {
                payTypePresenter.checkSecureIp();
            }
            return;
        }
        // Both static values are reset before the reply is read, so a failed or unparsable reply
        // never forwards values from an earlier one.
        ipCheckData = "";
        receiveMobileFlag = 0;
        try {
            JSONObject json = new JSONObject(body);
            boolean success = json.getBoolean("status");
            if (success) {
                // Kept in a static field. It is cleared before each reply is read, so a failed
                // check forwards no data from an earlier success.
                ipCheckData = json.getString("data");
                JSONObject data = new JSONObject(ipCheckData);
                isSafeIp = data.getBoolean("isSafeIP");
                boolean receiveMobile = data.getBoolean("ReceiveMobile");
                // Example: ReceiveMobile true stores 0 and false stores 1; this number is what the
                // next page receives.
                receiveMobileFlag = receiveMobile ? 0 : 1;
            } else {
                // A false status counts as not secure; a session message in "info" shows the login
                // dialog and stops.
                isSafeIp = false;
                String json_info = json.getString("info");
                if (handleSessionMessage(json_info)) {
                    showLoginExpiredDialog(false);
                    return;
                }
            }
        } catch (JSONException e) {
            // A parse error also counts as not secure, so the flow still goes to the not-secure
            // page.
            isSafeIp = false;
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
        if (checkNetworkAvailable()) {
            // A secure IP goes to the password page with only the order id; otherwise the
            // not-secure page also gets the mobile flag and the IP data.
            if (isSafeIp) {
                AppLog.logError("綁定了ip");
                Intent intent = new Intent(this, NewOrderPayPwdActivity.class);
                intent.putExtra("KEY_ORDER_ID", orderId);
                startActivity(intent);
            } else {
                AppLog.logError("沒綁定ip");
                Intent intent = new Intent(this, NewOrderPayNotSecureIpActivity.class);
                intent.putExtra("KEY_ORDER_ID", orderId);
                intent.putExtra("KEY_ORDER_PAY_TYPE_SHOW_ReceiveMobile", receiveMobileFlag);
                // When no data was stored, a fixed failure text is sent in its place so the next
                // page always gets a string.
                if (ipCheckData == null || "".equals(ipCheckData)) {
                    intent.putExtra("KEY_ORDER_PAY_TYPE", "檢查IP是否綁定失敗");
                } else {
                    intent.putExtra("KEY_ORDER_PAY_TYPE", ipCheckData);
                }
                startActivity(intent);
            }
        }
    }

}

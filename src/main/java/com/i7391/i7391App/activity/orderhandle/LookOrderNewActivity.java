/*
 * Shows one order, identified by the "KEY_ORDER_ID" intent extra, together with the actions the
 * buyer can take on it. onResume asks detailPresenter for the order detail and the unread message
 * count, and the presenters answer through showOrderDetail and showOrderMsgCount. The detail runs
 * through bindOrderDetail into updateStatusView, which picks texts and up to three bottom buttons
 * from the order's flags and state code, records in orderRole which button carries the unread
 * badge, and attaches click listeners that open other pages or call actionPresenter. Price-change
 * and cancel results come back through showLastPrice, showPriceChangeAgreed,
 * showPriceChangeRefused and showPayOrderCancelled, which reload the detail. The unread count is
 * stored in unreadMsgCount, so the badge ends up correct whichever of the two load callbacks
 * arrives first.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailForOrderActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.presenter.OrderDetailPresenter;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.callback.OrderDetailView;
import com.i7391.i7391App.callback.OrdersListView;
import com.i7391.i7391App.model.OrderDetailModel;
import com.i7391.i7391App.model.OrderDetailMsgCountModel;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.model.OrdersListModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodinfodetail.GoodType;
import com.i7391.i7391App.model.orderdetail.OrderDetail;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DateUtil;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to each presenter it creates, both as the context and as the callback
 * target, so every result from the three callback interfaces lands in the overridden methods
 * below.
 */
public class LookOrderNewActivity extends BaseActivity implements OnClickListener,OrderDetailView,OrderManagerView,OrdersListView{

    //订单状态
    private RelativeLayout statusLayout1;
    /**
     * Label of the first bottom button; its text, colors and click action are chosen per order
     * state in updateStatusView.
     */
    private TextView status1Text;
    /**
     * Unread-message badge over the first button, shown when orderRole is 1 and the stored count
     * is not zero.
     */
    private TextView unreadMsgBadge1;
    /**
     * Second bottom button, used for states "03" (receive or contact seller) and "07" (cancel).
     */
    private RelativeLayout statusLayout2;
    private TextView status2Text;
    private TextView unreadMsgBadge2;
    /**
     * Third bottom button, shown only in state "03" for goods categories "04" and "09" while the
     * buyer has not yet judged the order.
     */
    private RelativeLayout  statusLayout3;
    private TextView status3Text;
    private TextView unreadMsgBadge3;

    /**订单详情**/
    private IMBaseImageView goodsImage;/**商品图片 **/
    private TextView goodsNameText;/**商品名字**/
    private TextView goodsTypeText;/**商品类型**/
    private TextView orderNoText;/**订单号**/
    private TextView priceText;/**交易金额**/
    private TextView buyNumsText;/**购买数量**/
    private TextView createTimeText;/**下单时间**/
    /**
     * Clicking this block opens GoodsDetailForOrderActivity with the order id and the goods
     * number, once a detail has been bound.
     */
    private LinearLayout goodsDetailLayout;/**底部指向宝贝详情**/

    /**
     * Hidden for goods categories "04", "09", "03" and "11"; for other categories it shows the
     * account role name, level and memo.
     */
    private LinearLayout accountLayout; /**游戏账号**/
    /**
     * Headline text for the order state, rewritten on each call to updateStatusView.
     */
    private TextView orderStateText;  /**订单状态**/
    /**
     * Read once in onCreate and passed to the presenter calls and to the pages this screen opens;
     * the order number shown on screen also comes from here rather than from the loaded detail.
     */
    private String orderId;
    private OrderActionPresenter msgCountPresenter;
    /**
     * Loads both the order detail and the unread message count; results arrive in showOrderDetail
     * and showOrderMsgCount.
     */
    private OrderDetailPresenter detailPresenter;
    /**
     * Sends the price-detail, refuse, agree and cancel-payment requests; results arrive in
     * showLastPrice and the showPrice and showPayOrderCancelled callbacks.
     */
    private OrderActionPresenter actionPresenter;
    /** 订单描述部分**/
    private LinearLayout descLayout;
    /**
     * Description line under the state; updateStatusView writes it directly for most states, and
     * messageHandler writes it for states "01", "11" and "03".
     */
    private TextView statusDescText;

    /** 订单操作部分**/
    private LinearLayout actionLayout;
    /**
     * Tip banner, made visible only for state "10" and hidden again by the reset at the top of
     * updateStatusView.
     */
    private TextView tipText;

    /**卖家信息**/
    private TextView sellerOnlineText;
    private TextView sellerTypeText;

    /**
     * Handler message code that sets statusDescText to the order_detail_status_dec1 string; posted
     * for states "01" and "11".
     */
    private static final int msgCountdown = 0;
    /**
     * Handler message code that sets statusDescText to the order_detail_status_dec3 string; posted
     * for state "03".
     */
    private static final int msgExpire = 1;
    /**
     * Created in onCreate and set to null in onDestroy; updateStatusView checks for null before
     * posting, so a late bind after destroy posts nothing.
     */
    private Handler messageHandler;
    /**
     * Order creation time plus one day, set in states "01" and "11".
     */
    private Calendar payDeadline;
    /**
     * Order creation time plus fifteen days, set in state "03".
     */
    private Calendar receiveDeadline;
    /**
     * Two fixed decimals for HKD and RMB amounts: 12.5 is formatted as "12.50".
     */
    private DecimalFormat priceFormat;
    /**
     * Holds the parsed order price from the last bind; the agree button of the price-change dialog
     * overwrites it with the changed price before the agree request is sent.
     */
    private double price;

    /**
     * Stays null until the first successful bind; the goods-detail click returns early while it is
     * null.
     */
    private OrderDetail orderDetail;
    /**
     * Read from preferences in onCreate; it selects the suffix and the number format for the
     * price, with anything other than 2 or 3 shown as whole 元.
     */
    private int currencyType;//1-元;2-港币;3-人民币

    /**
     * 显示未读消息数的状态按钮 1-3
     */
    private int orderRole;
    /**
     * Set by bindOrderDetail's currency switch to the text appended after the price.
     */
    private String currencySuffix;
    /**
     * Last unread count received, reset to 0 when the count request fails; bindOrderDetail
     * re-applies it after updateStatusView has hidden the badges.
     */
    private int unreadMsgCount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, the method returns before the layout, views,
        // presenters or handler are set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The order layout is inflated into the base activity's rootView, so every findViewById
        // below resolves inside it.
        LayoutInflater.from(this).inflate(R.layout.activity_order_detail,rootView);
        showSubtitle(getResources().getString(R.string.order_detail_title));
        showNoticeImage(R.drawable.top_default_left_back_img);
        // The header's left image acts as the back button; its click reaches the notice_frame case
        // of onClick, which finishes the activity.
        noticeFrame.setOnClickListener(this);
        priceFormat = new DecimalFormat("0.00");
        // A stored value of 0 means no currency has been saved yet (signed out), which
        // sends the user back to the main screen (tab 4).
        currencyType = (Integer) PrefsHelper.get(this, "CURRENCY_TYPE", 0);
        if (currencyType == 0) {
            gotoMain(4);

        }
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        // The two presenter arguments are this activity as context and as the callback that
        // receives results.
        detailPresenter = new OrderDetailPresenter(this,this);
        actionPresenter = new OrderActionPresenter(this,this);
        msgCountPresenter = new OrderActionPresenter(this,this);
        /**----------------------订单状态分割线-------------------------------------**/
        statusDescText = (TextView)findViewById(R.id.textView);
        descLayout = (LinearLayout) findViewById(R.id.llTextView);
        actionLayout = (LinearLayout) findViewById(R.id.llOrderHandle);
        tipText = (TextView) findViewById(R.id.tvTip);
        statusLayout1 = (RelativeLayout)findViewById(R.id.rlStatus1);
        status1Text = (TextView)findViewById(R.id.tvStatus1);
        unreadMsgBadge1 = (TextView)findViewById(R.id.iNotReadMsgNums1);
        // All three buttons and badges start hidden, so nothing shows until updateStatusView picks
        // buttons for the loaded state.
        statusLayout1.setVisibility(View.GONE);
        unreadMsgBadge1.setVisibility(View.GONE);
        statusLayout2 = (RelativeLayout)findViewById(R.id.rlStatus2);
        status2Text = (TextView)findViewById(R.id.tvStatus2);
        unreadMsgBadge2 = (TextView)findViewById(R.id.iNotReadMsgNums2);
        statusLayout2.setVisibility(View.GONE);
        unreadMsgBadge2.setVisibility(View.GONE);
        statusLayout3 = (RelativeLayout)findViewById(R.id.rlStatus3);
        status3Text = (TextView)findViewById(R.id.tvStatus3);
        unreadMsgBadge3 =  (TextView)findViewById(R.id.iNotReadMsgNums3);
        statusLayout3.setVisibility(View.GONE);
        unreadMsgBadge3.setVisibility(View.GONE);
        /**----------------------订单分割线-------------------------------------**/
        goodsDetailLayout = (LinearLayout)findViewById(R.id.llGoodsDetailOrder);
        goodsImage = (IMBaseImageView)findViewById(R.id.imageView);
        goodsNameText = (TextView)findViewById(R.id.ncGoodsName);
        goodsDetailLayout.setOnClickListener(this);
        accountLayout = (LinearLayout)findViewById(R.id.llAccount);
        orderStateText = (TextView)findViewById(R.id.ncOrderStateStr);
        goodsTypeText = (TextView)findViewById(R.id.tvGoodsType);
        orderNoText = (TextView)findViewById(R.id.vcOrderNo);
        priceText = (TextView)findViewById(R.id.dcPrice);
        buyNumsText = (TextView)findViewById(R.id.iBuyNums);
        createTimeText = (TextView)findViewById(R.id.dCreateTime);
        sellerOnlineText = (TextView)findViewById(R.id.SellerbIsOnline);
        sellerTypeText = (TextView)findViewById(R.id.tiSellerType);
        // The handler is created on the main thread here, before onResume can trigger the first
        // bind that posts messages to it.
        initMessageHandler();

    }

    /**
     * Maps orderRole 1, 2 or 3 to the matching badge; role 0, set when no button holds the
     * seller-contact action, yields null.
     */
    private TextView roleBadge() {
        return orderRole == 1 ? unreadMsgBadge1 : orderRole == 2 ? unreadMsgBadge2
                : orderRole == 3 ? unreadMsgBadge3 : null;
    }

    /**
     * A null view is ignored. A count of 0 hides the badge, counts from 1 to 99 show the digits on
     * a round background, and larger counts show "99+" on a wider background: 150 becomes "99+",
     * while 42 stays "42". A negative count is neither 0 nor above 99, so it is shown as its
     * digits.
     */
    private void showUnreadBadge(TextView view, int unReadMsgNum) {
        if (view != null) {
            if (unReadMsgNum == 0) {
                view.setVisibility(View.GONE);
            } else {
                String unReadMsgNumText;
                if (unReadMsgNum > 99) {
                    unReadMsgNumText = "99+";
                    view.setBackgroundResource(R.drawable.message_num_uncircular);
                } else {
                    unReadMsgNumText = Integer.toString(unReadMsgNum);
                    view.setBackgroundResource(R.drawable.message_num_circular);
                }
                view.setText(unReadMsgNumText);
                view.setVisibility(View.VISIBLE);
            }

        }
    }


    //复制文案
    public static void copyToClipboard(String text, Context context) {
        // Uses the platform clipboard service; the text is trimmed before it is stored, so the
        // text argument must not be null.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text.trim()); // 将文本内容放到系统剪贴板里。
    }


    /**订单号长按复制**/
    private void showCopyPopup(View view,final String text) {
        View popView = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_copy, null);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup has a fixed size of 150 by 120 pixels and is focusable, so it takes touches
        // until dismissed.
        PopupWindow popupWindow = new PopupWindow(popView, 150, 120, true);
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 要为popWindow设置一个背景才有效
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        TextView copyText = (TextView) popView.findViewById(R.id.text);
        copyText.setText("複製");
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is placed directly above the anchor: an anchor whose top is at y = 800 puts
        // the popup at 800 - 120 = 680, since getHeight returns the height given in the
        // constructor.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
        // Tapping the popup label copies the text and closes the popup; without the dismiss call
        // the focusable popup would stay on screen.
        copyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(text,LookOrderNewActivity.this);
                popupWindow.dismiss();
            }
        });
    }



    private void bindOrderDetail(OrderDetailModel orderDetailModel) {
        // The field is set first, so the goods-detail click works as soon as any detail has been
        // bound.
        orderDetail = orderDetailModel.getOrderDetail();
        // The state code string drives both the labels and the click actions set up in
        // updateStatusView.
        String orderStatus = orderDetail.getVcOrderState();
        goodsImage.setDefaultImageRes(R.drawable.the_default_image);
        goodsImage.setCorner(20);
        goodsImage.setImageUrl(orderDetail.getSmallImageUrl());
        // The name is passed to SpanUtils together with the goods category, which decides the span
        // added to the title.
        goodsNameText.setText(SpanUtils.levelIconSpan(this, orderDetail.getNcGoodsName(),
                orderDetail.getcGoodsCates()));
        GoodType type = orderDetail.getType();
        // Goods types "04" and "09" build the type line from goods type, card category and card
        // points; the rest use goods type, game and server, giving text such as "A/B/C".
        if(type.getGoodsType().getId().equals("04")||type.getGoodsType().getId().equals("09")){
            goodsTypeText.setText(type.getGoodsType().getTitle()
                    +"/"+type.getCardCates().getTitle()
                    +"/"+type.getCardPoints().getTitle());
        }else {
            goodsTypeText.setText(type.getGoodsType().getTitle()
                    +"/"+type.getGameInfo().getTitle()
                    +"/"+type.getGameServer().getTitle());
        }
        orderNoText.setText(orderId);
        //支持订单号的复制
        orderNoText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPopup(orderNoText,orderId);
                return false;
            }
        });


        // The price is converted to a double once here; the switch below only formats it.
        price = Double.valueOf(orderDetail.getDcPrice());
        // For currency 1 and any unknown value the price is truncated to whole units, so 99.9
        // shows as "99 元"; for 2 and 3 it keeps two decimals, so 99.9 shows as "99.90 HKD" or
        // "99.90 RMB".
        switch (currencyType) {
            case 1:
                currencySuffix = " 元";
                priceText.setText(((int) price) + currencySuffix);
                break;
            case 2:
                currencySuffix = " HKD";
                priceText.setText(priceFormat.format(price) + currencySuffix);
                break;
            case 3:
                currencySuffix = " RMB";
                priceText.setText(priceFormat.format(price) + currencySuffix);
                break;
            default:
                currencySuffix = " 元";
                priceText.setText(((int) price) + currencySuffix);
                break;
        }
        // The empty-string concatenation turns the count into text; passing the int alone to
        // setText would be read as a string resource id.
        buyNumsText.setText(orderDetail.getiBuyNums()+"");
        createTimeText.setText(orderDetail.getdCreateTime());
        String goodsCates = orderDetail.getcGoodsCates();
        // These four categories carry no account role details, so the whole account block is
        // hidden.
        if(goodsCates.equals("04")||goodsCates.equals("09")||goodsCates.equals("03")||goodsCates.equals("11")){
            accountLayout.setVisibility(View.GONE);
        }else{
            accountLayout.setVisibility(View.VISIBLE);
            // The role views are looked up on each bind rather than kept in fields, because they
            // are needed only in this branch.
            TextView roleNameText=(TextView)findViewById(R.id.ncAccountRoleName);
            TextView roleLevelText=(TextView)findViewById(R.id.iAccountRoleLevel);
            TextView roleMemoText=(TextView)findViewById(R.id.ncAccountRoleMemo);
            roleNameText.setText(orderDetail.getNcAccountRoleName());
            // As with the buy count, the level is turned into a string so setText does not treat
            // it as a resource id.
            roleLevelText.setText(orderDetail.getiAccountRoleLevel()+"");
            roleMemoText.setText(orderDetail.getNcAccountRoleMemo());
        }
        // Any positive value counts as online; zero or a negative value shows the offline label
        // and background.
        if(orderDetail.getSellerbIsOnline()>0){
            sellerOnlineText.setText("在線");
            sellerOnlineText.setBackgroundResource(R.drawable.packing_green_bg_for_seller_online);
        }else{
            sellerOnlineText.setText("離線");
            sellerOnlineText.setBackgroundResource(R.drawable.packing_green_bg_for_seller_outline);
        }
        // updateStatusView hides every badge and resets orderRole, so the stored count must be
        // applied after it, on the badge of the newly chosen role.
        updateStatusView(orderDetail, orderStatus);
        showUnreadBadge(roleBadge(), unreadMsgCount);
    }

    @Override
    public void onDestroy() {
        // Pending countdown and expire messages are removed and the field cleared, so no queued
        // message updates views after the activity is gone, and later posts are skipped by the
        // null checks.
        if (messageHandler != null) {
            if (messageHandler.hasMessages(msgExpire)) {
                messageHandler.removeMessages(msgExpire);
            }
            if (messageHandler.hasMessages(msgCountdown)) {
                messageHandler.removeMessages(msgCountdown);
            }
            messageHandler = null;
        }
        super.onDestroy();
    }

    private void initMessageHandler() {
        // A Handler built with no Looper argument binds to the thread that creates it, here the
        // main thread from onCreate, so handleMessage may touch views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgCountdown:
                        // Replaces the description with the fixed countdown text; removing queued
                        // messages of the same code drops duplicates posted by repeated binds.
                        statusDescText.setText(getResources().getString(R.string.order_detail_status_dec1));
                        messageHandler.removeMessages(msgCountdown);
                        break;
                    case msgExpire:
                        // Same as the countdown case, but with the fixed text used for state "03".
                        statusDescText.setText(getResources().getString(R.string.order_detail_status_dec3));
                        messageHandler.removeMessages(msgExpire);
                        break;
                    default:
                        break;
                }
            }
        };
    }



    /**
     * 订单状态指示
     */
    private void updateStatusView(final OrderDetail detail, final String orderStatus) {
        // Every button, badge and the tip are reset first, so re-binding after a state change, as
        // when a result callback reloads the detail, leaves no controls from the earlier state.
        actionLayout.setVisibility(View.GONE);
        orderRole = 0;
        unreadMsgBadge1.setVisibility(View.GONE);
        unreadMsgBadge2.setVisibility(View.GONE);
        unreadMsgBadge3.setVisibility(View.GONE);
        statusLayout1.setVisibility(View.GONE);
        statusLayout2.setVisibility(View.GONE);
        statusLayout3.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        // The service-intervention flag is checked before the cancel-request flag and both come
        // before the state code, so either flag overrides whatever the state code says.
        if(detail.isbIsServiceIn()){// 精靈介入
            orderStateText.setText(getString(R.string.order_detail_status1));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec11));
            actionLayout.setVisibility(View.VISIBLE);
            // Role 1 places the unread badge on the first button, which in this branch contacts
            // the seller.
            orderRole=1;
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_seller));
            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);
        }else if(detail.isbIsReferCancel()){ //申请取消订单
            orderStateText.setText(getString(R.string.order_detail_status2));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec4));
            actionLayout.setVisibility(View.VISIBLE);
            orderRole=1;
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_seller));
            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);
        } else if (orderStatus.equals("01")) {
            // 未付款
            orderStateText.setText(getString(R.string.order_detail_status3));
            descLayout.setVisibility(View.VISIBLE);
            // The pay deadline is the parsed creation time moved forward one calendar day, so a
            // creation time of 23:30 gives 23:30 on the next day.
            payDeadline = DateUtil.parse(detail.getdCreateTime());
            payDeadline.add(Calendar.DAY_OF_MONTH, 1);
            if (messageHandler != null) {
                // Posting rather than setting the text directly means the description appears on
                // the next pass of the main loop.
                messageHandler.sendEmptyMessage(msgCountdown);
            }
            // Unpaid orders get a single highlighted pay button and no badge, because orderRole
            // stays 0.
            actionLayout.setVisibility(View.VISIBLE);
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_pay));
            status1Text.setTextColor(getResources().getColor(R.color.white));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_yellow_3);
            String goodsCate =  detail.getType().getGoodsType().getId();
            // When the network is available but ShopApplication holds no user info, the login
            // screen is opened.
            if (checkNetworkAvailable()) {
                UserInfor user = ShopApplication.getUserInfo();
                if (user != null) {
                    if (goodsCate.equals("04") && user.getiIsCardWholeSaler() == 1) {
                    }
                } else {
                    gotoLogin(false);
                }
            }

        } else if (orderStatus.equals("02")) {
            // 已付款
            orderStateText.setText(getString(R.string.order_detail_status4));
            descLayout.setVisibility(View.VISIBLE);
            String dec1 = getResources().getString(R.string.order_detail_status_dec2i);
            String dec2 = getResources().getString(R.string.order_detail_status_dec2ii);
            // The description is built as the first fixed string, then the charge time from the
            // detail, then the second fixed string.
            String statusDec2 = dec1 + detail.getdChargeTime() + dec2;
            statusDescText.setText(statusDec2);
            actionLayout.setVisibility(View.VISIBLE);
            orderRole=1;
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_seller));
            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);
            String goodsCate = detail.getType().getGoodsType().getId();

            if (checkNetworkAvailable()) {
                UserInfor user = ShopApplication.getUserInfo();
                if (user != null) {
                    if (goodsCate.equals("04") && user.getiIsCardWholeSaler() == 1) {
                    }
                } else {
                    gotoLogin(false);
                }
            }
        } else if (orderStatus.equals("03")) {
            // The headline for state "03" is set further down, because it depends on whether the
            // buyer has judged the order.
            descLayout.setVisibility(View.VISIBLE);
            receiveDeadline = DateUtil.parse(detail.getdCreateTime());
            // The receive deadline is the creation time moved forward fifteen calendar days.
            receiveDeadline.add(Calendar.DAY_OF_MONTH, 15);
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(msgExpire);
            }
            actionLayout.setVisibility(View.VISIBLE);
            // Outside categories "04" and "09", the first button contacts the seller (role 1) and
            // the second receives the goods until the buyer has judged the order.
            if (!detail.getcGoodsCates().equals("04")&&!detail.getcGoodsCates().equals("09")) {
                orderRole=1;
                statusLayout1.setVisibility(View.VISIBLE);
                status1Text.setText(getResources().getString(R.string.order_status_seller));
                status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
                status1Text.setTextSize(13);
                status1Text.setBackgroundResource(R.drawable.packing_white_3);
                if (!detail.isbIsBuyerJudged()) {
                    statusLayout2.setVisibility(View.VISIBLE);
                    status2Text.setText(getResources().getString(R.string.order_status_receive));
                    status2Text.setTextColor(getResources().getColor(R.color.white));
                    status2Text.setTextSize(13);
                    status2Text.setBackgroundResource(R.drawable.packing_yellow_3);
                    orderStateText.setText(getString(R.string.order_detail_status5));
                } else {
                    //已领取
                    orderStateText.setText(getString(R.string.order_detail_status15));
                }
            } else {
                // For categories "04" and "09" the buttons shift by one: card key first, contact
                // seller second (role 2), and receive third while the buyer has not judged.
                statusLayout1.setVisibility(View.VISIBLE);
                statusLayout2.setVisibility(View.VISIBLE);
                status1Text.setText(getResources().getString(R.string.order_status_card_key));
                status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
                status1Text.setTextSize(13);
                status1Text.setBackgroundResource(R.drawable.packing_white_3);
                orderRole=2;
                status2Text.setText(getResources().getString(R.string.order_status_seller));
                status2Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
                status2Text.setTextSize(13);
                status2Text.setBackgroundResource(R.drawable.packing_white_3);
                if (!detail.isbIsBuyerJudged()) {
                    statusLayout3.setVisibility(View.VISIBLE);
                    status3Text.setText(getResources().getString(R.string.order_status_receive));
                    status3Text.setTextColor(getResources().getColor(R.color.white));
                    status3Text.setTextSize(13);
                    status3Text.setBackgroundResource(R.drawable.packing_yellow_3);
                    orderStateText.setText(getString(R.string.order_detail_status5));
                } else {
                    //已领取
                    orderStateText.setText(getString(R.string.order_detail_status15));
                }
            }
        } else if (orderStatus.equals("04")) {
            // State "04" sets texts only; the action area stays hidden from the reset above.
            orderStateText.setText(getString(R.string.order_detail_status6));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec10));
        }else if (orderStatus.equals("05")) {// 精靈介入
            orderStateText.setText(getString(R.string.order_detail_status1));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec11));
            actionLayout.setVisibility(View.VISIBLE);
            orderRole=1;
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_seller));
            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);
        }  else if (orderStatus.equals("06")) {
            orderStateText.setText(getString(R.string.order_detail_status7));
            descLayout.setVisibility(View.VISIBLE);
            String dec = getResources().getString(R.string.order_detail_status_dec5);
            if (detail.getiBonus() != 0) {
            }
            statusDescText.setText(dec);
            String goodsCate = detail.getcGoodsCates();
            // Only categories "04" and "09" get the card-key button here; for others the action
            // area stays hidden.
            if (goodsCate.equals("04")||goodsCate.equals("09")) {
                actionLayout.setVisibility(View.VISIBLE);
                statusLayout1.setVisibility(View.VISIBLE);
                status1Text.setText(getResources().getString(R.string.order_status_card_key));
                status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
                status1Text.setTextSize(13);
                status1Text.setBackgroundResource(R.drawable.packing_white_3);
            }
        } else if (orderStatus.equals("07")) {
            // State "07" shows two buttons and leaves orderRole at 0, so no badge is drawn; the
            // first button opens payment and the second cancels the order.
            orderStateText.setText(getString(R.string.order_detail_status8));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec6));
            actionLayout.setVisibility(View.VISIBLE);
            statusLayout1.setVisibility(View.VISIBLE);
            statusLayout2.setVisibility(View.VISIBLE);
            String goodsCate = detail.getType().getGoodsType().getId();
            if (checkNetworkAvailable()) {
                UserInfor user = ShopApplication.getUserInfo();
                if (user != null) {
                    if (goodsCate.equals("04") && user.getiIsCardWholeSaler() == 1) {
                    }
                } else {
                    gotoLogin(false);
                }
            }

            status1Text.setText(getResources().getString(R.string.order_status_over));

            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);
            status2Text.setText(getResources().getString(R.string.order_status_cancle));
            status2Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status2Text.setTextSize(13);
            status2Text.setBackgroundResource(R.drawable.packing_white_3);

        } else if (orderStatus.equals("08")) {
            // State "08" shows one contact-seller button carrying the badge.
            orderStateText.setText(getString(R.string.order_detail_status9));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec7));
            actionLayout.setVisibility(View.VISIBLE);
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_seller));
            orderRole=1;
            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);

        }else if (orderStatus.equals("09")) {
            // State "09" hides the description and shows one contact-seller button.
            orderStateText.setText(getString(R.string.order_detail_status10));
            descLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_seller));
            orderRole=1;
            status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_white_3);
        }  else if (orderStatus.equals("10")) {
            // 改价待确认
            tipText.setText("改價待確認");
            tipText.setVisibility(View.VISIBLE);
            orderStateText.setText(getString(R.string.order_detail_status11));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec8));
            actionLayout.setVisibility(View.VISIBLE);
            statusLayout1.setVisibility(View.VISIBLE);
            // Although labelled as pay, the click for this state loads the seller's price change
            // first, which then opens the confirm dialog through showLastPrice.
            status1Text.setText(getResources().getString(R.string.order_status_pay));
            status1Text.setTextColor(getResources().getColor(R.color.white));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_yellow_3);
        }else if(orderStatus.equals("11")){
            // State "11" shows the pay button and the same one-day countdown as state "01", after
            // the same login check.
            String goodsCate = detail.getType().getGoodsType().getId();
            if (checkNetworkAvailable()) {
                UserInfor user = ShopApplication.getUserInfo();
                if (user != null) {
                    if (goodsCate.equals("04") && user.getiIsCardWholeSaler() == 1) {
                    }
                } else {
                    gotoLogin(false);
                }
            }
            orderStateText.setText(getString(R.string.order_detail_status12));
            descLayout.setVisibility(View.VISIBLE);
            payDeadline = DateUtil.parse(detail.getdCreateTime());
            payDeadline.add(Calendar.DAY_OF_MONTH, 1);
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(msgCountdown);
            }
            actionLayout.setVisibility(View.VISIBLE);
            statusLayout1.setVisibility(View.VISIBLE);
            status1Text.setText(getResources().getString(R.string.order_status_pay));
            status1Text.setTextColor(getResources().getColor(R.color.white));
            status1Text.setTextSize(13);
            status1Text.setBackgroundResource(R.drawable.packing_yellow_3);
        }else if (orderStatus.equals("12")) {
            // State "12" mirrors state "06" but uses the dec8 description.
            orderStateText.setText(getString(R.string.order_detail_status14));
            descLayout.setVisibility(View.VISIBLE);
            statusDescText.setText(getResources().getString(R.string.order_detail_status_dec8));
            String goodsCate = detail.getcGoodsCates();
            if (goodsCate.equals("04")||goodsCate.equals("09")) {
                actionLayout.setVisibility(View.VISIBLE);
                statusLayout1.setVisibility(View.VISIBLE);
                status1Text.setText(getResources().getString(R.string.order_status_card_key));
                status1Text.setTextColor(getResources().getColor(R.color.app_text_main_color));
                status1Text.setTextSize(13);
                status1Text.setBackgroundResource(R.drawable.packing_white_3);
            }
        }

        /**底部按钮的点击操作**/
        status1Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick drops rapid repeat taps before any page is opened.
                if (AppUtils.isFastClick()) {
                    return;
                } else if(detail.isbIsServiceIn()||detail.isbIsReferCancel()){
                    ToastUtils.show("聯絡賣家");
                    openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());
                } else if(orderStatus.equals("01")) {
                    ToastUtils.show("付款");
                    openPayPage();
                }else if(orderStatus.equals("02")){
                    ToastUtils.show("聯絡賣家");
                    openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());
                }else if(orderStatus.equals("03")){
                    if(detail.getcGoodsCates().equals("04")||detail.getcGoodsCates().equals("09")){
                        ToastUtils.show("查看卡密");
                        openCardKeyPage();
                    }else {
                        ToastUtils.show("聯絡賣家");
                        openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());
                    }
                }else if(orderStatus.equals("04")){
                }else if(orderStatus.equals("05")){
                    ToastUtils.show("聯絡賣家");
                    openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());
                } else if(orderStatus.equals("06")){
                    if(detail.getcGoodsCates().equals("04")||detail.getcGoodsCates().equals("09")){
                        ToastUtils.show("查看卡密");
                        openCardKeyPage();
                    }
                }else if(orderStatus.equals("07")){
                    ToastUtils.show("完成付款");
                    openPayPage();
                }else if (orderStatus.equals("08")) {
                    ToastUtils.show("聯絡賣家");
                    openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());
                }else if (orderStatus.equals("09")) {
                    ToastUtils.show("聯絡賣家");
                    openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());
                }else if (orderStatus.equals("10")) {
                    // The price detail request answers in showLastPrice, which opens the
                    // agree-or-refuse dialog.
                    ToastUtils.show("賣家想改價的訂單");
                    if(checkNetworkAvailable()){
                        actionPresenter.loadPriceDetail(orderId);
                    }
                }else if (orderStatus.equals("11")) {
                    ToastUtils.show("付款");
                    openPayPage();
                }else if (orderStatus.equals("12")) {
                    if(detail.getcGoodsCates().equals("04")||detail.getcGoodsCates().equals("09")){
                        ToastUtils.show("查看卡密");
                        openCardKeyPage();
                    }
                }
            }
        });
        // The second button returns early when either flag is set, matching the layouts that show
        // no second button in those cases.
        status2Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isFastClick()||detail.isbIsServiceIn()||detail.isbIsReferCancel()){ return;}
                if (orderStatus.equals("03")) {
                    // 待领取
                    if(detail.getcGoodsCates().equals("04")||detail.getcGoodsCates().equals("09")){
                        ToastUtils.show("聯絡賣家");
                        openContactSellerPage(detail.getVcGoodsNo(),detail.getNcGoodsName(),detail.getcGoodsCates(),detail.getSellerUserID(),detail.getSmallImageUrl());

                    }else {
                        if(!detail.isbIsBuyerJudged()){
                            ToastUtils.show("領收商品");
                            openReceivePage(detail);
                        }
                    }
                } else if (orderStatus.equals("07")) {
                    ToastUtils.show("取消交易");
                    if(checkNetworkAvailable()){
                        // The cancel result arrives in showPayOrderCancelled, which reloads the
                        // detail on success.
                        actionPresenter.cancelPayOrder(orderId);
                    }
                }

            }
        });
        // The third button acts only in state "03" for categories "04" and "09" while the buyer
        // has not judged the order.
        status3Text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isFastClick()||detail.isbIsServiceIn()||detail.isbIsReferCancel()){ return;}
                if (orderStatus.equals("03")) {
                    // 待领取
                    if(detail.getcGoodsCates().equals("04")||detail.getcGoodsCates().equals("09")){
                        if(!detail.isbIsBuyerJudged()){
                            ToastUtils.show("領收商品");
                            openReceivePage(detail);
                        }
                    }
                }

            }
        });
    }

    /**查看卡密**/
    private void openCardKeyPage() {
        // Opens the card-key page for this order when the network check passes; otherwise nothing
        // is started.
        if(checkNetworkAvailable()){
            Intent intent = new Intent(this, OrderCardActivity.class);
            intent.putExtra("KEY_ORDER_ID", orderId);
            startActivity(intent);
        }
    }

    /**付款**/
    private void openPayPage() {
        // The analytics event is sent before the network check, so it is recorded even when no
        // page opens.
        sendEvent("order list", "paying payment button", "");
        if(checkNetworkAvailable()){
            Intent intent = new Intent(this, OrderPayTypeListActivity.class);
            intent.putExtra("KEY_ORDER_ID", orderId);
            startActivity(intent);
        }
    }

    /**
     * 联系卖家
     */
    private void openContactSellerPage(String goodsNo, String goodsName, String goodsCates, int SellerUserID,String smallImageUrl) {
        // Passes the goods number, name, category, seller id, image URL and order id to the order
        // message list.
        if(checkNetworkAvailable()){
            Intent intent = new Intent(this, OrderMsgListNewActivity.class);
            intent.putExtra("KEY_GOODS_NO", goodsNo);
            intent.putExtra("KEY_GOODS_NAME",goodsName);
            intent.putExtra("KEY_GOODS_CATES",goodsCates);
            intent.putExtra("KEY_ORDER_ID", orderId);
            intent.putExtra("KEY_SELLER_ID", SellerUserID);
            intent.putExtra("KEY_GOODS_SMALL_URL",smallImageUrl);
            startActivity(intent);
        }
    }




    /**
     * 领收商品
     */
    private void openReceivePage(OrderDetail orderDetail) {
        if(checkNetworkAvailable()){
            Intent intent = new Intent(this, OrderReceiveActivity.class);
            intent.putExtra("KEY_ORDER_ID", orderId);
            intent.putExtra("KEY_GOODS_SMALL_URL",orderDetail.getSmallImageUrl());
            intent.putExtra("KEY_GOODS_NAME",orderDetail.getNcGoodsName());
            intent.putExtra("KEY_GOODS_CATES",orderDetail.getcGoodsCates());
            intent.putExtra("KEY_GOODS_NO",orderDetail.getVcGoodsNo());
            int invoice = 0;
            // The invoice flag is 1 only when the card sale power is 8, the seller currency is 1
            // and the app currency type is 1; in every other case it stays 0.
            if (orderDetail.getiCardSalePower() == 8 && orderDetail.getTiSellerCurrency() == 1) {
                if (currencyType == 1) {
                    invoice = 1;
                }
            }
            intent.putExtra("KEY_ORDER_INVOICE", invoice);
            startActivity(intent);
            // The toast is shown after the receive page has been started, and only when the
            // network check passed.
            ToastUtils.show("領收商品");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both loads run on each resume, so returning from the pay, receive or message pages
        // refreshes the state and the badge count.
        if(checkNetworkAvailable()){
            detailPresenter.loadOrderDetail(orderId);
            detailPresenter.loadOrderMsgCount(orderId);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llGoodsDetailOrder: {
                if(AppUtils.isFastClick()){ return;}
                if(checkNetworkAvailable()){
                    // Until a detail has been bound there is no goods number to pass, so the tap
                    // is ignored.
                    if (orderDetail == null || "".equals(orderDetail)) {
                        return;
                    }
                     /*传点击的goodsNo*/
                    Intent intent = new Intent(this, GoodsDetailForOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ORDER_ID", orderId);
                    bundle.putString("KEY_GOODS_NO", orderDetail.getVcGoodsNo());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            }
            // The header's back image closes this screen.
            case R.id.notice_frame:
                if(AppUtils.isFastClick()){return;}
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * callback
     */

    @Override
    public void showOrderDetail(OrderDetailModel orderDetailModel) {
        // A response without a detail leaves the screen as it was.
        if(orderDetailModel!=null&&orderDetailModel.getOrderDetail()!=null){
            bindOrderDetail(orderDetailModel);
        }
    }

    @Override
    public void showOrderDetailCode(String errorMessage, int errorCode) {
        // Load errors only show the message in a timed dialog; the views keep their previous
        // content.
        showTimedDialog(errorMessage,2000,false);
    }

    @Override
    public void showOrderMsgCount(OrderDetailMsgCountModel msgCountModel) {
        // The payload is JSON text of the form {"status":true,"data":{"TradeMessageCount":5}},
        // which here gives a count of 5 and a badge reading "5".
        if(msgCountModel.isSuccess()) {
            try {
                JSONObject msgCountJSONObject = new JSONObject(msgCountModel.getData());
                boolean success = msgCountJSONObject.getBoolean("status");
                // A false status changes neither the stored count nor the badge.
                if(success) {
                    JSONObject successJSONObject = msgCountJSONObject.getJSONObject("data");
                    int unReadMsgNum = successJSONObject.getInt("TradeMessageCount");
                    unreadMsgCount = unReadMsgNum;
                    ToastUtils.show("TradeMessageCount = "+unReadMsgNum);
                    // The badge goes to the button chosen by the last bind. If the count arrives
                    // before any detail is bound, orderRole is 0 and the count is kept until the
                    // bind shows it.
                    showUnreadBadge(roleBadge(), unReadMsgNum);
                }
            } catch (JSONException e) {
                // A missing key or malformed text throws JSONException; it is only printed, and
                // the stored count keeps its previous value.
                e.printStackTrace();
            }
        } else {
            //无法获取未读消息
            unreadMsgCount = 0;
            // On failure the stored count is cleared too, so the next bind does not bring back an
            // old badge.
            showUnreadBadge(roleBadge(), 0);
        }
    }

    @Override
    public void onApiResult(String errorMessage, int errorCode, Object obj) {

    }

    @Override
    public void showLastPrice(OrderManagerLastPriceModel priceModel) {
        // The changed and original prices are passed as strings; the dialog parses them itself.
        showPriceChangeDialog(priceModel.getData().getChanged_price(), priceModel.getData().getOriginal_price());
    }

    protected void showPriceChangeDialog(final String changeStr,final String priceStr) {
        // A finishing activity gets no dialog, so no window is attached to a screen that is going
        // away.
        if (this.isFinishing()) {
            return;
        }
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_seller_change_price_new, null);
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(false);
        // The size is applied after show: the width is seven eighths of the screen, so a
        // 1080-pixel-wide screen gives 1080 - 1080 / 8 = 945 pixels.
        mDialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.width = mWidth - mWidth / 8;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.getWindow().setWindowAnimations(R.style.popupStyleCenter);

        TextView messageTextView = (TextView) mView.findViewById(R.id.text);
        TextView refuseTextView = (TextView) mView.findViewById(R.id.tvRefuse);
        TextView agreeTextView = (TextView) mView.findViewById(R.id.tvAgree);
        ImageView closeDialog = (ImageView) mView.findViewById(R.id.call_off);
        double originPriceValue = Double.valueOf(priceStr);
        double changedPriceValue = Double.valueOf(changeStr);
        String unit;
        String price;
        String originPrice;
        // The unit here comes from the signed-in user's type in ShopApplication, not from
        // currencyType; type 1 and unknown types truncate to whole 元, so 120.75 becomes "120".
        switch (ShopApplication.getUserInfo().getTiUserType()) {
            case 1:
                unit = "元";
                price = "" + (int) changedPriceValue;
                originPrice = "" + (int) originPriceValue;
                break;
            case 2:
                unit = "HKD";
                price = priceFormat.format(changedPriceValue);
                originPrice = priceFormat.format(originPriceValue);
                break;
            case 3:
                unit = "RMB";
                price = priceFormat.format(changedPriceValue);
                originPrice = priceFormat.format(originPriceValue);
                break;
            default :
                unit = "元";
                price = "" + (int) changedPriceValue;
                originPrice = "" + (int) originPriceValue;
                break;
        }
        String dec = "賣家已將該訂單價格修改為<font color=\"#686868\"><b>" + price + "</b></font>" + unit
                + "(原價<font color=\"#686868\"><b>" + originPrice + "</b></font>" + unit + ")，請確認是否繼續操作？";
        // Html.fromHtml renders the two prices in bold red inside the confirmation sentence.
        messageTextView.setText(Html.fromHtml("賣家已將該訂單價格修改為<font color=\"#ff5f4a\"><b>"
                + price + "</b></font>" + unit + "(原價<font color=\"#ff5f4a\"><b>" + originPrice
                + "</b></font>" + unit + ")，請確認是否繼續操作？"));

        closeDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()){ return;}
                // The close icon only dismisses the dialog and sends no request.
                if (mDialog != null && !LookOrderNewActivity.this.isFinishing()) {
                    mDialog.dismiss();
                }
            }
        });
        refuseTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()){ return;}
                if (mDialog != null && !LookOrderNewActivity.this.isFinishing()) {
                    mDialog.dismiss();
                }
                // The refuse request answers in showPriceChangeRefused.
                if(checkNetworkAvailable()){
                    actionPresenter.refuseBuyerPriceChange(orderId);
                }
            }
        });

        agreeTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()){ return;}
                if (mDialog != null && !LookOrderNewActivity.this.isFinishing()) {
                    mDialog.dismiss();
                }
                if (checkNetworkAvailable()) {
                    // Here price is the local formatted string, which shadows the field, so the
                    // field receives the displayed changed price: "120" becomes 120.0, and "99.90"
                    // becomes 99.9.
                    LookOrderNewActivity.this.price = Double.valueOf(price);
                    actionPresenter.agreeBuyerPriceChange(orderId);
                }
            }
        });
    }




    @Override
    public void showPriceDetailError(String errorMessage, int errorCode) {
        // Session or login errors open the login-expired dialog instead of showing the raw
        // message.
        if (handleSessionMessage(errorMessage) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(false);
            return;
        }
        showTimedDialog(errorMessage,2000,false);
    }

    @Override
    public void showPriceChangeRefused(String result, int errorCode) {
        // Success is reported as the string "true"; the detail is then reloaded and a short
        // confirmation shown, but only when the network check passes.
        if(result.equals("true")){
            if(checkNetworkAvailable()){
                detailPresenter.loadOrderDetail(orderId);
                showTimedDialog("拒絕改價成功",1000,true);
            }
        }else {
            if (handleSessionMessage(result) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }
            showTimedDialog(result,2000,false);
        }
    }

    @Override
    public void showPriceChangeAgreed(String errorMessage, int errorCode, boolean success) {
        // After an agreed price change the detail is reloaded and the pay page opened straight
        // away.
        if(success){
            detailPresenter.loadOrderDetail(orderId);
            openPayPage();
        }else {
            if (handleSessionMessage(errorMessage) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }
            showTimedDialog(errorMessage,2000,false);
        }
    }

    @Override
    public void showPayOrderCancelled(String result, int errorCode) {
        // A result of "true" reloads the detail so the buttons switch to the cancelled state; any
        // other text is treated as an error message.
        if(result.equals("true")){
            if(checkNetworkAvailable()){
                detailPresenter.loadOrderDetail(orderId);
                showTimedDialog("消息交易成功",2000,true);
            }
        }else {
            if (handleSessionMessage(result) || handleLoginCode(errorCode)) {
                showLoginExpiredDialog(false);
                return;
            }
            showTimedDialog(result,2000,false);
        }
    }

    @Override
    public void showCardInfoUpdated(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelRejected(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelRequested(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrderDelivered(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrderEvaluated(String s, int errCode, boolean success) {
    }

    @Override
    public void showPriceLimits(String s, boolean success) {
    }

    @Override
    public void showSellerPriceChanged(String s, int errCode, boolean success) {
    }

    @Override
    public void showCancelAgreed(String s, int errCode, boolean success) {
    }

    @Override
    public void showOrders(OrdersListModel listModel) {
    }
}

/*
 * Shows the outcome of a completed balance payment. onCreate reads the pay-result type, order id
 * and pay-type name from the intent and keeps the content hidden. Each onResume logs a screen view
 * for types 1 to 4 and, when online, asks OrderDetailPresenter for the order. showOrderDetail then
 * fills in the price and a currency label picked from the stored user's type, and reveals the
 * content. The two buttons leave either through gotoMain(4) or by opening OrderListActivity and
 * finishing.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.orderhandle.OrderListActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.OrderDetailView;
import com.i7391.i7391App.model.OrderDetailModel;
import com.i7391.i7391App.model.OrderDetailMsgCountModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.orderdetail.OrderDetail;
import com.i7391.i7391App.presenter.OrderDetailPresenter;
import com.i7391.i7391App.util.AppUtils;

public class PayResultActivity extends BaseActivity implements OrderDetailView,
        View.OnClickListener {

    private TextView priceText;
    private TextView statusText;
    private TextView payTypeTextView;
    private LinearLayout contentLayout;
    private LinearLayout resultLayout;
    private Button completeButton;
    private TextView viewOrdersLink;
    private TextView identityLabel;
    // 支付成功类型
    private int payResultType;
    private String payTypeName;
    // 订单id值
    private String orderId;
    private OrderDetailPresenter orderDetailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On a redirect nothing below runs, so the presenter and all views stay null.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_result, rootView);
        // 状态栏颜色适配
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(
            R.string.order_pay_result_title));
        Intent intent = getIntent();
        // A missing extra gives 0, for which onResume logs no screen view.
        payResultType = intent.getIntExtra(
            "KEY_ORDER_PAY_SUCCESS_TYPE", 0);
        orderId = intent.getStringExtra("KEY_ORDER_ID");
        // Both payment screens in this package put the balance pay-type string here; a missing
        // extra leaves it null.
        payTypeName = intent.getStringExtra("KEY_ORDER_PAY_TYPE_NAME");
        orderDetailPresenter = new OrderDetailPresenter(this, this);
        // Must follow the intent reads above, because findViews writes payTypeName into its view.
        findViews();
        setupListeners();
    }

    private void findViews() 
    {

        contentLayout = (LinearLayout) findViewById(R.id.ll_pay_result_container);
        // INVISIBLE keeps the layout space while hiding the content until showOrderDetail gets a
        // usable order, so an empty price is never shown.
        contentLayout.setVisibility(View.INVISIBLE);
        priceText = (TextView) findViewById(R.id.tv_price_pay_result);
        resultLayout = (LinearLayout) findViewById(R.id.ll_pay_result);
        statusText = (TextView) findViewById(R.id.tv_order_status);
        completeButton = (Button) findViewById(R.id.bt_complete);
        viewOrdersLink = (TextView) findViewById(R.id.tv_result_view_order);

        payTypeTextView = (TextView) findViewById(R.id.tv_pay_type);
        // 设置支付方式
        payTypeTextView.setText(payTypeName);
        // 买家或者卖家身份平台币交易
        identityLabel = (TextView) findViewById(R.id.tv_price_title);
    }

    private void setupListeners() {
        completeButton.setOnClickListener(this);
        viewOrdersLink.setOnClickListener(this);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();

        // Types 1 to 4 all log the same screen name; any other value logs nothing.
        switch (payResultType) 
        {
        case 1:
            sendScreenView("balance payment success", "", "");
            break;
        case 2:
            sendScreenView("balance payment success", "", "");
            break;
        case 3:
            sendScreenView("balance payment success", "", "");
            break;
        case 4:
            sendScreenView("balance payment success", "", "");
            break;

        default:
            break;
        }

        if (checkNetworkAvailable()) 
        {
            // Runs on every resume, so coming back to this screen reloads the order and refreshes
            // the price and label.
            orderDetailPresenter.loadOrderDetail(orderId);
        }

    }

    @Override
    public void showOrderDetail(OrderDetailModel orderDetailModel) 
    {

        // A null model or null order leaves the content hidden.
        if (orderDetailModel != null && orderDetailModel.getOrderDetail() != null) 
        {
            OrderDetail detail = orderDetailModel.getOrderDetail();
            UserInfor infor = ShopApplication.loadUserInfor();
            int identity;
            String price = detail.getDcPrice();
            // With no stored user the type falls back to 1, giving the currency_twd label; a type
            // outside 1 to 4 leaves the label as the layout set it. Example: type 3 selects
            // currency_rmb.
            if (infor != null) 
            {
                identity = infor.getTiUserType();
            } else 
            {
                identity = 1;
            }
            switch (identity) 
            {
            case 1:
                identityLabel.setText(getResources().getString(R.string.currency_twd));
                break;
            case 2:
                identityLabel.setText(getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                identityLabel.setText(getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                identityLabel.setText(getResources().getString(R.string.currency_myr));
                break;

            default:
                break;
            }
            priceText.setText(price);
            contentLayout.setVisibility(View.VISIBLE);
        } 
    }

    @Override
    public void showOrderMsgCount(OrderDetailMsgCountModel msgCountModel) {

    }

    @Override
    public void showOrderDetailCode(String response, int errorCode) {

        // Order-detail errors show the server text; the content stays hidden because
        // showOrderDetail was not reached.
        showTimedDialog(response, 3000, true);
    }

    @Override
    public void onApiResult(String resultMessage, int errorCode, Object object) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.bt_complete:
            // 防止重复点击
            if (AppUtils.isFastClick()) {
                return;
            }
            sendEvent("balance payment", "success complete", "");
            gotoMain(4);
            break;
        case R.id.tv_result_view_order:
            // 防止重复点击
            if (AppUtils.isFastClick()) {
                return;
            }
            sendEvent("balance payment", "success view the purchased", "");
            Intent intent = new Intent(this, OrderListActivity.class);
            // Passes 180 under KEY_IS_BUYER and finishes this screen, so going back from the order
            // list does not return here.
            intent.putExtra("KEY_IS_BUYER", 180);
            startActivity(intent);
            finish();
            break;

        default:
            break;
        }
    }
}

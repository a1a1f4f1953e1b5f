/*
 * Lets a seller rate the buyer of an order as good, medium or bad, add a remark and, when the
 * order has its invoice flag set, pick and fill in an invoice type before submitting. onCreate
 * reads the order id and invoice flag from the intent, then runs findViews, initEvaluateTypes and
 * initListeners in that order. With the flag set, the last saved invoice is fetched, and
 * onLastInvoiceLoaded prefills the form through bindInvoiceType. The rating level, remark and
 * invoice fields are shared state: the rating grid and the invoice click handlers write them, and
 * submitEvaluate checks them and sends them through OrderActionPresenter. showOrderEvaluated turns
 * submit back on and then goes to the main screen or shows the server's error.
 */
package com.i7391.i7391App.activity.orderhandleseller;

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
import android.widget.RadioButton;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.InvoiceView;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.model.EvaluateTypeItem;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.presenter.InvoicePresenter;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateBuyersActivity extends BaseActivity implements OrderManagerView, InvoiceView, View.OnClickListener {

    /**
     * Root of the inflated layout; findViews passes it to setUpUI so that a touch on any
     * non-EditText view hides the keyboard.
     */
    private LinearLayout layoutRoot;
    /**
     * Sends the rating and invoice data in submitEvaluate; this activity handles the reply in
     * showOrderEvaluated.
     */
    private OrderActionPresenter evaluatePresenter;
    /**
     * Loads the last saved invoice when the invoice flag is 1; the reply is handled in
     * onLastInvoiceLoaded.
     */
    private InvoicePresenter lastInvoicePresenter;
    private RecyclerView rvEvaluateTypes;
    private RecyclerAdapter<EvaluateTypeItem> evaluateAdapter;
    /**
     * The three rating items built by initEvaluateTypes; it is reused and cleared, not replaced,
     * on later calls.
     */
    private List<EvaluateTypeItem> evaluateTypes;

    private String ratingContent = "";//评价内容
    /**
     * Holds the selected item's rankset ("1", "2" or "3"). It starts at "1", so the good item is
     * drawn highlighted before any tap.
     */
    private String ratingLevel = "1";//评价等级
    /**
     * Order id from the KEY_ORDER_ID extra, passed unchanged as the last argument of
     * evaluateOrder.
     */
    private String orderId = "";

    /**
     * 发票相关
     */
    private LinearLayout layoutInvoice;
    private TextView tvInvoiceType;
    private TextView tvEditInvoice;
    private LinearLayout layoutOrderInfo;
    private TextView tvOrderInfo;
    private LinearLayout layoutNoRecord;
    private RadioButton rbTypeOneA;//个人
    private RadioButton rbTypeOneB;//个人
    private LinearLayout layoutTypeOne;
    private RadioButton rbTypeFourA;//电子
    private RadioButton rbTypeFourB;//电子
    private LinearLayout layoutTypeFour;
    private LinearLayout layoutTypeFourDetail;
    private EditText etInvoiceNo;//发票号码
    private EditText etInvoiceNoConfirm;//发票号码确认
    private RadioButton rbTypeThreeA;//增值
    private RadioButton rbTypeThreeB;//增值
    private LinearLayout layoutTypeThree;
    private LinearLayout layoutTypeThreeDetail;
    private EditText etTaxNo;//纳税人识别号
    private EditText etCompanyName;//公司名称
    private EditText etCompanyAddress;//公司地址
    private Button btnSubmit;

    /**
     * Read from the KEY_ORDER_INVOICE extra with a default of 0; only the value 1 shows the
     * invoice section and triggers the invoice checks on submit.
     */
    private int invoiceFlag;//是否开启发票 0：关闭，1：开启
    private String invoiceAddress = "";//公司地址(增值)
    private String invoiceRealName = "";//公司名称
    /**
     * Set to "1" in onCreate, then changed by the type clicks in onClick and by bindInvoiceType.
     * It is sent with the rating even when invoiceFlag is 0.
     */
    private String invoiceType = "";//发票类型(1：个人，3：增值，4：电子)
    private String invoiceRequired = "";//增值发票标记(0：否，1：是)
    private String invoiceTaxNo = "";//纳税人识别码
    /**
     * Prefilled from the saved invoice and read back from etInvoiceNo on submit when the type is
     * "4".
     */
    private String invoiceCode = "";//电子发票号码
    private EditText etRemark;//评价内容

    /**
     * Builds the three rating levels (good, medium, bad), sent as "1", "2" and "3". It must run
     * after findViews, because it uses rvEvaluateTypes and, on click, etRemark.
     */
    private void initEvaluateTypes() {
        // Clearing the existing list keeps a repeated call from adding the three items a second
        // time.
        if (evaluateTypes == null)
            evaluateTypes = new ArrayList<>();
        else
            evaluateTypes.clear();
        // Arguments are position, label, icon, the rankset compared with ratingLevel, and the hint
        // text shown in etRemark once the item is chosen.
        evaluateTypes.add(new EvaluateTypeItem(0
                , getResources().getString(R.string.evaluate_text_good)
                , R.drawable.ic_order_evaluate_good_on, "1", "很好的買方哦。"));

        evaluateTypes.add(new EvaluateTypeItem(1
                , getResources().getString(R.string.evaluate_text_medium)
                , R.drawable.ic_order_evaluate_medium_on, "2", "不錯的買方哦。"));

        evaluateTypes.add(new EvaluateTypeItem(2
                , getResources().getString(R.string.evaluate_text_bad)
                , R.drawable.ic_order_evaluate_bad_on, "3", "垃圾買家！"));

        // convert runs on each bind and draws the item's label, icon and on/off background from
        // the current ratingLevel.
        evaluateAdapter = new RecyclerAdapter<EvaluateTypeItem>(OrderEvaluateBuyersActivity.this, R.layout.item_order_evaluate_type) {
            @Override
            protected void convert(RecyclerViewHolder holder, final EvaluateTypeItem item) {

                holder.setText(R.id.tvName, item.getName());
                holder.setImageResource(R.id.ivLeft, item.getLeftImg());
                // Only the item whose rankset equals ratingLevel gets the "on" background; the
                // other two are drawn "off".
                if (ratingLevel.equals(item.getRankset())) {
                    holder.setBackgroundRes(R.id.layoutItem, R.drawable.bg_shape_order_evaluate_type_on);
                } else {
                    holder.setBackgroundRes(R.id.layoutItem, R.drawable.bg_shape_order_evaluate_type_off);
                }
                holder.setOnClickListener(R.id.layoutItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that AppUtils.isFastClick reports as too quick is ignored.
                        if (AppUtils.isFastClick()) return;
                        // Tapping the item that is already selected does nothing. Otherwise, for
                        // example tapping medium while good is selected, ratingLevel becomes "2"
                        // and notifyDataSetChanged rebinds all three items, so medium turns on and
                        // good turns off.
                        if (!ratingLevel.equals(item.getRankset())) {
                            ratingLevel = item.getRankset();
                            // Only the hint changes here; submitEvaluate falls back to the same
                            // text for this level when the remark is left blank.
                            etRemark.setHint(item.getRankcontent());
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        // The grid is 3 columns wide (set in findViews), so the three items fill one row.
        rvEvaluateTypes.setAdapter(evaluateAdapter);

        evaluateAdapter.setData(evaluateTypes);
        evaluateAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
        // Runs before the other lookups but still covers every view, because setUpUI walks the
        // whole tree under layoutRoot.
        setUpUI(layoutRoot);
        rvEvaluateTypes = (RecyclerView) findViewById(R.id.rvEvaluateTypes);
        rvEvaluateTypes.setLayoutManager(new GridLayoutManager(OrderEvaluateBuyersActivity.this, 3));

        layoutInvoice = (LinearLayout) findViewById(R.id.layoutInvoice);
        tvInvoiceType = (TextView) findViewById(R.id.tvInvoiceType);
        tvEditInvoice = (TextView) findViewById(R.id.tvEditInvoice);
        layoutOrderInfo = (LinearLayout) findViewById(R.id.layoutOrderInfo);
        tvOrderInfo = (TextView) findViewById(R.id.tvOrderInfo);
        layoutNoRecord = (LinearLayout) findViewById(R.id.layoutNoRecord);
        //Type1 Start
        rbTypeOneA = (RadioButton) findViewById(R.id.rbTypeOneA);
        rbTypeOneB = (RadioButton) findViewById(R.id.rbTypeOneB);
        // Found by the layoutGoodRating id; onClick handles the personal type under that same id.
        layoutTypeOne = (LinearLayout) findViewById(R.id.layoutGoodRating);
        //Type1 End
        //Type4 Start
        rbTypeFourA = (RadioButton) findViewById(R.id.rbTypeFourA);
        rbTypeFourB = (RadioButton) findViewById(R.id.rbTypeFourB);
        layoutTypeFour = (LinearLayout) findViewById(R.id.layoutTypeFour);
        layoutTypeFourDetail = (LinearLayout) findViewById(R.id.layoutTypeFourDetail);
        etInvoiceNo = (EditText) findViewById(R.id.etInvoiceNo);
        etInvoiceNoConfirm = (EditText) findViewById(R.id.etInvoiceNoConfirm);
        //Type4 End

        //Type3 Start
        rbTypeThreeA = (RadioButton) findViewById(R.id.rbTypeThreeA);
        rbTypeThreeB = (RadioButton) findViewById(R.id.rbTypeThreeB);
        layoutTypeThree = (LinearLayout) findViewById(R.id.layoutTypeThree);
        layoutTypeThreeDetail = (LinearLayout) findViewById(R.id.layoutTypeThreeDetail);
        etTaxNo = (EditText) findViewById(R.id.etTaxNo);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        etCompanyAddress = (EditText) findViewById(R.id.etCompanyAddress);
        // The remark box: submitEvaluate reads it, and a rating tap changes its hint.
        etRemark = (EditText) findViewById(R.id.etRemark);
        //Type3 End

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // initListeners registers this same listener again.
        btnSubmit.setOnClickListener(this);
    }

    private void submitEvaluate() {
        // The analytics event is sent on every submit attempt, before any check.
        sendEvent("seller goods list", "rating confirm button", "");
        ratingContent = etRemark.getText().toString().trim();
        // An empty remark is replaced by the default text of the chosen level. For example, a
        // blank box with ratingLevel "3" sends that level's default text.
        if (ratingContent == null || "".equals(ratingContent)) {
            if ("1".equals(ratingLevel)) {
                AppLog.logError("好評");
                ratingContent = "很好的買方哦。";
            } else if ("2".equals(ratingLevel)) {
                AppLog.logError("中評");
                ratingContent = "不錯的買方哦。";
            } else if ("3".equals(ratingLevel)) {
                AppLog.logError("差評");
                ratingContent = "垃圾買家！";
            }
        }
        invoiceRealName = ShopApplication.loadUserInfor().getNcRealName();
        // Each failed invoice check shows a 2-second dialog and returns before the button is
        // disabled, so the user can correct the field and tap submit again.
        if (invoiceFlag == 1) {
            // Electronic: the number and its confirmation must both be non-empty and equal. The
            // company fields are blanked so only the number is sent.
            if ("4".equals(invoiceType)) {//电子
                invoiceCode = etInvoiceNo.getText().toString().trim();
                if ("".equals(invoiceCode) || invoiceCode == null) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_1), 2000, false);//请填写发票号码
                    return;
                }
                String code = etInvoiceNoConfirm.getText().toString().trim();
                if (code == null || "".equals(code)) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_2), 2000, false);//请再次填写发票号码
                    return;
                } else if (!invoiceCode.equals(code)) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_2), 2000, false);//两次发票号码不一致
                    return;
                }
                invoiceTaxNo = "";
                invoiceRealName = "";//公司名称
                invoiceAddress = "";
            } else if ("3".equals(invoiceType)) {//增值
                invoiceTaxNo = etTaxNo.getText().toString().trim();
                invoiceRealName = etCompanyName.getText().toString().trim();
                invoiceAddress = etCompanyAddress.getText().toString().trim();
                invoiceCode = "";
                if (invoiceTaxNo == null || "".equals(invoiceTaxNo)) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_6), 2000, false);//请填写纳税人识别码
                    return;
                } else if (invoiceTaxNo.length() != 8 || Integer.parseInt(invoiceTaxNo) > 99999999 || Integer.parseInt(invoiceTaxNo) < 10000000) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_3), 2000, false);//纳税人识别码只能是8位数字
                    return;
                } else if (invoiceRealName == null || "".equals(invoiceRealName)) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_7), 2000, false);//请填写公司名称
                    return;
                } else if (invoiceAddress == null || "".equals(invoiceAddress)) {
                    showTimedDialog(getResources().getString(R.string.invoice_error_4), 2000, false);//请填写公司地址
                    return;
                }
            } else if ("1".equals(invoiceType)) {//个人
                invoiceCode = "";
                invoiceTaxNo = "";
                invoiceRealName = "";//公司名称
                invoiceAddress = "";
            }
            // invoiceRequired is "1" only for the VAT type; personal and electronic send "0".
            invoiceRequired = "3".equals(invoiceType) ? "1" : "0";
        } else {
            // With invoices off, all detail fields are blanked and invoiceRequired is "0", though
            // invoiceType is still passed.
            invoiceTaxNo = "";
            invoiceCode = "";
            invoiceRealName = "";
            invoiceAddress = "";
            invoiceRequired = "0";
        }

        // Disabled until showOrderEvaluated turns it back on, so a second tap can't send the
        // rating twice while a request is pending.
        btnSubmit.setEnabled(false);
        evaluatePresenter.evaluateOrder(ratingContent, ratingLevel, invoiceAddress, invoiceRealName, invoiceType, invoiceRequired, invoiceTaxNo, invoiceCode, orderId);
    }


    private void initListeners() {
        // The invoice section is shown only when the flag is 1. The last invoice is requested only
        // if the network is available; otherwise the form starts empty with the personal type.
        if (invoiceFlag == 1) {
            layoutInvoice.setVisibility(View.VISIBLE);
            if (checkNetworkAvailable())
                lastInvoicePresenter.loadInvoiceInfo();
        } else {
            layoutInvoice.setVisibility(View.GONE);
        }
        layoutTypeOne.setOnClickListener(this);
        layoutTypeFour.setOnClickListener(this);
        layoutTypeThree.setOnClickListener(this);
        tvEditInvoice.setOnClickListener(this);
        // A click on noticeFrame finishes the activity through the notice_frame case in onClick.
        noticeFrame.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * These OrderManagerView callbacks are left empty; this screen acts only on
     * showOrderEvaluated.
     */
    @Override
    public void showCancelRequested(String data, int code, boolean success) {

    }

    @Override
    public void showLastPrice(OrderManagerLastPriceModel model) {

    }

    @Override
    public void showPriceDetailError(String data, int code) {

    }

    @Override
    public void showPayOrderCancelled(String data, int code) {

    }

    @Override
    public void showOrderDelivered(String data, int code, boolean success) {

    }

    @Override
    public void showSellerPriceChanged(String data, int code, boolean success) {

    }

    @Override
    public void showCancelAgreed(String data, int code, boolean success) {

    }

    @Override
    public void showCancelRejected(String data, int code, boolean success) {

    }

    @Override
    public void showOrderEvaluated(String data, int code, boolean success) {
        // Turned back on first, so that every outcome, including parse errors, allows another try.
        btnSubmit.setEnabled(true);
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A true status shows a 1-second success dialog, then goes to the main screen with
                // gotoMain(4) after 1100 ms, just after the dialog ends.
                if (jsonObject.getBoolean("status")) {//成功
                    sendEvent("seller goods list", "rating confirm success", "");
                    showTimedDialog("評價成功", 1000, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100);
                } else {//失败
                    // getString throws if "info" is missing, which sends control to the catch
                    // block and its generic parse-error dialog.
                    String info = jsonObject.getString("info");
                    sendEvent("seller goods list", "rating confirm fail", getErrCode(jsonObject) + "_" + info);
                    if (info != null && !"".equals(info)) {
                        // An expired session, found from the message text or the error code, sends
                        // the user to login; any other message is shown for 3 seconds.
                        if (handleSessionMessage(info) || handleLoginCode(getErrCode(jsonObject))) {
                            gotoLogin(false);
                        } else {
                            showTimedDialog(info, 3000, false);
                        }
                    } else {
                        showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("seller goods list", "rating confirm fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            // When the request itself fails, data is shown to the user as the message.
            sendEvent("seller goods list", "rating confirm fail", "json解析异常");
            showTimedDialog(data, 3000, false);
        }
    }

    @Override
    public void showPriceChangeAgreed(String data, int code, boolean success) {

    }

    @Override
    public void showPriceChangeRefused(String data, int code) {

    }

    @Override
    public void showCardInfoUpdated(String data, int code, boolean success) {

    }

    @Override
    public void showPriceLimits(String data, boolean success) {

    }

    @Override
    public void onLastInvoiceLoaded(String data, boolean success) {
        // A failed load is ignored, and the form keeps its defaults.
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getBoolean("status")) {
                    JSONObject result = jsonObject.getJSONObject("data");
                    // "iUserID" marks a saved record. If it belongs to another user than the one
                    // logged in, the screen opens login and closes itself.
                    if (result.has("iUserID")) {
                        if (ShopApplication.loadUserInfor().getiUserID() != result.optInt("iUserID")) {
                            gotoLogin(false);
                            finish();
                        } else {
                            invoiceRealName = result.getString("ncRealName");//公司名称
                            invoiceAddress = result.getString("ncAddress");//公司地址
                            // optInt gives 0 when the key is missing, so the tax number then
                            // becomes the text "0"; a stored 12345678 becomes "12345678".
                            invoiceTaxNo = result.optInt("iCropNo") + "";//纳税人识别码
                            // A missing type gives 0, which bindInvoiceType treats as personal.
                            int postype = result.optInt("tiPostTypeId");
                            invoiceCode = result.getString("vcMobileBarCode");//电子发票号码
                            // The fields above are stored whatever the flag; the form is only
                            // redrawn when invoices are on.
                            if (invoiceFlag == 1)
                                bindInvoiceType(postype);
                        }
                    } else {
                        // With no saved invoice, the "no invoice" state is shown with the personal
                        // type selected and both detail layouts hidden.
                        tvInvoiceType.setText(getResources().getString(R.string.invoice_not_text));
                        tvOrderInfo.setText("");
                        tvEditInvoice.setVisibility(View.GONE);
                        layoutOrderInfo.setVisibility(View.GONE);
                        layoutNoRecord.setVisibility(View.VISIBLE);
                        layoutTypeFourDetail.setVisibility(View.GONE);
                        layoutTypeThreeDetail.setVisibility(View.GONE);
                        rbTypeOneA.setChecked(true);//个人
                        rbTypeOneB.setChecked(true);//个人
                        rbTypeFourA.setChecked(false);//电子发票
                        rbTypeFourB.setChecked(false);//电子发票
                        rbTypeThreeA.setChecked(false);//增值
                        rbTypeThreeB.setChecked(false);//增值
                        invoiceType = "1";
                    }
                } else {
                    AppLog.logError("獲取上次發票信息失敗");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon in the notice frame closes the screen.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            // Hides the saved-invoice summary and shows layoutNoRecord, the same view used when
            // there is no saved invoice; invoiceType and any typed fields stay as they are.
            case R.id.tvEditInvoice:
                if (AppUtils.isFastClick()) return;
                tvEditInvoice.setVisibility(View.GONE);
                tvInvoiceType.setText(getResources().getString(R.string.invoice_not_text));
                layoutOrderInfo.setVisibility(View.GONE);
                layoutNoRecord.setVisibility(View.VISIBLE);
                break;
            // Each type case checks the current invoiceType first, so tapping the selected type
            // again changes nothing. Choosing a type checks its pair, unchecks the other two pairs
            // and shows only its own detail layout.
            case R.id.layoutGoodRating://Type1 个人
                if (AppUtils.isFastClick()) return;
                if (!"1".equals(invoiceType)) {
                    rbTypeOneA.setChecked(true);//个人
                    rbTypeOneB.setChecked(true);//个人
                    rbTypeFourA.setChecked(false);//电子发票
                    rbTypeFourB.setChecked(false);//电子发票
                    layoutTypeFourDetail.setVisibility(View.GONE);
                    rbTypeThreeA.setChecked(false);//增值
                    rbTypeThreeB.setChecked(false);//增值
                    layoutTypeThreeDetail.setVisibility(View.GONE);
                    invoiceType = "1";
                }
                break;
            // Electronic type: shows the number fields.
            case R.id.layoutTypeFour://Type4 电子
                if (AppUtils.isFastClick()) return;
                if (!"4".equals(invoiceType)) {
                    rbTypeFourA.setChecked(true);//电子发票
                    rbTypeFourB.setChecked(true);//电子发票
                    layoutTypeFourDetail.setVisibility(View.VISIBLE);
                    rbTypeOneA.setChecked(false);//个人
                    rbTypeOneB.setChecked(false);//个人
                    rbTypeThreeA.setChecked(false);//增值
                    rbTypeThreeB.setChecked(false);//增值
                    layoutTypeThreeDetail.setVisibility(View.GONE);
                    invoiceType = "4";
                }
                break;
            // VAT type: shows the tax number and company fields.
            case R.id.layoutTypeThree://Type3 增值
                if (AppUtils.isFastClick()) return;
                if (!"3".equals(invoiceType)) {
                    rbTypeThreeA.setChecked(true);//增值
                    rbTypeThreeB.setChecked(true);//增值
                    layoutTypeThreeDetail.setVisibility(View.VISIBLE);
                    rbTypeOneA.setChecked(false);//个人
                    rbTypeOneB.setChecked(false);//个人
                    rbTypeFourA.setChecked(false);//电子发票
                    rbTypeFourB.setChecked(false);//电子发票
                    layoutTypeFourDetail.setVisibility(View.GONE);
                    invoiceType = "3";
                }
                break;
            case R.id.btnSubmit:
                if (AppUtils.isFastClick()) return;
                if (AppUtils.isFastClick()) return;
                // Submitting needs a network; without one nothing is sent and the button stays
                // enabled.
                if (checkNetworkAvailable()) {
                    submitEvaluate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If redirectToSplash returns true, setup stops before any layout is inflated, and all
        // view fields stay null.
        if (redirectToSplash(savedInstanceState))
            return;
        // The screen's layout is inflated into rootView, which BaseActivity supplies.
        LayoutInflater.from(this).inflate(R.layout.activity_order_evaluate_buyer, rootView);
        showSubtitle(getResources().getString(R.string.buyers_evaluate_text));
        showNoticeImage(R.drawable.ic_arrow_back_blue_24);
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");

        /**商品信息**/
        getIntent().getStringExtra("KEY_GOODS_NO");
        getIntent().getStringExtra("KEY_GOODS_SMALL_URL");
        getIntent().getStringExtra("KEY_GOODS_NAME");
        getIntent().getStringExtra("KEY_GOODS_CATES");

        invoiceFlag = getIntent().getIntExtra("KEY_ORDER_INVOICE", 0);
        evaluatePresenter = new OrderActionPresenter(this, this);
        // Both presenters must exist before initListeners, which may call loadInvoiceInfo right
        // away.
        lastInvoicePresenter = new InvoicePresenter(this, this);
        // Set before the views are built, so a submit without any saved invoice or tap still sends
        // the personal type.
        invoiceType = "1";
        // findViews must come first: initEvaluateTypes uses rvEvaluateTypes and etRemark, and
        // initListeners uses the invoice layouts.
        findViews();
        initEvaluateTypes();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("seller order list rating buyer", "", "");
    }

    @Override
    public void onApiResult(String data, int code, Object payload) {

    }

    // 点击屏幕空白处隐藏软键盘
    public void setUpUI(final View view) {
        // 设置touch监听, 除了EditText
        if (!(view instanceof EditText)) {
            // The listener returns false, so it never consumes the touch; the view still gets its
            // normal clicks after the keyboard is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(OrderEvaluateBuyersActivity.this, view);
                    return false;
                }
            });
        }
        // Iterate the child view
        if (view instanceof ViewGroup) {
            // Containers get the listener too, even those holding EditTexts; only EditText views
            // themselves are skipped as the recursion goes through every child.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView); // Recursive call
            }
        }
    }

    /**
     * Copies the saved invoice fields set in onLastInvoiceLoaded into the edit boxes, then shows
     * the summary for the saved type, checks its radio pair and sets invoiceType to match.
     */
    protected void bindInvoiceType(int type) {//发票类型
        etInvoiceNo.setText(invoiceCode);//电子发票号码
        etInvoiceNoConfirm.setText(invoiceCode);//电子发票号码（二次填写）
        // The company fields are filled when either the name or the address is non-empty, and
        // cleared only when both are empty. For example, an empty name with address "X" still
        // fills all three.
        if (invoiceRealName == null || "".equals(invoiceRealName)) {
            if (invoiceAddress == null || "".equals(invoiceAddress)) {
                etTaxNo.setText("");//纳税人识别码
                etCompanyName.setText("");//公司名称
                etCompanyAddress.setText("");//公司地址
            } else {
                etTaxNo.setText(invoiceTaxNo);//纳税人识别码
                etCompanyName.setText(invoiceRealName);//公司名称
                etCompanyAddress.setText(invoiceAddress);//公司地址
            }
        } else {
            etTaxNo.setText(invoiceTaxNo);//纳税人识别码
            etCompanyName.setText(invoiceRealName);//公司名称
            etCompanyAddress.setText(invoiceAddress);//公司地址
        }
        // Shows the saved-invoice summary with its edit link and hides layoutNoRecord; the edit
        // link reverses this.
        layoutInvoice.setVisibility(View.VISIBLE);
        layoutNoRecord.setVisibility(View.GONE);
        tvEditInvoice.setVisibility(View.VISIBLE);
        // Only 1, 3 and 4 are known types; any other value, including 0 from a missing type, falls
        // to the personal default.
        switch (type) {
            case 1://个人发票
                tvInvoiceType.setText(getResources().getString(R.string.invoice_type)
                        + getResources().getString(R.string.invoice_personal_text));
                layoutOrderInfo.setVisibility(View.GONE);
                tvOrderInfo.setText("");
                layoutTypeFourDetail.setVisibility(View.GONE);//电子
                layoutTypeThreeDetail.setVisibility(View.GONE);//增值
                rbTypeOneA.setChecked(true);//个人
                rbTypeOneB.setChecked(true);//个人
                rbTypeFourA.setChecked(false);
                rbTypeFourB.setChecked(false);
                rbTypeThreeA.setChecked(false);
                rbTypeThreeB.setChecked(false);
                invoiceType = "1";
                break;
            case 3://增值发票
                tvInvoiceType.setText(getResources().getString(R.string.invoice_type)
                        + getResources().getString(R.string.invoice_vat_text));
                layoutOrderInfo.setVisibility(View.VISIBLE);
                //纳税人识别码   公司名称   公司地址
                tvOrderInfo.setText(invoiceTaxNo + " " + invoiceRealName + " " + invoiceAddress);
                layoutTypeFourDetail.setVisibility(View.GONE);//电子
                layoutTypeThreeDetail.setVisibility(View.VISIBLE);//增值
                rbTypeOneA.setChecked(false);//个人
                rbTypeOneB.setChecked(false);//个人
                rbTypeFourA.setChecked(false);
                rbTypeFourB.setChecked(false);
                rbTypeThreeA.setChecked(true);
                rbTypeThreeB.setChecked(true);
                invoiceType = "3";
                break;
            case 4://电子发票
                tvInvoiceType.setText(getResources().getString(R.string.invoice_type)
                        + getResources().getString(R.string.invoice_electronic_text));
                layoutOrderInfo.setVisibility(View.VISIBLE);
                // The electronic summary shows the saved invoice number alone.
                tvOrderInfo.setText(invoiceCode);//电子发票号码
                layoutTypeFourDetail.setVisibility(View.VISIBLE);//电子
                layoutTypeThreeDetail.setVisibility(View.GONE);//增值
                rbTypeOneA.setChecked(false);//个人
                rbTypeOneB.setChecked(false);//个人
                rbTypeFourA.setChecked(true);
                rbTypeFourB.setChecked(true);
                rbTypeThreeA.setChecked(false);
                rbTypeThreeB.setChecked(false);
                invoiceType = "4";
                break;
            default://个人发票
                tvInvoiceType.setText(getResources().getString(R.string.invoice_type)
                        + getResources().getString(R.string.invoice_personal_text));
                layoutOrderInfo.setVisibility(View.GONE);
                tvOrderInfo.setText("");
                layoutTypeFourDetail.setVisibility(View.GONE);//电子
                layoutTypeThreeDetail.setVisibility(View.GONE);//增值
                rbTypeOneA.setChecked(true);//个人
                rbTypeOneB.setChecked(true);//个人
                rbTypeFourA.setChecked(false);
                rbTypeFourB.setChecked(false);
                rbTypeThreeA.setChecked(false);
                rbTypeThreeB.setChecked(false);
                invoiceType = "1";
                break;
        }
    }

}

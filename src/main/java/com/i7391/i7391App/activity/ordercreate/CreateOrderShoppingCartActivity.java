/*
 * Runs the order confirmation screen for one cart item. It reads the goods number and starting
 * quantity from the launching intent. On every resume it checks the stored login and currency,
 * loads user info when missing, and requests the goods details. The details reply sets the stock
 * limit, unit price and currency suffix and fills the view; for goods types other than 04, 09, 03
 * and 11 it also loads saved roles into a picker. Plus and minus taps only send a cart update, and
 * the reply moves the quantity and total; buy-now checks the role fields, creates the order, and
 * the order reply opens the pay-type list.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.GoodsOrderPresenter;
import com.i7391.i7391App.presenter.ShoppingCartApi;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.callback.ShoppingCartView;
import com.i7391.i7391App.callback.UserRoleView;
import com.i7391.i7391App.model.UserCommUsedRoleItem;
import com.i7391.i7391App.model.UserCommUsedRoleModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartModel;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderShoppingCartActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, UserRoleView, ShoppingCartView {
    private View rootLayout;
    private IMBaseImageView goodsImage;
    private TextView goodsNameText;
    private TextView priceText;
    private TextView goodsTypeText;
    private ImageView decreaseButton;
    private TextView quantityText;
    private ImageView increaseButton;

    private LinearLayout gameInfoLayout;
    private TextView gameInfoText;
    private LinearLayout gameServerLayout;
    private TextView gameServerText;
    private LinearLayout cardCatesLayout;
    private TextView cardCatesText;
    private LinearLayout cardCatesLayout09;
    private TextView cardCatesText09;
    private LinearLayout cardPointsLayout;
    private TextView cardPointsText;
    private LinearLayout gameServerLayoutAlt;

    private TextView commonRoleButton;

    private EditText roleNameInput;
    private EditText roleLevelInput;
    private EditText roleDescriptionInput;

    private TextView totalPriceText;
    private TextView quantityTextAlt;
    private TextView totalPriceTextAlt;
    private TextView goodsTypeTextAlt;
    private Button buyNowButton;

    private String goodsNo;
    private String serverId;
    private String roleName;
    private String roleLevel;
    private String roleDescription;
    /**
     * Set from the goods details when they arrive and read again in submitOrder to decide whether
     * role input is required.
     */
    private String goodsTypeId;
    /**
     * Starts at 1 and is overwritten from the intent extra; it only changes later when the cart
     * update call reports back in showCartItemUpdated.
     */
    private int quantity = 1;
    /**
     * Two fixed decimals for non-integer currencies, e.g. 37.5 formats as "37.50".
     */
    private DecimalFormat priceFormat;
    private double unitPrice;//物品單項定價
    private double totalPrice;//物品合計价格
    private String currencySuffix;//货币单位

    /**
     * Stays null until a non-empty saved-role reply builds it; the common-role click checks for
     * that before showing it.
     */
    private OptionsPickerView rolePicker;

    /**
     * Copied from the application in onResume. Type 1 shows totals as whole numbers; any other
     * type shows two decimals.
     */
    private int currencyType;

    /**
     * Cleared and refilled on each successful role reply; the picker's first-level index selects
     * from this list.
     */
    private ArrayList<UserCommUsedRoleItem> usedRoles = new ArrayList<>();

    private GoodsOrderPresenter goodsPresenter;
    private GoodsInfoDetail goodsDetail;
    private ShoppingCartApi shoppingCartApi;

    /**
     * Static, so it is shared by every instance of this screen. submitOrder refuses to send an
     * order while it is false.
     */
    private static boolean userInfoLoaded = false;

    /**
     * Parsed from the remaining count in the goods details; it is the ceiling the plus button
     * compares against with equality.
     */
    private int stockCount;//库存量

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // When the base class redirects, setup stops here and no views or presenters are created.
        if(redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_create_order__game_card_claim, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.subtitle_confirm_order));
        showNoticeImage(R.drawable.ic_shopping_cart_white);
        // The cart icon in the header closes this screen through onClick.
        noticeFrame.setOnClickListener(this);

        priceFormat = new DecimalFormat("0.00");

        findViews();

        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // Falls back to 1 when the extra is absent; the total is later computed from this value.
        quantity = getIntent().getIntExtra("KEY_GOODS_NUM", 1);
        quantityText.setText("" + quantity);

        goodsPresenter = new GoodsOrderPresenter(this, this);
        shoppingCartApi = new ShoppingCartApi(this, this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        sendScreenView("ordering", "", "");

        int currencyType;
        int accessId = 0;
        // Unboxing a null stored value throws NullPointerException, which is treated as no user id
        // and so leads to login.
        try{
            accessId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
        }catch(NullPointerException e){
            accessId = 0;
        }
        currencyType = ShopApplication.getCurrencyType();
        this.currencyType = currencyType;
        // No stored uid or a non-positive currency type sends the user to login, and neither user
        // info nor goods details are requested.
        if(accessId == 0 || currencyType <= 0){
            gotoLogin(false);
        }else{
            UserInfor user = ShopApplication.loadUserInfor();
            // With no cached user, the flag is cleared and the user center is fetched only when
            // the network is up and the access token is non-empty; showResult sets the flag from
            // the reply.
            if(user == null){
                userInfoLoaded = false;
                if(checkNetworkAvailable() && ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())){
                    goodsPresenter.loadUserCenter();
                }
            }else{
                userInfoLoaded = true;
            }
            // Goods details are requested on every resume, so coming back re-renders the view and
            // recomputes the total from the current quantity.
            if(checkNetworkAvailable()){
                goodsPresenter.loadGoodsDetail(goodsNo, currencyType);
            }
        }
    }

    @Override
    public void onApiResult(String data, int errorCode, Object tag){
        // A failure carrying the user-data tag clears userInfoLoaded, which keeps buy-now blocked.
        if("獲取當前登錄用戶數據失敗".equals(tag)){
            userInfoLoaded = false;
        }
        // A session message or login error code in any failed call shows the login-expired dialog.
        if(handleSessionMessage(data) || handleLoginCode(errorCode)){
            showLoginExpiredDialog(false);
        }
    }

    @Override
    public void showUsedRole(@Nullable UserCommUsedRoleModel model){
        // A failed or empty role reply leaves the current list and picker as they are.
        if(model.isSuccess() && model.getData().size() > 0){
            if(usedRoles != null && usedRoles.size() > 0){
                usedRoles.clear();
            }
            usedRoles.addAll(model.getData());
            // The picker is rebuilt on every successful reply so it reflects the refreshed list.
            showUsedRolePicker();
        }
    }

    @Override
    public void showGoodsDetail(@Nullable GoodsInfoDetail model){
        if(model == null || "".equals(model)){
            showTimedDialog("伺服器不給力", 3000, false);
            finish();
        }
        goodsDetail = model;
        if(goodsDetail != null){
            goodsTypeId = goodsDetail.getType().getGoodsType().getId();
            // Saved roles are fetched only for the goods types that also require role input in
            // submitOrder.
            if(!"04".equals(goodsTypeId) && !"09".equals(goodsTypeId) && !"03".equals(goodsTypeId) && !"11".equals(goodsTypeId)){
                if(checkNetworkAvailable()){
                    goodsPresenter.loadUserCommUsedRoles(goodsDetail.getType().getGameServer().getId());
                }
            }
            // The minus icon starts grey; the plus icon turns grey at once when only one unit
            // remains in stock.
            stockCount = Integer.parseInt(goodsDetail.getiRemainNums());
            decreaseButton.setImageResource(R.drawable.ic_shopping_cart_minus_grey);
            if(stockCount == 1){
                increaseButton.setImageResource(R.drawable.ic_shopping_cart_plus_grey);
            }

            // The price text holds an amount and a suffix separated by a space. For "12.5 X" the
            // suffix is X and unitPrice is 12.5; with quantity 3 the total becomes 37.5.
            currencySuffix = goodsDetail.getDcPrice().split(" ")[1];
            unitPrice = Double.parseDouble(goodsDetail.getDcPrice().split(" ")[0]);;
            totalPrice = MathUtils.multiply(unitPrice, quantity);

            renderGoodsInfo();
        }
    }

    @Override
    public void showRoleMessage(String data){
        try{
            JSONObject json = new JSONObject(data);
            if(json.getBoolean("status")){
                String orderId = json.getString("data");
                Intent intent = new Intent(this, OrderPayTypeListActivity.class);
                intent.putExtra("KEY_ORDER_ID", orderId);
                startActivity(intent);
            }else{
                // The event label joins the error code and info text, e.g. code 5 with info "x"
                // gives "5_x".
                sendEvent("ordering", "buy now button fail", getErrCode(json) + "_" + json.getString("info"));
                String message = json.getString("info");
                if(handleSessionMessage(message) || handleLoginCode(getErrCode(json))){
                    showLoginExpiredDialog(false);
                }else{
                    showTimedDialog(message, 3000, false);
                }
            }
        }catch(JSONException e){
            sendEvent("ordering", "buy now button fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void showResult(String s, int errorCode, boolean success){
        if(success){
            try{
                ShopApplication.setUserInfor(new UserInfor(s));
                userInfoLoaded = true;
            }catch(JSONException e){
                e.printStackTrace();
                userInfoLoaded = false;
            }
        }else{
            userInfoLoaded = false;
            if(handleSessionMessage(s) || handleLoginCode(errorCode)){
                showLoginExpiredDialog(false);
            }
        }
    }

    @Override
    public void showCartItemUpdated(String message, boolean success, int qty, int items){
        if(success){
            quantity = items;
            try{
                JSONObject json = new JSONObject(message);
                if(json.getBoolean("status")){
                    // An increase adds one unit price to the total, a decrease subtracts one.
                    if(qty < items){//count + 1
                        // Reaching the stock ceiling greys the plus icon.
                        if(quantity == stockCount){
                            increaseButton.setImageResource(R.drawable.ic_shopping_cart_plus_grey);
                        }
                        refreshPriceIncrease();
                    }else if(qty > items){//count - 1
                        if(quantity == 1){
                            decreaseButton.setImageResource(R.drawable.ic_shopping_cart_minus_grey);
                        }
                        refreshPriceDecrease();
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cart list, add, remove and count replies are part of ShoppingCartView but are not used by
     * this screen.
     */
    @Override
    public void showShoppingCart(ShoppingCartModel goodsList){

    }

    @Override
    public void showCartAdded(String d, boolean succes){

    }

    @Override
    public void showCartItemRemoved(String d, boolean succes){

    }

    @Override
    public void showCartGoodsNum(String data, boolean success){

    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.notice_frame:
                if(AppUtils.isFastClick()){
                    return;
                }
                finish();
                break;
            case R.id.activity_create_order_game_card_claim_cp_9:
                if(AppUtils.isFastClick()){
                    return;
                }
                // The picker needs to be built and the role list to be non-empty; otherwise a
                // short "no saved info" dialog appears.
                if(rolePicker != null && usedRoles.size() > 0){
                    rolePicker.show();
                }else{
                    showTimedDialog("沒有常用信息", 2000, false);
                }
                break;
            case R.id.activity_create_order_buy_now:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("ordering", "buy now button", "");
                if(checkNetworkAvailable()){
                    submitOrder();
                }
                break;
            case R.id.activity_game_card_claim_item_decrease_button:
                // One is the minimum. Stepping down from the stock ceiling turns the plus icon
                // orange again before the request is sent.
                if(quantity == 1){
                    showTimedDialog("已達到最低購買數量", 2000, false);
                    break;
                }else if(quantity == stockCount){
                    increaseButton.setImageResource(R.drawable.ic_shopping_cart_plus_orange);
                }
                if(checkNetworkAvailable()){
                    // Only the request is sent here; quantity and the total change when
                    // showCartItemUpdated receives the reply.
                    shoppingCartApi.updateCartItem(goodsNo, quantity - 1, quantity);
                }
                break;
            case R.id.activity_game_card_claim_item_increase_button:
                // For example, with stockCount 5 and quantity 5 the limit dialog appears and no
                // request is sent. Stepping up from 1 turns the minus icon orange.
                if(quantity == stockCount){
                    showTimedDialog("已達到購買上限", 2000, false);
                    break;
                }else if(quantity == 1){
                    decreaseButton.setImageResource(R.drawable.ic_shopping_cart_minus_orange);
                }
                if(checkNetworkAvailable()){
                    // The arguments are the requested count followed by the current count, the
                    // same order as the decrease request.
                    shoppingCartApi.updateCartItem(goodsNo, quantity + 1, quantity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus){
        switch(view.getId()){
            case R.id.activity_create_order_player_role_info_input:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("ordering", "role name", "");
                break;
            case R.id.activity_create_order_player_server_range_input:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("ordering", "role ranking", "");
                break;
            case R.id.activity_create_order_player_description_input:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("ordering", "role description", "");
                break;
            default:
                break;
        }
    }

    /**
     * setUpUI runs on the root first, so a touch on any non-input view hides the keyboard; the
     * click and focus listeners are wired after the views are found.
     */
    private void findViews(){
        rootLayout = findViewById(R.id.activity_create_order_game_card_claim_ll);
        setUpUI(rootLayout);

        goodsImage = (IMBaseImageView) findViewById(R.id.goodsImage);
        goodsNameText = (TextView) findViewById(R.id.goodsNameText);
        priceText = (TextView) findViewById(R.id.priceText);
        goodsTypeText = (TextView) findViewById(R.id.goodsTypeText);
        decreaseButton = (ImageView) findViewById(R.id.activity_game_card_claim_item_decrease_button);
        decreaseButton.setOnClickListener(this);
        quantityText = (TextView) findViewById(R.id.activity_game_card_claim_item_quantity);
        increaseButton = (ImageView) findViewById(R.id.activity_game_card_claim_item_increase_button);
        increaseButton.setOnClickListener(this);

        gameInfoLayout = (LinearLayout) findViewById(R.id.activity_create_order__game_card_claim_gi_li);
        gameInfoText = (TextView) findViewById(R.id.activity_create_order__game_card_claim_gi_list);
        gameServerLayout = (LinearLayout) findViewById(R.id.activity_create_order__game_card_claim_gs_li);
        gameServerText = (TextView) findViewById(R.id.activity_create_order__game_card_claim_gs_list);
        cardCatesLayout = (LinearLayout) findViewById(R.id.activity_create_order__game_card_claim_cc_li);
        cardCatesText = (TextView) findViewById(R.id.activity_create_order__game_card_claim_cc_list);
        cardCatesLayout09 = (LinearLayout) findViewById(R.id.activity_create_order__game_card_claim_cc_li_09);
        cardCatesText09 = (TextView) findViewById(R.id.activity_create_order__game_card_claim_cc_list_09);
        cardPointsLayout = (LinearLayout) findViewById(R.id.activity_create_order__game_card_claim_cp_li);
        cardPointsText = (TextView) findViewById(R.id.activity_create_order__game_card_claim_cp_list);
        gameServerLayoutAlt = (LinearLayout) findViewById(R.id.activity_create_order__game_card_claim_gs_li_alt);

        commonRoleButton = (TextView) findViewById(R.id.activity_create_order_game_card_claim_cp_9);
        commonRoleButton.setOnClickListener(this);

        roleNameInput = (EditText) findViewById(R.id.activity_create_order_player_role_info_input);
        roleLevelInput = (EditText) findViewById(R.id.activity_create_order_player_server_range_input);
        roleDescriptionInput = (EditText) findViewById(R.id.activity_create_order_player_description_input);
        roleDescriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                // Done, the null action sent for a hardware Enter, or an action id equal to this
                // view's id hides the keyboard and consumes the event; other actions fall through.
                if(actionId == R.id.activity_create_order_player_description_input ||
                        actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE){
                    hideSoftInput(CreateOrderShoppingCartActivity.this);
                    AppUtils.hideSoftInputForView(CreateOrderShoppingCartActivity.this, roleDescriptionInput);
                    return true;
                }
                return false;
            }
        });

        totalPriceText = (TextView) findViewById(R.id.activity_create_order_game_card_claim_total);
        quantityTextAlt = (TextView) findViewById(R.id.activity_game_card_claim_item_quantity_alt);
        totalPriceTextAlt = (TextView) findViewById(R.id.activity_create_order_game_card_claim_total_alt);
        goodsTypeTextAlt = (TextView) findViewById(R.id.goodsTypeTextAlt);

        buyNowButton = (Button) findViewById(R.id.activity_create_order_buy_now);
        buyNowButton.setOnClickListener(this);

        roleNameInput.setOnFocusChangeListener(this);
        roleLevelInput.setOnFocusChangeListener(this);
        roleDescriptionInput.setOnFocusChangeListener(this);
    }

    /**
     * Currency type 1 truncates the total, e.g. 37.5 shows as "37" plus the suffix; other types
     * show "37.50". The goods type then chooses which detail rows appear. Type 04 shows card
     * category and points, 09 uses its own category row, 03 and 11 show game and server, and any
     * other type also shows the extra server row, matching the role-input types.
     */
    private void renderGoodsInfo(){
        //顯示物品總金額
        if(currencyType == 1){//金額顯示整數
            totalPriceText.setText((int) totalPrice + currencySuffix);
            totalPriceTextAlt.setText("" + (int) totalPrice);
        }else{
            totalPriceText.setText(priceFormat.format(totalPrice) + currencySuffix);
            totalPriceTextAlt.setText(priceFormat.format(totalPrice));
        }

        goodsImage.setDefaultImageRes(R.drawable.default_product);//设置默认图片
        goodsImage.setCorner(20);//设置圆角弧度
        goodsImage.setImageUrl(goodsDetail.getSmallImageUrl());

        //*******增加遊戲等級圖片********
        goodsNameText.setText(SpanUtils.levelIconSpan(this, goodsDetail.getNcGoodsName(), goodsDetail.getType().getGoodsType().getId()));
        priceText.setText(goodsDetail.getDcPrice().split(" ")[0]);
        // Currency types other than 1, 2 and 3 leave both type labels as the layout sets them.
        switch(currencyType){
            case 1:
                goodsTypeText.setText(getResources().getString(R.string.create_order_list_goods_cate_3));
                goodsTypeTextAlt.setText(getResources().getString(R.string.create_order_list_goods_cate_3));
                break;
            case 2:
                goodsTypeText.setText(getResources().getString(R.string.create_order_list_goods_cate_2));
                goodsTypeTextAlt.setText(getResources().getString(R.string.create_order_list_goods_cate_2));
                break;
            case 3:
                goodsTypeText.setText(getResources().getString(R.string.create_order_list_goods_cate_4));
                goodsTypeTextAlt.setText(getResources().getString(R.string.create_order_list_goods_cate_4));
                break;
            default:
                break;
        }

        String goodsTypeId = goodsDetail.getType().getGoodsType().getId();
        if("04".equals(goodsTypeId)){
            cardCatesLayout.setVisibility(View.VISIBLE);
            cardCatesText.setText(goodsDetail.getType().getCardCates().getTitle());
            cardPointsLayout.setVisibility(View.VISIBLE);
            cardPointsText.setText(goodsDetail.getType().getCardPoints().getTitle());
        }else if("09".equals(goodsTypeId)){
            cardCatesLayout09.setVisibility(View.VISIBLE);
            cardCatesText09.setText(goodsDetail.getType().getCardCates().getTitle());
            cardPointsLayout.setVisibility(View.VISIBLE);
            cardPointsText.setText(goodsDetail.getType().getCardPoints().getTitle());
        }else if("03".equals(goodsTypeId) || "11".equals(goodsTypeId)){
            gameInfoLayout.setVisibility(View.VISIBLE);
            gameInfoText.setText(goodsDetail.getType().getGameInfo().getTitle());
            gameServerLayout.setVisibility(View.VISIBLE);
            gameServerText.setText(goodsDetail.getType().getGameServer().getTitle());
        }else{
            gameInfoLayout.setVisibility(View.VISIBLE);
            gameInfoText.setText(goodsDetail.getType().getGameInfo().getTitle());
            gameServerLayout.setVisibility(View.VISIBLE);
            gameServerText.setText(goodsDetail.getType().getGameServer().getTitle());
            gameServerLayoutAlt.setVisibility(View.VISIBLE);
        }
    }

    private void showUsedRolePicker(){
        // Builds a picker over usedRoles. A selection copies the chosen role's name, level and
        // description into the three inputs using the first-level index.
        OptionsPickerView.OptionsPickerBuilder builder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener(){
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v){
                //返回的分别是三个级别的选中位置
                UserCommUsedRoleItem rolePicked = usedRoles.get(options1);
                roleNameInput.setText(rolePicked.getNvRoleName());
                roleLevelInput.setText(rolePicked.getVcRoleLevel());
                roleDescriptionInput.setText(rolePicked.getNvRoleCharacter());
            }
        });
        //動態設置自定義佈局
        builder.setLayoutRes(R.layout.role_picker_custom, new CustomLayoutListener(){
            @Override
            public void customLayout(View v){
                TextView confirmButton = (TextView) v.findViewById(R.id.pickerview_custom_drue);
                confirmButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // rolePicker is read when the button is tapped, by which time it has been
                        // assigned below; returnData delivers the selection to the listener before
                        // the picker closes.
                        rolePicker.returnData();
                        rolePicker.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(15, true);
        builder.setDividerColor(Color.DKGRAY);
        builder.setSelectOptions(0);
        builder.setBgColor(Color.WHITE);
        builder.setLineSpacingMultiplier(1.6f);
        // Touches outside the picker do not close it, so only the confirm button dismisses it.
        builder.setOutSideCancelable(false);
        builder.setOutSideColor(0x66000000);
        rolePicker = builder.build();

        rolePicker.setPicker(usedRoles);
    }

    /**
     * Adds one unit price to the running total. For example, 37.5 plus 12.5 gives 50.0, shown as
     * "50" for currency type 1 or "50.00" otherwise; quantity was already updated by
     * showCartItemUpdated.
     */
    private void refreshPriceIncrease(){
        totalPrice = MathUtils.add(totalPrice, unitPrice);
        quantityText.setText("" + quantity);
        quantityTextAlt.setText("" + quantity);
        if(currencyType == 1){
            totalPriceText.setText((int) totalPrice + currencySuffix);
            totalPriceTextAlt.setText("" + (int) totalPrice);
        }else{
            totalPriceText.setText(priceFormat.format(totalPrice).toString() + currencySuffix);
            totalPriceTextAlt.setText(priceFormat.format(totalPrice).toString());
        }
    }

    /**
     * Subtracts one unit price from the total in the same way, e.g. 50.0 minus 12.5 gives 37.5.
     */
    private void refreshPriceDecrease(){
        totalPrice = MathUtils.subtract(totalPrice, unitPrice);
        quantityText.setText("" + quantity);
        quantityTextAlt.setText("" + quantity);
        if(currencyType == 1){
            totalPriceText.setText((int) totalPrice + currencySuffix);
            totalPriceTextAlt.setText("" + (int) totalPrice);
        }else{
            totalPriceText.setText(priceFormat.format(totalPrice) + currencySuffix);
            totalPriceTextAlt.setText(priceFormat.format(totalPrice));
        }
    }

    /**
     * Refuses while user info is not loaded and returns quietly if the goods details have not
     * arrived. Goods types 04, 09, 03 and 11 send empty role fields with server "0"; any other
     * type needs a role name and level, takes an optional description, and uses the goods' game
     * server id.
     */
    private void submitOrder(){
        if(!userInfoLoaded){
            showTimedDialog("伺服器不給力", 2000, false);
        }else{
            if(goodsDetail == null){
                return;
            }
            goodsTypeId = goodsDetail.getType().getGoodsType().getId();
            if("04".equals(goodsTypeId) || "09".equals(goodsTypeId) || "03".equals(goodsTypeId) || "11".equals(goodsTypeId)){
                roleName = "";
                roleLevel = "";
                roleDescription = "";
                serverId = "0";
            }else{
                roleName = roleNameInput.getText().toString().trim();
                if(roleName == null || "".equals(roleName)){
                    showTimedDialog("請輸入角色名", 2000, false);
                    return;
                }
                roleLevel = roleLevelInput.getText().toString().trim();
                if(roleLevel == null || "".equals(roleLevel)){
                    showTimedDialog("請輸入角色等級", 2000, false);
                    return;
                }
                roleDescription = roleDescriptionInput.getText().toString().trim();
                if(roleDescription == null || "".equals(roleDescription)){
                    roleDescription = "";
                }
                serverId = goodsDetail.getType().getGameServer().getId();
            }

            if(checkNetworkAvailable()){
                // The reply arrives in showRoleMessage, which opens the pay-type list on success.
                goodsPresenter.createShopcartOrder(goodsNo, serverId, quantity, roleName, roleLevel, roleDescription);

                // Sends an analytics impression as a screen view named "searchResults"; the
                // product fields are fixed literals, separate from goodsDetail.
                Product product = new Product();
                product.setId("P12345");
                product.setName("Android Warhol T-Shirt");
                product.setCategory("Apparel/T-Shirts");
                product.setBrand("Google");
                product.setVariant("Black");
                product.setPosition(1);
                product.setCustomDimension(1, "Member");
                HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
                builder.addImpression(product, "Search Results");
                HitBuilders.ScreenViewBuilder screenViewBuilder = (HitBuilders.ScreenViewBuilder) builder;
                ShopApplication app = (ShopApplication) getApplication();
                Tracker tracker = ShopApplication.getAnalyticsTracker();
                tracker.setScreenName("searchResults");
                tracker.send(screenViewBuilder.build());
            }
        }
    }

    /**
     * Acts only when the window's soft-input mode is unspecified. It sets the mode to hidden, then
     * writes unspecified back into the attributes field so the check passes again on later calls.
     */
    public static void hideSoftInput(Activity context){
        if(context.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            context.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Walks the view tree recursively. Each non-EditText view gets a touch listener that hides the
     * keyboard, replacing any touch listener set earlier. Returning false lets the touch continue
     * to the view's normal handling.
     */
    public void setUpUI(final View target){//触摸非输入框的View时隐藏软键盘
        if(!(target instanceof EditText)){//让非输入框的View都监听
            target.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    hideSoftInput(CreateOrderShoppingCartActivity.this);
                    AppUtils.hideSoftInputForView(CreateOrderShoppingCartActivity.this, target);
                    return false;
                }
            });
        }
        if(target instanceof ViewGroup){//如果是ViewGroup的话,递归查找子view
            for(int i = 0; i < ((ViewGroup) target).getChildCount(); i++){
                View innerView = ((ViewGroup) target).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}

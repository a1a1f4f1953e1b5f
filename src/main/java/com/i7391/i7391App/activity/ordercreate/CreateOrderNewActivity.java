/*
 * Runs the order screen for one goods item, identified by the KEY_GOODS_NO intent extra. On each
 * resume it checks the stored user id and currency type, then asks GoodsOrderPresenter for the
 * login state and the goods detail. The presenter answers through the view callbacks:
 * showGoodsDetail sets the price, count and limits, then bindGoodsInfo fills the header and shows
 * the sections for the goods type id. The plus and minus buttons keep purchaseCount between 1 and
 * remainingNums and move totalPrice one unit at a time. Buy now checks the role inputs and sends
 * createSubOrder, and a successful reply opens the payment screen.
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
import com.i7391.i7391App.callback.UserRoleView;
import com.i7391.i7391App.model.UserCommUsedRoleItem;
import com.i7391.i7391App.model.UserCommUsedRoleModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.presenter.GoodsOrderPresenter;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.SpanUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderNewActivity extends BaseActivity
    implements View.OnClickListener, UserRoleView, View.OnFocusChangeListener {

  /**
   * Set by onResume, showResult and onApiResult, and read by submitOrder, which refuses to order
   * while it is false. It is static, so its value carries over to the next instance of this
   * screen.
   */
  private static boolean loggedIn;

  private View contentLayout;
  private IMBaseImageView goodsImage;
  private TextView goodsNameText;
  private TextView goodsPriceText;
  private TextView goodsTypeText;
  private ImageView minusButton;
  private TextView quantityCountText;
  private ImageView plusButton;
  private LinearLayout gameInfoContainer;
  private TextView gameInfoTitle;
  private LinearLayout gameInfoLayout;
  private TextView gameServerTitle;
  private LinearLayout cardCatesLayout;
  private TextView cardCatesTitle;
  private LinearLayout cardCatesLayout2;
  private TextView cardCatesTitle2;
  private LinearLayout cardPointsLayout;
  private TextView cardPointsTitle;
  private EditText roleNameInput;
  private EditText roleLevelInput;
  private LinearLayout gameServerLayout;
  private TextView usedRoleLabel;
  private EditText roleDescriptionInput;
  private TextView totalNumberText;
  private TextView quantityText;
  private TextView totalPriceText;
  private TextView goodsTypeText2;
  private Button buyNowButton;

  private GoodsInfoDetail goodsInfo;
  /**
   * Parsed from getiRemainNums in showGoodsDetail and used as the upper bound for purchaseCount.
   */
  private int remainingNums;
  private int purchaseCount = 1;
  /**
   * Kept in step with purchaseCount: refreshTotal adds unitPrice, refreshTotalAfterDecrease
   * subtracts it, and refreshTotalForCount recomputes the total from the count.
   */
  private double totalPrice;
  /**
   * Set only in showGoodsDetail's branch for buyers who are not the assigned user, from the first
   * space-separated token of getDcPrice.
   */
  private double unitPrice;
  /**
   * Second space-separated token of getDcPrice, shown after each total. For "12.50 ABC" the suffix
   * is "ABC".
   */
  private String priceSuffix;
  private String goodsNo;
  private String goodsTypeId;
  /**
   * Read from ShopApplication.getCurrencyType on each resume. A value of 1 shows totals cast to
   * int, which drops the fraction. Values 1 to 4 also choose the delivery label in bindGoodsInfo.
   */
  private int accountType;

  private String roleName;
  private String roleLevel;
  private String roleDescription;
  private String gameServerId;

  /**
   * Filled by showUsedRole. The picker's first option index points into this list.
   */
  private ArrayList<UserCommUsedRoleItem> usedRoleItems = new ArrayList<>();

  private GoodsOrderPresenter orderPresenter;
  private DecimalFormat priceFormat;
  private OptionsPickerView usedRolePicker;

  /**
   * Called just after purchaseCount++, so adding one unit keeps the total in step with the count.
   * Example: unit 12.5 and count 2 to 3 moves the total from 25 to 37.5, shown as "37.50" plus the
   * suffix, or "37" when accountType is 1.
   */
  private void refreshTotal() {
    totalPrice = MathUtils.add(totalPrice, unitPrice);
    quantityCountText.setText(purchaseCount + "");
    quantityText.setText(purchaseCount + "");

    if (accountType == 1) {
      totalPriceText.setText(((int) totalPrice + priceSuffix));
      totalNumberText.setText(((int) totalPrice) + "");
    } else {
      totalPriceText.setText(priceFormat.format(totalPrice) + priceSuffix);
      totalNumberText.setText(priceFormat.format(totalPrice));
    }
  }

  /**
   * Computes count times price directly, so any earlier totalPrice is replaced. The quantity
   * labels show the purchaseCount field, not the count argument, so callers pass purchaseCount.
   */
  private void refreshTotalForCount(double orderPrice, int count) {
    totalPrice = MathUtils.multiply(count, orderPrice);
    quantityCountText.setText(purchaseCount + "");
    quantityText.setText(purchaseCount + "");

    if (accountType == 1) {
      totalPriceText.setText(((int) totalPrice + priceSuffix));
      totalNumberText.setText(((int) totalPrice) + "");
    } else {
      totalPriceText.setText(priceFormat.format(totalPrice) + priceSuffix);
      totalNumberText.setText(priceFormat.format(totalPrice));
    }
  }

  /**
   * Mirror of refreshTotal, called just after purchaseCount--. Example: unit 12.5 and count 3 to 2
   * moves the total from 37.5 to 25.
   */
  private void refreshTotalAfterDecrease() {
    totalPrice = MathUtils.subtract(totalPrice, unitPrice);
    quantityCountText.setText(purchaseCount + "");
    quantityText.setText(purchaseCount + "");

    if (accountType == 1) {
      totalPriceText.setText(((int) totalPrice + priceSuffix));
      totalNumberText.setText(((int) totalPrice) + "");
    } else {
      totalPriceText.setText(priceFormat.format(totalPrice).toString() + priceSuffix);
      totalNumberText.setText(priceFormat.format(totalPrice).toString());
    }
  }

  /**
   * Reads goodsInfo and totalPrice, so it must run after showGoodsDetail has set both.
   */
  private void bindGoodsInfo() {
    if (accountType == 1) {
      totalPriceText.setText(((int) totalPrice + priceSuffix));
      totalNumberText.setText(((int) totalPrice) + "");
    } else {
      totalPriceText.setText(priceFormat.format(totalPrice) + priceSuffix);
      totalNumberText.setText(priceFormat.format(totalPrice));
    }

    goodsImage.setDefaultImageRes(R.drawable.order_goods_default_image);
    goodsImage.setCorner(20);
    goodsImage.setImageUrl(goodsInfo.getSmallImageUrl());

    goodsNameText.setText(SpanUtils.levelIconSpan(this,
        goodsInfo.getNcGoodsName(),
        goodsInfo.getType().getGoodsType().getId()));

    // Shows only the number part of the price string, without the suffix.
    goodsPriceText.setText(goodsInfo.getDcPrice().split(" ")[0]);

    // The switch has no default, so any other currency type leaves both delivery labels as they
    // were.
    switch (accountType) {
      case 1:
        goodsTypeText.setText(getResources().getString(R.string.order_deliver_type_token));
        goodsTypeText2.setText(getResources().getString(R.string.order_deliver_type_token));
        break;
      case 2:
        goodsTypeText.setText(getResources().getString(R.string.order_deliver_type_vendor));
        goodsTypeText2.setText(getResources().getString(R.string.order_deliver_type_vendor));
        break;
      case 3:
        goodsTypeText.setText(getResources().getString(R.string.order_deliver_type_trade));
        goodsTypeText2.setText(getResources().getString(R.string.order_deliver_type_trade));
        break;
      case 4:
        goodsTypeText.setText(getResources().getString(R.string.order_deliver_type_other));
        goodsTypeText2.setText(getResources().getString(R.string.order_deliver_type_other));
        break;
    }

    String typeId = goodsInfo.getType().getGoodsType().getId();

    // Types 04 and 09 show card category and points rows, with 09 using the second category
    // layout. Types 03 and 11 show game info without the server row. Every other type also shows
    // the server row, and these are the types for which submitOrder reads the role inputs.
    if ("04".equals(typeId)) {
      cardCatesLayout.setVisibility(View.VISIBLE);
      cardCatesTitle.setText(goodsInfo.getType().getCardCates().getTitle());
      cardPointsLayout.setVisibility(View.VISIBLE);
      cardPointsTitle.setText(goodsInfo.getType().getCardPoints().getTitle());
    } else if ("09".equals(typeId)) {
      cardCatesLayout2.setVisibility(View.VISIBLE);
      cardCatesTitle2.setText(goodsInfo.getType().getCardCates().getTitle());
      cardPointsLayout.setVisibility(View.VISIBLE);
      cardPointsTitle.setText(goodsInfo.getType().getCardPoints().getTitle());
    } else if ("03".equals(typeId) || "11".equals(typeId)) {
      gameInfoContainer.setVisibility(View.VISIBLE);
      gameInfoTitle.setText(goodsInfo.getType().getGameInfo().getTitle());
      gameInfoLayout.setVisibility(View.VISIBLE);
      gameServerTitle.setText(goodsInfo.getType().getGameServer().getTitle());
    } else {
      gameInfoContainer.setVisibility(View.VISIBLE);
      gameInfoTitle.setText(goodsInfo.getType().getGameInfo().getTitle());
      gameInfoLayout.setVisibility(View.VISIBLE);
      gameServerTitle.setText(goodsInfo.getType().getGameServer().getTitle());
      gameServerLayout.setVisibility(View.VISIBLE);
    }
  }

  private void submitOrder() {
    // While not logged in it shows a dialog and reloads the user center. The user must press buy
    // again after showResult sets the flag.
    if (!loggedIn) {
      showTimedDialog("伺服器不給力", 2000, false);
      if (checkNetworkAvailable()) {
        orderPresenter.loadUserCenter();
      }
      return;
    }

    if (goodsInfo == null) {
      return;
    }

    // Sent as the assigned user id of the sub-order.
    int iAssignUserId = Integer.parseInt(goodsInfo.getiAssignUserId());

    goodsTypeId = goodsInfo.getType().getGoodsType().getId();

    // These four types need no role data, so blank strings and server id "0" are sent.
    if ("04".equals(goodsTypeId) || "09".equals(goodsTypeId) || "03".equals(goodsTypeId) || "11"
        .equals(goodsTypeId)) {
      roleName = "";
      roleLevel = "";
      roleDescription = "";
      gameServerId = "0";
    } else {
      roleName = roleNameInput.getText().toString().trim();
      // Input that is empty or only whitespace stops the order with a dialog. Level is checked the
      // same way below.
      if (roleName == null || "".equals(roleName)) {
        showTimedDialog("請輸入角色名", 2000, false);
        return;
      }

      roleLevel = roleLevelInput.getText().toString().trim();
      if (roleLevel == null || "".equals(roleLevel)) {
        showTimedDialog("請輸入角色等級", 2000, false);
        return;
      }

      // The description is optional and is sent as an empty string when blank.
      roleDescription = roleDescriptionInput.getText().toString().trim();
      if (roleDescription == null || "".equals(roleDescription)) {
        roleDescription = "";
      }

      // The server id comes from the goods detail, not from user input.
      gameServerId = goodsInfo.getType().getGameServer().getId();
    }

    // After the order request, a screen view hit carrying a product impression built from fixed
    // literals is sent through the application's analytics tracker.
    if (checkNetworkAvailable()) {
      orderPresenter.createSubOrder(goodsTypeId,
          iAssignUserId,
          0,
          goodsNo,
          purchaseCount,
          gameServerId,
          roleName,
          roleLevel,
          roleDescription);

      Product product = new Product()
          .setId("P12345")
          .setName("Android Warhol T-Shirt")
          .setCategory("Apparel/T-Shirts")
          .setBrand("Google")
          .setVariant("Black")
          .setPosition(1)
          .setCustomDimension(1, "Member");

      HitBuilders.HitBuilder builder = new HitBuilders.ScreenViewBuilder();
      builder.addImpression(product, "Search Results");

      ShopApplication application = (ShopApplication) getApplication();
      Tracker mTracker = ShopApplication.getAnalyticsTracker();
      mTracker.setScreenName("searchResults");
      mTracker.send(builder.build());
    }
  }

  /**
   * Acts only when the window's soft input mode is unspecified. It asks for the keyboard to be
   * hidden, then writes unspecified back into the attributes so the same check passes on the next
   * touch.
   */
  public static void resetSoftInputMode(Activity activity) {
    if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
      activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }
  }

  /**
   * Walks the whole view tree recursively. Each non-EditText gets a listener that returns false,
   * so its own touch handling still runs after the keyboard is hidden.
   */
  public void setUpUI(View view) {
    // Touching anything other than an EditText hides the soft keyboard
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          resetSoftInputMode(CreateOrderNewActivity.this);
          AppUtils.hideSoftInputForView(CreateOrderNewActivity.this, view);
          return false;
        }
      });
    }

    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setUpUI(innerView);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When this returns true, the rest of the setup is skipped.
    if (redirectToSplash(savedInstanceState)) {
      return;
    }

    // The layout is inflated into rootView, which comes from BaseActivity. findViews must run
    // before any presenter callback, because the callbacks touch these views.
    LayoutInflater.from(this).inflate(R.layout.content_create_order, rootView);
    applyDefaultStatusBarColor();
    showSubtitle(getResources().getString(R.string.text_create_tab_title));
    showNoticeImage(R.drawable.global_msg_icon);
    noticeFrame.setOnClickListener(this);

    priceFormat = new DecimalFormat("0.00");

    findViews();

    // Kept for onResume, which passes it to loadGoodsDetail.
    goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");

    orderPresenter = new GoodsOrderPresenter(this, this);
  }

  private void findViews() {
    contentLayout = findViewById(R.id.content_create_order);
    // Hooks the keyboard-hiding listeners onto the content tree before the other views are looked
    // up.
    setUpUI(contentLayout);

    goodsImage = (IMBaseImageView) findViewById(R.id.goods_image);
    goodsNameText = (TextView) findViewById(R.id.goods_name);
    goodsPriceText = (TextView) findViewById(R.id.goods_price);
    goodsTypeText = (TextView) findViewById(R.id.goods_type);

    minusButton = (ImageView) findViewById(R.id.minus_btn);
    minusButton.setOnClickListener(this);

    quantityCountText = (TextView) findViewById(R.id.quantity_count);

    plusButton = (ImageView) findViewById(R.id.plus_btn);
    plusButton.setOnClickListener(this);

    gameInfoContainer = (LinearLayout) findViewById(R.id.game_info_container);
    gameInfoTitle = (TextView) findViewById(R.id.game_info_title);
    gameInfoLayout = (LinearLayout) findViewById(R.id.game_info_layout);
    gameServerTitle = (TextView) findViewById(R.id.game_server_title);
    cardCatesLayout = (LinearLayout) findViewById(R.id.card_cates_layout1);
    cardCatesTitle = (TextView) findViewById(R.id.card_cates_title1);
    cardCatesLayout2 = (LinearLayout) findViewById(R.id.card_cates_layout2);
    cardCatesTitle2 = (TextView) findViewById(R.id.card_cates_title2);
    cardPointsLayout = (LinearLayout) findViewById(R.id.card_points_layout);
    cardPointsTitle = (TextView) findViewById(R.id.card_points_title);

    roleNameInput = (EditText) findViewById(R.id.role_name);
    roleLevelInput = (EditText) findViewById(R.id.level_rank);
    gameServerLayout = (LinearLayout) findViewById(R.id.server_info_layout);
    usedRoleLabel = (TextView) findViewById(R.id.used_role);
    usedRoleLabel.setOnClickListener(this);

    roleDescriptionInput = (EditText) findViewById(R.id.role_description);
    roleDescriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action, IME_NULL (such as Enter on a hardware keyboard) or an action id equal
        // to the field id hides the keyboard and consumes the event. Other actions fall through.
        if (actionId == R.id.role_description
            || actionId == EditorInfo.IME_NULL
            || actionId == EditorInfo.IME_ACTION_DONE) {
          resetSoftInputMode(CreateOrderNewActivity.this);
          AppUtils.hideSoftInputForView(CreateOrderNewActivity.this, roleDescriptionInput);
          return true;
        }
        return false;
      }
    });

    totalNumberText = (TextView) findViewById(R.id.total_number);
    quantityText = (TextView) findViewById(R.id.quantity_number);
    totalPriceText = (TextView) findViewById(R.id.total_price);
    goodsTypeText2 = (TextView) findViewById(R.id.goods_type2);

    buyNowButton = (Button) findViewById(R.id.btn_buy_now);
    buyNowButton.setOnClickListener(this);

    roleNameInput.setOnFocusChangeListener(this);
    roleLevelInput.setOnFocusChangeListener(this);
    roleDescriptionInput.setOnFocusChangeListener(this);
  }

  /**
   * Builds a new picker each time a role list arrives. Picking a row copies its name, level and
   * description into the three inputs, using options1 as the index into usedRoleItems.
   */
  private void showUsedRolePicker() {
    OptionsPickerView.OptionsPickerBuilder pickerBuilder = new OptionsPickerView
        .OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int options2, int options3, View v) {
        UserCommUsedRoleItem item = usedRoleItems.get(options1);
        roleNameInput.setText(item.getNvRoleName());
        roleLevelInput.setText(item.getVcRoleLevel());
        roleDescriptionInput.setText(item.getNvRoleCharacter());
      }
    });
    pickerBuilder.setLayoutRes(R.layout.pickerview_custom, new CustomLayoutListener() {
      @Override
      public void customLayout(View v) {
        // The custom layout's commit button calls returnData and then dismisses the picker.
        TextView submitButton = (TextView) v.findViewById(R.id.customize_commit);
        submitButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            usedRolePicker.returnData();
            usedRolePicker.dismiss();
          }
        });
      }
    });
    pickerBuilder.setContentTextSize(15, true);
    pickerBuilder.setTextColorOut(Color.DKGRAY);
    pickerBuilder.setTextColorCenter(Color.BLACK);
    pickerBuilder.setBgColor(Color.WHITE);
    pickerBuilder.setLineSpacingMultiplier(1.6f);
    pickerBuilder.setCyclic(false);
    pickerBuilder.setDividerColor(0x66000000);

    usedRolePicker = pickerBuilder.build();
    // The picker shows the shared usedRoleItems list.
    usedRolePicker.setPicker(usedRoleItems);
  }

  @Override
  protected void onResume() {
    // Runs on every return to this screen, so the goods detail is reloaded and showGoodsDetail
    // resets the count and total.
    super.onResume();

    sendScreenView("ordering", "", "");

    int uid = 0;
    try {
      // The stored uid defaults to 0, and a NullPointerException also leaves it at 0, which sends
      // the user to login below.
      uid = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
    } catch (NullPointerException e) {
    }

    accountType = ShopApplication.getCurrencyType();

    if (uid != 0 && accountType > 0) {
      // With no cached user info, loggedIn is cleared, and the user center is fetched only when a
      // non-empty access token exists.
      if (ShopApplication.loadUserInfor() == null) {
        loggedIn = false;
        if (checkNetworkAvailable()
            && ShopApplication.getAccessToken() != null
            && !"".equals(ShopApplication.getAccessToken())) {
          orderPresenter.loadUserCenter();
        }
      } else {
        loggedIn = true;
      }

      if (checkNetworkAvailable()) {
        orderPresenter.loadGoodsDetail(goodsNo, accountType);
      }
    } else {
      gotoLogin(false);
    }
  }

  /**
   * Called by the presenter with the loaded detail.
   */
  @Override
  public void showGoodsDetail(@Nullable GoodsInfoDetail goodsDetail) {
    // A null detail shows a dialog and calls finish, and the null check below skips the rest.
    if (goodsDetail == null || "".equals(goodsDetail)) {
      showTimedDialog("伺服器不給力", 3000, false);
      finish();
    }
    goodsInfo = goodsDetail;
    if (goodsDetail != null) {

      goodsTypeId = goodsInfo.getType().getGoodsType().getId();

      // Saved roles are fetched only for the types that need role input in submitOrder.
      if (!"04".equals(goodsTypeId)
          && !"09".equals(goodsTypeId)
          && !"03".equals(goodsTypeId)
          && !"11".equals(goodsTypeId)) {
        if (checkNetworkAvailable()) {
          orderPresenter.loadUserCommUsedRoles(goodsInfo.getType().getGameServer().getId());
        }
      }

      remainingNums = Integer.parseInt(goodsInfo.getiRemainNums());

      int uid = 0;
      try {
        uid = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
      } catch (NullPointerException e) {
      }

      // A missing uid closes the screen before any price is parsed.
      if (uid == 0) {
        finish();
        return;
      }

      priceSuffix = goodsInfo.getDcPrice().split(" ")[1];

      // When the current user is the assigned user, the count is fixed at all remaining units and
      // the buttons are hidden. Example: 3 remaining at 10 gives a total of 30.
      if (uid == Integer.parseInt(goodsInfo.getiAssignUserId())) {
        minusButton.setVisibility(View.INVISIBLE);
        plusButton.setVisibility(View.INVISIBLE);
        purchaseCount = Integer.parseInt(goodsInfo.getiRemainNums());
        double unitPrice = Double.parseDouble(goodsInfo.getDcPrice().split(" ")[0]);
        refreshTotalForCount(unitPrice, purchaseCount);
      } else {
        // The count starts at 1, so minus starts gray. Plus is also gray when only one unit
        // remains.
        minusButton.setImageResource(R.drawable.minus_btn_gray);
        if (remainingNums == 1) {
          plusButton.setImageResource(R.drawable.plus_btn_gray);
        }
        // The total and unit price begin equal because the count is 1, and refreshTotal builds on
        // both. The count is set back to 1 as well, so a reload on resume keeps it with the total.
        purchaseCount = 1;
        totalPrice = Double.parseDouble(goodsInfo.getDcPrice().split(" ")[0]);
        unitPrice = totalPrice;
        refreshTotalForCount(unitPrice, purchaseCount);
      }

      bindGoodsInfo();
    }
  }

  /**
   * Handles the JSON reply to createSubOrder. When status is true, "data" holds the order id,
   * which is passed to the payment screen as KEY_ORDER_ID.
   */
  @Override
  public void showRoleMessage(String message) {
    try {
      JSONObject json = new JSONObject(message);
      boolean status = json.getBoolean("status");

      if (status) {
        final String orderId = json.getString("data");
        Intent orderPayIntent = new Intent(this, OrderPayTypeListActivity.class);
        orderPayIntent.putExtra("KEY_ORDER_ID", orderId);
        startActivity(orderPayIntent);
      } else {
        // On failure the "info" text and error code are logged as an event. A session or login
        // code then shows the expired-login dialog, and anything else shows the info text.
        String resInfo = json.getString("info");
        sendEvent("ordering", "buy now button fail", getErrCode(json)+"_"+resInfo);
        if (handleSessionMessage(resInfo) || handleLoginCode(getErrCode(json))) {
          showLoginExpiredDialog(false);
        } else {
          showTimedDialog(resInfo, 3000, false);
        }
      }
    } catch (JSONException e) {
      sendEvent("ordering", "buy now button fail", "json解析异常");
      showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
      e.printStackTrace();
    }
  }

  /**
   * Only a successful, non-empty list replaces usedRoleItems and rebuilds the picker. Any other
   * reply keeps the previous list and picker.
   */
  @Override
  public void showUsedRole(@Nullable UserCommUsedRoleModel usedRoleModel) {
    if (usedRoleModel.isSuccess() && usedRoleModel.getData().size() > 0) {
      if (usedRoleItems != null && usedRoleItems.size() > 0) {
        usedRoleItems.clear();
      }
      usedRoleItems.addAll(usedRoleModel.getData());
      showUsedRolePicker();
    }
  }

  /**
   * Example with 3 remaining: count 1 to 2 makes minus active again, 2 to 3 grays plus, and a
   * further tap shows the limit dialog without changing the count.
   */
  protected void increaseQuantity() {
    if (purchaseCount == remainingNums) {
      showTimedDialog("已達到購買上限", 2000, false);
      return;
    }

    if (purchaseCount == 1) {
      minusButton.setImageResource(R.drawable.minus_btn);
    }

    purchaseCount++;
    if (purchaseCount == remainingNums) {
      plusButton.setImageResource(R.drawable.plus_btn_gray);
    }

    refreshTotal();
  }

  /**
   * Mirror of increaseQuantity. Leaving the maximum makes plus active again, and reaching 1 grays
   * minus.
   */
  protected void decreaseQuantity() {
    if (purchaseCount == 1) {
      showTimedDialog("已達到最低購買數量", 2000, false);
      return;
    }

    if (purchaseCount == remainingNums) {
      plusButton.setImageResource(R.drawable.plus_btn);
    }

    purchaseCount--;
    if (purchaseCount == 1) {
      minusButton.setImageResource(R.drawable.minus_btn_gray);
    }

    refreshTotalAfterDecrease();
  }

  @Override
  public void onClick(View v) {
    // The notice, used-role and buy actions drop clicks that come too fast, but plus and minus
    // count every tap.
    switch (v.getId()) {
      case R.id.notice_frame:
        if (AppUtils.isFastClick()) {
          return;
        }
        finish();
        break;

      case R.id.minus_btn:
        decreaseQuantity();
        break;

      case R.id.plus_btn:
        increaseQuantity();
        break;

      case R.id.used_role:
        if (AppUtils.isFastClick()) {
          return;
        }

        // The picker exists only after showUsedRole has delivered at least one role.
        if (usedRolePicker != null && usedRoleItems.size() > 0) {
          usedRolePicker.show();
        } else {
          showTimedDialog("沒有常用信息", 2000, false);
        }
        break;

      case R.id.btn_buy_now:
        if (AppUtils.isFastClick()) {
          return;
        }

        sendEvent("ordering", "buy now button", "");

        // The network is checked here and again inside submitOrder before the request is sent.
        if (checkNetworkAvailable()) {
          submitOrder();
        }
        break;
    }
  }

  /**
   * A specific failure text from the presenter clears loggedIn. Session or login codes show the
   * expired-login dialog.
   */
  @Override
  public void onApiResult(String message, int resultCode, Object showTextInView) {

    if ("獲取當前登錄用戶數據失敗".equals(showTextInView)) {
      loggedIn = false;
    }

    if (handleSessionMessage(message) || handleLoginCode(resultCode)) {
      showLoginExpiredDialog(false);
    }
  }

  /**
   * On success the message is parsed into UserInfor and cached in ShopApplication, which sets
   * loggedIn. A parse error or a failed call clears the flag.
   */
  @Override
  public void showResult(String message, int resultCode, boolean success) {
    if (success) {
      try {
        UserInfor userInfor = new UserInfor(message);
        ShopApplication.setUserInfor(userInfor);
        loggedIn = true;
      } catch (JSONException e) {
        loggedIn = false;
        e.printStackTrace();
      }
    } else {
      loggedIn = false;

      if (handleSessionMessage(message) || handleLoginCode(resultCode)) {
        showLoginExpiredDialog(false);
      }
    }
  }

  /**
   * Sends an analytics event whenever a role input gains or loses focus. Focus changes that come
   * too close together are dropped by the fast-click guard.
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    switch (v.getId()) {
      case R.id.role_name:
        if (AppUtils.isFastClick()) {
          return;
        }

        sendEvent("ordering", "role name", "");
        break;

      case R.id.level_rank:
        if (AppUtils.isFastClick()) {
          return;
        }

        sendEvent("ordering", "role ranking", "");
        break;

      case R.id.role_description:
        if (AppUtils.isFastClick()) {
          return;
        }

        sendEvent("ordering", "role description", "");
        break;
    }
  }
}

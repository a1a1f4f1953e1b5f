/*
 * Screen for creating an assigned listing of an existing card goods for one buyer ID, prefilled
 * from that goods' details. onCreate reads the intent extras, builds the views, creates the
 * presenters and requests the goods detail. onResume requests exchange rates and price limits, and
 * the callbacks showGoodsDetail, showGoodsFlag and showMaxPrice fill in the form, the rate and the
 * hint bounds. Text watchers limit decimals and keep the local and foreign price fields in step.
 * Submit validates the form in screen order and calls createAssignGoods, whose reply arrives in
 * showCreateAssignGoodsResult. The shared fields userType, salePower and goodsCates decide which fields show
 * and how prices are formatted.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代充點數管理模塊
 */

public class GoodsManagerActivity_Assign_Card_Package extends BaseActivity implements SwitchView,
    GoodsManagerView, GoodsFlagView, View.OnClickListener {

  private LinearLayout rootLayout;
  private TextView cardTitleText; // 標題
  private TextView cardSummaryText; // 內容摘要
  private ImeOptionShowMoreLineEditText goodsNameEdit; // 商品標題
  private LinearLayout cardInfoLayout; // 卡包信息
  private TextView sellTypeLabel; // 售賣方式
  private EditText priceEdit; // 售價
  private TextView priceLabel; // 售價幣種
  private EditText foreignPriceEdit; // 外幣售價
  private LinearLayout foreignPriceLayout; // 外幣售價
  private TextView noticeLabel; // 提示
  private LinearLayout wholesaleLayout; // 批發
  private EditText osPriceEdit; // 議價
  private TextView osPriceLabel; // 議價幣種
  private EditText wholesaleTwEdit; // 批發1
  private TextView wholesaleTwLabel; // 批發1幣種
  private EditText wholesaleOsEdit; // 批發2
  private TextView wholesaleOsLabel; // 批發2幣種
  private EditText quantityEdit; // 數量
  private EditText assignUserIdEdit; // ID框
  private TextView descCounter; // 商品描述計數
  private ImeOptionShowMoreLineEditText descEdit; // 商品描述
  private Button submitButton; // 提交按鈕

  /**
   * assignUserId starts from the intent and is overwritten by the parsed ID text on submit;
   * quantity is only set during submit.
   */
  private int assignUserId, quantity;
  /**
   * Validated text values that submitCardPackage hands to createAssignGoods.
   */
  private String goodsName, price, osPrice;
  /**
   * Rate entry whose currency type matches userType, set by showGoodsFlag; while it is null, both
   * conversions clear the other price field instead of computing.
   */
  private PriceRate priceRate; // 匯率
  private DecimalFormat decimalFormat; // 價格格式
  /**
   * Loads the goods detail in onCreate and sends the create request on submit.
   */
  private GoodsPresenter assignPresenter;
  private String goodsDesc, goodsNo, wholesaleOsPrice, wholesaleTwPrice, remark;
  /**
   * userType comes from the logged-in user and picks the input rules and currency labels;
   * salePower comes from the intent, and 8 enables the bargain and wholesale fields.
   */
  private int userType, salePower;
  /**
   * Set by showGoodsDetail; submit reads its remaining count and delivery type, so it must be
   * loaded before submitting.
   */
  private GoodsManagerGoodsDetail goodsDetail;
  private RateChargePresenter ratePresenter;
  /**
   * Category code from the intent; "04" and "09" choose the labels, the layout and the quantity
   * rule, and any other value closes the screen.
   */
  private String goodsCates;
  /**
   * Limits are kept as text: server values from showMaxPrice, otherwise the userType defaults
   * written by updatePriceHint.
   */
  private String maxCurrency;
  private String minCurrency;
  private CreateGoodsPresenter priceRangePresenter;
  /**
   * Passed unchanged as the last argument of createAssignGoods.
   */
  private String extraInfo = "";

  /**
   * Attaches the click and text listeners; runs at the end of onCreate, after bindViews has bound
   * the views. Each price watcher rewrites its own field, and setText fires that watcher again
   * with the corrected text.
   */
  private void bindListeners() {

    submitButton.setOnClickListener(this);
    noticeFrame.setOnClickListener(this);

    // 本位幣售價
    priceEdit.addTextChangedListener(new TextWatcher() {

      // For userType other than 1 (decimal input), keeps at most two decimals, turns a lone "."
      // into "0." and stops a leading zero from being followed by a digit. For example, with
      // "12.345" the dot is at 2 and 6-1-2=3 > 2, so the text is cut to "12.34"; "05" becomes "0".
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (userType != 1) {
          if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
              s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
              priceEdit.setText(s);
              priceEdit.setSelection(s.length());
            }
          }
          // substring(0) is the whole string, so this matches only when the field holds nothing
          // but a dot.
          if (".".equals(s.toString().trim().substring(0))) {
            s = "0" + s;
            priceEdit.setText(s);
            priceEdit.setSelection(2);
          }

          if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            // The length above 1 checked just before guarantees that index 1 exists.
            if (!".".equals(s.toString().substring(1, 2))) {
              priceEdit.setText(s.subSequence(0, 1));
              priceEdit.setSelection(1);
            }
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

        // Strips any "-" or "+" that the signed input type lets through, then returns because
        // setText re-runs this watcher with the cleaned text, and that pass does the conversion.
        String val = priceEdit.getText().toString().trim();
        if (val != null && !"".equals(val)) {
          if (val.contains("-")) {
            priceEdit.setText(val.replace("-", ""));
            return;
          }
          if (val.contains("+")) {
            priceEdit.setText(val.replace("+", ""));
            return;
          }
        }
        // Converts only while the user is typing here. When convertForeignToLocal writes into
        // priceEdit, the focus is on the foreign field, so nothing converts back and the two
        // fields don't keep rewriting each other.
        if (priceEdit.hasFocus()) {
          convertLocalToForeign();
        }

      }
    });

    // 商品簡介
    descEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Shows the typed length against 3000, e.g. "120/3000"; the counter itself does not cut
        // the text.
        int descTextCount = descEdit.getText().toString().length();
        descCounter.setText(descTextCount + "/3000");
      }
    });

    // 外幣售價
    foreignPriceEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

        // Same sign stripping as the local price field; the re-run caused by setText does the
        // conversion.
        String val = foreignPriceEdit.getText().toString().trim();
        if (val != null && !"".equals(val)) {
          if (val.contains("-")) {
            foreignPriceEdit.setText(val.replace("-", ""));
            return;
          }
          if (val.contains("+")) {
            foreignPriceEdit.setText(val.replace("+", ""));
            return;
          }
        }
        // Converts foreign to local only while this field has focus, for the same reason as the
        // local price watcher.
        if (foreignPriceEdit.hasFocus()) {
          convertForeignToLocal();
        }

      }
    });

    // 本位幣議價
    osPriceEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same decimal and leading-zero rules as the local price; no foreign field is linked to
        // this one, so afterTextChanged does nothing.
        if (userType != 1) {
          if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
              s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
              osPriceEdit.setText(s);
              osPriceEdit.setSelection(s.length());
            }
          }
          if (".".equals(s.toString().trim().substring(0))) {
            s = "0" + s;
            osPriceEdit.setText(s);
            osPriceEdit.setSelection(2);
          }

          if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!".".equals(s.toString().substring(1, 2))) {
              osPriceEdit.setText(s.subSequence(0, 1));
              osPriceEdit.setSelection(1);
            }
          }
        }
      }


      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {}
    });

    // 台幣批發
    wholesaleTwEdit.addTextChangedListener(new TextWatcher() {


      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same two-decimal and leading-zero rules as the local price, without conversion.
        if (userType != 1) {
          if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
              s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
              wholesaleTwEdit.setText(s);
              wholesaleTwEdit.setSelection(s.length());
            }
          }
          if (".".equals(s.toString().trim().substring(0))) {
            s = "0" + s;
            wholesaleTwEdit.setText(s);
            wholesaleTwEdit.setSelection(2);
          }

          if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!".".equals(s.toString().substring(1, 2))) {
              wholesaleTwEdit.setText(s.subSequence(0, 1));
              wholesaleTwEdit.setSelection(1);
            }

          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


      @Override
      public void afterTextChanged(Editable s) {}
    });

    // 外幣批發
    wholesaleOsEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same two-decimal and leading-zero rules as the local price, without conversion.
        if (userType != 1) {
          if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
              s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
              wholesaleOsEdit.setText(s);
              wholesaleOsEdit.setSelection(s.length());
            }
          }
          if (".".equals(s.toString().trim().substring(0))) {
            s = "0" + s;
            wholesaleOsEdit.setText(s);
            wholesaleOsEdit.setSelection(2);
          }

          if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!".".equals(s.toString().substring(1, 2))) {
              wholesaleOsEdit.setText(s.subSequence(0, 1));
              wholesaleOsEdit.setSelection(1);
            }

          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


      @Override
      public void afterTextChanged(Editable s) {}
    });
  }

  // 更新售賣定價筐的提示
  private void updatePriceHint() {
    // Builds the hint as a resource prefix plus "min-max". Server limits from showMaxPrice win;
    // when either one is null or empty, a per-userType default is used, e.g. userType 2 with no
    // server data gives prefix + "6-50890". The defaults are stored in the fields, so
    // submitCardPackage later validates against the same bounds the hint shows.
    String preString = getResources().getString(R.string.price_range_prefix);
    if (minCurrency == null || "".equals(minCurrency)) {
      switch (userType) {
        case 1:
          minCurrency = "20";
          break;
        case 2:
          minCurrency = "6";
          break;
        case 3:
          minCurrency = "4";
          break;
        case 4:
          minCurrency = "20";
          break;
        default:
          minCurrency = "20";
          break;
      }
    }
    if (maxCurrency == null || "".equals(maxCurrency)) {
      switch (userType) {
        case 1:
          maxCurrency = "200000";
          break;
        case 2:
          maxCurrency = "50890";
          break;
        case 3:
          maxCurrency = "39920";
          break;
        case 4:
          maxCurrency = "40000";
          break;
        default:
          maxCurrency = "200000";
          break;
      }
    }

    final String hint = preString + minCurrency + "-" + maxCurrency;
    priceEdit.setHint(hint);
  }

  /**
   * Binds the views and sets them up per userType and goodsCates. It relies on onCreate having
   * read assignUserId, goodsCates and salePower from the intent first. Closes the screen when
   * there is no logged-in user info or the category is neither "04" nor "09".
   */
  private void bindViews() {
    rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
    setUpUI(rootLayout);

    cardTitleText = (TextView) findViewById(R.id.cardTitleText);
    goodsNameEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.goodsNameEdit);
    cardInfoLayout = (LinearLayout) findViewById(R.id.cardInfoLayout);
    cardSummaryText = (TextView) findViewById(R.id.cardSummaryText);
    sellTypeLabel = (TextView) findViewById(R.id.sellTypeLabel);
    priceEdit = (EditText) findViewById(R.id.priceEdit);
    priceLabel = (TextView) findViewById(R.id.priceLabel);
    foreignPriceEdit = (EditText) findViewById(R.id.foreignPriceEdit);
    foreignPriceLayout = (LinearLayout) findViewById(R.id.foreignPriceLayout);
    noticeLabel = (TextView) findViewById(R.id.noticeLabel);
    // The notice text is two resources joined around the literal "3".
    noticeLabel.setText(getResources().getString(R.string.goods_upload_hint_prefix) + "3"
        + getResources().getString(R.string.goods_upload_hint_suffix));
    assignUserIdEdit = (EditText) findViewById(R.id.assignUserIdEdit);
    // An ID of 0 is the intent default and leaves the field empty.
    if (assignUserId != 0) {
      assignUserIdEdit.setText(assignUserId + "");
    }

    wholesaleLayout = (LinearLayout) findViewById(R.id.wholesaleLayout);
    // The wholesale block starts hidden and is shown only for "04" goods with salePower 8.
    wholesaleLayout.setVisibility(View.GONE);
    osPriceEdit = (EditText) findViewById(R.id.osPriceEdit);
    osPriceLabel = (TextView) findViewById(R.id.osPriceLabel);
    wholesaleTwEdit = (EditText) findViewById(R.id.wholesaleTwEdit);
    wholesaleTwLabel = (TextView) findViewById(R.id.wholesaleTwLabel);
    wholesaleOsEdit = (EditText) findViewById(R.id.wholesaleOsEdit);
    wholesaleOsLabel = (TextView) findViewById(R.id.wholesaleOsLabel);
    quantityEdit = (EditText) findViewById(R.id.quantityEdit);
    descCounter = (TextView) findViewById(R.id.descCounter);
    descEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.descEdit);
    submitButton = (Button) findViewById(R.id.submitButton);

    // 處理價格
    UserInfor userInfor = ShopApplication.getUserInfor();
    if (null == userInfor) {
      finish();
      return;
    }
    userType = userInfor.getTiUserType();

    // userType 1 and unknown types accept whole numbers only and hide the foreign price row. Types
    // 2 to 4 allow decimals and signs, which the watchers strip, and show the foreign row. Every
    // case gives all four price fields the same currency label.
    switch (userType) {
      case 1:
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        foreignPriceLayout.setVisibility(View.GONE);
        priceLabel.setText(getResources().getString(R.string.currency_twd));
        osPriceLabel.setText(getResources().getString(R.string.currency_twd));
        wholesaleTwLabel.setText(getResources().getString(R.string.currency_twd));
        wholesaleOsLabel.setText(getResources().getString(R.string.currency_twd));
        break;

      case 2:
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED);
        foreignPriceLayout.setVisibility(View.VISIBLE);
        priceLabel.setText(getResources().getString(R.string.currency_hkd));
        osPriceLabel.setText(getResources().getString(R.string.currency_hkd));
        wholesaleTwLabel.setText(getResources().getString(R.string.currency_hkd));
        wholesaleOsLabel.setText(getResources().getString(R.string.currency_hkd));
        break;

      case 3:
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED);
        foreignPriceLayout.setVisibility(View.VISIBLE);
        priceLabel.setText(getResources().getString(R.string.currency_rmb));
        osPriceLabel.setText(getResources().getString(R.string.currency_rmb));
        wholesaleTwLabel.setText(getResources().getString(R.string.currency_rmb));
        wholesaleOsLabel.setText(getResources().getString(R.string.currency_rmb));
        break;

      case 4:
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED);
        foreignPriceLayout.setVisibility(View.VISIBLE);
        priceLabel.setText(getResources().getString(R.string.currency_rmb));
        osPriceLabel.setText(getResources().getString(R.string.currency_rmb));
        wholesaleTwLabel.setText(getResources().getString(R.string.currency_rmb));
        wholesaleOsLabel.setText(getResources().getString(R.string.currency_rmb));
        break;

      default:
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        foreignPriceLayout.setVisibility(View.GONE);
        priceLabel.setText(getResources().getString(R.string.currency_twd));
        osPriceLabel.setText(getResources().getString(R.string.currency_twd));
        wholesaleTwLabel.setText(getResources().getString(R.string.currency_twd));
        wholesaleOsLabel.setText(getResources().getString(R.string.currency_twd));
        break;
    }

    // 判斷是卡碼還是代充點數
    if ("04".equals(goodsCates)) {
      showSubtitle(getResources().getString(R.string.card_title_code));
      sellTypeLabel.setText(getResources().getString(R.string.card_sell_type_code));
      goodsNameEdit.setHint(getResources().getString(R.string.goods_card_name_hint));
      goodsNameEdit
          .setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)}); // 限制商品標題為50個字符
      // Only salePower 8 reveals the bargain and wholesale inputs that submitCardPackage then
      // validates.
      if (salePower == 8) {
        wholesaleLayout.setVisibility(View.VISIBLE);
      }
    } else if ("09".equals(goodsCates)) {
      showSubtitle(getResources().getString(R.string.card_title_recharge));
      sellTypeLabel.setText(getResources().getString(R.string.card_sell_type_recharge));
      cardSummaryText.setVisibility(View.GONE);
    } else {
      finish();
    }
  }

  // 提交
  private void submitCardPackage() {
    // Checks the fields in screen order and stops at the first problem with a 2-second dialog;
    // createAssignGoods is called only when every check passes.
    updatePriceHint();
    goodsName = goodsNameEdit.getText().toString().trim();
    if (goodsName == null || "".equals(goodsName)) {
      showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
      return;
    }

    // 售賣權限判斷
    if (salePower == 8) {
      // 判斷本位幣售價
      price = priceEdit.getText().toString().trim();
      if (price == null || "".equals(price)) {
        showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000,
            false);
        return;
      }

      // Bounds are inclusive: with min "20" and max "200000", 20 passes and 19.99 fails.
      double priceNum = Double.valueOf(price);
      if (priceNum < Double.valueOf(minCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minCurrency,
            2000, false);
        return;
      }
      if (priceNum > Double.valueOf(maxCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxCurrency,
            2000, false);
        return;
      }

      switch (userType) {
        // 保留到小數點后兩位
        case 2:
        case 3:
        case 4:
          // For userTypes 2 to 4 the price is sent as two-decimal text, e.g. 12.5 becomes "12.50";
          // userType 1 keeps the text as typed.
          price = decimalFormat.format(priceNum);
          break;
      }

      // 判斷議價
      osPrice = osPriceEdit.getText().toString().trim();
      if (osPrice == null || "".equals(osPrice)) {
        showTimedDialog(getResources().getString(R.string.goods_os_price_empty), 2000,
            false);
        return;
      }

      // The bargain price must fall within the same min and max bounds as the sale price.
      double osPriceNum = Double.valueOf(osPrice);
      if (osPriceNum < Double.valueOf(minCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minCurrency,
            2000, false);
        return;
      }
      if (osPriceNum > Double.valueOf(maxCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxCurrency,
            2000, false);
        return;
      }

      switch (userType) {
        // 保留到小數點后兩位
        case 2:
        case 3:
        case 4:
          osPrice = decimalFormat.format(osPriceNum);
          break;
      }

      // 判斷本位幣批發1
      wholesaleTwPrice = wholesaleTwEdit.getText().toString().trim();
      if (wholesaleTwPrice == null || "".equals(wholesaleTwPrice)) {
        showTimedDialog(getResources().getString(R.string.goods_wholesale1_empty), 2000,
            false);
        return;
      }

      // 批發1不能超過售價
      double wholesaleTwPriceNum = Double.valueOf(wholesaleTwPrice);
      // Wholesale 1 may equal but not exceed the sale price, and it must reach minCurrency; its
      // upper end is already capped by the sale price.
      if (wholesaleTwPriceNum > priceNum) {
        showTimedDialog(getResources().getString(R.string.goods_wholesale1_too_high), 2000,
            false);
        return;
      }

      if (wholesaleTwPriceNum < Double.valueOf(minCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_wholesale_too_low) + minCurrency,
            2000, false);
        return;
      }

      switch (userType) {
        // 保留到小數點后兩位
        case 2:
        case 3:
        case 4:
          wholesaleTwPrice = decimalFormat.format(wholesaleTwPriceNum);
          break;
      }

      // 判斷本位幣批發2
      wholesaleOsPrice = wholesaleOsEdit.getText().toString().trim();
      if (wholesaleOsPrice == null || "".equals(wholesaleOsPrice)) {
        showTimedDialog(getResources().getString(R.string.goods_wholesale2_empty), 2000,
            false);
        return;
      }

      // 批發2不能超過議價
      double wholesaleOsPriceNum = Double.valueOf(wholesaleOsPrice);
      // Wholesale 2 is bounded by the bargain price in the same way wholesale 1 is bounded by the
      // sale price.
      if (wholesaleOsPriceNum > osPriceNum) {
        showTimedDialog(getResources().getString(R.string.goods_wholesale2_too_high), 2000,
            false);
        return;
      }

      if (wholesaleOsPriceNum < Double.valueOf(minCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_wholesale_too_low) + minCurrency,
            2000, false);
        return;
      }

      switch (userType) {
        // 保留到小數點后兩位
        case 2:
        case 3:
        case 4:
          wholesaleOsPrice = decimalFormat.format(wholesaleOsPriceNum);
          break;
      }
    } else {
      // 其他權限只填售價，議價與批發價都與售價一致
      price = priceEdit.getText().toString().trim();
      if (price == null || "".equals(price)) {
        showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000,
            false);
        return;
      }

      double priceNum = Double.valueOf(price);
      if (priceNum < Double.valueOf(minCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minCurrency,
            2000, false);
        return;
      }
      if (priceNum > Double.valueOf(maxCurrency)) {
        showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxCurrency,
            2000, false);
        return;
      }

      switch (userType) {
        // 保留到小數點后兩位
        case 2:
        case 3:
        case 4:
          price = decimalFormat.format(priceNum);
          break;
      }

      // Without salePower 8 the bargain and wholesale fields are never read; all three take the
      // validated sale price.
      wholesaleOsPrice = price;
      wholesaleTwPrice = price;
      osPrice = price;
    }

    String quantityStr = quantityEdit.getText().toString().trim();
    if (quantityStr == null || "".equals(quantityStr)) {
      showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
      return;
    }

    try {
      quantity = Integer.parseInt(quantityStr);
    } catch (NumberFormatException e) {
      quantity = 0;
    }
    // Zero and negative quantities are rejected before any stock check.
    if (quantity <= 0) {
      showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000,
          false);
      return;
    }

    // Without the goods detail the stock can't be checked, so it is requested again first.
    if (null == goodsDetail) {
      assignPresenter.loadGoodsInfo(goodsNo, title);
      return;
    }

    // 儲值商品交付類型為2時不限制數量
    if ("09".equals(goodsCates)) {
      // For "09" goods with delivery type 2 the stock is not checked; otherwise the quantity can't
      // exceed getiRemainNums(), so with 5 remaining, 6 is rejected.
      if (goodsDetail.getTiDeliverType() == 2) {
      } else {
        if (quantity > goodsDetail.getiRemainNums()) {
          showTimedDialog(getResources().getString(R.string.goods_quantity_over_stock),
              2000, false);
          return;
        }
      }
    } else {
      if (quantity > goodsDetail.getiRemainNums()) {
        showTimedDialog(getResources().getString(R.string.goods_quantity_over_stock),
            2000, false);
        return;
      }
    }

    // 商品備註
    remark = "";

    // 商品簡介
    goodsDesc = descEdit.getText().toString().trim();
    if (goodsDesc == null || "".equals(goodsDesc)) {
      showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
      return;
    }

    // 賣家ID
    String assignUserIdStr = assignUserIdEdit.getText().toString().trim();
    if (assignUserIdStr == null || "".equals(assignUserIdStr)) {
      showTimedDialog(getResources().getString(R.string.goods_assign_user_empty), 2000, false);
      return;
    }

    // The ID field is prefilled from the intent but parsed again here, so the user may change the
    // target ID before submitting.
    try {
      assignUserId = Integer.parseInt(assignUserIdStr);
    } catch (NumberFormatException e) {
      assignUserId = 0;
    }
    if (assignUserId <= 0) {
      showTimedDialog(getResources().getString(R.string.goods_assign_user_invalid), 2000, false);
      return;
    }
    // The server reply arrives in showCreateAssignGoodsResult.
    assignPresenter
        .createAssignGoods(goodsName, goodsDesc, goodsNo, quantity, assignUserId, price, osPrice,
            wholesaleTwPrice, wholesaleOsPrice, remark, extraInfo);
  }

  // 軟鍵盤狀態未指定時設為隱藏
  public static void fixSoftInputMode(Activity pActivity) {
    // When the window's soft input mode is unspecified, sets it to hidden and then writes
    // UNSPECIFIED back into the attributes object, so the same check passes again on later
    // touches. Static, so it works on any activity passed in.
    if (pActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
      pActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      pActivity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }
  }

  // 商品詳細信息
  private void fillGoodsDetail() {
    // Fills the form from goodsDetail; called by showGoodsDetail, and returns quietly when no
    // detail is loaded.
    if (null == goodsDetail) {
      return;
    }

    // 商品已下架時提示並返回
    if (goodsDetail.getTiSellStatus() == 4) {
      // Sell status 4 shows a confirm dialog whose button closes the screen; the rest of the form
      // is still filled underneath it.
      showConfirmDialog(getResources().getString(R.string.goods_assign_status_off_shelf),
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              if (AppUtils.isFastClick()) {
                return;
              }
              finish();
            }
          });
    }

    cardInfoLayout.setVisibility(View.VISIBLE);

    if ("09".equals(goodsCates)) {
      // For "09" goods with delivery type 2 the card info block is hidden again; the title ends
      // with a category resource chosen by goodsCates.
      if (goodsDetail.getTiDeliverType() == 2) {
        cardInfoLayout.setVisibility(View.GONE);
      }
      cardTitleText.setText(goodsDetail.getVcCardCatesName() + "/"
          + goodsDetail.getVcCardPointsName() + "/" + getResources().getString(R.string.card_title_recharge));
    } else {
      cardTitleText.setText(goodsDetail.getVcCardCatesName() + "/"
          + goodsDetail.getVcCardPointsName() + "/" + getResources().getString(R.string.card_title_code));
    }
    cardSummaryText.setVisibility(View.VISIBLE);
    cardSummaryText.setText(goodsDetail.getVcCardCatesName() + "-"
        + goodsDetail.getVcCardPointsName());

    // 標題
    goodsNameEdit.setText(goodsDetail.getNcGoodsName());

    // 價格
    switch (userType) {
      case 1:
        // userType 1 and unknown types cast prices to int, which drops the decimals (25.9 shows as
        // "25"), matching their number-only input.
        priceEdit.setText((int) goodsDetail.getDcPrice() + "");
        if (salePower == 8) {
          osPriceEdit.setText((int) goodsDetail.getDcOSPrice() + "");
          wholesaleTwEdit.setText((int) goodsDetail.getDcWholeSaleTW() + "");
          wholesaleOsEdit.setText((int) goodsDetail.getDcWholeSaleOS() + "");
        }
        break;

      case 2:
      case 3:
      case 4:
        priceEdit.setText(decimalFormat.format(goodsDetail.getDcPrice()));
        if (salePower == 8) {
          osPriceEdit.setText(decimalFormat.format(goodsDetail.getDcOSPrice()));
          wholesaleTwEdit.setText(decimalFormat.format(goodsDetail.getDcWholeSaleTW()));
          wholesaleOsEdit.setText(decimalFormat.format(goodsDetail.getDcWholeSaleOS()));
        }
        // Called directly because priceEdit has no focus here, so its watcher skips the
        // conversion; if priceRate hasn't arrived yet, the foreign field is cleared until
        // showGoodsFlag recomputes it.
        convertLocalToForeign(); // 本位幣轉外幣
        break;

      default:
        priceEdit.setText((int) goodsDetail.getDcPrice() + "");
        if (salePower == 8) {
          osPriceEdit.setText((int) goodsDetail.getDcOSPrice() + "");
          wholesaleTwEdit.setText((int) goodsDetail.getDcWholeSaleTW() + "");
          wholesaleOsEdit.setText((int) goodsDetail.getDcWholeSaleOS() + "");
        }
        break;
    }

    //数量
    quantityEdit.setText("1");

    // 商品簡介
    descEdit.setText(goodsDetail.getNcGoodsDesc());
    // The counter starts at the stored description's length, in the same "n/3000" form the watcher
    // uses.
    descCounter.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");
  }

  // 外幣轉本位幣
  protected void convertForeignToLocal() {
    // Local price = foreign price × fetch rate, rounded to 2 places and lowered by 0.01 if
    // rounding went up, so the result is cut rather than raised. For example, 3 × 1.2355 = 3.7065;
    // if MathUtils.round gives 3.71, that is above 3.7065, so 3.70 is used. priceEdit is cleared
    // when the input is empty or no rate has arrived; userType 1 does nothing.
    if (userType != 1) {
      String foreignPriceStr = foreignPriceEdit.getText().toString().trim();
      if (foreignPriceStr != null && !"".equals(foreignPriceStr) && priceRate != null) {
        // 外幣乘以匯率換算成本位幣
        double foreignPriceNum = Double.valueOf(foreignPriceStr);
        double fetchPriceNum = Double.valueOf(priceRate.getDcCurrencyFetchRate());
        double exactPrice = MathUtils.multiply(foreignPriceNum, fetchPriceNum);

        // 保留兩位小數，進位後大於原值則減去0.01
        double roundedPrice = MathUtils.round(exactPrice, 2);
        if(roundedPrice > exactPrice) {
          roundedPrice = MathUtils.subtract(roundedPrice, 0.01);
        }

        priceEdit.setText(decimalFormat.format(roundedPrice));
      } else {
        priceEdit.setText("");
      }
    }
  }

  // 本位幣轉外幣
  protected void convertLocalToForeign() {

    // Foreign price = local price ÷ fetch rate, rounded up to a whole number: 100 / 3 = 33.33…
    // truncates to 33, which is below the quotient, so 34 is shown; 30 / 3 = 10 stays 10. The
    // foreign field is cleared when there is no local text or no rate; userType 1 does nothing.
    if (userType != 1) {
      String localPriceStr = priceEdit.getText().toString().trim();
      if (localPriceStr != null && !"".equals(localPriceStr) && priceRate != null) {

        double localPriceNum = Double.valueOf(localPriceStr);
        double fetchPriceNum = Double.valueOf(priceRate.getDcCurrencyFetchRate());
        double foreignPriceNum = MathUtils.divide(localPriceNum, fetchPriceNum);
        // 向上取整
        int valueInt = (int) foreignPriceNum;
        if (valueInt < foreignPriceNum) {
          valueInt++;
        }
        foreignPriceEdit.setText(valueInt + "");
      } else {
        foreignPriceEdit.setText("");
      }
    }
  }

  // 獲取寄售商品詳情
  @Override
  public void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail) {
    // A null detail is ignored and leaves any earlier detail in place for the submit checks.
    if (null != goodsDetail) {
      this.goodsDetail = goodsDetail;
      fillGoodsDetail();
    }
  }

  @Override
  public void showShelfStatusResult(int tag, String mMessage, boolean success) {}

  /**
   * Reply to createAssignGoods. When status is true, opens the success screen with the returned
   * goods number and type 0. When status is false, shows "info" unless the session or login-code
   * helpers recognize it, in which case the login-expired dialog appears instead. Without data,
   * msg is shown as it is, and a JSON parse failure shows a fixed message.
   */
  @Override
  public void showCreateAssignGoodsResult(String msg, boolean success) {
    if (success) {
      try {
        JSONObject resultObject = new JSONObject(msg);
        if (resultObject.getBoolean("status")) {
          Intent successIntent = new Intent(GoodsManagerActivity_Assign_Card_Package.this, ReleaseSellActivity_Success.class);
          String assignGoodsNo = resultObject.getString("data");
          successIntent.putExtra("KEY_GOODS_NO", assignGoodsNo);
          successIntent.putExtra("KEY_TYPE", 0);
          startActivity(successIntent);
        } else {
          if (!handleSessionMessage(resultObject.getString("info"))
              && !handleLoginCode(getErrCode(resultObject))) {
            showTimedDialog(resultObject.getString("info"), 3000, false);
          } else {
            showLoginExpiredDialog(false);
          }
        }
      } catch (JSONException e) {
        showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
        e.printStackTrace();
      }
    } else {
      showTimedDialog(msg, 3000, false);
    }

  }

  @Override
  public void showPlaceAdBidResult(String msg, boolean success) {}


  @Override
  public void showCancelBidResult(String msg, boolean success) {}

  @Override
  public void showTryBidResult(String msg, boolean success) {}

  @Override
  public void onApiResult(String msg, int hashCode, Object flag) {

  }

  @Override
  public void onClick(View v) {
    // Both buttons ignore fast repeated taps. Submit also requires a network connection, and
    // tapping noticeFrame closes the screen.
    int id = v.getId();
    switch (id) {
      case R.id.submitButton:
        if (AppUtils.isFastClick()) {
          return;
        }
        if (checkNetworkAvailable()) {
          submitCardPackage();
        }
        break;

      case R.id.notice_frame:
        if (AppUtils.isFastClick()) {
          return;
        }
        finish();
        break;
    }
  }

  // 请求汇率
  @Override
  public void showGoodsFlag(String msg, boolean hasData) {
    // Rate list from loadRate. Picks the entry whose tiCurrencyType, read as an integer, equals
    // userType; if several match, the last one wins. It then recomputes in the direction of the
    // focused field, so the user's current entry is not overwritten. Without data, msg is shown in
    // a dialog.
    if (hasData) {
      try {
        JSONObject resultObject = new JSONObject(msg);
        if (resultObject.getBoolean("status")) {
          JSONArray jsonArray = resultObject.getJSONArray("data");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            PriceRate rate = new PriceRate(jsonObject);

            int currencyType = Integer.parseInt(rate.getTiCurrencyType());
            if (userType == currencyType) {
              priceRate = rate;

              if (foreignPriceEdit.hasFocus()) {
                // 外幣轉本位幣=外幣*匯率
                convertForeignToLocal();
              } else {
                // 本位幣轉外幣=本位幣/匯率(向上取整)
                convertLocalToForeign();
              }
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      showTimedDialog(msg, 3000, true);
    }
  }

  @Override
  public void showAdvertising(AdvertisingListModel mAdvertisingListModel) {}

  @Override
  public void showMaxPrice(String msg, boolean success) {
    if (success) {
      try {
        JSONObject resultObject = new JSONObject(msg);
        if (resultObject.getBoolean("status")) {
          JSONArray jsonArray = resultObject.getJSONArray("data");
          if (jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            maxCurrency = jsonObject.getString("maxcurrency");
            minCurrency = jsonObject.getString("mincurrency");
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    updatePriceHint();
  }

  @Override
  public void showReleaseLimit(String msg, boolean success) {}

  @Override
  protected void onResume() {
    // The rate and limits are reloaded on every resume, so their values refresh when the user
    // returns to this screen.
    super.onResume();
    if (checkNetworkAvailable()) {
      // 获取本位幣与外幣匯率
      ratePresenter.loadRate();
      // 获取最高限制价格
      priceRangePresenter.loadMaxPrice();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Nothing else runs when redirectToSplash takes over. decimalFormat and the intent extras must
    // be set before bindViews and fillGoodsDetail use them, and the screen closes without a goods
    // number or category.
    super.onCreate(savedInstanceState);
    if (redirectToSplash(savedInstanceState)) {
      return;
    }

    LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_assign_card_package, rootView);
    applyDefaultStatusBarColor();

    showNoticeImage(R.drawable.ic_header_back);
    // "0.00" always gives two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
    decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // 小数点后兩位
    assignUserId = getIntent().getIntExtra("KEY_Assignuserid", 0);
    goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
    goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
    salePower = getIntent().getIntExtra("KEY_icardsalepower", 0);
    if (null == goodsNo || "".equals(goodsNo) || null == goodsCates || "".equals(goodsCates)) {
      finish();
      return;
    }

    bindViews();
    // The presenters are created after the views because their callbacks write into those views.
    assignPresenter = new GoodsPresenter(this, this);
    priceRangePresenter = new CreateGoodsPresenter(this, this);
    ratePresenter = new RateChargePresenter(this, this);
    if (checkNetworkAvailable()) {
      // The goods detail is requested here once; the rate and limits are requested in onResume.
      assignPresenter.loadGoodsInfo(goodsNo, title);
    }
    bindListeners();

  }

  /**
   * Walks the view tree recursively and gives every view except an EditText a touch listener that
   * hides the keyboard. The listener returns false, so the touch still reaches the view. EditTexts
   * get no listener, so tapping one still opens the keyboard. Containers get the listener too,
   * since they are not EditTexts.
   */
  public void setUpUI(View view) {
    // Set up touch listener for non-text box views to hide keyboard.
    if (!(view instanceof EditText)) {

      view.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          fixSoftInputMode(GoodsManagerActivity_Assign_Card_Package.this);
          AppUtils.hideSoftInputForView(GoodsManagerActivity_Assign_Card_Package.this, view);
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
  public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel cardPackageDetailListModel) {

  }

  @Override
  public void showCardPackages(GoodsManagerCardPackageListModel cardPackageListModel) {

  }

  @Override
  public void showManagerGoodsList(GoodsManagerGoodsListModel goodsListModel) {

  }

  @Override
  public void showAdBuyGoods(AdvertisingBuyGoodsListModel adBuyGoodsListModel) {}

  @Override
  public void showCheckReleaseResult(String msg, boolean success) {

  }

  @Override
  public void showManagerGameUnit(ReleaseSellGameUnitModel releaseSellGameUnitModel) {

  }

  @Override
  public void showCreateGoodsResult(String mMessage, boolean success) {

  }

  @Override
  public void showEditGoodsResult(String msg, boolean success) {

  }

  @Override
  public void showDeleteGoodsResult(String mMessage, boolean success) {

  }

  @Override
  public void showReduceAdBidResult(String msg, boolean success) {

  }
}

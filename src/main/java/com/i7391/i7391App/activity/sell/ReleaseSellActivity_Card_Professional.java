/*
 * Lets a seller build a list of card number and password pairs, set several prices, and send
 * everything to ReleaseSellPresenter.submitRelease. onCreate reads the goods identity from the
 * intent, binds the views, applies the category defaults and wires the listeners. onResume asks
 * the presenters for data, and the callbacks showGoodsFlag, showSellReleaseLimit and showSellMaxPrice fill
 * priceRate, releaseNums/limitCount and minAmount/maxAmount. Cards live in cardList, are edited
 * through showCardDialog, and are mirrored into cardAdapter by refreshCardList. submitSell reads
 * those shared fields and the form, checks them in a fixed order, and calls submitRelease;
 * showSellReleased handles the reply text.
 */
package com.i7391.i7391App.activity.sell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardOrPackageItem;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 出售点卡界面
 */
public class ReleaseSellActivity_Card_Professional extends BaseActivity implements ReleaseSellView,GoodsFlagView,View.OnClickListener{
    /**
     * Created in onCreate and used for the listing limit, the goods info load and the final
     * submitRelease call.
     */
    private ReleaseSellPresenter sellPresenter;
    private ListView cardListView;
    private TextView emptyCardTip;
    private TextView addCardButton;
    private TextView priceLabel,priceLabel2,priceLabel3,priceLabel4;
    private TextView goodsTypeTitle;
    private TextView cardCountView;
    private TextView remarkCountView;
    private TextView durationView;
    private EditText priceEdit,convertedPriceEdit,minPriceEdit,maxPriceEdit,convertEdit,daysEdit,typeValueEdit;
    private ImeOptionShowMoreLineEditText descEdit,remarkEdit;
    private CheckBox unlimitCheck;
    private RadioGroup typeGroup;
    private RadioButton typeRadio1,typeRadio2,typeRadio3;

    private LinearLayout priceRowLayout,typeValueLayout;
    private Button submitButton;
    private TextView goodsTitleTextView,goodsTitleView;

    /**
     * Display copy of cardList; refreshCardList clears it and re-adds every entry, so it always
     * matches cardList after a refresh.
     */
    private BaseListAdapter<ReleaseSellCardOrPackageItem> cardAdapter;
    /**
     * Holds the entered cards in row order. It stays null until setCardItem stores the first card,
     * so code that reads it checks for null first.
     */
    private List<ReleaseSellCardOrPackageItem> cardList;
    /**
     * Two-decimal formatter, so 12.5 becomes "12.50". It is set in onCreate before bindListeners,
     * so the converting watchers can always use it.
     */
    private DecimalFormat priceFormat;
    /**
     * Created in onCreate; onResume uses it to load the exchange rates that showGoodsFlag
     * receives.
     */
    private RateChargePresenter ratePresenter;

    /**
     * Both come from the intent in onCreate, and both must be nonzero or the screen closes at
     * once.
     */
    private int goodsId,serverId;
    private String goodsName,goodsTitle,goodsCates,cardText,descText,priceText,priceRaw,maxPriceText,minPriceText,remarkRaw,remarkText;
    /**
     * cardTotal is reset to 0 by applyGoodsType and set to the list size by setCardItem. cardCount
     * is fixed at 1 by applyGoodsType. Both are sent in submitRelease.
     */
    private int cardCount,cardTotal;
    /**
     * Read from the stored user info in findViews. A value of 1, or any unknown value, means
     * whole-number prices with no conversion row. Values 2 to 4 allow two decimals and rate
     * conversion. The value also selects the fallback amount range and the matching exchange rate.
     */
    private int userType;
    /**
     * The rate whose currency type equals userType, stored by showGoodsFlag. While it is null,
     * both converting watchers skip the conversion.
     */
    private PriceRate priceRate;
    /**
     * Listed count and listing cap from showSellReleaseLimit. Both stay 0 until that reply arrives, and
     * a cap of 0 blocks any submit that does not have the unlimited box checked.
     */
    private int releaseNums,limitCount;
    /**
     * Allowed price range, kept as text. It comes from showSellMaxPrice or from the per-userType
     * fallbacks in updateAmountHint, and submitSell parses it with Double.valueOf.
     */
    private String minAmount,maxAmount;
    private LinearLayout rootLayout;

    /**
     * Category fields set to fixed values by applyGoodsType and passed to submitRelease. cardMode
     * and typeCode are the exception: the type radio group changes them later.
     */
    private int cardTypeA,cardTypeB,cardTypeD,typeCode,cardMode;
    private String cardTypeC,cardTypeE,saleMode,typeHint;
    /**
     * unlimitDays is recalculated on every submit from the days field. The other fields keep the
     * values that applyGoodsType set.
     */
    private int payMode,unlimitDays,cardCountLimitA,cardSubtypeB,cardSubtypeC,cardSubtypeD,cardSubtypeE,cardSubtypeF;
    private String extraA,extraB,extraC;

    /**
     * Acts only when the window's soft input mode is unspecified. It applies the hidden state,
     * then writes "unspecified" back into the attributes object, so the next call passes the check
     * again and hides the keyboard again.
     */
    public static void hideSoftInputOnce(Activity activity){
        if (activity.getWindow().getAttributes().softInputMode== WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode= WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }


    /**
     * Binds each card row: a divider above the first row only, a 1-based index with the masked
     * number, the masked password, and an edit icon that reopens the dialog for that row. It must
     * run after findViews, because it attaches the adapter to cardListView.
     */
    private void initCardAdapter() {
        cardAdapter = new BaseListAdapter<ReleaseSellCardOrPackageItem>(this,R.layout.item_releasesell_cardlist) {
            @Override
            protected void convert(final ViewHolder holder, final ReleaseSellCardOrPackageItem item) {
                holder.setVisible(R.id.item_cardpwdlist_registdivider,holder.getPosition() == 0);
                // Example: the second row holding "1234567890" shows "2.123***890".
                holder.setText(R.id.item_cardpwdlist_tips_text,(holder.getPosition()+1 )+ "."+ maskCardNo(item.getNcName()));
                holder.setText(R.id.item_cardpwdlist_state_text,maskCardPwd(item.getNcPwd()));

                holder.setOnClickListener(R.id.item_cardpwdlist_imageview, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores a tap that AppUtils.isFastClick reports as coming too soon after
                        // the last one.
                        if(AppUtils.isFastClick()) {
                            return;
                        }
                        // isNew is false and the row position is passed, so the dialog's buttons
                        // edit or delete that index in cardList.
                        showCardDialog(false, item,holder.getPosition());
                    }
                });
            }
        };
        cardListView.setAdapter(cardAdapter);
    }

    /**
     * Wires the button clicks, the type radios, the unlimited checkbox and all the text watchers.
     * It is called last in onCreate, so userType, priceFormat and every view already exist when
     * the listeners first fire.
     */
    private void bindListeners() {
        addCardButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing first means a value typed under one type is never carried over to
                // another type.
                typeValueEdit.setText("");//清空
                switch (checkedId){
                    case R.id.activity_releasesell_cardpwd_type_radio1:
                        // cardMode 1 with typeCode 0 hides and locks the extra field, and
                        // submitSell then sends an empty typeHint.
                        cardMode = 1;
                        typeCode = 0;
                        typeValueEdit.setVisibility(View.GONE);
                        AppUtils.setEditTextEnabled(typeValueEdit,false);
                        break;
                    case R.id.activity_releasesell_cardpwd_type_radio2:
                        // Radio 2 and radio 3 both use cardMode 0 and show the field with their
                        // own hint. If the field is left blank, submitSell sends that hint text as
                        // typeHint.
                        cardMode = 0;
                        typeCode = 2;
                        AppUtils.setEditTextEnabled(typeValueEdit,true);
                        typeValueEdit.setVisibility(View.VISIBLE);
                        typeValueEdit.setHint(getResources().getString(R.string.account));
                        break;
                    case R.id.activity_releasesell_cardpwd_type_radio3:
                        cardMode = 0;
                        typeCode = 3;
                        AppUtils.setEditTextEnabled(typeValueEdit,true);
                        typeValueEdit.setVisibility(View.VISIBLE);
                        typeValueEdit.setHint(getResources().getString(R.string.mabnno));
                        break;
                }
            }
        });
        // Checking the box unlocks the days field, shows the 3-day text and hides the type row.
        // Unchecking locks the field, shows the 365-day text and resets unlimitDays to 0. A
        // checked box also lets submitSell skip the listing cap check.
        unlimitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setEditTextEnabled(daysEdit,isChecked);
                if(isChecked){
                    daysEdit.setHint(getResources().getString(R.string.releasesell_days_tips));
                    durationView.setText(getResources().getString(R.string.day_free_service_pre)+"3"+getResources().getString(R.string.day_free_service_suffix));
                    typeValueLayout.setVisibility(View.GONE);
                }else{
                    daysEdit.setHint("");
                    durationView.setText(getResources().getString(R.string.day_free_service_pre)+"365"+getResources().getString(R.string.day_free_service_suffix));
                    unlimitDays = 0;
                    typeValueLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Keeps priceEdit to a non-negative number with at most two decimals. While it has focus,
        // it also writes the rate-converted value into convertedPriceEdit.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userType 1 fields accept digits only, so there is no decimal part to trim.
                if(userType==1) return;//userType为1时只能输入整数，不处理小数点
                if(s.toString().contains(".")){
                    // Cuts to two decimals. For "12.345" the digits after the dot are 6 - 1 - 2 =
                    // 3, so the text becomes "12.34" with the cursor at the end. Each setText
                    // calls this watcher again with the shorter text.
                    if(s.length()-1-s.toString().indexOf(".") > 2){
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1);
                        priceEdit.setText(s);
                        priceEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot.
                if(".".equals(s.toString().trim().substring(0))){
                    s = "0" + s;
                    priceEdit.setText(s);
                    priceEdit.setSelection(2);
                }

                // A zero followed by a digit keeps only the zero, so "05" becomes "0". "0.5"
                // passes because its second character is the dot.
                if(s.toString().startsWith("0") && s.toString().trim().length() > 1){
                    if(!".".equals(s.toString().substring(1, 2))){
                        priceEdit.setText(s.subSequence(0, 1));
                        priceEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //去掉输入中的+和-
                String string = priceEdit.getText().toString().trim();
                if(string!=null && !"".equals(string)){
                    if(string.contains("-")){
                        string=string.replace("-","");
                        priceEdit.setText(string);
                        return;
                    }else if(string.contains("+")){
                        string=string.replace("+","");
                        priceEdit.setText(string);
                        return;
                    }
                }

                // Converts only while this field has focus. The text it writes into
                // convertedPriceEdit does not convert back, because that field's watcher also
                // converts only while it has focus.
                if(priceEdit.hasFocus()){
                    if(userType==1) return;//userType为1时不做转换
                    //转换
                    if(string!=null && !"".equals(string) && null!=priceRate){//有汇率值，和输入的值才做转化
                        Double input =Double.valueOf(string);
                        // The MathUtils.divide result is rounded up to a whole number. A d of 30.3
                        // casts to 30, which is below d, so 31 is shown. An exact 30.0 stays 30.
                        double d = MathUtils.divide(input, Double.valueOf(priceRate.getDcCurrencyFetchRate()));

                        int i =(int) d;

                        if(i < d){
                            i=i+1;//向上取整
                        }
                        convertedPriceEdit.setText(""+i);
                    }else{
                        // An empty price, or a rate not loaded yet, clears the converted field
                        // instead of leaving a stale value.
                        convertedPriceEdit.setText("");
                    }
                }
            }
        });
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 3000, for example "42/3000". The watcher only
                // updates this label.
                int i = remarkEdit.getText().toString().length();
                remarkCountView.setText(i +"/3000");
            }
        });
        // The reverse conversion. While convertedPriceEdit has focus, its value is turned into a
        // two-decimal priceEdit value that never exceeds the product.
        convertedPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //去掉输入中的+和-
                String string = convertedPriceEdit.getText().toString().trim();
                if(string!=null && !"".equals(string)){
                    if(string.contains("-")){
                        string=string.replace("-","");
                        convertedPriceEdit.setText(string);
                        return;
                    }else if(string.contains("+")){
                        string=string.replace("+","");
                        convertedPriceEdit.setText(string);
                        return;
                    }
                }

                if(convertedPriceEdit.hasFocus()){//转化获得焦点
                    if(userType==1) return;//userType为1时不做转换
                    // Same preconditions as the forward direction: the input must be non-empty and
                    // priceRate must be loaded.
                    if(string!=null && !"".equals(string) && null!=priceRate){//有汇率值，和输入的值才做转化
                        Double input =Double.valueOf(string);
                        double d = MathUtils.multiply(input, Double.valueOf(priceRate.getDcCurrencyFetchRate()));

                        // If rounding moved the value up, one cent is taken off. For example, if d
                        // is 30.456 and e comes back as 30.46, then e > d, so 30.45 is shown. An e
                        // at or below d is used as it is.
                        double e = MathUtils.round(d, 2);
                        if(e > d){
                            e=MathUtils.subtract(e,0.01);
                        }
                        // priceEdit does not have focus here, so its watcher trims the text but
                        // does not convert it back.
                        priceEdit.setText(priceFormat.format(e));

                    }else{
                        priceEdit.setText("");
                    }
                }
            }
        });

        // Same two-decimal, lone-dot and leading-zero rules as priceEdit, with no sign stripping
        // and no conversion.
        minPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(userType==1) return;//userType为1时只能输入整数，不处理小数点
                if(s.toString().contains(".")){
                    if(s.length()-1-s.toString().indexOf(".") > 2){
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1);
                        minPriceEdit.setText(s);
                        minPriceEdit.setSelection(s.length());
                    }
                }
                if(".".equals(s.toString().trim().substring(0))){
                    s = "0" + s;
                    minPriceEdit.setText(s);
                    minPriceEdit.setSelection(2);
                }
                if(s.toString().startsWith("0") && s.toString().trim().length() > 1){
                    if(!".".equals(s.toString().substring(1, 2))){
                        minPriceEdit.setText(s.subSequence(0, 1));
                        minPriceEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same input rules as minPriceEdit. The range checks happen only in submitSell.
        maxPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(userType==1) return;//userType为1时只能输入整数，不处理小数点
                if(s.toString().contains(".")){
                    if(s.length()-1-s.toString().indexOf(".") > 2){
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1);
                        maxPriceEdit.setText(s);
                        maxPriceEdit.setSelection(s.length());
                    }
                }
                if(".".equals(s.toString().trim().substring(0))){
                    s = "0" + s;
                    maxPriceEdit.setText(s);
                    maxPriceEdit.setSelection(2);
                }

                if(s.toString().startsWith("0") && s.toString().trim().length() > 1){
                    if(!".".equals(s.toString().substring(1, 2))){
                        maxPriceEdit.setText(s.subSequence(0, 1));
                        maxPriceEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same input rules for the value that submitSell checks against the minimum price.
        convertEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(userType==1) return;//userType为1时只能输入整数，不处理小数点
                if(s.toString().contains(".")){
                    if(s.length()-1-s.toString().indexOf(".") > 2){
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1);
                        convertEdit.setText(s);
                        convertEdit.setSelection(s.length());
                    }
                }
                if(".".equals(s.toString().trim().substring(0))){
                    s = "0" + s;
                    convertEdit.setText(s);
                    convertEdit.setSelection(2);
                }
                // "07" becomes "0". Unlike the other watchers, this one does not return
                // afterwards, but nothing follows inside the method.
                if(s.toString().startsWith("0") && s.toString().trim().length() > 1){
                    if(!".".equals(s.toString().substring(1, 2))){
                        convertEdit.setText(s.subSequence(0, 1));
                        convertEdit.setSelection(1);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /*
     * 设置价格的提示
     */
    private void updateAmountHint() {
        // Fills minAmount and maxAmount only while they are still empty, using per-userType
        // fallbacks, then shows "range text + min + "-" + max" as the price hint. showSellMaxPrice
        // stores any server range before calling this method, so server values win. For example,
        // userType 2 with no server range gives a hint ending in "6-50890".
        String rangeLabel = getResources().getString(R.string.amount_range);
        if(minAmount == null || "".equals(minAmount)) {
            switch (userType) {
                case 1:
                    minAmount = "20";
                    break;
                case 2:
                    minAmount = "6";
                    break;
                case 3:
                    minAmount = "4";
                    break;
                case 4:
                    minAmount = "20";
                    break;
                default:
                    minAmount = "20";
                    break;
            }
        }
        if(maxAmount == null || "".equals(maxAmount)) {
            switch (userType) {
                case 1:
                    maxAmount = "200000";
                    break;
                case 2:
                    maxAmount = "50890";
                    break;
                case 3:
                    maxAmount = "39920";
                    break;
                case 4:
                    maxAmount = "40000";
                    break;
                default:
                    maxAmount = "200000";
                    break;
            }
        }
        priceEdit.setHint("" + rangeLabel + minAmount + "-" + maxAmount);
    }

    /**
     * 校验是否是卡密输入重复
     */
    private boolean checkDuplicateCards() {
        if(cardList!= null && cardList.size() != 0) {
            for(int i=0;i<cardList.size();i++){
                ReleaseSellCardOrPackageItem cardOrPackageItem1 = cardList.get(i);
                for(int j=cardList.size()-1;j>i;j--){
                    ReleaseSellCardOrPackageItem cardOrPackageItem2 = cardList.get(j);
                    if(cardOrPackageItem1.getNcName().equals(cardOrPackageItem2.getNcName()) && cardOrPackageItem1.getNcPwd().equals(cardOrPackageItem2.getNcPwd())){
                        showTimedDialog("第"+(i+1)+"行卡密與第"+(j+1)+"行重複",2000,false);
                        return false;
                    }
                }
            }
            return true;
        } else {
            showTimedDialog("請添加卡密",2000,false);
            return false;
        }
    }

    /**
     * 卡號显示规则：
     以卡號長度大於6為基準,
     顯示卡號前、後三碼
     例如：「1111111111111111」，即畫面顯示為「111***111」，
     「111222333444555666777」，即畫面顯示為「111***777」

     卡密显示规则：
     以卡密長度大於6為基準,
     顯示卡密前、後三碼
     例如：「1111111111111111」，即畫面顯示為「111***111」，
     「111222333444555666777」，即畫面顯示為「111***777」

     */
    private String maskCardNo(String cardNo){
        if(cardNo.length() > 6){
            String pre = cardNo.substring(0, 3);
            String post = cardNo.substring(cardNo.length() - 3, cardNo.length());
            return pre +"***" + post;
        } else {
            return cardNo;
        }
    }

    /**
     * Same masking rule applied to the password. An empty password, which the dialog accepts, is
     * returned unchanged.
     */
    private String  maskCardPwd(String cardPwd){
        if(cardPwd.length() > 6){
            String pre = cardPwd.substring(0, 3);
            String post = cardPwd.substring(cardPwd.length() - 3, cardPwd.length());
            return pre +"***" + post;
        } else {
            return cardPwd;
        }
    }
    
    /**
     * Appends when position is at or past the end, and replaces the entry otherwise. The dialog
     * passes size() for a new card and the row index for an edit. This method updates cardTotal
     * and the count label but not the list, so every caller follows it with refreshCardList.
     */
    private void setCardItem(int position, ReleaseSellCardOrPackageItem cardOrPackageItem) {
        if(cardList == null){
            cardList = new ArrayList<>();
        }
        if(position >= cardList.size()){
            cardList.add(cardOrPackageItem);
        } else {
            cardList.set(position,cardOrPackageItem);
        }
        //更新总数
        cardTotal = cardList.size();

        cardCountView.setText(cardList.size() > 0? ""+cardList.size():"0");
    }

    /**
     * Builds one line per card, "number password", or just the number when the password is empty.
     * Each line starts with "\r\n", and the first two characters are cut at the end, so cards A/1
     * and B give "A 1\r\nB".
     */
    private String joinCardText() {
        String joinedText = "";
        if(cardList != null || cardList.size() > 0){
            for(int i=0;i<cardList.size();i++){
                ReleaseSellCardOrPackageItem cardOrPackageItem = cardList.get(i);
                joinedText += "\r\n"+cardOrPackageItem.getNcName();
                if(cardOrPackageItem.getNcPwd() != null && !"".equals(cardOrPackageItem.getNcPwd())){
                    joinedText+=" "+cardOrPackageItem.getNcPwd();
                }
            }
        }
        if(joinedText!= null && !"".equals(joinedText) && joinedText.length() > 3) {
            joinedText = joinedText.substring(2,joinedText.length());
        }
        return joinedText;
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a timed dialog: listing
     * cap, title, price, minimum, maximum, the convertEdit value, cards, and remark. Only after
     * all checks pass does it fill unlimitDays and typeHint and call submitRelease. For userType 2
     * to 4 each price is stored back as two-decimal text; for userType 1 it is sent as typed.
     */
    private void submitSell() {
        if(!unlimitCheck.isChecked()){
            // The cap applies only while the unlimited box is unchecked. A limitCount of 0, as
            // before showSellReleaseLimit has answered, blocks the submit.
            if(limitCount == 0 || (releaseNums >= limitCount)){
                showErrorDialog(getResources().getString(R.string.releasesell_limit_overflow));
                return;
            }
        }
        descText = descEdit.getText().toString().trim();
        if(descText==null || "".equals(descText)) {
            showTimedDialog(getResources().getString(R.string.prompt_title_empty), 2000,false);
            return;
        }
        priceRaw = priceEdit.getText().toString().trim();
        if(priceRaw==null || "".equals(priceRaw)){
            showTimedDialog(getResources().getString(R.string.price_empty), 2000,false);
            return;
        }

        // The price must fall within the minAmount to maxAmount range, both parsed from text, so
        // those fields must be filled by showSellMaxPrice or updateAmountHint before this runs.
        updateAmountHint();
        double priceDouble = Double.valueOf(priceRaw);
        if(priceDouble<Double.valueOf(minAmount)){
            showTimedDialog(getResources().getString(R.string.min_limit)+minAmount,2000,false);
            return;
        }else if(priceDouble>Double.valueOf(maxAmount)){
            showTimedDialog(getResources().getString(R.string.max_limit)+maxAmount,2000,false);
            return;
        }else{//数据是规范的;
            // Example: userType 2 with "12.5" stores "12.50", while userType 1 keeps "12".
            switch (userType){
                case 1://规则：userType为1时只能输入整数，所以不需要处理数据是整数还是小数
                    break;
                case 2://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    priceRaw=priceFormat.format(priceDouble);
                    break;
                case 3://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    priceRaw=priceFormat.format(priceDouble);
                    break;
                case 4://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    priceRaw=priceFormat.format(priceDouble);
                    break;
            }
        }
        // priceText and priceRaw end up holding the same value, and both are passed to
        // submitRelease.
        priceText = priceRaw;

        minPriceText = minPriceEdit.getText().toString().trim();
        if(minPriceText==null || "".equals(minPriceText)){
            showTimedDialog(getResources().getString(R.string.goods_os_price_empty), 2000,false);
            return;
        }
        // The minimum price gets the same range check as the main price.
        double minPriceDouble = Double.valueOf(minPriceText);
        if(minPriceDouble<Double.valueOf(minAmount)){
            showTimedDialog(getResources().getString(R.string.min_limit)+minAmount,2000,false);
            return;
        }else if(minPriceDouble>Double.valueOf(maxAmount)){
            showTimedDialog(getResources().getString(R.string.max_limit)+maxAmount,2000,false);
            return;
        }else{
            //数据是规范的;
            switch (userType){
                case 1://规则：userType为1时只能输入整数，所以不需要处理数据是整数还是小数
                    break;
                case 2://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    minPriceText=priceFormat.format(minPriceDouble);
                    break;
                case 3://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    minPriceText=priceFormat.format(minPriceDouble);
                    break;
                case 4://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    minPriceText=priceFormat.format(minPriceDouble);
                    break;
            }
        }


        maxPriceText = maxPriceEdit.getText().toString().trim();
        if(maxPriceText == null || "".equals(maxPriceText)){
            showTimedDialog(getResources().getString(R.string.goods_wholesale1_empty),2000,false);
            return;
        }
        // The maximum price must not exceed the main price and must not fall below minAmount. For
        // example, a price of 100 with a maximum of 120 is refused.
        double maxPriceDouble = Double.valueOf(maxPriceText);
        if(maxPriceDouble > priceDouble){
            showTimedDialog(getResources().getString(R.string.maxprice_greater_currencyprice),2000,false);
            return;
        } else if(maxPriceDouble<Double.valueOf(minAmount)){
            showTimedDialog(getResources().getString(R.string.goods_wholesale_too_low)+minAmount,2000,false);
            return;
        } else {
            switch (userType){
                case 1://规则：userType为1时只能输入整数，所以不需要处理数据是整数还是小数
                    break;
                case 2://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    maxPriceText=priceFormat.format(maxPriceDouble);
                    break;
                case 3://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    maxPriceText=priceFormat.format(maxPriceDouble);
                    break;
                case 4://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    maxPriceText=priceFormat.format(maxPriceDouble);
                    break;
            }
        }

        remarkRaw = convertEdit.getText().toString().trim();
        if(remarkRaw == null || "".equals(remarkRaw)){
            showTimedDialog(getResources().getString(R.string.goods_wholesale2_empty),2000,false);
            return;
        }

        // This value must not exceed the minimum price or fall below minAmount. With a minimum of
        // 80, a value of 90 fails because 90 > 80.
        double remarkPriceDouble = Double.valueOf(remarkRaw);

        if(remarkPriceDouble > minPriceDouble){
            showTimedDialog(getResources().getString(R.string.price_limit_error),2000,false);
            return;
        } else if(remarkPriceDouble<Double.valueOf(minAmount)){
            showTimedDialog(getResources().getString(R.string.goods_wholesale_too_low)+minAmount,2000,false);
            return;
        } else {
            switch (userType){
                case 1://规则：userType为1时只能输入整数，所以不需要处理数据是整数还是小数
                    break;
                case 2://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    remarkRaw=priceFormat.format(remarkPriceDouble);
                    break;
                case 3://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    remarkRaw=priceFormat.format(remarkPriceDouble);
                    break;
                case 4://规则：所以不需要处理数据是整数还是小数,存入的时候转换
                    remarkRaw=priceFormat.format(remarkPriceDouble);
                    break;
            }
        }

        // cardTotal follows the card list size, so no card saved through the dialog means no submit.
        if(cardTotal <= 0) {
            showTimedDialog("請編輯卡號卡密",2000,false);
            return;
        }

        // Duplicates stop the submit with the message from checkDuplicateCards. Otherwise the
        // joined text must not be empty.
        if(checkDuplicateCards()) {
            cardText = joinCardText();
            if(cardText == null|| "".equals(cardText)){
                showTimedDialog("請編輯卡號卡密",2000,false);
                return;
            }
        }else{
            return;
        }

        remarkText = remarkEdit.getText().toString().trim();
        if(remarkText==null || "".equals(remarkText)){
            showTimedDialog(getResources().getString(R.string.remark_hint2),2000,false);
            return;
        }
        // With the box checked, a blank days field sends 0 and any other text goes through
        // Integer.parseInt. With the box unchecked, 0 is always sent.
        if(unlimitCheck.isChecked()){
            String freeDays = daysEdit.getText().toString().trim();
            if(freeDays==null || "".equals(freeDays)){
                unlimitDays = 0;
            }else{
                unlimitDays = Integer.parseInt(freeDays);
            }
        }else{
            unlimitDays = 0;
        }
        // cardMode 0 comes from radio 2 or radio 3, and a blank field sends that radio's hint text
        // instead. cardMode 1 sends an empty string.
        if(cardMode==0){
            typeHint = typeValueEdit.getText().toString().trim();
            if(typeHint==null || "".equals(typeHint)){//未输入时，给与类型提示
                switch (typeCode){
                    case 2:
                        typeHint = getResources().getString(R.string.account);
                        break;
                    case 3:
                        typeHint = getResources().getString(R.string.mabnno);
                        break;
                }
            }
        }else{
            typeHint="";
        }

        // The arguments are positional. The category fields come from applyGoodsType, cardMode and
        // typeCode from the radios, the prices from the checks above, and cardText from
        // joinCardText.
        sellPresenter.submitRelease(
                descText,remarkText,
                cardTypeA,
                cardTypeB,
                cardTypeC,
                cardTypeD,
                cardTotal,
                cardTypeE,
                goodsCates,
                saleMode,
                priceText,priceRaw,minPriceText,maxPriceText, remarkRaw,
                payMode,
                unlimitDays,
                cardMode,
                typeCode,
                typeHint,extraA,extraB,extraC,
                cardCountLimitA,
                cardSubtypeB,
                cardSubtypeC,
                cardSubtypeD,
                cardSubtypeE,
                cardSubtypeF,
                goodsId,serverId,cardText,cardCount);
    }

    @Override
    public void showSellReleased(String result, boolean success) {
        if (success) {
            try {
                JSONObject dataObject = new JSONObject(result);
                if (dataObject.getBoolean("status")) {
                    sendEvent("sale product information", "confirm success", "");
                    String no = dataObject.getString("data");
                    Intent intent = new Intent(this,
                            ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", no);
                    startActivity(intent);
                } else {
                    sendEvent("sale product information", "confirm fail", "");
                    String info = dataObject.getString("info");
                    if (handleSessionMessage(info)) {
                        showLoginExpiredDialog(false);
                    } else {
                        int errCode = getErrCode(dataObject);
                        if (handleLoginCode(errCode)) {
                            showLoginExpiredDialog(false);
                        } else {
                            showTimedDialog(
                                    dataObject.getString("info"),
                                    3000,
                                    false);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON shows a fixed message and logs the attempt as failed.
                showTimedDialog("數據解析錯誤，請聯繫客服",3000,false);
                sendEvent("sale product information", "confirm fail", "");
                e.printStackTrace();
            }
        } else {
            sendEvent("sale product information", "confirm fail", "");
            showTimedDialog(result, 3000, false);
        }
    }

    /**
     * Rebuilds the adapter from cardList, updates the count, and switches between the list and the
     * empty tip. Callers reach it only after cardList exists.
     */
    protected void refreshCardList() {
        if(cardAdapter.getCount() > 0){
            cardAdapter.clear();
        }
        cardAdapter.addAll(cardList);
        cardAdapter.notifyDataSetChanged();
        cardCountView.setText("" + cardList.size());
        if (0 == cardList.size()) {
            emptyCardTip.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.GONE);
        } else {
            emptyCardTip.setVisibility(View.GONE);
            cardListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a non-cancelable dialog for one card. When isNew is true, the dialog starts blank with
     * a cancel button and appends on add. When false, it prefills from item and turns the left
     * button into a delete for index. The width is five sixths of the screen, so a 1080-pixel
     * screen gives 1080 - 180 = 900.
     */
    protected void showCardDialog(final boolean isNew, final ReleaseSellCardOrPackageItem item,final int index) {
        if (isFinishing()) {
            return;
        }
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_add_card, null);
        final Dialog dialog = new Dialog(ReleaseSellActivity_Card_Professional.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.dialog_inandout_style);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Checks isFinishing a second time before show, because show needs a live activity window.
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int xPadding = screenWidth / 6;
            android.view.WindowManager.LayoutParams params = dialog
                    .getWindow().getAttributes();
            params.width = screenWidth - xPadding;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            // The attributes are applied after show, so the width and centering take effect on the
            // visible window.
            dialog.getWindow().setAttributes(params);

            final EditText cardPwdEdit = (EditText) dialogLayout.findViewById(R.id.dialog_add_card_cardpwd_edit);
            final EditText cardNoEdit = (EditText) dialogLayout.findViewById(R.id.dialog_add_card_cardno_edit);
            final TextView tipText = (TextView) dialogLayout
                    .findViewById(R.id.dialog_add_card_tip_text);
            final TextView cancelButton = (TextView) dialogLayout
                    .findViewById(R.id.dialog_add_card_cancel_button);
            final TextView addButton = (TextView) dialogLayout
                    .findViewById(R.id.dialog_add_card_add_button);
            tipText.setVisibility(View.GONE);
            if(isNew){
                cancelButton.setText(getResources().getString(R.string.cancel));
                cardNoEdit.setText("");
                cardPwdEdit.setText("");
            }else{
                if(item != null) {
                    cardNoEdit.setText(item.getNcName());
                    cardPwdEdit.setText(item.getNcPwd());
                }
                cancelButton.setText("刪除");
            }

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtils.isFastClick()){
                        return;
                    }
                    // In edit mode, this button removes the row at index and refreshes the list.
                    // In add mode, it only closes the dialog.
                    if(!isNew){
                        cardList.remove(index);
                        cardTotal = cardList.size();
                        refreshCardList();
                    }
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtils.isFastClick()){
                        return;
                    }
                    //更新cardList,刷新界面, 规则：删除已添加的，点击添加，向后添加，点击修改，修改具体值
                    String cardNo = cardNoEdit.getText().toString().trim();
                    String cardPwd = cardPwdEdit.getText().toString().trim();
                    // An empty card number keeps the dialog open and shows a tip. An empty
                    // password is accepted.
                    if(cardNo==null || "".equals(cardNo)) {
                        tipText.setText("請輸入卡號");
                        tipText.setVisibility(View.VISIBLE);
                        return;
                    }
                    if(isNew) {
                        // A new card goes to the end: its position equals the current size, or 0
                        // while cardList is still null.
                        int position = cardList != null ? cardList.size():0;
                        setCardItem(position, new ReleaseSellCardOrPackageItem(position, cardNo,cardPwd));
                    }else{
                        // An edit replaces the entry at its row index and keeps the same position.
                        setCardItem(index, new ReleaseSellCardOrPackageItem(index, cardNo,cardPwd));
                    }
                    refreshCardList();
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void showGoodsFlag(String result, boolean success) {
        if(success) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    int length = array.length();
                    PriceRate priceRate;
                    for (int i = 0; i < length; i++) {//取与userType币种一致的汇率
                        priceRate = new PriceRate(array.getJSONObject(i));
                        int currencyType = Integer.parseInt(priceRate.getTiCurrencyType());
                        if(userType == currencyType){
                            this.priceRate = priceRate;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(result,3000,true);
        }
    }

    @Override
    public void showSellMaxPrice(String result, boolean success) {
        if (success) {
            try {
                JSONObject dataObject = new JSONObject(result);
                if (dataObject.getBoolean("status")) {
                    JSONArray array = dataObject.getJSONArray("data");
                    if(array.length() > 0){
                        JSONObject obj = array.getJSONObject(0);
                        this.maxAmount = obj.getString("maxcurrency");
                        this.minAmount = obj.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateAmountHint();
    }

    @Override
    public void showSellReleaseLimit(String result, boolean success) {
    /*
     * ReleaseNums 已上架數量 LimitCount 最多可上架數量
     */
        if (success) {
            try {
                JSONObject dataObject = new JSONObject(result);
                if (dataObject.getBoolean("status")) {
                    JSONArray array = dataObject.getJSONArray("data");
                    JSONObject obj = array.getJSONObject(0);
                    releaseNums = obj.optInt("ReleaseNums");
                    limitCount = obj.optInt("LimitCount");
                } else {
                    String info = dataObject.getString("info");
                    if (handleSessionMessage(info)) {
                        showLoginExpiredDialog(false);
                    } else {
                        int errCode = getErrCode(dataObject);
                        if (handleLoginCode(errCode)) {
                            showLoginExpiredDialog(false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Categories 4 and 9 set different title texts and the same field defaults. Any other number
     * leaves titles and fields unchanged, and a non-numeric category throws from Integer.parseInt.
     * It runs after findViews because it writes to goodsTypeTitle and addCardButton.
     */
    private void applyGoodsType(String goodsCates) {
        int cate = Integer.parseInt(goodsCates);
        switch(cate){
            case 4:
                showSubtitle(getResources().getString(R.string.cardtype_professional));

                goodsTypeTitle.setText(getResources().getString(R.string.professional_title));
                addCardButton.setText(getResources().getString(R.string.add_card2));

                // These values go straight into submitRelease. cardMode 1 matches the state of radio
                // 1.
                cardTypeA=0;
                cardTypeB=0;
                cardTypeC="0";
                cardTypeD=0;
                cardTotal=0;
                cardTypeE="";
                saleMode = "S";
                payMode = 1;
                cardMode = 1;
                extraA="";
                extraB="";
                extraC="";
                cardCountLimitA=0;
                cardSubtypeB=1;
                cardSubtypeC=1;
                cardSubtypeD=1;
                cardSubtypeE=1;
                cardSubtypeF=1;
                cardCount = 1;
                break;
            case 9:
                showSubtitle(getResources().getString(R.string.cardtype_package));

                goodsTypeTitle.setText(getResources().getString(R.string.package_title));
                addCardButton.setText(getResources().getString(R.string.add_card));

                cardTypeA=0;
                cardTypeB=0;
                cardTypeC="0";
                cardTypeD=0;
                cardTotal=0;
                cardTypeE="";
                saleMode = "S";
                payMode = 1;
                cardMode = 1;
                extraA="";
                extraB="";
                extraC="";
                cardCountLimitA=0;
                cardSubtypeB=1;
                cardSubtypeC=1;
                cardSubtypeD=1;
                cardSubtypeE=1;
                cardSubtypeF=1;
                cardCount = 1;
                break;
        }
    }

    /**
     * The callbacks below are left empty because this screen only uses the release, rate, limit
     * and amount replies.
     */
    @Override
    public void onApiResult(String result, int code, Object data) {}
    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {}
    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {}
    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {}
    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {}
    @Override
    public void showSellCategories(String result, boolean success) {}
    @Override
    public void showSellReleaseCheck(String result, boolean success) {}
    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {}

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {}

    /**
     * Back finishes the screen. Add opens a new-card dialog while there are fewer than 20 cards.
     * Submit logs an event and runs submitSell only when the network check passes. Every branch
     * first drops fast repeat taps.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.notice_frame:
                if(AppUtils.isFastClick()){
                    return;
                }
                finish();
                break;
            case R.id.comon_add_card_button:
                if(AppUtils.isFastClick()){
                    return;
                }
                // A null cardList means there are no cards yet, so adding is allowed. With 19
                // cards one more can be added, and at 20 the limit message is shown.
                if(cardList == null || cardList.size() < 20) {
                    showCardDialog(true,null,0);
                } else {
                    showTimedDialog("限20組（若資料龐大，建議使用電腦版）",2000,false);
                }
                break;
            case R.id.activity_releasesell_cardpwd_submit_button:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("sale product information", "confirm button", "");
                if(checkNetworkAvailable()) {
                    submitSell();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here whenever redirectToSplash returns true.
        if(redirectToSplash(savedInstanceState)){
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_releasesell_cardpwd_professional,rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.icon_reminder_28);

        priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        goodsTitle = getIntent().getStringExtra("KEY_GOODS_TITLE");
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");

        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);
        // An empty title extra is allowed. Only the name, both ids and the category are required.
        if(goodsName==null || "".equals(goodsName) || goodsId==0 || serverId==0 ||goodsCates==null || "".equals(goodsCates)){
            finish();
            return;
        }
        findViews();
        //判断套餐和专业，设置信息
        applyGoodsType(goodsCates);
        initCardAdapter();
        sellPresenter = new ReleaseSellPresenter(this, this);
        ratePresenter = new RateChargePresenter(this,this);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("sale product information", "", "");
        if(checkNetworkAvailable()) {
            ratePresenter.loadRate();
            sellPresenter.loadMaxPrice();
            sellPresenter.loadReleaseLimit(goodsId, serverId, goodsCates);
        }
    }

    /**
     * Finds every view, attaches keyboard hiding to the whole tree, and sets input types, label
     * texts and the visibility of the conversion row from userType. It finishes the screen when no
     * user info is stored.
     */
    private void findViews() {
        rootLayout = (LinearLayout)findViewById(R.id.activity_releasesell_cardpwd_root_layout);
        setUpUI(rootLayout);

        cardListView = (ListView) findViewById(R.id.activity_releasesell_cardpwd_listview);
        goodsTitleTextView = (TextView) findViewById(R.id.activity_releasesell_cardpwd_goods_name_text);
        goodsTitleTextView.setText(goodsName);//前面已判断不可能为空
        goodsTitleView = (TextView)findViewById(R.id.activity_releasesell_cardpwd_goods_title_text) ;
        goodsTitleView.setText(goodsTitle);
        descEdit = (ImeOptionShowMoreLineEditText) findViewById(R.id.activity_releasesell_cardpwd_title_edit);

        addCardButton =(TextView) findViewById(R.id.comon_add_card_button);
        emptyCardTip = (TextView) findViewById(R.id.activity_releasesell_cardpwd_emptytip_text);

        goodsTypeTitle = (TextView) findViewById(R.id.activity_releasesell_cardpwd_goods_type_text);

        priceEdit = (EditText) findViewById(R.id.activity_releasesell_cardpwd_price_edit);
        convertedPriceEdit=(EditText) findViewById(R.id.activity_releasesell_cardpwd_convertedprice_edit);
        priceLabel = (TextView) findViewById(R.id.activity_releasesell_cardpwd_label_price_text);
        minPriceEdit=(EditText) findViewById(R.id.activity_releasesell_cardpwd_min_price_edit);
        priceLabel2 = (TextView) findViewById(R.id.activity_releasesell_cardpwd_label_min_price_text);
        maxPriceEdit=(EditText) findViewById(R.id.activity_releasesell_cardpwd_max_price_edit);
        priceLabel3 = (TextView) findViewById(R.id.activity_releasesell_cardpwd_label_max_price_text);
        convertEdit=(EditText) findViewById(R.id.activity_releasesell_cardpwd_convert_edit);
        priceLabel4 = (TextView)findViewById(R.id.activity_releasesell_cardpwd_label_convert_price_text);
        priceRowLayout =(LinearLayout) findViewById(R.id.activity_releasesell_cardpwd_price_convert_layout);

        cardCountView = (TextView) findViewById(R.id.activity_releasesell_cardpwd_cardcount_text);

        remarkCountView = (TextView) findViewById(R.id.activity_releasesell_cardpwd_remark_count_text);
        remarkEdit=(ImeOptionShowMoreLineEditText) findViewById(R.id.activity_releasesell_cardpwd_remark_edit);

        durationView = (TextView) findViewById(R.id.activity_releasesell_cardpwd_show_tips_text);
        durationView.setText(getResources().getString(R.string.day_free_service_pre)+"365"+getResources().getString(R.string.day_free_service_suffix));

        unlimitCheck=(CheckBox) findViewById(R.id.activity_releasesell_cardpwd_unlimit_check);
        daysEdit =(EditText) findViewById(R.id.activity_releasesell_cardpwd_counts_edit);
        // The days field starts locked and opens only when the unlimited box is checked.
        AppUtils.setEditTextEnabled(daysEdit,false);
        typeRadio1=(RadioButton) findViewById(R.id.activity_releasesell_cardpwd_type_radio1);
        typeRadio2=(RadioButton) findViewById(R.id.activity_releasesell_cardpwd_type_radio2);
        typeRadio3=(RadioButton) findViewById(R.id.activity_releasesell_cardpwd_type_radio3);
        typeGroup=(RadioGroup)findViewById(R.id.activity_releasesell_cardpwd_type_group);

        typeValueEdit=(EditText) findViewById(R.id.activity_releasesell_cardpwd_type_value_edit);
        typeValueLayout=(LinearLayout) findViewById(R.id.activity_releasesell_cardpwd_type_value_layout);
        submitButton=(Button) findViewById(R.id.activity_releasesell_cardpwd_submit_button);


        UserInfor userInfor = ShopApplication.loadUserInfor();
        if(null == userInfor) {
            finish();
            return;
        }
        userType = userInfor.getTiUserType();
        // userType 1 and unknown values allow digits only and hide the conversion row. Types 2, 3
        // and 4 allow decimals, plus signs in the main price field, and show the row. Each type sets its own label text on
        // all four price labels.
        switch (userType){
            case 1:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);//输入框禁止出现.符号
                minPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                maxPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                convertEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                priceRowLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.currency_twd));
                priceLabel2.setText(getResources().getString(R.string.currency_twd));
                priceLabel3.setText(getResources().getString(R.string.currency_twd));
                priceLabel4.setText(getResources().getString(R.string.currency_twd));
                break;
            case 2:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);//输入框允许出现.符号
                minPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                maxPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                convertEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceRowLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_hkd));
                priceLabel2.setText(getResources().getString(R.string.currency_hkd));
                priceLabel3.setText(getResources().getString(R.string.currency_hkd));
                priceLabel4.setText(getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);//输入框允许出现.符号
                minPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                maxPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                convertEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceRowLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_rmb));
                priceLabel2.setText(getResources().getString(R.string.currency_rmb));
                priceLabel3.setText(getResources().getString(R.string.currency_rmb));
                priceLabel4.setText(getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);//输入框允许出现.符号
                minPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                maxPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                convertEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                priceRowLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.currency_myr));
                priceLabel2.setText(getResources().getString(R.string.currency_myr));
                priceLabel3.setText(getResources().getString(R.string.currency_myr));
                priceLabel4.setText(getResources().getString(R.string.currency_myr));
                break;
            default:
                priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);//输入框禁止出现.符号
                minPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                maxPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                convertEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                priceRowLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.currency_twd));
                priceLabel2.setText(getResources().getString(R.string.currency_twd));
                priceLabel3.setText(getResources().getString(R.string.currency_twd));
                priceLabel4.setText(getResources().getString(R.string.currency_twd));
                break;
        }
    }
    /**
     * Walks the view tree depth first and gives every view that is not an EditText a touch
     * listener that hides the keyboard. Returning false lets the touch continue to the view's own
     * handling. EditTexts get no listener, so touching one can still open the keyboard.
     */
    public void setUpUI(final View view){
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event){
                    hideSoftInputOnce(ReleaseSellActivity_Card_Professional.this);
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_Card_Professional.this, view);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if(view instanceof ViewGroup){
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
                View innerView=((ViewGroup)view).getChildAt(i);
                setUpUI(innerView);//将View 递归给setupUI
            }
        }
    }
}

/*
 * Shows a radio-style list of recharge channels for the signed-in user and opens the matching
 * payment screen when the next button is tapped. onCreate inflates the layout, finds the views,
 * builds the adapter and then fills it from loadPayChannels. loadPayChannels picks the channels
 * and the preselected one from the user's type and ID-card validation status. The shared field
 * selectedType holds the pay type of the highlighted row. The adapter reads it to draw each row,
 * row taps change it and redraw the list, and onClick dispatches on it, while setNextEnabled keeps
 * the next button in step.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.ordercreate.PayChannel;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.IdCardValidateSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles both the notice frame, which closes the screen, and the next button.
 */
public class MainlandAndTWRechargeTypeListActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private BaseListAdapter<PayChannel> adapter;
    private List<PayChannel> payChannels;
    /**
     * Pay type of the highlighted row. It starts at 0, loadPayChannels resets it to 3 or 10, and
     * 10000 marks that no channel is chosen.
     */
    private int selectedType = 0;
    private UserInfor userInfor;
    /**
     * Built lazily by applyTipSpan and then reused by every row that shows the verification tip.
     */
    SpannableString tipText;
    private Button nextButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirectToSplash returns true, setup stops here and no views, adapter or channels
        // are created.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_recharge_list, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.paymentlist_subtitle_bank));
        showNoticeImage(R.mipmap.menu);
        noticeFrame.setOnClickListener(this);
        // findViews must run first so listView and nextButton exist. setupAdapter must run before
        // loadPayChannels, which calls adapter.clear() and setNextEnabled.
        findViews();

        setupAdapter();
        loadPayChannels();
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is reloaded on every resume only to report a screen view for user type 1. The
        // channel list itself is not rebuilt here.
        userInfor = ShopApplication.loadUserInfor();
        if (userInfor != null) {
            if (userInfor.getTiUserType() == 1) {
                sendScreenView("taiwan pay in", "", "");
            }
        }
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<PayChannel>(this, R.layout.list_item_paychoice) {
            @Override
            protected void convert(ViewHolder holder, final PayChannel channel) {
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_layout);
                TextView tx_common = (TextView) holder.getView(R.id.tx_common);
                ImageView iconImage = (ImageView) holder.getView(R.id.paychoice_icon);
                TextView paychoice_subword = (TextView) holder.getView(R.id.paychoice_subword);
                ImageView img_radio = (ImageView) holder.getView(R.id.pay_channel_radio);
                TextView paychoice_remark = (TextView) holder.getView(R.id.paychoice_remark);
                // The remark starts hidden on every bind and is shown again only for the selected
                // row, so at most the selected row shows a remark.
                paychoice_remark.setVisibility(View.GONE);
                updateChannelBackground(linearLayout, img_radio, channel.getPayType());
                iconImage.setImageResource(channel.getIconRes());
                if (channel.isSupportsApp()) {
                    paychoice_remark.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_organge));
                    // The label is deep grey when the channel also supports web or has pay type 0,
                    // and otherwise takes the lighter grey.
                    if (channel.isSupportsWeb() || channel.getPayType() == 0) {
                        tx_common.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_deep_grey));
                    } else {
                        tx_common.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_grey_line));
                    }
                    // A null fee note is not equal to "" and so takes this branch, which sets it
                    // as the subword text.
                    if (!"".equals(channel.getFeeNote())) {
                        tx_common.setText(channel.getPayName());
                        paychoice_subword.setText(channel.getFeeNote());
                    } else {
                        tx_common.setText(channel.getPayName());
                        paychoice_subword.setVisibility(View.GONE);
                    }
                    // In this branch a remark appears only on the selected row and only if it is
                    // non-empty.
                    if (channel.getPayType() == selectedType) {
                        if (channel.getRemark() != null && !"".equals(channel.getRemark())) {
                            paychoice_remark.setText(channel.getRemark());
                            paychoice_remark.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // Here pay type 0 alone gets the deep grey label, whatever its web support.
                    if (channel.getPayType() == 0) {
                        tx_common.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_deep_grey));
                    } else {
                        tx_common.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_grey_line));
                    }
                    if (!"".equals(channel.getFeeNote())) {
                        tx_common.setText(channel.getPayName());
                        paychoice_subword.setText(channel.getFeeNote());
                    } else {
                        tx_common.setText(channel.getPayName());
                        paychoice_subword.setVisibility(View.GONE);
                    }
                    paychoice_remark.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_grey));
                    // Pay type 0 never shows a remark in this branch. Other types show it only
                    // while selected.
                    if (channel.getPayType() != 0) {
                        paychoice_remark.setVisibility(selectedType == channel.getPayType() ? View.VISIBLE : View.GONE);
                        // Rows that are blocked only because identity verification is pending show
                        // the tappable tip span; rows with any other remark show it as plain
                        // orange text. Changing the verification remark string in
                        // loadPayChannels without changing it here drops the verification link.
                        if ("完成身份驗證後即可使用".equals(channel.getRemark())) {
                            applyTipSpan(paychoice_remark);
                        } else {
                            paychoice_remark.setTextColor(ContextCompat.getColor(MainlandAndTWRechargeTypeListActivity.this, R.color.text_organge));
                            paychoice_remark.setText(channel.getRemark());
                        }
                    } else {
                        paychoice_remark.setVisibility(View.GONE);
                    }
                }
                // Every bind attaches a fresh listener that captures this row's channel.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that come too fast, or while the network check fails, are ignored.
                        if(AppUtils.isFastClick()){
                            return;
                        }
                        if(checkNetworkAvailable()){
                            if (channel.isSupportsApp()) {
                                // Tapping the row that is already selected does nothing. Otherwise
                                // the highlight moves and the next button is enabled only if the
                                // channel supports web.
                                if (selectedType != channel.getPayType()) {
                                    selectedType = channel.getPayType();
                                    if (channel.isSupportsWeb()) {
                                        setNextEnabled(true);
                                    } else {
                                        setNextEnabled(false);
                                    }
                                    // Pay type 5 does not wait for the next button. It opens its
                                    // payment screen at once.
                                    if (channel.getPayType() == 5) {
                                        // clear the selection so the next button asks for a choice again
                                        selectedType = 10000;
                                        Intent toI7391Family = new Intent(MainlandAndTWRechargeTypeListActivity.this, TWi7391FamilyPayActivity.class);
                                        startActivity(toI7391Family);
                                    }
                                    // After the sentinel is set, no row's pay type matches
                                    // selectedType, so the redraw leaves every row unchecked.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Rows without app support can still be selected. The next button
                                // is still gated on web support.
                                if (selectedType != channel.getPayType()) {
                                    selectedType = channel.getPayType();
                                    if (channel.isSupportsWeb()) {
                                        setNextEnabled(true);
                                    } else {
                                        setNextEnabled(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadPayChannels() {
        // The same list instance is reused across calls and emptied before refilling.
        if (payChannels == null) {
            payChannels = new ArrayList<>();
        }
        payChannels.clear();
        userInfor = ShopApplication.loadUserInfor();
        if (userInfor != null) {
            if (userInfor.getTiUserType() == 1) {
                // Taiwan-type users (type 1) start with pay type 3 highlighted. Type 3 users start
                // with 10, which onClick does not handle, so next does nothing for them.
                selectedType = 3;
                int vstatus = userInfor.getbIsValidateIDCard();
                // Statuses 0, 2 and 3 list every channel with both flags false and disable next.
                // For these rows the tappable tip appears only on the rows that carry the
                // verification remark.
                switch (vstatus) {
                    case 0:
                    case 2:
                    case 3:
                        setNextEnabled(false);
                        payChannels.add(new PayChannel(3, false, false, "完成身份驗證後即可使用"));
                        payChannels.add(new PayChannel(4, false, false, "完成身份驗證後即可使用"));
                        payChannels.add(new PayChannel(5, false, false, "完成身份驗證後即可使用"));
                        payChannels.add(new PayChannel(12, false, false, "完成身份驗證後即可使用"));
                        payChannels.add(new PayChannel(13, false, false, "完成身份驗證後即可使用"));
                        // Pay types 6 and 8 carry a different remark, so applyTipSpan skips them
                        // and shows their remark as plain orange text.
                        payChannels.add(new PayChannel(6, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                        payChannels.add(new PayChannel(8, false, false, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                        break;
                    // A validated user (status 1) gets the enabled channels. setNextEnabled is not
                    // called here, so the button keeps whatever state it already had.
                    case 1:
                        payChannels.add(new PayChannel(3, true, true, "透過7-11繳款無法購買台灣地區點數卡"));
                        payChannels.add(new PayChannel(4, true, true, ""));
                        payChannels.add(new PayChannel(5, true, true, ""));
                        payChannels.add(new PayChannel(12, true, true, ""));
                        payChannels.add(new PayChannel(13, true, true, ""));
                        payChannels.add(new PayChannel(6, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                        payChannels.add(new PayChannel(8, false, true, "該支付方式手機版尚未開放，可前往i7391輕鬆交易網網站使用"));
                        break;
                    // Any other validation status leaves the list empty while selectedType is
                    // still set to 3.
                    default:
                        break;
                }
            } else if (userInfor.getTiUserType() == 3) {
                // For type 3 users, next is always disabled and a single type-10 row is offered.
                // The validation status changes only its second flag.
                selectedType = 10;
                setNextEnabled(false);
                int vstatus = userInfor.getbIsValidateIDCard();
                switch (vstatus) {
                    case 0:
                    case 2:
                    case 3:
                        payChannels.add(new PayChannel(10, false, false, "（僅支援官網操作）"));
                        break;
                    case 1:
                        payChannels.add(new PayChannel(10, false, true, "（僅支援官網操作）"));
                        break;
                }
            }
        }
        // The adapter is cleared before setData, so a call here replaces the rows rather than
        // adding to them.
        adapter.clear();
        adapter.setData(payChannels);
    }

    /**
     * Enabled state and background change together, so the button never looks enabled while it
     * rejects taps.
     */
    private void setNextEnabled(boolean enable) {
        if (enable) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.selector_base_button);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.background_disabled_button);
        }
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.listview_pay_channel);
        nextButton = (Button) findViewById(R.id.btn_pay_next);
        nextButton.setOnClickListener(this);
    }

    /**
     * The selected row gets the selected background and check mark, and every other row gets the
     * plain background and circle.
     */
    private void updateChannelBackground(LinearLayout linearLayout, ImageView img_radio, int payType) {
        if (selectedType == payType) {
            linearLayout.setBackgroundResource(R.drawable.background_region_select);
            img_radio.setImageResource(R.drawable.logo_check_mark);
        } else {
            linearLayout.setBackgroundResource(R.drawable.background_region_unselect);
            img_radio.setImageResource(R.drawable.logo_circle);
        }
    }

    private void applyTipSpan(TextView textView) {
        // The span and its string are created once and shared by all rows.
        if (tipText == null) {
            tipText = new SpannableString("完成身份驗證後即可使用");
            // Only characters 2 through 5 of the tip carry the IdCardValidateSpan, so only that
            // part responds to taps.
            tipText.setSpan(new IdCardValidateSpan(this, 1, noticeLayout),
                    2, 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(tipText);
        // Without LinkMovementMethod the span would draw but taps on it would do nothing. The
        // transparent highlight hides the press colour.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The notice frame is wired to this listener in onCreate. Tapping it closes the screen
            // after the fast-click guard.
            case R.id.notice_frame:
                if(AppUtils.isFastClick()){
                    return;
                }
                finish();
                break;

            case R.id.btn_pay_next:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("payment option", "next button", "");
                if (checkNetworkAvailable()) {
                    // The next button goes to a screen chosen by the currently selected pay type.
                    // For example, a validated type 1 user who taps next without choosing goes to
                    // the pay-type-3 screen, TWL711PayActivity.
                    switch (selectedType) {
                        case 4:
                            Intent toLFamily = new Intent(MainlandAndTWRechargeTypeListActivity.this, TWLFamilyPayActivity.class);
                            startActivity(toLFamily);
                            break;

                        case 3:
                            Intent toL711Pay = new Intent(MainlandAndTWRechargeTypeListActivity.this, TWL711PayActivity.class);
                            startActivity(toL711Pay);
                            break;

                        case 5:
                            Intent toI7391Family = new Intent(MainlandAndTWRechargeTypeListActivity.this, TWi7391FamilyPayActivity.class);
                            startActivity(toI7391Family);
                            break;
                        case 13:
                            Intent toMMKOK = new Intent(MainlandAndTWRechargeTypeListActivity.this, TWMMKokActivity.class);
                            startActivity(toMMKOK);
                            break;
                        case 12:
                            Intent toHilife = new Intent(MainlandAndTWRechargeTypeListActivity.this, TWHiLifeActivity.class);
                            startActivity(toHilife);
                            break;
                        // 10000 is the no-selection value set after opening the pay-type-5 screen.
                        // The user gets a timed prompt instead of a new screen.
                        case 10000:
                            showTimedDialog("您未選擇支付方式", 2000, false);
                            break;
                        // Pay types 0, 6, 8 and 10 reach this branch, so next does nothing for
                        // them.
                        default:
                            break;
                    }
                }
                break;
        }
    }
}

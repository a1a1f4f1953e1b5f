/*
 * Lists point cards (04, from ReleaseSellActivity_Card) or a game package (09, from
 * ReleaseSellActivity_Package) for automatic delivery: the seller enters the card numbers and
 * passwords, and each sale hands one of them to the buyer. KEY_GOODS_ID is the card category and
 * KEY_SERVER_ID the face value. The form is the one the goods manager re-releases card goods with.
 * onResume asks for the price bounds (showSellMaxPrice) and the release count and limit
 * (showSellReleaseLimit); the submit checks the form and calls submitRelease with the cards, and
 * showSellReleased turns the reply into ReleaseSellActivity_Success or an error dialog.
 */
package com.i7391.i7391App.activity.sell;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardOrPackageItem;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 点卡、产包 自动发货
 */
public class ReleaseSellActivity_Card_Package_Auto extends ReleaseSellFormActivity implements View.OnClickListener {
    /**
     * It is only assigned at the end of onCreate, so it stays null if onCreate returned early;
     * onResume checks for that.
     */
    private ReleaseSellPresenter releasePresenter;
    /**
     * Either "04" for point cards or "09" for a game package, since onCreate rejects anything
     * else. It picks the labels and is passed on to both the limit query and submitRelease.
     */
    private String goodsCates;
    private int goodsId, serverId;
    /**
     * The cards the seller entered, in row order. The adapter only mirrors this list through
     * refreshCards, and every add, edit or delete changes this list first.
     */
    private final List<ReleaseSellCardOrPackageItem> cards = new ArrayList<>();
    private BaseListAdapter<ReleaseSellCardOrPackageItem> cardAdapter;
    /**
     * cardCountInput is disabled and only shows cards.size(), which refreshCards writes.
     */
    private EditText nameInput, descInput, cardCountInput;
    private TextView emptyCardView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_card_package, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.img_goods_notice);

        String goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        String goodsTitle = getIntent().getStringExtra("KEY_GOODS_TITLE");
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);
        goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");
        UserInfor user = ShopApplication.loadUserInfor();
        // If the name, either id or the stored user is missing, or the category is not "04" or
        // "09", the form closes before any view is bound.
        if (goodsName == null || "".equals(goodsName) || goodsId == 0 || serverId == 0 || !("04".equals(goodsCates) || "09".equals(goodsCates)) || user == null) {
            finish();
            return;
        }
        userType = user.getTiUserType();
        // True for point cards. Every label choice below depends on it, and only the card form
        // shows the title line.
        boolean card = "04".equals(goodsCates);

        ((TextView) findViewById(R.id.activity_cardpackage_name_label)).setText(goodsName);
        TextView titleLabel = (TextView) findViewById(R.id.activity_cardpackage_name_label2);
        titleLabel.setText(goodsTitle);
        titleLabel.setVisibility(card ? View.VISIBLE : View.GONE);
        showSubtitle(getResources().getString(card ? R.string.str_sell_cardpackage_title : R.string.str_sell_charge_title));
        ((TextView) findViewById(R.id.activity_cardpackage_type_label)).setText(card ? R.string.str_sell_cardpackage_type1 : R.string.str_sell_charge_type1);
        TextView addCardView = (TextView) findViewById(R.id.activity_cardpackage_add_goods);
        addCardView.setText(card ? R.string.str_sell_cardpackage_add : R.string.str_sell_charge_add);
        nameInput = (EditText) findViewById(R.id.activity_cardpackage_goodsname_input);
        priceInput = (EditText) findViewById(R.id.activity_cardpackage_price_input);
        descInput = (EditText) findViewById(R.id.activity_cardpackage_desc_input);
        cardCountInput = (EditText) findViewById(R.id.activity_cardpackage_cardcount_input);
        AppUtils.setEditTextEnabled(cardCountInput, false);
        emptyCardView = (TextView) findViewById(R.id.activity_cardpackage_card_nullInfo);

        // Types 2 to 4 price in two decimals; type 1 and unknown types in whole numbers.
        int[] currencies = {R.string.str_p_sell_label1_1, R.string.str_p_sell_label1_1, R.string.str_base_crown, R.string.str_base_diamond, R.string.str_base_dollar};
        // For example, userType 3 allows a decimal point, while userType 1 or 7 allows digits
        // only. The currency index falls back to 0 outside 1 to 4.
        priceInput.setInputType(userType >= 2 && userType <= 4 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.activity_cardpackage_type_price)).setText(currencies[userType >= 1 && userType <= 4 ? userType : 0]);
        // No conversion row, wholesale prices, validity or buyer restriction on this form.
        int[] unused = {R.id.activity_cardpackage_price_layout, R.id.activity_cardpackage_show_layout, R.id.activity_cardpackage_validity_checkbox,
                R.id.activity_cardpackage_validity_dayinput, R.id.activity_cardpackage_limitgroup, R.id.activity_cardpackage_limit_extra_input};
        // These views are hidden rather than removed, so the shared layout keeps its ids.
        for (int id : unused) {
            findViewById(id).setVisibility(View.GONE);
        }

        // Rows show a 1-based number with the card number and password masked; the full values
        // stay in cards.
        cardAdapter = new BaseListAdapter<ReleaseSellCardOrPackageItem>(this, R.layout.item_card) {
            @Override
            protected void convert(final ViewHolder holder, ReleaseSellCardOrPackageItem item) {
                // Only the first row shows the top spacer.
                holder.setVisible(R.id.item_card_topSpace, holder.getPosition() == 0);
                holder.setText(R.id.item_card_name, (holder.getPosition() + 1) + "." + mask(item.getNcName()));
                holder.setText(R.id.item_card_pwd, mask(item.getNcPwd()));
                // The position is read when the row is tapped, so the dialog edits the row that
                // was tapped.
                holder.setOnClickListener(R.id.item_card_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtils.isFastClick()) {
                            showCardDialog(holder.getPosition());
                        }
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.activity_cardpackage_card_listview)).setAdapter(cardAdapter);
        // Called once here so the empty hint and a count of "0" show before any card exists.
        refreshCards();

        addCardView.setOnClickListener(this);
        findViewById(R.id.activity_cardpackage_submitbtn).setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        releasePresenter = new ReleaseSellPresenter(this, this);
        updateHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the form returns to the front, so the bounds and release counts are
        // fetched again, for example after coming back from the success screen.
        if (releasePresenter != null && checkNetworkAvailable()) {
            releasePresenter.loadMaxPrice();
            releasePresenter.loadReleaseLimit(goodsId, serverId, goodsCates);
        }
    }

    /** Longer than 6 characters keeps the first and last 3 around "***": "ABCD1234" shows "ABC***234". */
    private static String mask(String text) {
        // Text of six characters or fewer shows in full, so "ABC123" stays "ABC123".
        return text.length() > 6 ? text.substring(0, 3) + "***" + text.substring(text.length() - 3) : text;
    }

    private void refreshCards() {
        // The adapter is rebuilt from cards each time, so the list, the count field and the empty
        // hint always agree.
        cardAdapter.clear();
        cardAdapter.addAll(cards);
        cardAdapter.notifyDataSetChanged();
        cardCountInput.setText("" + cards.size());
        emptyCardView.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** index -1 adds a card; a row index edits that card, and the left button then deletes it. */
    private void showCardDialog(final int index) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_add_card, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        final EditText cardNoEdit = (EditText) layout.findViewById(R.id.dialog_add_card_cardno_edit);
        final EditText cardPwdEdit = (EditText) layout.findViewById(R.id.dialog_add_card_cardpwd_edit);
        final TextView tipText = (TextView) layout.findViewById(R.id.dialog_add_card_tip_text);
        TextView leftButton = (TextView) layout.findViewById(R.id.dialog_add_card_cancel_button);
        tipText.setVisibility(View.GONE);
        // When editing, both fields are prefilled from the stored card.
        if (index >= 0) {
            cardNoEdit.setText(cards.get(index).getNcName());
            cardPwdEdit.setText(cards.get(index).getNcPwd());
            leftButton.setText("刪除");
        } else {
            leftButton.setText(R.string.cancel);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a new card this button only closes the dialog. For an existing card it
                // deletes that row, and the refresh renumbers the rest.
                if (index >= 0) {
                    cards.remove(index);
                    refreshCards();
                }
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_add_card_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNo = cardNoEdit.getText().toString().trim();
                // Only the card number is required; a blank password is kept as "".
                if ("".equals(cardNo)) {
                    tipText.setText("請輸入卡號");
                    tipText.setVisibility(View.VISIBLE);
                    return;
                }
                // A new card takes cards.size() as its index, for example 3 when three cards
                // exist. An edit keeps the row's index and replaces the card in place.
                ReleaseSellCardOrPackageItem item = new ReleaseSellCardOrPackageItem(index >= 0 ? index : cards.size(), cardNo, cardPwdEdit.getText().toString().trim());
                if (index >= 0) {
                    cards.set(index, item);
                } else {
                    cards.add(item);
                }
                refreshCards();
                dialog.dismiss();
            }
        });
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }
        // The notice frame works as the back button here and closes the form.
        if (v.getId() == R.id.notice_frame) {
            finish();
        } else if (v.getId() == R.id.activity_cardpackage_add_goods) {
            // At most 20 cards: when 20 are already listed, the add button shows a timed notice
            // instead of the dialog.
            if (cards.size() < 20) {
                showCardDialog(-1);
            } else {
                showTimedDialog("限20組（若資料龐大，建議使用電腦版）", 2000, false);
            }
        } else if (v.getId() == R.id.activity_cardpackage_submitbtn && checkNetworkAvailable()) {
            submit();
        }
    }

    /** Stops at the first failing check with its message. */
    private void submit() {
        // A limitCount of 0 blocks the release. Since 0 is also the field's value until
        // showSellReleaseLimit succeeds, a submit before that reply is refused. For example,
        // limitCount 5 with releaseNums 5 also blocks, while -1 skips the check.
        if (limitCount == 0 || (limitCount > 0 && releaseNums >= limitCount)) {
            showErrorDialog(getResources().getString(R.string.strReleaseSellLimitComplete));
            return;
        }
        String name = nameInput.getText().toString().trim();
        String price = priceInput.getText().toString().trim();
        String desc = descInput.getText().toString().trim();
        if ("".equals(name)) {
            showTimedDialog(getResources().getString(R.string.strJsonGoodsName01), 2000, false);
            return;
        }
        if ("".equals(price)) {
            showTimedDialog(getResources().getString(R.string.strSellPrice02), 2000, false);
            return;
        }
        double value;
        try {
            // Text that does not parse gets the same message as an empty price.
            value = Double.valueOf(price);
        } catch (NumberFormatException e) {
            showTimedDialog(getResources().getString(R.string.strSellPrice02), 2000, false);
            return;
        }
        // The bounds are either the server's or updateHint's defaults, for example 4 to 39920 for
        // userType 3.
        if (value < Double.valueOf(minPrice)) {
            showTimedDialog(getResources().getString(R.string.strSellPrice03) + minPrice, 2000, false);
            return;
        }
        if (value > Double.valueOf(maxPrice)) {
            showTimedDialog(getResources().getString(R.string.strSellPrice04) + maxPrice, 2000, false);
            return;
        }
        if (userType >= 2 && userType <= 4) {
            // For example, userType 2 with "12.5" sends "12.50". Locale.US keeps "." as the
            // separator whatever the device locale is. Other user types send the text as typed.
            price = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        }
        // Cards are checked after the price, so a bad price is reported first.
        if (cards.isEmpty()) {
            showTimedDialog("請添加卡密", 2000, false);
            return;
        }
        // One line per card, "number password" or the number alone; rows are named 1-based.
        StringBuilder cardText = new StringBuilder();
        for (int i = 0; i < cards.size(); i++) {
            // For each row i, the inner loop walks up from the last row, so the pair reported is
            // the lowest i with its highest matching j. For example, equal rows 1, 2 and 4 report
            // "1 and 4". Both number and password must match, so the same number with another
            // password passes.
            for (int j = cards.size() - 1; j > i; j--) {
                if (cards.get(i).getNcName().equals(cards.get(j).getNcName()) && cards.get(i).getNcPwd().equals(cards.get(j).getNcPwd())) {
                    showTimedDialog("第" + (i + 1) + "行卡密與第" + (j + 1) + "行重複", 2000, false);
                    return;
                }
            }
            // For example, ("A","p") then ("B","") give "A p\r\nB".
            cardText.append(i == 0 ? "" : "\r\n").append(cards.get(i).getNcName());
            if (!"".equals(cards.get(i).getNcPwd())) {
                cardText.append(" ").append(cards.get(i).getNcPwd());
            }
        }
        // The description is checked last, only after the cards have passed.
        if ("".equals(desc)) {
            showTimedDialog(getResources().getString(R.string.str_sell_charge_desc), 2000, false);
            return;
        }
        // The price fills five slots and the card count is the quantity. Here goodsId and serverId
        // go in the later slots next to the card text, and the first two id slots get 0.
        releasePresenter.submitRelease(name, desc, 0, 0, "0", 0, cards.size(), "", goodsCates, "S", price, price, price, price, price,
                1, 0, 1, 0, "", "", "", "", 0, 1, 1, 1, 1, 1, goodsId, serverId, cardText.toString(), 1);
    }
}

/*
 * Describes one entry of a user menu grid as an id, an icon drawable, a label string and a text
 * size, where the id alone chooses the icon and the label. The three-argument constructor resolves
 * the label through the given Context's resources, so the text is fixed in whatever language is
 * active at that moment. equals and hashCode compare all four fields, so two items built from the
 * same id, text size and resources match by value, and toString prints all of them.
 */
package com.i7391.i7391App.fragment.main;

import com.i7391.i7391App.R;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.i7391.i7391App.ShopApplication;

import java.util.Objects;

public class MeMenuItem {
    /**
     * Chooses the icon and label in the constructor; ids 1, 3 to 9 and 11 use the order drawables,
     * and ids 100 to 121 use the menu drawables.
     */
    private int id;
    /**
     * Drawable resource id; it stays 0 when the id matches no case.
     */
    private int imageRes;
    /**
     * Localized label; it stays null when the id matches no case or when the no-argument
     * constructor was used.
     */
    private String nameStr;
    /**
     * Stored as given; nothing here checks or scales it.
     */
    private int textSize;

    /**
     * Leaves every field at 0 or null.
     */
    public MeMenuItem() {
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getNameStr() {
        return nameStr;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getId() {
        return id;
    }

    /**
     * java.util.Objects needs API 19, hence the KITKAT requirement. The exact class comparison
     * means an instance of a subclass never equals a MeMenuItem.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MeMenuItem.class != o.getClass()) return false;
        MeMenuItem item = (MeMenuItem) o;
        return id == item.id &&
                imageRes == item.imageRes &&
                textSize == item.textSize &&
                Objects.equals(nameStr, item.nameStr);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, so equal items always hash alike.
        return Objects.hash(id, imageRes, nameStr, textSize);
    }

    @Override
    public String toString() {
        // Prints all four fields, with nameStr in single quotes.
        return "MainFragment_Me_Item{" +
                "iID=" + id +
                ", image=" + imageRes +
                ", nameStr='" + nameStr + '\'' +
                ", textSize=" + textSize +
                '}';
    }

    /**
     * textSize is stored unchanged and the id picks the icon and label. Every matching case reads
     * a string through context, so context must be non-null for those ids; an unmatched id never
     * touches it.
     */
    public MeMenuItem(int id, int textSize, Context context) {
        this.id = id;
        this.textSize = textSize;

        // Ids 2 and 10 have no case and fall to default like any other unlisted value. For
        // example, id 50 leaves imageRes 0 and nameStr null.
        switch (id) {
            case 1:
                imageRes = R.drawable.ic_me_order_all;
                nameStr = context.getResources().getString(R.string.me_order_all);
                break;

            case 11:
                imageRes = R.drawable.ic_me_order_evaluate;
                nameStr = context.getResources().getString(R.string.me_order_evaluate);
                break;

            case 3:
                imageRes = R.drawable.ic_me_order_paying;
                nameStr = context.getResources().getString(R.string.me_order_paying);
                break;

            case 4:
                imageRes = R.drawable.ic_me_order_delivering;
                nameStr = context.getResources().getString(R.string.me_order_delivering);
                break;

            case 5:
                imageRes = R.drawable.ic_me_order_receiving;
                nameStr = context.getResources().getString(R.string.me_order_receiving);
                break;

            case 6:
                imageRes = R.drawable.ic_me_order_cancelling;
                nameStr = context.getResources().getString(R.string.me_order_cancelling);
                break;

            case 7:
                imageRes = R.drawable.ic_me_order_refund;
                nameStr = context.getResources().getString(R.string.me_order_refunding);
                break;

            case 8:
                imageRes = R.drawable.ic_me_order_finished;
                // Passing through the local has the same effect as assigning nameStr directly.
                String seller = context.getResources().getString(R.string.me_order_finished);
                nameStr = seller;
                break;

            case 9:
                imageRes = R.drawable.ic_me_order_cancelled;
                nameStr = context.getResources().getString(R.string.me_order_cancelled);
                break;

            case 100:
                imageRes = R.drawable.ic_me_wish;
                nameStr = context.getResources().getString(R.string.me_menu_wish);
                break;
            case 101:
                imageRes = R.drawable.ic_me_cart;
                nameStr = context.getResources().getString(R.string.me_menu_cart);
                break;
            case 102:
                imageRes = R.drawable.ic_me_question;
                // The label depends on ShopApplication.isSeller() at construction time
                // and does not change if that state changes later.
                nameStr = ShopApplication.isSeller() ? context.getResources().getString(R.string.me_menu_buyer_question) : context.getResources().getString(R.string.me_menu_my_question);
                break;
            case 103:
                imageRes = R.drawable.ic_me_sell;
                nameStr = context.getResources().getString(R.string.me_menu_sell);
                break;
            case 104:
                imageRes = R.drawable.ic_me_goods_manage;
                nameStr = context.getResources().getString(R.string.me_menu_goods_manage);
                break;
            case 105:
                imageRes = R.drawable.ic_me_blacklist;
                nameStr = context.getResources().getString(R.string.me_menu_blacklist);
                break;
            case 106:
                // Id 106 reads its own me_menu_recharge_106 string, distinct from the
                // me_menu_recharge label that id 118 shows with another icon.
                imageRes = R.drawable.ic_me_recharge;
                nameStr = context.getResources().getString(R.string.me_menu_recharge_106);
                break;
            case 107:
                imageRes = R.drawable.ic_me_withdraw;
                nameStr = context.getResources().getString(R.string.me_menu_withdraw);
                break;
            case 108:
                imageRes = R.drawable.ic_me_bill;
                nameStr = context.getResources().getString(R.string.me_menu_bill);
                break;
            case 109:
                imageRes = R.drawable.ic_me_109;
                nameStr = context.getResources().getString(R.string.me_menu_trade);
                break;
            case 110:
                // Ids 110 to 113 take their labels from account_safe_item_0 to
                // account_safe_item_3, in the same order.
                imageRes = R.drawable.ic_me_110;
                nameStr = context.getResources().getString(R.string.account_safe_item_0);
                break;
            case 111:
                imageRes = R.drawable.ic_me_111;
                nameStr = context.getResources().getString(R.string.account_safe_item_1);
                break;
            case 112:
                imageRes = R.drawable.ic_me_112;
                nameStr = context.getResources().getString(R.string.account_safe_item_2);
                break;
            case 113:
                imageRes = R.drawable.ic_me_113;
                nameStr = context.getResources().getString(R.string.account_safe_item_3);
                break;
            case 114:
                imageRes = R.drawable.ic_me_appeal;
                nameStr = context.getResources().getString(R.string.me_menu_appeal);
                break;
            case 115:
                imageRes = R.drawable.ic_me_coupon;
                nameStr = context.getResources().getString(R.string.me_menu_coupon);
                break;
            case 116:
                imageRes = R.drawable.ic_me_verify;
                nameStr = context.getResources().getString(R.string.me_menu_verify);
                break;
            case 117:
                imageRes = R.drawable.ic_me_setting;
                nameStr = context.getResources().getString(R.string.me_menu_setting);
                break;
            case 118:
                imageRes = R.drawable.ic_me_recharge_tw;
                nameStr = context.getResources().getString(R.string.me_menu_recharge);
                break;
            case 119:
                imageRes = R.drawable.ic_me_recharge_history;
                nameStr = context.getResources().getString(R.string.me_menu_recharge_history);
                break;
            case 120:
                imageRes = R.drawable.ic_me_bonus;
                nameStr = context.getResources().getString(R.string.me_menu_bonus_detail);
                break;
            case 121:
                imageRes = R.drawable.ic_me_deposit;
                nameStr = context.getResources().getString(R.string.me_menu_deposit);
                break;
            default:
                break;
        }
    }
}

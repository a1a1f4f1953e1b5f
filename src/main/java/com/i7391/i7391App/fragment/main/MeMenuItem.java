package com.i7391.i7391App.fragment.main;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.i7391.i7391App.ShopApplication;

import java.util.Objects;

/**
 * A menu entry whose icon and label come from its id; textSize is stored as passed.
 */
public class MeMenuItem {
    private int id;
    private int imageRes;
    private String nameStr;
    private int textSize;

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
     * Uses java.util.Objects, which needs API 19, hence the annotation.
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

        return Objects.hash(id, imageRes, nameStr, textSize);
    }

    @Override
    public String toString() {
        return "MainFragment_Me_Item{" +
                "iID=" + id +
                ", image=" + imageRes +
                ", nameStr='" + nameStr + '\'' +
                ", textSize=" + textSize +
                '}';
    }

    /**
     * The label is read from context resources when built, so it follows the device language at
     * that moment.
     */
    public MeMenuItem(int id, int textSize, Context context) {
        this.id = id;
        this.textSize = textSize;

        // An id with no case leaves imageRes at 0 and nameStr null, and both still take part in
        // equals and hashCode.
        switch (id) {
            case 1:
                imageRes = 2131231069;
                nameStr = context.getResources().getString(2131624950);
                break;

            case 11:
                imageRes = 2131231108;
                nameStr = context.getResources().getString(2131624799);
                break;

            case 3:
                imageRes = 2131231110;
                nameStr = context.getResources().getString(2131624801);
                break;

            case 4:
                imageRes = 2131231066;
                nameStr = context.getResources().getString(2131624802);
                break;

            case 5:
                imageRes = 2131231117;
                nameStr = context.getResources().getString(2131624803);
                break;

            case 6:
                imageRes = 2131231449;
                nameStr = context.getResources().getString(2131624800);
                break;

            case 7:
                imageRes = 2131231109;
                nameStr = context.getResources().getString(2131624847);
                break;

            case 8:
                imageRes = 2131231211;
                String seller = context.getResources().getString(2131624788);
                nameStr = seller;
                break;

            case 9:
                imageRes = 2131230894;
                nameStr = context.getResources().getString(2131624775);
                break;

            case 100:
                imageRes = 2131231012;
                nameStr = context.getResources().getString(2131624728);
                break;
            case 101:
                imageRes = 2131231417;
                nameStr = context.getResources().getString(2131624741);
                break;
            case 102:
                imageRes = 2131231358;
                // The label depends on ShopApplication.refreshSellerState() at construction time
                // and does not change if that state changes later.
                nameStr = ShopApplication.refreshSellerState() ? context.getResources().getString(2131624607) : context.getResources().getString(2131624642);
                break;
            case 103:
                imageRes = 2131231350;
                nameStr = context.getResources().getString(2131625097);
                break;
            case 104:
                imageRes = 2131231152;
                nameStr = context.getResources().getString(2131624740);
                break;
            case 105:
                imageRes = 2131230876;
                nameStr = context.getResources().getString(2131624739);
                break;
            case 106:
                imageRes = 2131231332;
                nameStr = context.getResources().getString(2131624958);
                break;
            case 107:
                imageRes = 2131231455;
                nameStr = context.getResources().getString(2131624304);
                break;
            case 108:
                imageRes = 2131230996;
                nameStr = context.getResources().getString(2131624014);
                break;
            case 109:
                imageRes = 2131231346;
                nameStr = context.getResources().getString(2131624711);
                break;
            case 110:
                imageRes = 2131230976;
                nameStr = context.getResources().getString(2131624712);
                break;
            case 111:
                imageRes = 2131230903;
                nameStr = context.getResources().getString(2131624713);
                break;
            case 112:
                imageRes = 2131230904;
                nameStr = context.getResources().getString(2131624714);
                break;
            case 113:
                imageRes = 2131231334;
                nameStr = context.getResources().getString(2131624715);
                break;
            case 114:
                imageRes = 2131230829;
                nameStr = context.getResources().getString(2131624706);
                break;
            case 115:
                imageRes = 2131231150;
                nameStr = context.getResources().getString(2131624731);
                break;
            case 116:
                imageRes = 2131230838;
                nameStr = context.getResources().getString(2131625499);
                break;
            case 117:
                imageRes = 2131231413;
                nameStr = context.getResources().getString(2131624716);
                break;
            case 118:
                imageRes = 2131231366;
                nameStr = context.getResources().getString(2131624732);
                break;
            case 119:
                imageRes = 2131231101;
                nameStr = context.getResources().getString(2131624733);
                break;
            case 120:
                imageRes = 2131230880;
                nameStr = context.getResources().getString(2131624204);
                break;
            case 121:
                imageRes = 2131231212;
                nameStr = context.getResources().getString(2131624460);
                break;
            default:
                break;
        }
    }
}

/*
 * Builds SpannableStrings for display names. The three badge methods prefix the name with
 * placeholder spaces and cover them with centered drawable spans. They choose these from a numeric
 * level string and, in two of the methods, a second badge. colorSpan tints one substring instead.
 * The three badge methods each repeat the same level-to-drawable table of eleven entries, so they
 * stay consistent only if edited together.
 */
package com.i7391.i7391App.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.i7391.i7391App.R;
import com.i7391.i7391App.uilibrary.span.CenterImageSpan;

public class SpanUtils {

    public static SpannableString levelIconSpan(Context context, String name, String level) {
        // The leading space is a placeholder character that the level image covers on screen; the
        // name itself starts at index 1.
        SpannableString spannableString = new SpannableString(" " + name);
        CenterImageSpan levelspan = null;
        // level must parse as an int, and a non-numeric string throws NumberFormatException;
        // values outside 1 to 11 leave levelspan null, so the result is just a space and the name,
        // with no icon.
        switch (Integer.valueOf(level).intValue()) {
            case 1:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv1, 2);
                break;
            case 2:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv2, 2);
                break;
            case 3:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv3, 2);
                break;
            case 4:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv4, 2);
                break;
            case 5:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv5, 2);
                break;
            case 6:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_diamond, 2);
                break;
            case 7:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv1, 2);
                break;
            case 8:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv2, 2);
                break;
            case 9:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv3, 2);
                break;
            case 10:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv4, 2);
                break;
            case 11:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_guarantee, 2);
                break;
        }
        // INCLUSIVE_EXCLUSIVE covers only index 0; text inserted right at its start joins the
        // image span, while text inserted after it does not.
        if (levelspan != null)
            spannableString.setSpan(levelspan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString badgeSpan(Context context, String name, String level, int isquality) {
        SpannableString spannableString = null;
        CenterImageSpan levelspan = null;
        CenterImageSpan qualityspan = null;
        // A quality badge needs three placeholders: index 0 for the level icon, index 1 left as a
        // visible gap, and index 2 for the quality icon. For the name "Ann" the string is three
        // spaces then Ann, with icons at [0,1) and [2,3).
        if (isquality > 0) {
            spannableString = new SpannableString("   " + name);
            // Any positive isquality counts as set; zero or a negative value gives the
            // single-space layout with no quality icon.
            qualityspan = new CenterImageSpan(context, R.drawable.merchant_quality, 2);
        } else {
            spannableString = new SpannableString(" " + name);
        }
        switch (Integer.valueOf(level).intValue()) {
            case 1:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv1, 2);
                break;
            case 2:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv2, 2);
                break;
            case 3:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv3, 2);
                break;
            case 4:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv4, 2);
                break;
            case 5:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv5, 2);
                break;
            case 6:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_diamond, 2);
                break;
            case 7:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv1, 2);
                break;
            case 8:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv2, 2);
                break;
            case 9:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv3, 2);
                break;
            case 10:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv4, 2);
                break;
            case 11:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_guarantee, 2);
                break;
        }
        if (levelspan != null)
            spannableString.setSpan(levelspan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The quality icon is placed even when the level is unknown, which leaves index 0 as a
        // plain space before it.
        if (qualityspan != null)
            spannableString.setSpan(qualityspan, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString badgeFlagSpan(Context context, String name, String level, boolean isMerchant) {
        SpannableString spannableString = null;
        CenterImageSpan levelspan = null;
        CenterImageSpan flagspan = null;
        // Same layout as badgeSpan, with the merchant flag in place of the quality badge at index
        // 2.
        if (isMerchant) {
            spannableString = new SpannableString("   " + name);
            flagspan = new CenterImageSpan(context, R.drawable.flag_merchant, 2);
        } else {
            spannableString = new SpannableString(" " + name);
        }
        switch (Integer.valueOf(level).intValue()) {
            case 1:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv1, 2);
                break;
            case 2:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv2, 2);
                break;
            case 3:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv3, 2);
                break;
            case 4:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv4, 2);
                break;
            case 5:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_lv5, 2);
                break;
            case 6:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_diamond, 2);
                break;
            case 7:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv1, 2);
                break;
            case 8:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv2, 2);
                break;
            case 9:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv3, 2);
                break;
            case 10:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_service_lv4, 2);
                break;
            case 11:
                levelspan = new CenterImageSpan(context, R.drawable.merchant_guarantee, 2);
                break;
        }
        if (levelspan != null)
            spannableString.setSpan(levelspan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The flag and level spans are set independently, so either icon can appear without the
        // other.
        if (flagspan != null)
            spannableString.setSpan(flagspan, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString colorSpan(String text, String target, int color) {
        SpannableString spannableString = new SpannableString(text);
        // Only the first occurrence of target is colored; target must occur in text, because
        // indexOf returns -1 otherwise and setSpan rejects a negative start.
        int start = text.indexOf(target);
        int end = start + target.length();
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the target uncolored.
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}

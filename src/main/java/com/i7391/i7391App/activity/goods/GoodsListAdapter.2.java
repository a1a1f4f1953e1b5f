/*
 * Binds each GoodsInfoData to a goods list row for SellerGoodsListActivity. Each row shows a game
 * and server line, a badged goods name, a recommend icon, and a price with a label chosen by the
 * activity's filterType. Because filterType is read at bind time, rows follow whichever filter is
 * current when they are drawn. A click on the row body opens the detail screen through
 * GoodsItemClickListener.
 */
package com.i7391.i7391App.activity.goods;

import android.content.Context;
import android.text.Spannable;

import com.i7391.i7391App.R;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.SpanUtils;

import java.text.DecimalFormat;

/**
 * 商品項列表Adapter
 */
class GoodsListAdapter extends BaseListAdapter<GoodsInfoData> {
    final SellerGoodsListActivity activity;
    GoodsListAdapter(SellerGoodsListActivity activity, Context context, int layoutId) {
        super(context, layoutId);
        this.activity = activity;
    }

    @Override
    protected void convert(ViewHolder holder, final GoodsInfoData item) {
        // The first row shows iv_badge and every other row shows iv_quantity_badge, so exactly one
        // of the two is visible.
        holder.setVisible(R.id.iv_badge, holder.getPosition() == 0);
        holder.setVisible(R.id.iv_quantity_badge, holder.getPosition() != 0);

        // A null game or server becomes empty text, and a slash always separates the two. For
        // example, "A" and "S1" give "A/S1", and both null give "/".
        String gameName = item.getGameName() == null ? "":item.getGameName();
        String linkDivider = "/";
        gameName = gameName + linkDivider;
        String gameServerName = item.getGameServer() == null ? "" : item.getGameServer();
        String gameAccountName = gameServerName == null ? gameName : gameName + gameServerName;
        holder.setText(R.id.tv_game_account, gameAccountName);
        String goodsName = item.getNcGoodsName();

        boolean showImageBadge = false;
        // SpanUtils receives the image flag only when the goods image is non-null and non-empty.
        if (item.getVcGoodsImg() != null && !"".equals(item.getVcGoodsImg())) {
            showImageBadge = true;
        }
        Spannable badgedGoodsName = SpanUtils.badgeFlagSpan(activity, goodsName, item.getcGoodsCates(), showImageBadge);
        holder.setText(R.id.tv_goods_name, badgedGoodsName);

        boolean isRecommend = item.isbIsRecomm();
        holder.setVisible(R.id.recommendImageView, isRecommend);
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            String unitPriceText = "", quantityText = "";
            // Types 2 to 4 format the price with two decimals, so 3.5 shows as "3.50". Type 1 and
            // any other value cast the price to int, dropping the fraction, so 12.75 shows as
            // "12". Each type pairs the price with its own label.
            switch (activity.filterType) {
            case 1:
                unitPriceText = String.valueOf((int) item.getDcPrice());
                quantityText = activity.getResources().getString(R.string.label_service_cost);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            case 2:
                unitPriceText = df.format(item.getDcPrice());
                quantityText = activity.getResources().getString(R.string.label_purchase_price);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            case 3:
                unitPriceText = df.format(item.getDcPrice());
                quantityText = activity.getResources().getString(R.string.label_exchange_rate);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            case 4:
                unitPriceText = df.format(item.getDcPrice());
                quantityText = activity.getResources().getString(R.string.label_daily_interest);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            default:
                unitPriceText = String.valueOf((int) item.getDcPrice());
                quantityText = activity.getResources().getString(R.string.label_service_cost);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            }
        } catch (NumberFormatException e) {
            // If formatting throws NumberFormatException, the unformatted double text is shown
            // with the same label for each type, and the price is logged.
            switch (activity.filterType) {
            case 1:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, activity.getResources().getString(R.string.label_service_cost));
                break;
            case 2:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, activity.getResources().getString(R.string.label_purchase_price));
                break;
            case 3:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, activity.getResources().getString(R.string.label_exchange_rate));
                break;
            case 4:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, activity.getResources().getString(R.string.label_daily_interest));
                break;
            default:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, activity.getResources().getString(R.string.label_service_cost));
                break;
            }
            e.printStackTrace();
            AppLog.logError("item.getDcPrice() = " + item.getDcPrice());
        }
        // A new listener is attached on every bind, so a reused view always opens the item it
        // currently shows.
        holder.getView(R.id.ll_body).setOnClickListener(new GoodsItemClickListener(this, item));
    }
}

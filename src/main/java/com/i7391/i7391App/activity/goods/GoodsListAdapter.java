/*
 * Binds goods rows for two screens. Built with a GoodsListActivity, it fills the buyer layout;
 * built with a SellerGoodsListActivity, it hands each row to convertSellerRow. The constructor
 * used decides which single screen field is non-null. Buyer rows read the screen's pagination, ad
 * fields and userType, host the shared ad banner in one row, and format the price by user level.
 * Every row gets a GoodsItemClickListener, which reads the same screen fields to open the goods
 * detail.
 */
package com.i7391.i7391App.activity.goods;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.i7391.i7391App.R;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.SpanUtils;

import java.text.DecimalFormat;

class GoodsListAdapter extends BaseListAdapter<GoodsInfoData> {
    /**
     * Set only by the buyer constructor. Seller rows leave it null and return before any code that
     * reads it.
     */
    final GoodsListActivity activity;
    final SellerGoodsListActivity sellerActivity;

    /**
     * Buyer constructor. The context goes to BaseListAdapter, and GoodsItemClickListener uses it
     * to start the detail screen.
     */
    GoodsListAdapter(GoodsListActivity activity, Context context, int layoutResId) {
        super(context, layoutResId);
        this.activity = activity;
        this.sellerActivity = null;
    }

    /**
     * Seller constructor. Its non-null sellerActivity sends every row through convertSellerRow.
     */
    GoodsListAdapter(SellerGoodsListActivity activity, Context context, int layoutId) {
        super(context, layoutId);
        this.activity = null;
        this.sellerActivity = activity;
    }

    @Override
    protected void convert(final ViewHolder holder, final GoodsInfoData item) {
        // Seller rows take their own path and return, so nothing below touches the null activity
        // field.
        if (sellerActivity != null) {
            convertSellerRow(holder, item);
            return;
        }
        // The top padding shows only on the first row, and the bottom padding on every other row.
        holder.setVisible(R.id.item_top_padding, holder.getPosition() == 0);
        holder.setVisible(R.id.item_bottom_padding, holder.getPosition() != 0);
        // A null game or server becomes empty text around the slash; for example, game "A" with no
        // server gives "A/".
        String serverInfo = (item.getGameName() == null ? "" : item.getGameName()) + "/";
        holder.setText(R.id.tv_goods_server_name, (item.getGameServer() != null) ? serverInfo + item.getGameServer() : serverInfo);

        int currentPosition = GoodsListActivity.selectedIndex;

        if (GoodsListActivity.selectedIndex != -1 && GoodsListActivity.selectedIndex == holder.getPosition()) {
        }

        // Every row has an ad container. Rows other than the ad row hide it, so a recycled view
        // that once held the banner does not show it.
        RelativeLayout adsLayout = (RelativeLayout) holder.getView(R.id.google_lv_facebook_ad_goodslist);

        // The ad is shown in the fifth row, or in the last row when there are fewer items
        if ((activity.pagination.getTotal() >= 5 && holder.getPosition() == 4) || (activity.pagination.getTotal() < 5 && holder.getPosition() == activity.pagination.getTotal() - 1)) {
            // The first bind of the ad row requests the Facebook banner. Its listener later
            // rebinds the list so the branch below can attach the banner.
            if (activity.firstAdLoad) {
                activity.loadFacebookAd();
                activity.firstAdLoad = false;
            }

            // A view can have only one parent, so the banner is detached from any earlier row
            // before being added here. Facebook takes priority, and Google is used only when
            // Facebook has not loaded.
            if (activity.facebookAdLoaded) {
                if (activity.facebookAd.getParent() != null) {
                    ((ViewGroup) activity.facebookAd.getParent()).removeView(activity.facebookAd);
                }
                adsLayout.addView(activity.facebookAd);
                adsLayout.setVisibility(View.VISIBLE);
            } else if (activity.googleAdLoaded) {
                if (activity.googleAd.getParent() != null) {
                    ((ViewGroup) activity.googleAd.getParent()).removeView(activity.googleAd);
                }
                adsLayout.addView(activity.googleAd);
                adsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // SpanUtils gets the image flag as true only when the goods image is non-null and
        // non-empty.
        holder.setText(R.id.tv_goods_name, SpanUtils.badgeFlagSpan(activity, item.getNcGoodsName(), item.getcGoodsCates(), item.getVcGoodsImg() == null || "".equals(item.getVcGoodsImg()) ? false : true));
        holder.setVisible(R.id.goods_icon_recommend, item.isbIsRecomm());

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        try {

            // User levels 2 to 4 show two decimals, so 3.5 shows as "3.50". Level 1 and any other
            // value cast to int, dropping the fraction, so 19.99 shows as "19". Each level pairs
            // the price with its own label.
            switch (activity.userType) {
                case 4:
                    holder.setText(R.id.tv_goods_price, decimalFormat.format(item.getDcPrice()));
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeProxy));
                    break;
                case 3:
                    holder.setText(R.id.tv_goods_price, decimalFormat.format(item.getDcPrice()));
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeVIP));
                    break;
                case 2:
                    holder.setText(R.id.tv_goods_price, decimalFormat.format(item.getDcPrice()));
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeValue));
                    break;
                case 1:
                    holder.setText(R.id.tv_goods_price, (int) item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeCommon));
                    break;
                default:
                    holder.setText(R.id.tv_goods_price, (int) item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeCommon));
                    break;
            }


        } catch (NumberFormatException e) {
            // If formatting throws NumberFormatException, the raw double text is shown with the
            // same label for each level, and the price is logged.
            switch (activity.userType) {
                case 4:
                    holder.setText(R.id.tv_goods_price, item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeProxy));
                    break;
                case 3:
                    holder.setText(R.id.tv_goods_price, item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeVIP));
                    break;
                case 2:
                    holder.setText(R.id.tv_goods_price, item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeValue));
                    break;
                case 1:
                    holder.setText(R.id.tv_goods_price, item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeCommon));
                    break;
                default:
                    holder.setText(R.id.tv_goods_price, item.getDcPrice() + "");
                    holder.setText(R.id.tv_goods_type, activity.getResources().getString(R.string.userTypeCommon));
                    break;
            }
            e.printStackTrace();
            AppLog.logError("item.getDcPrice() = " + item.getDcPrice());
        }

        // The whole row is the tap target here, while seller rows use ll_body.
        holder.getView(R.id.list_item_goods).setOnClickListener(new GoodsItemClickListener(this, item));
    }

    /**
     * 商品項列表Adapter: a row of SellerGoodsListActivity, its price labelled by the current filterType.
     */
    private void convertSellerRow(ViewHolder holder, final GoodsInfoData item) {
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
        Spannable badgedGoodsName = SpanUtils.badgeFlagSpan(sellerActivity, goodsName, item.getcGoodsCates(), showImageBadge);
        holder.setText(R.id.tv_goods_name, badgedGoodsName);

        boolean isRecommend = item.isbIsRecomm();
        holder.setVisible(R.id.recommendImageView, isRecommend);
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            String unitPriceText = "", quantityText = "";
            // Types 2 to 4 format the price with two decimals, so 3.5 shows as "3.50". Type 1 and
            // any other value cast the price to int, dropping the fraction, so 12.75 shows as
            // "12". Each type pairs the price with its own label.
            switch (sellerActivity.filterType) {
            case 1:
                unitPriceText = String.valueOf((int) item.getDcPrice());
                quantityText = sellerActivity.getResources().getString(R.string.label_service_cost);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            case 2:
                unitPriceText = df.format(item.getDcPrice());
                quantityText = sellerActivity.getResources().getString(R.string.label_purchase_price);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            case 3:
                unitPriceText = df.format(item.getDcPrice());
                quantityText = sellerActivity.getResources().getString(R.string.label_exchange_rate);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            case 4:
                unitPriceText = df.format(item.getDcPrice());
                quantityText = sellerActivity.getResources().getString(R.string.label_daily_interest);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            default:
                unitPriceText = String.valueOf((int) item.getDcPrice());
                quantityText = sellerActivity.getResources().getString(R.string.label_service_cost);
                holder.setText(R.id.tv_unit_price, unitPriceText);
                holder.setText(R.id.tv_quantity, quantityText);
                break;
            }
        } catch (NumberFormatException e) {
            // If formatting throws NumberFormatException, the unformatted double text is shown
            // with the same label for each type, and the price is logged.
            switch (sellerActivity.filterType) {
            case 1:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, sellerActivity.getResources().getString(R.string.label_service_cost));
                break;
            case 2:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, sellerActivity.getResources().getString(R.string.label_purchase_price));
                break;
            case 3:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, sellerActivity.getResources().getString(R.string.label_exchange_rate));
                break;
            case 4:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, sellerActivity.getResources().getString(R.string.label_daily_interest));
                break;
            default:
                holder.setText(R.id.tv_unit_price, String.valueOf(item.getDcPrice()));
                holder.setText(R.id.tv_quantity, sellerActivity.getResources().getString(R.string.label_service_cost));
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

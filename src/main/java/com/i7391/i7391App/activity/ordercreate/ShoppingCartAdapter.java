/*
 * Binds each ShoppingCartItem to one cart row and wires the row's controls back to the owning
 * ShoppingCartListActivity. Every bind reads the activity's editMode, priceMode and selection. In
 * edit mode the row shows a checkbox whose taps change the activity's selection. Otherwise it
 * shows a buy button that opens order creation. Quantity taps change the row's text at once and
 * then ask cartPresenter.updateCartItem to store the new count, and the activity's
 * showCartItemUpdated reloads the list. Any change to the activity's shared fields shows up only
 * after notifyDataSetChanged makes the adapter bind again.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartItem;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.views.navitabbutton.OrderHandleButton;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.SpanUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class ShoppingCartAdapter extends BaseListAdapter<ShoppingCartItem> {

    /**
     * Owning screen that supplies editMode, priceMode, the selection list and cartPresenter; the
     * row handlers also write allSelected and the selection back into it.
     */
    private final ShoppingCartListActivity activity;

    ShoppingCartAdapter(ShoppingCartListActivity activity, Context context, int layoutId) {
        super(context, layoutId);
        this.activity = activity;
    }

    /**
     * Runs for each visible row and sets up both the display and all click handlers for that item,
     * so the handlers always close over the item currently bound to the row.
     */
    @Override
    protected void convert(final ViewHolder helper, final ShoppingCartItem item) {
        ImageView selectView = (ImageView) helper.getView(R.id.select);
        final TextView quantityView = (TextView) helper.getView(R.id.goods_quantity);
        final TextView priceView = (TextView) helper.getView(R.id.goods_price);
        final OrderHandleButton handleView = (OrderHandleButton) helper.getView(R.id.order_handle);
        // Edit mode shows the checkbox and disables R.id.center; this branch leaves the buy
        // button's state as it was, while the other branch hides the checkbox and sets up the
        // button from scratch.
        if (activity.editMode) {
            selectView.setVisibility(View.VISIBLE);
            helper.setViewEnabled(R.id.center, false);
            if (activity.isSelected(item.getVcGoodsNo())) {
                selectView.setImageResource(R.drawable.btn_checkbox_on);
            } else {
                selectView.setImageResource(R.drawable.btn_checkbox_off);
            }
            helper.setTextColor(R.id.item_content, ContextCompat.getColor(activity, R.color.list_item_text_general));
        } else {
            helper.setTextColor(R.id.item_content, ContextCompat.getColor(activity, R.color.text_color_tertiary));
            selectView.setVisibility(View.GONE);
            helper.setViewEnabled(R.id.center, true);
            // Index and type both get the row position, but onOrderHandle below ignores its
            // arguments and uses the captured item instead.
            handleView.setIndex(helper.getPosition());
            handleView.setTypeID(helper.getPosition());
            handleView.setText("立即購買");
            handleView.setBackgroundRes(R.drawable.btn_orange);
            handleView.setTabTextColor(ContextCompat.getColor(activity, R.color.list_item_text_general));
            handleView.setUnreadNotify(0);
            handleView.setVisibility(View.VISIBLE);
        }
        // The quantity text doubles as the current count that both quantity handlers parse back
        // with Integer.parseInt, so it must stay a plain integer string.
        quantityView.setText("" + item.getGoodsNum());
        helper.setText(R.id.goods_name,
                SpanUtils.levelIconSpan(activity, item.getNcGoodsName(), item.getVcGoodsCates()));
        helper.setText(R.id.goods_number, item.getVcGoodsType());
        // 數量為 1 或有指定用戶時顯示灰色按鈕。
        helper.setImageResource(R.id.decrement,
                item.getGoodsNum() == 1 || item.getiAssignUserId() != 0
                        ? R.drawable.btn_minus_gray : R.drawable.btn_minus_green);
        // 數量達到剩餘數量或有指定用戶時顯示灰色按鈕。
        helper.setImageResource(R.id.increment,
                item.getGoodsNum() == item.getRemainNums() || item.getiAssignUserId() != 0
                        ? R.drawable.btn_plus_gray : R.drawable.btn_plus_green);
        // US symbols make the decimal separator '.', which keeps the formatted price parseable by
        // Double.valueOf in the quantity handlers; for example 12.5 is shown as "12.50".
        final DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        try {
            // Mode 1 and any unknown mode drop the fraction through an int cast, so a total of
            // 12.99 shows as "12"; modes 2 to 4 show two decimals. Each mode also picks its own
            // price label resource.
            switch (activity.priceMode) {
                case 1:
                    priceView.setText("" + (int) item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_hb));
                    break;
                case 2:
                    priceView.setText(df.format(item.getTotalPrice()));
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_zs));
                    break;
                case 3:
                    priceView.setText(df.format(item.getTotalPrice()));
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_fc));
                    break;
                case 4:
                    priceView.setText(df.format(item.getTotalPrice()));
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_cb));
                    break;
                default:
                    priceView.setText("" + (int) item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_hb));
            }
        } catch (NumberFormatException e) {
            // Fallback shows the raw double text, such as "12.5", under the same label per mode,
            // then logs the total.
            switch (activity.priceMode) {
                case 1:
                    priceView.setText("" + item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_hb));
                    break;
                case 2:
                    priceView.setText("" + item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_zs));
                    break;
                case 3:
                    priceView.setText("" + item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_fc));
                    break;
                case 4:
                    priceView.setText("" + item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_cb));
                    break;
                default:
                    priceView.setText("" + item.getTotalPrice());
                    helper.setText(R.id.price_mode,
                            activity.getResources().getString(R.string.goods_price_hb));
            }
            e.printStackTrace();
            AppLog.logError("item.getTotalPrice() = " + item.getTotalPrice());
        }

        // Raises the count by one, unless the item has an assigned user or the shown count already
        // equals getRemainNums(); both cases show a timed dialog instead.
        helper.setOnClickListener(R.id.increment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                if (item.getiAssignUserId() != 0) {
                    activity.showTimedDialog("已達到購買上限", 2000, false);
                    return;
                }
                // Reading the shown count, not item.getGoodsNum(), lets repeated taps build on
                // each other before the reload arrives. With remainNums 3 and a shown count of 2,
                // one tap gives 3, and the next tap hits the limit.
                final int num = Integer.parseInt(quantityView.getText().toString());
                if (num == item.getRemainNums()) {
                    activity.showTimedDialog("已達到購買上限", 2000, false);
                    return;
                }
                final int value = num + 1;
                quantityView.setText("" + value);
                // Update the shown price for the new quantity.
                double shownPrice = Double.valueOf(priceView.getText().toString());
                // Adds one unit price to the shown total: with "20.00" shown and a unit price of
                // 10 the row shows "30.00", or "30" in price mode 1.
                priceView.setText(activity.plusPrice(shownPrice, item.getPrice()));
                // The row text is changed before this check, so when there is no network the new
                // count and price stay on screen but no update is sent.
                if (activity.checkNetworkAvailable()) {
                    // Sends the new quantity and the previous one. showCartItemUpdated then reloads the
                    // list when the update succeeds.
                    activity.cartPresenter.updateCartItem(item.getVcGoodsNo(), value, num);
                }
            }
        });
        // Mirror of the increment handler, with a floor of 1 instead of the remaining stock; an
        // assigned user blocks changes here too.
        helper.setOnClickListener(R.id.decrement, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                if (item.getiAssignUserId() != 0) {
                    activity.showTimedDialog("已達到最低購買數量", 2000, false);
                    return;
                }
                int num = Integer.parseInt(quantityView.getText().toString());
                if (num == 1) {
                    activity.showTimedDialog("已達到最低購買數量", 2000, false);
                    return;
                }
                final int value = num - 1;
                quantityView.setText("" + value);
                double shownPrice = Double.valueOf(priceView.getText().toString());
                // Subtracts one unit price from the shown total, for example "30.00" with a unit
                // price of 10 becomes "20.00".
                priceView.setText(activity.minusPrice(shownPrice, item.getPrice()));
                if (activity.checkNetworkAvailable()) {
                    // Sends the new count first and the previous count second, as the increment
                    // handler does.
                    activity.cartPresenter.updateCartItem(item.getVcGoodsNo(), value, num);
                }
            }
        });
        // Toggles this item's selection; deselecting also clears allSelected, and updateSelection
        // then recomputes the select-all icon. The redraw runs even outside edit mode.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.editMode) {
                    if (activity.isSelected(item.getVcGoodsNo())) {
                        activity.allSelected = false;
                        activity.updateSelection(false, item.getVcGoodsNo());
                    } else {
                        activity.updateSelection(true, item.getVcGoodsNo());
                    }
                }
                notifyDataSetChanged();
            }
        });

        // In edit mode a tap anywhere on the row toggles selection just like the checkbox;
        // otherwise it opens the goods detail screen for this goods number.
        helper.setOnClickListener(R.id.item_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) return;
                if (activity.editMode) {
                    if (activity.isSelected(item.getVcGoodsNo())) {
                        activity.allSelected = false;
                        activity.updateSelection(false, item.getVcGoodsNo());
                    } else {
                        activity.updateSelection(true, item.getVcGoodsNo());
                    }
                    notifyDataSetChanged();
                } else {
                    // Goto goods info screen.
                    Intent intent = new Intent(context, GoodsDetailFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_GOODS_NO", item.getVcGoodsNo());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });

        // Chooses the action from the item's sell status. Statuses 2 and 3 open
        // CreateOrderShoppingCartActivity with the goods number and the count shown in the row,
        // status 4 does nothing, statuses 1, 5 and 6 show their own string resources, and any
        // other value shows a generic message.
        handleView.setOnOrderHandleClickListener(new OrderHandleButton.OnOrderHandleClickListener() {
            @Override
            public void onOrderHandle(int type, int position) {
                if (AppUtils.isFastClick()) return;
                int AllsellStatus = 0; // 商品的銷售狀態
                if (item != null) {
                    AllsellStatus = item.getTiSellStatus();
                }
                switch (AllsellStatus) {
                    case 1:
                        activity.showTimedDialog(activity.getResources().getString(R.string.orderhandle_AllSellStatus0),
                                2000, false);
                        break;
                    case 2:
                    case 3:
                        // Takes the count from the row text, so a count changed locally but not
                        // yet reloaded is the one passed on.
                        final int count = Integer.parseInt(quantityView.getText().toString());
                        Intent intent = new Intent(activity, CreateOrderShoppingCartActivity.class);
                        intent.putExtra("KEY_GOODS_NO", item.getVcGoodsNo());
                        intent.putExtra("KEY_GOODS_NUM", count);
                        activity.startActivity(intent);
                        break;
                    case 4:
                        break;
                    case 5:
                        activity.showTimedDialog(activity.getResources().getString(R.string.orderhandle_AllSellStatus50),
                                2000, false);
                        break;
                    case 6:
                        activity.showTimedDialog(activity.getResources().getString(R.string.orderhandle_AllSellStatus60),
                                2000, false);
                        break;
                    default:
                        activity.showTimedDialog("伺服器不給力", 2000, false);
                        break;
                }
            }
        });
    }
}

/*
 * Opens the goods detail screen for one tapped row. A tap is ignored when AppUtils.isFastClick
 * reports it, and nothing happens while the hosting screen reports no network. A null or empty
 * goods number shows a two-second dialog instead. Otherwise an analytics event is sent and
 * GoodsDetailFragmentActivity starts with the goods number under KEY_GOODS_NO, launched from the
 * adapter's context, so the same listener serves rows of either list screen.
 */
package com.i7391.i7391App.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.util.AppUtils;

class GoodsItemClickListener implements View.OnClickListener {
    final GoodsListAdapter adapter;
    final GoodsInfoData item;

    GoodsItemClickListener(GoodsListAdapter adapter, GoodsInfoData item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        if (AppUtils.isFastClick())
            return;
        // The row belongs to either list screen (GoodsListActivity or SellerGoodsListActivity).
        BaseActivity activity = adapter.activity != null ? adapter.activity : adapter.sellerActivity;
        if (!activity.checkNetworkAvailable()) {

        } else if (item.getVcGoodsNo() == null || "".equals(item.getVcGoodsNo())) {
            activity.showTimedDialog("伺服器不給力", 2000, false);
        } else {
            activity.sendEvent("goods list", "goods click", "");
            Intent details = new Intent(this.adapter.context, GoodsDetailFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_GOODS_NO", this.item.getVcGoodsNo());
            details.putExtras(bundle);
            this.adapter.context.startActivity(details);
        }
    }
}

/*
 * Opens the goods detail screen for one bound row, passing the row's goods number under
 * KEY_GOODS_NO. GoodsListAdapter creates one listener per bind. The click is ignored when it comes
 * too fast or when the activity reports no network.
 */
package com.i7391.i7391App.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import com.i7391.i7391App.util.AppUtils;

/**
 * 商品項列表項目監聽器
 */
class GoodsItemClickListener implements View.OnClickListener {
    final GoodsListAdapter adapter;
    final GoodsInfoData data;
    GoodsItemClickListener(GoodsListAdapter adapter, GoodsInfoData data) {
        this.adapter = adapter;
        this.data = data;
    }
    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) return;
        if (adapter.activity.checkNetworkAvailable()) {
            Intent intent = new Intent(adapter.context, GoodsDetailFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_GOODS_NO", data.getVcGoodsNo());
            intent.putExtras(bundle);
            adapter.context.startActivity(intent);
        }
    }
}

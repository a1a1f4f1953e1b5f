/*
 * Opens the goods list for one tapped search-result row. Rapid repeat taps are ignored, the row's
 * BId is logged, and GoodsListActivity is started with that BId and the list type "card".
 */
package com.i7391.i7391App.fragment.main;

import android.content.Intent;
import android.view.View;

import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

class SearchItemClickListener implements View.OnClickListener {

    final SearchResultAdapter adapter;
    final SearchHotCardsOrHotGames games;
    SearchItemClickListener(SearchResultAdapter searchResultAdapter, SearchHotCardsOrHotGames searchHotCardsOrHotGames) {
        adapter = searchResultAdapter;
        games = searchHotCardsOrHotGames;
    }

    @Override
    public void onClick(View view) {
        if (AppUtils.isFastClick()) {
            return;
        } else {
            // The Intent is built from the fragment's activity but started through the adapter's
            // context.
            Intent goodsIntent = new Intent(adapter.fragment.getActivity(), GoodsListActivity.class);

            AppLog.logInfoWithTag("點击的item：","" +games.getBId());

            goodsIntent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", games.getBId());
            // 商品类型
            goodsIntent.putExtra("KEY_GOODSTYPE_SHOW_LIST","card");
            adapter.context.startActivity(goodsIntent);
        }
    }
}

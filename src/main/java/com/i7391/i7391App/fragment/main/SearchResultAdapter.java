/*
 * Binds quick-search rows, each showing a name and a click listener. A section header appears on
 * the first row and wherever the type changes from the previous row in the fragment's
 * searchResults.
 */
package com.i7391.i7391App.fragment.main;

import android.content.Context;

import com.i7391.i7391App.R;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;

//卡片游戏搜索结果
class SearchResultAdapter extends BaseListAdapter<SearchHotCardsOrHotGames> {
    final MainFragment_Card fragment;

    SearchResultAdapter(MainFragment_Card fragment, Context context, int layoutResId) {
        super(context, layoutResId);
        this.fragment = fragment;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final SearchHotCardsOrHotGames games) {
        // The header is hidden first because list rows are recycled and may still show a header
        // from an earlier bind.
        viewHolder.setVisible(R.id.game_card_type, false);
        // Row 0 always gets a header. A later row gets one only when its type differs from the row
        // before it, so [c1, c2, g1] shows headers on rows 0 and 2. A type-"1" header after row 0
        // uses txt_hot_cards_header.
        if (viewHolder.getPosition() == 0) {
            viewHolder.setVisible(R.id.game_card_type, true);
            //如果是第一条数据，那么直接填充值
            if ("1".equals(games.getType())) {
                viewHolder.setText(R.id.game_card_type, fragment.getString(R.string.txt_hot_cards));
            } else if ("2".equals(games.getType())) {
                viewHolder.setText(R.id.game_card_type, fragment.getString(R.string.txt_hot_games));
            }
        } else if (viewHolder.getPosition() < fragment.searchResults.size()) {
            //不是第一条数据的话，那么要判断是否是同类型的
            if (!fragment.searchResults.get(viewHolder.getPosition() - 1).getType().equals(games.getType())) {
                viewHolder.setVisible(R.id.game_card_type, true);
                if ("1".equals(games.getType())) {
                    viewHolder.setText(R.id.game_card_type, fragment.getString(R.string.txt_hot_cards_header));
                } else if ("2".equals(games.getType())) {
                    viewHolder.setText(R.id.game_card_type, fragment.getString(R.string.txt_hot_games));
                }
            }
        }

        viewHolder.setText(R.id.game_card_name, games.getText());
        // A new listener is attached on every bind, so a recycled row always opens its current
        // item.
        viewHolder.setOnClickListener(R.id.ll_card_game, new SearchItemClickListener(this, games));
    }
}

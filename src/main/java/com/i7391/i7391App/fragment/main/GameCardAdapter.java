/*
 * Fills each grid cell with a game's rounded thumbnail, whose URL is built from the item's BId,
 * and its title text. A tap on the cell's image view opens GoodsListActivity for that BId in
 * "game" mode. The tap is dropped on a fast repeat click, and also when the owning
 * MainFragment_Games reports no network, is detached, or has a finishing Activity.
 */
package com.i7391.i7391App.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

/**
 * Grid of game cards; tapping a card opens the goods list of that game.
 */
class GameCardAdapter extends RecyclerAdapter<SearchHotCardsOrHotGames> {


    /**
     * Owning fragment whose context, checkNetwork and isAdded gate the click; its context is cast
     * to Activity there, so it must hold an Activity.
     */
    final MainFragment_Games fragment;

    GameCardAdapter(final MainFragment_Games fragment, Context context, int layoutResId) {
        super(context, layoutResId);
        this.fragment = fragment;
    }

    @Override
    protected void convert(RecyclerViewHolder viewHolder, final SearchHotCardsOrHotGames item) {

        IMBaseImageView thumbnail = (IMBaseImageView) viewHolder
                .getView(R.id.game_imgview_grid_holder);

        thumbnail.setDefaultImageRes(R.drawable.icon_bg);
        thumbnail.setCorner(20);
        // The BId is pasted straight into the file name, so BId 12 gives an image named
        // game_pic_12.jpg.
        thumbnail.setImageUrl("https://pic.gameshop.example/game/game_pic_" + item.getBId() + ".jpg");
        viewHolder.setText(R.id.game_text_title, item
                .getText());

        viewHolder
                .setOnClickListener(
                        R.id.game_imgview_left,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Drops rapid repeat taps so one card opens only one goods list.
                                if (AppUtils.isFastClick()) {
                                    return;
                                }

                                AppLog.logError("\u9ede\u64ca\u7684id\uff1a" + item.getBId());
                                // Returns if the network check fails, the host Activity is
                                // finishing, or the fragment is no longer added, so a closing or
                                // detached screen never starts the next one.
                                if (!(fragment.checkNetwork() && !((Activity) fragment.context).isFinishing())
                                        || !fragment.isAdded()) {
                                    return;
                                }


                                Intent intent = new Intent(fragment.context, GoodsListActivity.class);

                                // Same two extras as the search result rows in MainFragment_Games
                                // send, so both entry points open the same kind of list.
                                intent.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", item.getBId());
                                intent.putExtra("KEY_GOODSTYPE_SHOW_LIST", "game");

                                mContext.startActivity(intent);
                            }
                        });
    }
}

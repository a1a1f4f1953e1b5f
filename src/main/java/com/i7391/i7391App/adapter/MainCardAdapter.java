/*
 * Binds each MainCardFragmentCardInfo to an item_cardpic row. The card image loads into an
 * IMBaseImageView, with a default drawable and rounded corners, and the card name fills
 * tvCardName.
 */
package com.i7391.i7391App.adapter;

import com.i7391.i7391App.R;
import com.i7391.i7391App.model.MainCardFragmentCardInfo;
import com.i7391.i7391App.uilibrary.adapter.BaseRecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;

public class MainCardAdapter extends BaseRecyclerAdapter<MainCardFragmentCardInfo, RecyclerViewHolder> {


    public MainCardAdapter() {
        super(R.layout.item_cardpic, null);
    }
    @Override
    protected void convert(final RecyclerViewHolder helper , final MainCardFragmentCardInfo item) {

        IMBaseImageView ivCardPic = helper.getView(R.id.ivCardPic);
        ivCardPic.setDefaultImageRes(R.drawable.default_card);
        ivCardPic.setCorner(20);
        // The image URL ends with the item's category id joined in unchanged, so every card in one
        // category shows the same image.
        ivCardPic.setImageUrl("https://pic.cardshop.example/card/card_pic_" + item.getiCardCatesID() +".jpg");
        helper.setText(R.id.tvCardName,item.getNcCardName());

    }

}

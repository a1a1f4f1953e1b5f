package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.MainCardFragmentModel;
import com.i7391.i7391App.model.MainGamesBannerModel;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;

import java.util.List;

/**
 * 首页
 */

public interface HomeView extends ApiCallback {
    // 卡密（包含标签名和筛选结果）
    void showCards(MainCardFragmentModel model);

    // 游戏 筛选的banner
    void showBanner(MainGamesBannerModel bannerModel);

    // 热门 标签列表
    void showHotCards(List<SearchHotCardsOrHotGames> cardsList);
}

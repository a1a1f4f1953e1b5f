package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.MainGamesModel;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;

import java.util.List;

/**
 * 获取游戏大类和小类
 */

public interface GamesView extends ApiCallback {
    // 得到全局搜索接口的常用小游戏
    void showGames(MainGamesModel gamesModel);

    // 分类下热门
    void showHotGames(List<SearchHotCardsOrHotGames> list);
}

/*
 * Single callback carrying MainGamesModel, the same type GamesView receives.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.MainGamesModel;

/**
 * 获取游戏大类和小类
 */

public interface MainGamesView extends ApiCallback {
    void showMainGames(MainGamesModel gamesModel);
}

/*
 * Wraps a list of SearchHotCardsOrHotGames entries as a BaseModel result. The list is stored as
 * passed and stays null with the empty constructor.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;

import java.util.List;

public class MainGamesModel extends BaseModel {

    private List<SearchHotCardsOrHotGames> data;

    public List<SearchHotCardsOrHotGames> getData() {
        return data;
    }

    public void setData(List<SearchHotCardsOrHotGames> data) {
        this.data = data;
    }

    public MainGamesModel() {
    }

    public MainGamesModel(List<SearchHotCardsOrHotGames> data) {
        this.data = data;
    }
}

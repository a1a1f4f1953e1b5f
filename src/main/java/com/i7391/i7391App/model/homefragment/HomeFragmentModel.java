/*
 * Collects the banner lists and two hot-item lists in one object. The three categorized banner
 * lists start as empty ArrayLists, while banners, hotCards and hotGames start null. On a
 * default-built instance, those three need a null check before iterating.
 */
package com.i7391.i7391App.model.homefragment;

import com.i7391.i7391App.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentModel extends BaseModel {
    private List<Banner> banners;
    /**
     * The getters return these list objects themselves, so adding to the list from getBannerOnline
     * changes the model's contents directly.
     */
    private List<Banner> bannerOnline= new ArrayList<>();
    private List<Banner> bannerRecomend=new ArrayList<>();
    private List<Banner> bannerSteam=new ArrayList<>();
    private List<HotCardsOrHotGames> hotCards;
    private List<HotCardsOrHotGames> hotGames;

    public HomeFragmentModel() {
    }

    public List<Banner> getBannerOnline() {
        return bannerOnline;
    }

    public List<Banner> getBannerRecomend() {
        return bannerRecomend;
    }

    public List<Banner> getBannerSteam() {
        return bannerSteam;
    }

    public List<Banner> getBanners() {
        return banners;
    }


    public List<HotCardsOrHotGames> getHotCards() {
        return hotCards;
    }

    public List<HotCardsOrHotGames> getHotGames() {
        return hotGames;
    }

    public void setBannerOnline(List<Banner> bannerOnline) {
        this.bannerOnline = bannerOnline;
    }

    public void setBannerRecomend(List<Banner> bannerRecomend) {
        this.bannerRecomend = bannerRecomend;
    }

    public void setBannerSteam(List<Banner> bannerSteam) {
        this.bannerSteam = bannerSteam;
    }

    /**
     * setBanners has no link to the three categorized lists; filling one does not fill the others.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setHotCards(List<HotCardsOrHotGames> hotCards) {
        this.hotCards = hotCards;
    }

    public void setHotGames(List<HotCardsOrHotGames> hotGames) {
        this.hotGames = hotGames;
    }

    /**
     * Stores each reference as passed, so a null argument here replaces even the empty default
     * lists with null.
     */
    public HomeFragmentModel(List<Banner> banners, List<Banner> bannerOnline, List<Banner> bannerRecomend, List<Banner> bannerSteam, List<HotCardsOrHotGames> hotCards, List<HotCardsOrHotGames> hotGames) {
        this.banners = banners;
        this.bannerOnline = bannerOnline;
        this.bannerRecomend = bannerRecomend;
        this.bannerSteam = bannerSteam;
        this.hotCards = hotCards;
        this.hotGames = hotGames;
    }
}

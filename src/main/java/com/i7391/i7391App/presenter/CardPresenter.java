/*
 * Loads card listings, home-page banners and quick-search suggestions from the shop API and hands
 * parsed models to a HomeView. Each method sends a cached GET through HttpHelper with the Context
 * as cancel tag. It then reads the JSON envelope, whose boolean "status" chooses between building
 * models from "data" and reporting "info" with an error code. Cached responses are forwarded to
 * onSuccess, so the view can receive a result twice: once from the cache and once from the
 * network. The loading dialog and its show counter come from BasePresenter.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;
import android.net.Uri;

import com.i7391.i7391App.callback.HomeView;
import com.i7391.i7391App.model.MainCardFragmentCardInfo;
import com.i7391.i7391App.model.MainCardFragmentModel;
import com.i7391.i7391App.model.MainGamesBannerModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.homefragment.RecommCardsItem;
import com.i7391.i7391App.model.homefragment.SearchHotCardsOrHotGames;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPresenter extends BasePresenter{
    private HomeView cardView;
    private Context context;
    public CardPresenter(HomeView view, Context context){
        this.cardView=view;
        this.context=context;
        initDialog(context);
    }

    public void loadCardCategories(int cardSiteId,int parentCategoryId,int catgegoryId,int pageId){
        // The dialog is shown only when the counter is 0 and a dialog exists. The counter is
        // raised before showing, so an overlapping load does not show it again.
        if (dialogShowCount==0){
            if (loadingDialog!=null){
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        // Path segments are positional. For example, site 1, parent 2, category 3 and page 1 give
        // ".../getcardcategorysbyregion/1/2/3/1", after which HttpHelper adds "?access_token=" and
        // the shared values.
        HttpHelper.get("https://app.api.cardshop.example/api/search/getcardcategorysbyregion/"+cardSiteId+"/"+parentCategoryId+"/"+catgegoryId+"/"+pageId, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // Cached bodies go through the same parsing as network bodies, so the view is
                // filled from the cache at once and refreshed when the network reply arrives.
                if (response!=null)
                {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    // A missing "status" key throws JSONException and ends in the parse-error
                    // message rather than the server's "info".
                    if (jsonObject.getBoolean("status"))
                    {
                        //"data"内容为[]
                        List<MainCardFragmentCardInfo> mainCardFragmentCardInfoList=new ArrayList<>();
                        // "pagination" is read as a string and handed whole to Pagination to
                        // parse.
                        Pagination pagination =new Pagination(jsonObject.getString("pagination"));
                        JSONArray dataFields=jsonObject.getJSONArray("data");
                        for (int i=0;i<dataFields.length();i++)
                        {
                            JSONObject item=dataFields.getJSONObject(i);
                            MainCardFragmentCardInfo mainCardFragmentCardInfo =new MainCardFragmentCardInfo(item);
                            mainCardFragmentCardInfoList.add(mainCardFragmentCardInfo);
                        }
                        MainCardFragmentModel mainCardFragmentModel=new MainCardFragmentModel(mainCardFragmentCardInfoList, pagination);
                        cardView.showCards(mainCardFragmentModel);
                    }
                    else {
                        // The server's "info" text, the code from getErrCode and a fixed title go
                        // to the view together.
                        cardView.onApiResult(jsonObject.getString("info"),getErrCode(jsonObject),"加載列表失敗");
                    }
                } catch (JSONException e) {
                    // A parse failure reports code 0, the same code used for network errors.
                    cardView.onApiResult("數據解析錯誤，請聯繫客服",0,"加載列表失敗");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // Network failure also dismisses the dialog before reporting, so the counter guard
                // above can show it again on the next load.
                cardView.onApiResult("伺服器不給力",0,"加載列表失敗");
            }
        },true,this.context,true);
    }

    /**
     * No dialog is shown here, but the callbacks still call dismissDialog. The request goes
     * without an access token, so only channel and platform are appended.
     */
    public void loadHomeData(){
        HttpHelper.get("https://app.api.cardshop.example/api/home/getHomeData", new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response!=null)
                {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getBoolean("status"))
                    {
                        //data数据，为一个{}
                        JSONObject dataField=new JSONObject(jsonObject.getString("data"));
                        //RecommCardsData数据为一个[]
                        List<RecommCardsItem> bannerLists=new ArrayList<>();
                        JSONArray recommCardsDataArray=dataField.getJSONArray("RecommCardsData");
                        for (int i=0;i<recommCardsDataArray.length();i++)
                        {
                            JSONObject item=recommCardsDataArray.getJSONObject(i);
                            bannerLists.add(new RecommCardsItem(item));
                        }
                        // Every path except a non-empty list ends in MainGamesBannerModel(false,
                        // null). That covers an empty list, status false, a parse error and a
                        // network error, so the view gets one signal for all of them.
                        if (bannerLists.size()>0)
                        {
                            //有数据显示
                            cardView.showBanner(new MainGamesBannerModel(true,bannerLists));
                        }
                        else {
                            cardView.showBanner(new MainGamesBannerModel(false,null));
                        }
                    }
                    else {
                        cardView.showBanner(new MainGamesBannerModel(false,null));
                    }
                } catch (JSONException e) {
                    cardView.showBanner(new MainGamesBannerModel(false,null));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                cardView.showBanner(new MainGamesBannerModel(false,null));
            }
        },true,this.context,false);
    }

    /**
     * sq is URL-encoded before it is added to the query. The URL already holds "?", so the shared
     * parameters are appended with "&".
     */
    public void quickSearch(String sq,int type){
        // Uri.encode turns, for example, "a b" into "a%20b". type is sent as its decimal value.
        HttpHelper.get("https://app.api.cardshop.example/api/search/QuickSearch?MATCH=QUICKSEARCH&sq="+Uri.encode(sq)+"&type="+type, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response!=null)
                {
                    onSuccess(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                cardView.onApiResult("伺服器不給力",0,"搜索結果為空");
            }

            // No dialog is shown for search, so neither callback dismisses one.
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getBoolean("status"))
                    {
                        //data为结构为[]
                        JSONArray dataArray=jsonObject.getJSONArray("data");
                        List<SearchHotCardsOrHotGames> searchHotCardsOrHotGamesList=new ArrayList<>();
                        for (int i=0;i<dataArray.length();i++)
                        {
                            JSONObject item=dataArray.getJSONObject(i);
                            searchHotCardsOrHotGamesList.add(new SearchHotCardsOrHotGames(item));
                        }
                        // An empty "data" array still reaches showHotCards as an empty list, not
                        // onApiResult.
                        cardView.showHotCards(searchHotCardsOrHotGamesList);

                    }
                    else {
                        cardView.onApiResult(jsonObject.getString("info"),getErrCode(jsonObject),"搜索結果為空");
                    }
                } catch (JSONException e) {
                    cardView.onApiResult("數據解析錯誤，請聯繫客服",0,"搜索結果為空");
                    e.printStackTrace();
                }
            }
        },true,this.context,true);
    }
}

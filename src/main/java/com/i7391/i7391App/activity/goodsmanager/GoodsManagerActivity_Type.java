/*
 * Builds the goods-management menu: a vertical list of up to four tool entries, each of which
 * opens a different management screen when tapped. onCreate loads the signed-in user, creates the
 * GoodsPresenter presenter, and wires the RecyclerView and its adapter. onResume asks the
 * presenter for checkRelease whenever the network is available. Of all the GoodsManagerView
 * callbacks only showCheckReleaseResult acts: it reads icardsalepower from the reply into icardSalePower
 * and then rebuilds the list, so the card entry can appear or disappear on each reply. That same
 * value is passed on to the goods-list screen.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.HelpToolsEntity;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerActivity_Type extends BaseActivity implements GoodsManagerView,View.OnClickListener{

    /**
     * Built with this activity as both context and view, so its replies come back through the
     * GoodsManagerView methods below.
     */
    private GoodsPresenter goodsManagerPresenter;
    private UserInfor userInfor;
    private RecyclerAdapter<HelpToolsEntity> helpToolsAdapter;
    private RecyclerView helpToolsRecyclerView;
    private List<HelpToolsEntity> helpTools;
    /**
     * Stays zero until a successful showCheckReleaseResult reply; while it is zero the entry with ID 2
     * is left out of the menu.
     */
    private int icardSalePower;     //是否有卡券销售权限

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true the method stops before any view is inflated, so
        // nothing below may assume the layout exists on that path.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_recycler_view, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.app_00241));
        showNoticeImage(R.drawable.close);
        noticeFrame.setOnClickListener(this);
        // The presenter is created before the null-user check, but with no stored user the
        // activity closes before the list or adapter is set up.
        userInfor = ShopApplication.loadUserInfor();
        goodsManagerPresenter = new GoodsPresenter(this, this);
        if(userInfor == null){
            finish();
            return;
        }
        // initRecyclerView must run before setupAdapter, because setupAdapter hands the adapter to
        // helpToolsRecyclerView.
        initRecyclerView();
        setupAdapter();
    }

    private void setupAdapter(){
        // Each row shows the entry name, and shows the tag_new view only for ID 3. The tap handler
        // dispatches on the entry ID rather than the row position, so leaving entry 2 out does not
        // shift what the other rows open.
        helpToolsAdapter = new RecyclerAdapter<HelpToolsEntity>(this, R.layout.help_tools_item) {
            @Override
            protected void convert(RecyclerViewHolder holder, final HelpToolsEntity entity) {
                holder.setText(R.id.item_help_tools_txt,entity.getNameStr());
                holder.setVisible(R.id.tag_new,entity.getiID() == 3);
                holder.setOnClickListener(R.id.help_tools_frame_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores a tap that AppUtils.isFastClick reports as too soon after the
                        // previous one, so a double tap does not start the same screen twice.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        switch (entity.getiID()) {
                            case 0:
                                // The analytics event is sent before the network check, so it is
                                // recorded even when the tap then stops because the device is
                                // offline.
                                sendEvent("management", "product", "");
                                if(!checkNetworkAvailable()){
                                    return;
                                }
                                // A closed entry shows the msg18 error dialog instead of
                                // navigating; every case below repeats the same check.
                                if(entity.isOpen()) {
                                    Intent intent = new Intent(GoodsManagerActivity_Type.this, GoodsManagerActivity_GoodsList.class);
                                    // Forwards the sale-power value last read from the server, so
                                    // the goods list receives it without asking again.
                                    intent.putExtra("KEY_icardsalepower",icardSalePower);
                                    startActivity(intent);
                                }else{
                                    showErrorDialog(getResources().getString(R.string.msg_dialog_error_msg18));
                                }
                                break;
                            case 1:
                                sendEvent("management", "package", "");
                                if(!checkNetworkAvailable()){
                                    return;
                                }
                                if(entity.isOpen()) {
                                    Intent gameCardIntent = new Intent(GoodsManagerActivity_Type.this, GoodsManagerActivity_CardPackageList.class);
                                    // IDs 1 and 2 open the same card-package list screen and
                                    // differ only in the KEY_TYPE string: "09" here and "04"
                                    // below.
                                    gameCardIntent.putExtra("KEY_TYPE", "09");
                                    startActivity(gameCardIntent);
                                }else{
                                    showErrorDialog(getResources().getString(R.string.msg_dialog_error_msg18));
                                }
                                break;
                            case 2:
                                sendEvent("management", "card", "");
                                if(!checkNetworkAvailable()){
                                    return;
                                }
                                if(entity.isOpen()) {
                                    Intent newGameCardIntent = new Intent(GoodsManagerActivity_Type.this, GoodsManagerActivity_CardPackageList.class);
                                    newGameCardIntent.putExtra("KEY_TYPE", "04");
                                    startActivity(newGameCardIntent);
                                }else{
                                    showErrorDialog(getResources().getString(R.string.msg_dialog_error_msg18));
                                }
                                break;
                            case 3:
                                sendEvent("management", "advertising", "");
                                if(!checkNetworkAvailable()){
                                    return;
                                }
                                if(entity.isOpen()) {
                                    Intent advertisingIntent = new Intent(GoodsManagerActivity_Type.this, GoodsManagerActivity_AdvertisingList.class);
                                    startActivity(advertisingIntent);
                                }else{
                                    showErrorDialog(getResources().getString(R.string.msg_dialog_error_msg18));
                                }
                                break;
                        }

                    }
                });
            }
        };
        helpToolsRecyclerView.setAdapter(helpToolsAdapter);
    }

    /**
     * Rebuilds the menu from scratch each time: the shared helpTools list is cleared and refilled,
     * then the adapter is emptied and given the new list. For example, icardSalePower 1 yields
     * entries 0, 1, 2, 3, and icardSalePower 0 yields 0, 1, 3. helpToolsAdapter must already
     * exist, so this must not run before setupAdapter.
     */
    private void fillHelpTools() {
        if(helpTools == null){
            helpTools = new ArrayList<>();
        }
        if(helpTools.size() > 0){
            helpTools.clear();
        }
        helpTools.add(new HelpToolsEntity(0,getResources().getString(R.string.app_00106),0,true));
        helpTools.add(new HelpToolsEntity(1,getResources().getString(R.string.app_00401),0,true));
        // Any non-zero value counts, not only 1; a negative value also adds the entry.
        if(icardSalePower != 0){
            helpTools.add(new HelpToolsEntity(2,getResources().getString(R.string.app_00402),0,true));
        }
        helpTools.add(new HelpToolsEntity(3,getResources().getString(R.string.app_00403),0,true));
        if( helpToolsAdapter.getItemCount() > 0){
            helpToolsAdapter.clear();
        }
        helpToolsAdapter.addAll(helpTools);
        // A full refresh is used because the number of rows can change between calls.
        helpToolsAdapter.notifyDataSetChanged();
    }



    private void initRecyclerView(){
        helpToolsRecyclerView = (RecyclerView)findViewById(R.id.activity_recycler_view_recycler_view);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(GoodsManagerActivity_Type.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        helpToolsRecyclerView.setLayoutManager(linearLayoutManager);
        helpToolsRecyclerView.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("management", "", "");
        // With no connection no request is made, and the menu keeps what it showed before; on the
        // first resume that is an empty list.
        if(checkNetworkAvailable()) {
            goodsManagerPresenter.checkRelease();
        }
    }

    //Callback
    @Override
    public void showCancelBidResult(String result, boolean executed) {
    }

    @Override
    public void showTryBidResult(String result, boolean executed) {

    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel model) {

    }

    @Override
    public void onApiResult(String apiName, int tag, Object model) {

    }

    @Override
    public void showCreateAssignGoodsResult(String result, boolean executed) {

    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {

    }

    @Override
    public void showAdvertising(AdvertisingListModel model) {

    }

    @Override
    public void showPlaceAdBidResult(String result, boolean executed) {

    }

    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail detail) {

    }

    @Override
    public void showShelfStatusResult(int tag, String msg, boolean executed) {

    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model) {

    }

    @Override
    public void showCreateGoodsResult(String result, boolean executed) {

    }

    @Override
    public void showEditGoodsResult(String result, boolean executed) {

    }

    @Override
    public void showDeleteGoodsResult(String result, boolean executed) {

    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {

    }

    @Override
    public void showReduceAdBidResult(String result, boolean executed) {

    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel model) {

    }

    @Override
    public void showCheckReleaseResult(String result, boolean executed) {
        // A call that did not execute is ignored, and the menu stays as it was.
        if(executed){
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.getBoolean("status")){
                    JSONObject responseJsonObject = jsonObject.getJSONObject("data");
                    // these flags are only required to be present
                    responseJsonObject.getBoolean("bcanrelease");
                    // optInt yields 0 when icardsalepower is missing or not a number, which hides
                    // the card entry. A missing or non-boolean bcanrelease throws before this
                    // line, leaving icardSalePower unchanged. Either of the two flags below
                    // failing the same way skips fillHelpTools.
                    icardSalePower = responseJsonObject.optInt("icardsalepower");
                    responseJsonObject.getBoolean("bcanactpractice");
                    responseJsonObject.getBoolean("bcanstorage");
                    fillHelpTools();
                }else{
                    // On a false status both the info text and the error code are checked; if
                    // either marks the session as expired, the login-expired dialog is shown.
                    if (handleSessionMessage(jsonObject.getString("info"))
                            || handleLoginCode(getErrCode(jsonObject))) {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged: the menu is not rebuilt, and icardSalePower
                // keeps whatever was assigned before the exception.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button in the notice frame is handled; after the same fast-click guard it
        // closes the screen.
        if(v.getId() == R.id.notice_frame){
            if (AppUtils.isFastClick()) {
                return;
            }
            finish();
        }
    }
}

/*
 * Lets a seller choose a server and a goods category for one game before going on to a
 * category-specific listing screen. onCreate reads the game id and name from the Intent and the
 * stored user info, and closes the screen if either is missing. Each onResume asks
 * ReleaseSellPresenter for the server list and the enabled categories. The answers come back
 * through showSellGameServer, which fills serverList and builds the picker, and showSellCategories,
 * which fills the three-column grid. Taps store the choice in serverId and goodsType, and the next
 * button checks both before it starts the matching activity with shared extras.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerItem;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsTypeItem;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view and as the click handler for the server field, the next button
 * and the notice frame. Only the server and category callbacks do any work here.
 */
public class ReleaseSellActivity_Game extends BaseActivity implements ReleaseSellView, View.OnClickListener {

    private ReleaseSellPresenter gamePresenter;

    private TextView goodsNameView;
    private TextView serverView;
    private RecyclerView goodsTypeList;
    private Button nextButton;
    private LinearLayout loadingLayout;

    /**
     * Id string of the selected category exactly as the grid items carry it, such as "01" or "11".
     * It is null until a cell is tapped and is parsed to an int only when it is used.
     */
    private String goodsType;

    private RecyclerAdapter<ReleaseSellGoodsTypeItem>goodsTypeAdapter;
    private OptionsPickerView serverPicker;

    private UserInfor userInfo;
    /**
     * serverId stays 0 until a server is picked, and the next button treats 0 as no choice.
     * bailValid is copied from the user info, and only the value 1 unlocks categories 5 and 11.
     */
    private int goodsId, serverId,bailValid;
    private String goodsName, serverName;

    /**
     * The picker is built on this same list instance, so the index the picker reports is looked up
     * here. The list is cleared and refilled in place and is never replaced.
     */
    private ArrayList<ReleaseSellGameServerItem> serverList = new ArrayList<ReleaseSellGameServerItem>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true the method stops here, so no view or presenter is set
        // up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_release_sell_game, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.title_sell_game));
        showNoticeImage(R.drawable.icon_message);

        //读取用户信息
        userInfo = ShopApplication.loadUserInfor();

        // Defaults to 0 when the extra is absent, which the check below treats as invalid.
        goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");

        // Android skips onStart and onResume when finish() is called inside onCreate, so the
        // gamePresenter that stays null on this path is never used.
        if (goodsId == 0 || userInfo == null) {
            finish();
            return;
        }
        bailValid=userInfo.getbIsBailValid();
        goodsNameView = (TextView)findViewById(R.id.tv_game_name);
        goodsNameView.setText(goodsName);
        serverView = (TextView)findViewById(R.id.tv_game_server);
        goodsTypeList = (RecyclerView)findViewById(R.id.lv_game_type);
        goodsTypeList.setLayoutManager(new GridLayoutManager(this, 3));
        goodsTypeList.setFocusable(false);
        nextButton = (Button)findViewById(R.id.btn_to_next);
        loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);

        setupGoodsTypeList();

        gamePresenter = new ReleaseSellPresenter(this, this);

        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the front, so both lists are fetched again and
        // the picker is rebuilt on each return.
        sendScreenView("sale species selection", "", "");
        if (checkNetworkAvailable()) {
            gamePresenter.loadGameServers(goodsId);
            gamePresenter.loadReleaseCategories(goodsId);
        }
    }

    private void setupGoodsTypeList() {
        // Each cell is drawn gray when its id equals goodsType and white otherwise, so a full
        // redraw is enough to move the highlight.
        goodsTypeAdapter = new RecyclerAdapter<ReleaseSellGoodsTypeItem>(this, R.layout.item_sell_game_type) {
            @Override
            protected void convert(RecyclerViewHolder holder, final ReleaseSellGoodsTypeItem item) {
                holder.setText(R.id.tv_sell_game_type_name, item.getName());
                if (goodsType != null && !"".equals(goodsType) && goodsType.equals(item.getiID())) {
                    holder.setBackgroundRes(R.id.ll_click_area, R.drawable.background_gray);
                } else {
                    holder.setBackgroundRes(R.id.ll_click_area, R.drawable.background_white);
                }

                holder.setOnClickListener(R.id.ll_click_area, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Ids come as zero-padded strings, so "05" parses to 5 and "11" to 11.
                        int Id=Integer.parseInt(item.getiID());
                        // Types 5 and 11 may only be listed by bail members
                        if((Id==5 || Id==11) && bailValid!=1){
                            showErrorDialog("抱歉，保字會員才可刊登代儲/代練商品");
                            return;
                        }
                        // The grid is redrawn only when the selection actually changes. Tapping
                        // the selected cell again does nothing, and the grid never deselects.
                        if (goodsType != null && !"".equals(goodsType)) {
                            if (!goodsType.equals(item.getiID())) {
                                goodsType = item.getiID();
                                goodsTypeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            goodsType = item.getiID();
                            goodsTypeAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        goodsTypeList.setAdapter(goodsTypeAdapter);
    }

    private void bindClickListeners() {
        serverView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    /**
     * A new picker is built each time server data arrives and replaces serverPicker, so it always
     * shows the current serverList.
     */
    private void showServerPicker() {
        OptionsPickerView.OptionsPickerBuilder pickerOptions = new OptionsPickerView.OptionsPickerBuilder(this,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Only the first wheel is used, and options1 is an index into serverList.
                        ReleaseSellGameServerItem item = serverList.get(options1);
                        // This is checked before serverId is assigned, so the text turns black
                        // only on the first pick, when serverId is still 0.
                        if (serverId == 0) {
                            serverView.setTextColor(ContextCompat.getColor(ReleaseSellActivity_Game.this, R.color.holdon_black));
                        }
                        // Picking the server that is already chosen leaves the name and the id as
                        // they are.
                        if (serverId != item.getiServerId()) {
                            serverId = item.getiServerId();
                            serverName = item.getNcServerName();
                            serverView.setText(item.getNcServerName());
                        }
                    }
                });

        // The custom layout supplies its own confirm button. Its handler calls returnData and then
        // dismiss on the serverPicker field, which is assigned below before the picker can be
        // shown.
        pickerOptions.setLayoutRes(R.layout.pickerview_custom_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView OKBtn = (TextView) v.findViewById(R.id.btn_to_next);
                OKBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serverPicker.returnData();
                        serverPicker.dismiss();
                    }
                });
            }
        });

        pickerOptions.setContentTextSize(15, true);
        pickerOptions.setTextColorOut(Color.DKGRAY);
        pickerOptions.setSelectOptions(0);
        pickerOptions.setTextColorCenter(Color.BLACK);
        pickerOptions.setLineSpacingMultiplier(1.6f);
        pickerOptions.setCyclic(false);
        // ARGB value: alpha 0x66 out of 0xFF on black, about 40% opaque.
        pickerOptions.setDividerColor(0x66000000);

        serverPicker = pickerOptions.build();
        serverPicker.setPicker(serverList);
    }

    @Override
    public void onApiResult(String tag, int status, Object param) {

    }

    @Override
    public void showSellCategories(String jsonData, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                Boolean itemStatus = jsonObject.getBoolean("status");
                if (itemStatus) {
                    JSONArray dataList = jsonObject.getJSONArray("data");
                    // An empty data array leaves the current grid unchanged.
                    if (dataList.length() > 0) {
                        JSONObject dataItem = dataList.getJSONObject(0);
                        List<ReleaseSellGoodsTypeItem> typeList = new ArrayList<ReleaseSellGoodsTypeItem>();

                        // Example: AgentStorage true and GameCoin true, with the other flags
                        // false, gives a grid of two cells, "11" followed by "01".
                        if (dataItem.getBoolean("AgentStorage")){
                            typeList.add(new ReleaseSellGoodsTypeItem("11", true,
                                    getResources().getString(R.string.release_sell_game_goods_proxy)));
                        }
                        if (dataItem.getBoolean("GameCoin")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("01", true,
                                    getResources().getString(R.string.release_sell_game_goods_game_coin)));
                        }
                        if (dataItem.getBoolean("GameProps")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("02", true,
                                    getResources().getString(R.string.release_sell_game_goods_game_tools)));
                        }
                        if (dataItem.getBoolean("GameAccount")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("03", true,
                                    getResources().getString(R.string.release_sell_game_goods_count)));
                        }
                        if (dataItem.getBoolean("GameAgent")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("05", true,
                                    getResources().getString(R.string.release_sell_game_goods_agent)));
                        }
                        if (dataItem.getBoolean("GameMallProps")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("06", true,
                                    getResources().getString(R.string.release_sell_game_goods_game_mall_tools)));
                        }
                        if (dataItem.getBoolean("GameGift")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("07", true,
                                    getResources().getString(R.string.release_sell_game_goods_game_gift)));
                        }
                        if (dataItem.getBoolean("GameAnother")) {
                            typeList.add(new ReleaseSellGoodsTypeItem("08", true,
                                    "其他"));
                        }


                        // goodsType is not reset when the list is replaced. A choice made before a
                        // reload stays set, and it is highlighted again if its id is still in the
                        // new list.
                        goodsTypeAdapter.clear();
                        goodsTypeAdapter.addAll(typeList);
                        goodsTypeAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With status false the grid is emptied and the server's "info" text is shown
                    // for 3000 ms.
                    goodsTypeAdapter.clear();
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                goodsTypeAdapter.clear();
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showSellReleased(String jsonData, boolean isSuccess) {

    }

    @Override
    public void showLatelySell(ReleaseSellLatelyModel releaseSellLatelyModel) {

    }

    @Override
    public void showSellMaxPrice(String jsonData, boolean isSuccess) {

    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {

    }

    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {

    }

    @Override
    public void showSellReleaseLimit(String jsonData, boolean isSuccess) {

    }

    @Override
    public void showSellReleaseCheck(String jsonData, boolean isSuccess) {

    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {

    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {
        // A failed or empty response keeps the previous list and picker.
        if (model.isSuccess() && model.getData().size() > 0) {

            // Clearing first keeps repeated onResume loads from stacking duplicate servers.
            if (serverList != null && serverList.size() > 0) {
                serverList.clear();
            }

            serverList.addAll(model.getData());
            // The picker is rebuilt, but serverId and serverName keep any earlier choice even if
            // that server is no longer in the list.
            showServerPicker();
        }
    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_game_server:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // serverPicker stays null until the first non-empty server response, so a tap
                // before then only shows the message.
                if (serverPicker != null && serverList.size() > 0) {
                    serverPicker.show();
                } else {
                    showTimedDialog("沒有獲取到伺服器列表", 2000, false);
                }
                break;
            case R.id.btn_to_next:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The server is checked before the category, so with neither chosen only the
                // server prompt appears.
                if (serverId == 0) {
                    showTimedDialog("請選擇伺服器", 2000, false);
                    return;
                }
                if (goodsType == null || "".equals(goodsType)) {
                    showTimedDialog("請選擇物品種類", 2000, false);
                    return;
                }
                // The analytics event is sent once both choices are valid, even if the network
                // check below then fails.
                sendEvent("sale species selection", "next", "");

                if (checkNetworkAvailable()) {
                    Intent intent = null;
                    // Example: goodsType "02" parses to 2 and goes to the shared activity with the
                    // "道具" prefix. Category 11 uses that same activity with its own prefix, and an
                    // id with no case leaves intent null so nothing starts.
                    switch (Integer.parseInt(goodsType)) {
                        case 1:
                            intent = new Intent(ReleaseSellActivity_Game.this, ReleaseSellActivity_Game_GameCurrency.class);
                            // KEY_GOODS_NAME is built as category label, game name and server name
                            // joined by "/".
                            intent.putExtra("KEY_GOODS_NAME", "遊戲幣/" + goodsName + "/" + serverName);
                            break;
                        case 2:
                        case 6:
                        case 7:
                        case 8:
                            intent = new Intent(ReleaseSellActivity_Game.this, ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other.class);
                            // goodsType is parsed again for each label test. Only these four
                            // values reach this branch, so exactly one label is set.
                            if (Integer.parseInt(goodsType) == 2)
                                intent.putExtra("KEY_GOODS_NAME", "道具/" + goodsName + "/" + serverName);
                            else if (Integer.parseInt(goodsType) == 6)
                                intent.putExtra("KEY_GOODS_NAME", "商城道具/" + goodsName + "/" + serverName);
                            else if (Integer.parseInt(goodsType) == 7)
                                intent.putExtra("KEY_GOODS_NAME", "送禮/" + goodsName + "/" + serverName);
                            else if (Integer.parseInt(goodsType) == 8)
                                intent.putExtra("KEY_GOODS_NAME", "其他/" + goodsName + "/" + serverName);
                            break;
                        case 3:
                            intent = new Intent(ReleaseSellActivity_Game.this, ReleaseSellActivity_Game_Account.class);
                            intent.putExtra("KEY_GOODS_NAME", "帳號/" + goodsName + "/" + serverName);
                            break;
                        case 5:
                            intent = new Intent(ReleaseSellActivity_Game.this, ReleaseSellActivity_Game_GameLeveling.class);
                            intent.putExtra("KEY_GOODS_NAME", "代練/" + goodsName + "/" + serverName);
                            break;
                        case 11:
                            intent = new Intent(ReleaseSellActivity_Game.this, ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other.class);
                            intent.putExtra("KEY_GOODS_NAME", "代儲/" + goodsName + "/" + serverName);
                            break;
                    }
                    // Every destination gets the same extras. KEY_GOODS_CATES carries the raw
                    // string such as "01", not the parsed int.
                    if (intent != null) {
                        intent.putExtra("KEY_GOODS_ID", goodsId);
                        intent.putExtra("KEY_SERVER_ID", serverId);
                        intent.putExtra("KEY_GOODS_CATES", goodsType);
                        // The title joins the game and server names with " - ", while the name
                        // extra above uses "/".
                        intent.putExtra("KEY_GOODS_TITLE", goodsName + " - " + serverName);
                        startActivity(intent);
                    }
                }
                break;

        }
    }
}

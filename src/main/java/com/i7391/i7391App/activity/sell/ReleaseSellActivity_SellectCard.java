/*
 * Lets a seller pick which card to sell: a horizontal strip of recently sold cards, a five-column
 * grid of all goods, and a search box whose results replace a hint layout. ReleaseSellPresenter
 * does the loading and answers through the ReleaseSellView callbacks. onCreate asks only for
 * checkRelease; every onResume reloads the recent and full lists, and edits in the search box
 * start searchReleaseGoods. A tap on a card in any of the three lists goes through openCardDetail,
 * which passes the goods ID, the name and the cardSalePower received from the launching intent.
 * The text watcher, the touch listeners and resetSearch all share the search UI state: hint layout
 * versus result list, and whether the cancel button is visible and enabled.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsItem;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyItem;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsItem;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.util.AppUtils;

/**
 * Views and adapters are created in onCreate before the presenter exists, because the presenter
 * callbacks below write straight into them.
 */
public class ReleaseSellActivity_SellectCard extends BaseActivity implements ReleaseSellView, View.OnClickListener {

    private ReleaseSellPresenter presenter;
    /**
     * Read once from the launching intent, with 0 when the extra is absent, and forwarded
     * unchanged to every card detail screen.
     */
    private int cardSalePower;
    /**
     * Holds the full goods grid; it is refilled on each onResume through showSellGoods.
     */
    private RecyclerAdapter<ReleaseSellGoodsItem> goodsAdapter;
    /**
     * Holds search results; it is emptied whenever the search text becomes empty and before each
     * new result set is added.
     */
    private BaseListAdapter<SearchReleaseSellGoodsItem> searchAdapter;
    /**
     * Holds the recently sold strip; showLatelySell fills it, and it is hidden together with
     * latelyLayout when there is nothing to show.
     */
    private RecyclerAdapter<ReleaseSellLatelyItem> latelyAdapter;
    //最近代售布局
    private LinearLayout latelyLayout;
    //最近出售列表
    private RecyclerView latelyRecycler;
    //商品列表
    private RecyclerView goodsRecycler;
    //提示布局
    private LinearLayout searchHintLayout;
    //搜索返回列表
    private ListView searchResultList;
    //搜索框
    private ClearEditText searchEdit;
    //搜索框 取消按钮
    private TextView cancelButton;
    //搜索关键字
    private String searchKeyword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a redirect happens, the method returns before inflating, so no views, adapters or
        // presenter are set up.
        if (this.redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_sell_sellect_card, this.rootView);
        this.applyDefaultStatusBarColor();
        this.showSubtitle(getResources().getString(R.string.library_share_all_bar_sell));
        this.showNoticeImage(R.mipmap.icon_communicate);
        cardSalePower = getIntent().getIntExtra("KEY_CARD_SALE_POWER", 0);
        // The views have to be found before the adapters and listeners are attached, and all of
        // them before any presenter result can arrive.
        findViews();
        //初始化Presenter
        presenter = new ReleaseSellPresenter(this, this);
        if (checkNetworkAvailable()) {
            // Only checkRelease is requested here; the lists are first loaded in onResume, which
            // follows onCreate.
            presenter.checkRelease();
        }
    }

    /**
     * The order inside matters: cancelButton and searchEdit must be found before
     * initSearchListeners uses them, the recyclers need their layout managers and must exist
     * before initAdapters sets adapters on them, and searchResultList must exist before
     * initListListeners.
     */
    private void findViews() {
        //取消按钮
        cancelButton = findViewById(R.id.ll_rs_cancel);
        //搜索输入框
        searchEdit = findViewById(R.id.et_rs_search);
        //初始化搜索监听
        initSearchListeners();
        //最近代售布局
        latelyLayout = findViewById(R.id.ll_rs_lately);
        //最近出售
        latelyRecycler = findViewById(R.id.xrv_rs_lately);
        //设置布局为水平
        latelyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //所有商品列表
        goodsRecycler = findViewById(R.id.xrv_rs_goods);
        //设置布局为5列网格
        goodsRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        //搜索提示布局
        searchHintLayout = findViewById(R.id.ll_rs_search_hint);
        //搜索结果列表
        searchResultList = findViewById(R.id.lv_rs_result);
        // 设置 aty以外控件不能获取焦点 也实现触屏事件
        setUpUI(searchHintLayout);
        //初始化适配器
        initAdapters();
        //初始化监听
        initListListeners();
    }

    /**
     * 初始化监听
     */
    private void initListListeners() {
        noticeFrame.setOnClickListener(this);
        // Touching the result list hides the keyboard only while the list is shown; returning
        // false lets the list still scroll and deliver row clicks.
        searchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchResultList.getVisibility() == View.VISIBLE) {
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectCard.this, searchResultList);
                }
                return false;
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // 最近出售适配器
        latelyAdapter = new RecyclerAdapter<ReleaseSellLatelyItem>(
                this, R.layout.item_sl_lately) {
            @Override
            protected void convert(RecyclerViewHolder holder, final ReleaseSellLatelyItem item) {
                // The content block is shown only on the first item (position 0), so only the
                // leftmost card of the strip carries it.
                holder.setVisible(R.id.sl_lately_content, holder.getPosition() == 0 ? true : false);
                IMBaseImageView card = (IMBaseImageView) holder.getView(R.id.sl_lately_image);
                card.setDefaultImageRes(R.mipmap.icon_load_card);
                card.setCorner(20);
                //查看所有卡牌图片规则
                card.setImageUrl("https://pic.shop.example/card/card_pic_" + item.getiID() + ".jpg");
                //卡牌名称
                holder.setText(R.id.sl_lately_name, item.getNcName());
                //销售卡片点击事件
                holder.setOnClickListener(R.id.sl_lately_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFastClick drops rapid repeat taps so the detail screen is not started
                        // twice; unlike the other two lists, this click does not check the
                        // network.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        openCardDetail(item.getiID(), item.getNcName());
                    }
                });
            }
        };
        latelyRecycler.setAdapter(latelyAdapter);
        // 全部商品列表
        goodsAdapter = new RecyclerAdapter<ReleaseSellGoodsItem>(
                this, R.layout.item_sl_goods) {
            @Override
            protected void convert(RecyclerViewHolder holder, final ReleaseSellGoodsItem item) {
                IMBaseImageView card = (IMBaseImageView) holder.getView(R.id.item_sl_goods_pic);
                card.setDefaultImageRes(R.mipmap.icon_load_card);
                card.setCorner(20);
                // The grid uses iCardCatesID both for the image address and as the goods ID sent
                // to the detail screen.
                card.setImageUrl("https://pic.shop.example/card/card_pic_" + item.getiCardCatesID() + ".jpg");
                holder.setText(R.id.item_sl_goods_name, item.getNcCardName());
                holder.setOnClickListener(R.id.item_sl_goods_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // The detail screen opens only when the network is available and this
                        // activity is not already finishing.
                        if (checkNetworkAvailable() && !isFinishing()) {
                            openCardDetail(item.getiCardCatesID(), item.getNcCardName());
                        }
                    }
                });
            }
        };
        goodsRecycler.setAdapter(goodsAdapter);

        // 搜索结果列表
        searchAdapter = new BaseListAdapter<SearchReleaseSellGoodsItem>(this, R.layout.item_release_sell) {
            @Override
            protected void convert(ViewHolder holder, final SearchReleaseSellGoodsItem item) {
                // Only row 0 shows the section title; every other row hides the header, so the
                // title appears once at the top of the results.
                if (holder.getPosition() == 0) {
                    holder.setVisible(R.id.text_headerCharacter, true);
                    holder.setText(R.id.text_headerCharacter, getString(R.string.goods_item_title));
                } else {
                    holder.setVisible(R.id.text_headerCharacter, false);
                }

                holder.setText(R.id.text_cardName, item.getNcCardName());
                holder.setOnClickListener(R.id.layout_releaseGoodsList, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (checkNetworkAvailable() && !isFinishing()) {
                            openCardDetail(item.getiCardCatesID(), item.getNcCardName());
                        }
                    }
                });
            }
        };
        searchResultList.setAdapter(searchAdapter);
    }

    /**
     * 初始化搜索监听
     */
    private void initSearchListeners() {
        //设置搜索按钮取消监听
        cancelButton.setOnClickListener(this);
        // Cancel starts disabled and is shown and enabled only after the user first touches the
        // search box.
        cancelButton.setEnabled(false);
        //触摸搜索框时显示取消按钮
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch but acts only the first time; returning false lets the
                // EditText still take focus and place the cursor.
                if (cancelButton.getVisibility() != View.VISIBLE) {
                    //取消按钮显示
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setEnabled(true);
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the text as it was before this edit so afterTextChanged can compare old
                // and new; if the old text was empty, the hint is shown and old results are
                // cleared.
                searchKeyword = s.toString();
                //空搜索,显示提示布局
                if (searchKeyword == null || "".equals(searchKeyword)) {
                    searchHintLayout.setVisibility(View.VISIBLE);
                    searchAdapter.clear();
                    searchResultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text after an edit always clears the results, brings back the hint and
                // stops, so no search is sent for an empty box.
                String searchText = s.toString();
                //为空处理
                if (searchText == null || "".equals(searchText)) {
                    searchAdapter.clear();
                    searchHintLayout.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    return;
                }
                //与之前字符串不一致
                if (!searchText.equals(searchKeyword)) {
                    if (searchText != null && !"".equals(searchText)) {
                        //开始搜索
                        if (searchKeyword == null && "".equals(searchKeyword)) {
                            presenter.searchReleaseGoods(searchText, 3);
                        } else {
                            if (searchText == null || "".equals(searchText)) {
                                searchHintLayout.setVisibility(View.VISIBLE);
                                searchResultList.setVisibility(View.GONE);
                            } else {
                                presenter.searchReleaseGoods(searchText, 3);
                            }
                        }
                    }
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is trimmed, so a box holding only spaces returns false and the editor
                // action is not consumed.
                String searchText = v.getText().toString().trim();
                if (searchText == null || "".equals(searchText)) {
                    return false;
                }
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the search is sent, so the results are not
                // covered.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // 搜索空字符串的话
                if (searchText.isEmpty()) {
                    searchAdapter.clear();
                    searchResultList.setVisibility(View.GONE);
                } else {
                    // 发起搜索
                    presenter.searchReleaseGoods(searchText, 3);
                }
                // Returning true consumes the action after a non-blank search.
                return true;
            }

        });
    }

    //重置搜索内容
    private void resetSearch() {
        // Clearing the text fires the text watcher, which empties the results and brings back the
        // hint layout.
        searchEdit.setText("");
        //隐藏搜索结果
        searchResultList.setVisibility(View.GONE);
        //搜索框失去焦点
        searchEdit.clearFocus();
        // The cancel button goes back to its starting state, hidden and disabled, until the search
        // box is touched again.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setEnabled(false);
        AppUtils.hideSoftInputForView(this, searchEdit);
    }

    /**
     * 打开卡片界面
     */
    protected void openCardDetail(int goodsId, String cardName) {
        // ReleaseSellActivity_Card receives the chosen goods ID and name along with the sale power
        // this screen was started with.
        Intent intent = new Intent(this, ReleaseSellActivity_Card.class);
        intent.putExtra("KEY_GOODS_ID", goodsId);
        intent.putExtra("KEY_CARD_SALE_POWER", cardSalePower);
        intent.putExtra("KEY_GOODS_NAME", cardName);
        startActivity(intent);
    }

    /**
     * 最近出售
     */
    @Override
    public void showLatelySell(ReleaseSellLatelyModel model) {
        // The strip is shown only when the call succeeded and returned at least one item; any
        // other outcome empties the adapter and hides the layout.
        if (model.isSuccess()) {
            if (model.getData() != null && model.getData().size() > 0) {
                //展示最近出售列表
                latelyLayout.setVisibility(View.VISIBLE);
                // Clearing before addAll keeps repeated onResume loads from adding the same cards
                // twice.
                latelyAdapter.clear();
                latelyAdapter.addAll(model.getData());
            } else {
                latelyAdapter.clear();
                latelyLayout.setVisibility(View.GONE);
            }
        } else {
            latelyAdapter.clear();
            latelyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {
        // Old results are cleared even when the new answer is null or empty; in that case the list
        // and hint keep whatever visibility they had.
        searchAdapter.clear();
        if (model == null || model.getData().size() == 0) {
            return;
        }
        searchAdapter.addAll(model.getData());
        searchResultList.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hint layout's space in the layout while results are
        // shown.
        searchHintLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 全部商品列表
     */
    @Override
    public void showSellGoods(ReleaseSellGoodsModel model) {
        // The old items are removed before the new ones are added, so each resume shows one copy
        // of the goods list.
        if (goodsAdapter.getItemCount() != 0) {
            goodsAdapter.clear();
        }
        goodsAdapter.addAll(model.getData());
        goodsRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * This and the following ReleaseSellView callbacks do nothing on this screen.
     */
    @Override
    public void showSellReleaseLimit(String result, boolean success) {
    }

    @Override
    public void onApiResult(String name, int code, Object object) {
    }

    @Override
    public void showSellCategories(String result, boolean success) {
    }

    @Override
    public void showSellReleased(String result, boolean success) {
    }

    @Override
    public void showSellMaxPrice(String result, boolean success) {
    }

    @Override
    public void showSellReleaseCheck(String result, boolean success) {
    }

    @Override
    public void showSellGameUnit(ReleaseSellGameUnitModel model) {
    }

    @Override
    public void showSellGameServer(ReleaseSellGameServerModel model) {
    }

    @Override
    public void showSellCardValue(ReleaseSellCardValueModel model) {
    }

    @Override
    public void onClick(View view) {
        // Cancel resets the search and back closes the screen, both behind the fast-click guard;
        // any other id does nothing.
        switch (view.getId()) {
            case R.id.ll_rs_cancel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                resetSearch();
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetworkAvailable()) {
            // Both lists are reloaded on every resume, including the return from a card detail
            // screen, and only when the network is available.
            presenter.loadRecentlyReleased(3);
            presenter.loadReleaseGoods(3, 0, "");
        }
    }

    /**
     * 当用户触摸屏幕，其他aty内控件不获取焦点
     */
    public void setUpUI(final View view) {
        // 设置aty以外控件不能获取焦点 也实现触屏事件
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // setUpUI adds a touch listener to every view that is not an EditText: if the
                    // search box is empty, the cancel button is hidden, then focus leaves the box
                    // and the keyboard closes. Returning false leaves the touch to the view's own
                    // handling.
                    if ("".equals(searchEdit.getText().toString())
                            || searchEdit.getText().toString() == null) {
                        cancelButton.setVisibility(View.GONE);
                    }
                    searchEdit.clearFocus();
                    AppUtils.hideSoftInputForView(ReleaseSellActivity_SellectCard.this,view);
                    return false;
                }
            });
        }
        // Calling itself on each child gives every descendant of the given view, here
        // searchHintLayout, the same listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}

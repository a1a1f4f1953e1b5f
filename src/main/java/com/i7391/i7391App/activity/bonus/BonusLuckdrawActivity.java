/*
 * Runs a bonus-point lucky draw screen with twelve prize cells arranged as a ring, a scrolling
 * banner of past winners and the user's point balance. onResume asks the two presenters for the
 * prize pool, the winner history and, when logged in, the balance, and their replies come back
 * through the view callbacks that fill the cells, banner and balance fields. A draw click checks
 * login, the frozen flag and the balance, then requests a draw. A successful reply fixes the
 * target cell and starts a Handler loop that steps a highlight round the ring, slowing near the
 * end, before it opens the win dialog. The hasWon flag blocks leaving the screen from the draw
 * reply until that dialog appears.
 */
package com.i7391.i7391App.activity.bonus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.BonusView;
import com.i7391.i7391App.callback.StatusFlagView;
import com.i7391.i7391App.presenter.BonusStatusRequest;
import com.i7391.i7391App.presenter.PrizePresenter;
import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;
import com.i7391.i7391App.uilibrary.util.BitmapUtils;
import com.i7391.i7391App.uilibrary.verticalbannerview.VerticalBannerAdapter;
import com.i7391.i7391App.uilibrary.verticalbannerview.VerticalBannerView;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;
import com.i7391.i7391App.uilibrary.views.navitabbutton.BonusLuckdrawPrizeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for both presenters: PrizePresenter reports pool, history and draw replies, and
 * BonusStatusRequest reports the balance through showStatusFlag.
 */
public class BonusLuckdrawActivity extends BaseActivity implements StatusFlagView, BonusView, View.OnClickListener {

    private RelativeLayout drawLayout;
    private List<BonusLuckdrawItem> prizeItems;
    private List<BonusLuckdrawPrizeItem> prizeViews = new ArrayList<>();
    /**
     * The order of these ids fixes the ring order: the highlight steps through them index by
     * index, wraps from 11 to 0, and cell i is bound to pool item i.
     */
    private int[] prizeViewIds = new int[] {R.id.bonus_prize_0, R.id.bonus_prize_1, R.id.bonus_prize_2, R.id.bonus_prize_3, R.id.bonus_prize_4, R.id.bonus_prize_5, R.id.bonus_prize_6,
                                            R.id.bonus_prize_7, R.id.bonus_prize_8, R.id.bonus_prize_9, R.id.bonus_prize_10, R.id.bonus_prize_11};
    /**
     * Set when a draw reply succeeds and cleared when the win dialog opens; while true, back
     * presses and the header, list and rules clicks are ignored.
     */
    private boolean hasWon = false;
    private Handler spinHandler;
    /**
     * Tick on which the spin stops, recomputed from the pool id in each successful draw reply; for
     * any pool id of 1 or more it is above 48.
     */
    private int stopTick = 48;
    private VerticalBannerView bannerView;
    private LinearLayout listLayout;
    private TextView realListText;
    private TextView rulesText;
    private TextView prizeCostText;
    private TextView bonusSumText;
    private TextView frozenText;
    private HistoryAdapter historyAdapter;
    /**
     * Spin tick counter, reset to 1 on each draw click; ticks 1 to 47 schedule the next step after
     * 100 ms, later ones after 300 ms until stopTick.
     */
    private int tickCount;
    /**
     * Cell that the next tick highlights, kept in 0..11 by the wrap in the handler.
     */
    private int currentIndex;
    /**
     * One-based pool id of the won prize; its item sits at index poolId - 1 in prizeItems.
     */
    private int poolId;
    private int bonusSum;
    private boolean bonusFrozen;
    /**
     * Category of the won prize; 2 leads to the address page, while 1, 3 and 4 reload the history.
     */
    private int prizeCates;
    private String prizeName;
    private int luckId;
    private String prizeCost;
    /**
     * Opaque value from the pool reply, passed back unchanged to loadUserPrizes on each draw.
     */
    private String drawInfo;
    private BonusStatusRequest sumPresenter;
    private PrizePresenter drawPresenter;

    @Override
    public void onApiResult(String info, int errorCode, Object tag) {
        // Session messages or login error codes open the login-expired dialog; anything else is
        // shown for 3000 ms.
        if (handleSessionMessage(info) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(true);
        } else {
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    public void showLuckdraws(BonusLuckdrawsModel data) {
        if (data.isSuccess()) {
            // Any list that does not hold exactly twelve items is dropped, because each item needs
            // one of the twelve cell views and prizeViews.get(i) would run past the list.
            if (data.getData().size() != 12) return;
            // view refresh
            prizeItems = data.getData();
            prizeCost = data.getPrizeCost();
            // The same prizeCost string is later parsed for the balance check and shown in the
            // not-enough dialog.
            prizeCostText.setText(prizeCost + getResources().getString(R.string.luckdraw_cost_suffix));
            drawInfo = data.getInfo();
            // Item i is bound to view i. The spin arithmetic in showLuckdrawResult relies on pool id p
            // sitting at index p - 1.
            for (int i = 0; i < prizeItems.size(); i++) {
                BonusLuckdrawItem luckdrawItem = prizeItems.get(i);
                BonusLuckdrawPrizeItem itemView = prizeViews.get(i);
                itemView.setIndex(i);
                itemView.setiPoolID(luckdrawItem.getiPoolID());
                itemView.setText(luckdrawItem.getNcPrizeName());
                itemView.setVcPicURL(luckdrawItem.getVcPicURL());
            }
        }
    }

    @Override
    public void showLuckdrawList(BonusLuckdrawListModel data) { }

    @Override
    public void showLuckdrawHistory(BonusLuckdrawHistoryModel history) {

        // An empty or missing list keeps whatever the banner already shows.
        if (history.getData() == null || history.getData().size() == 0) return;
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(history.getData());
            bannerView.setAdapter(historyAdapter);
        } else {
            // Scrolling is stopped before the data is swapped and restarted below, so the banner
            // never scrolls over a list being replaced.
            bannerView.stopScroll();
            historyAdapter.setData(history.getData());
        }
        bannerView.startScroll();
    }

    @Override
    public void showLuckdrawResult(String info, boolean success) {
        if (success) {
            try {
                JSONObject retObj = new JSONObject(info);
                boolean status = retObj.getBoolean("status");
                if (status) {
                    // Set before the spin starts so navigation is blocked until showWinDialog
                    // clears it.
                    hasWon = true;
                    JSONObject dataObj = retObj.getJSONObject("data");
                    luckId = dataObj.optInt("UserPrizeDetailsID");
                    poolId = dataObj.optInt("iPoolID");
                    int prizeId = dataObj.optInt("PrizeId");
                    prizeCates = dataObj.optInt("PrizeCates");
                    prizeName = dataObj.getString("PrizeName");

                    // Both branches leave the last tick on cell poolId - 1: tick t highlights cell
                    // (t - 1) mod 12 and the loop stops on tick stopTick. For poolId 7, stopTick
                    // is 55 and 54 mod 12 = 6; for poolId 3, stopTick is 3 + 48 + 12 = 63 and 62
                    // mod 12 = 2, so low ids get one extra lap.
                    if (poolId <= 4) {
                        currentIndex = 0;
                        stopTick = poolId + 48 + prizeViews.size();
                    } else {
                        currentIndex = 0;
                        stopTick = poolId + 48;
                    }
                    // spinHandler is null after onDestroy, so a reply arriving late starts no
                    // spin.
                    if (spinHandler != null) {
                        spinHandler.sendEmptyMessage(0);
                    }

                    AppLog.logError("iPoolID = " + poolId);
                    // open win dialog after spinning
                } else {
                    int errorCode = getErrCode(retObj);
                    String msg = retObj.getString("info");
                    if (handleSessionMessage(msg) || handleLoginCode(errorCode)) {
                        showLoginExpiredDialog(false);
                    } else {
                        // handle when get failure
                        showTimedDialog(getResources().getString(R.string.luckdraw_load_failed), 3000, false);
                    }
                    // For these four error codes the prize pool is reloaded as well, refreshing
                    // the cells and the cost.
                    if (errorCode == -190010002 || errorCode == -5 || errorCode == -29011200 || errorCode == -29011210) {
                        drawPresenter.loadPrizePool(title);
                    }
                    // Draw clicks are enabled again because no spin will run; setOnClickListener
                    // also marks the view clickable.
                    drawLayout.setClickable(true);
                    drawLayout.setOnClickListener(this);
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is shown as raw text and drawing is enabled again.
                drawLayout.setClickable(true);
                drawLayout.setOnClickListener(this);
                showTimedDialog(info, 3000, false);
                e.printStackTrace();
            }
        } else {
            // When the request itself failed, info holds the message to show.
            drawLayout.setClickable(true);
            drawLayout.setOnClickListener(this);
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    public void showItemPrizeClaimed(String info, boolean success) {
    }

    @Override
    public void showItemMallPrize(String info, boolean success) {
    }

    @Override
    public void showStatusFlag(boolean succ, String info) {
        if (succ) {
            try {
                JSONObject retObj = new JSONObject(info);
                boolean status = retObj.getBoolean("status");
                if (status) {
                    JSONObject dataObj = retObj.getJSONObject("data");
                    int uid = dataObj.optInt("iUserId");
                    // bonusSum feeds the balance check in onClick, and bonusFrozen makes the draw
                    // click open the frozen dialog.
                    bonusSum = dataObj.optInt("iBonusSum");
                    bonusFrozen = dataObj.getBoolean("bIsFrozen");

                    bonusSumText.setText("" + bonusSum);
                    // INVISIBLE keeps the label's layout space, so the balance row does not shift.
                    frozenText.setVisibility(bonusFrozen ? View.VISIBLE : View.INVISIBLE);
                } else {
                    if (handleSessionMessage(retObj.getString("info")) || handleLoginCode(getErrCode(retObj))) {
                        showLoginExpiredDialog(false);
                    } else {
                        // handle when get failure
                        showTimedDialog(retObj.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged; the previously shown balance and flags stay.
                e.printStackTrace();
            }
        }
    }

    /**
     * All five views share onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        drawLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        realListText.setOnClickListener(this);
        rulesText.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void findPrizeViews() {
        // Cells start disabled, and prizeViews ends up in the same order as prizeViewIds.
        for (int id : prizeViewIds) {
            BonusLuckdrawPrizeItem prizeView = findViewById(id);
            prizeView.setEnabled(false);
            prizeViews.add(prizeView);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initSpinHandler() {
        // Message 0 advances the highlight by one cell and reschedules itself; message 1 ends the
        // spin.
        spinHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The previous cell is unhighlighted, wrapping to the last cell when the
                        // current one is 0.
                        if (currentIndex > 0) {
                            prizeViews.get(currentIndex - 1).setPrizePosition(false);
                        } else {
                            prizeViews.get(prizeViews.size() - 1).setPrizePosition(false);
                        }
                        prizeViews.get(currentIndex).setPrizePosition(true);
                        // The delay picked here is the wait before the next tick; once tickCount
                        // reaches stopTick only message 1 is sent, so the highlight stays on the
                        // final cell.
                        if (tickCount < 48) {
                            spinHandler.sendEmptyMessageDelayed(0, 100);
                        } else if (tickCount < stopTick) {
                            spinHandler.sendEmptyMessageDelayed(0, 300);
                        } else {
                            spinHandler.sendEmptyMessageDelayed(1, 500);
                        }
                        // Incremented after scheduling, so the next tick sees the new count.
                        tickCount++;
                        if (currentIndex == prizeViews.size()-1) {
                            currentIndex = 0;
                        } else {
                            currentIndex++;
                        }
                        break;
                    case 1:
                        // After the dialog opens, the balance is refreshed to reflect the spent
                        // points and drawing is enabled again.
                        showWinDialog();
                        if (checkNetworkAvailable()){
                            sumPresenter.queryBonusStatus();
                        }
                        drawLayout.setClickable(true);
                        drawLayout.setOnClickListener(BonusLuckdrawActivity.this);
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops here before any view or presenter
        // exists.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_bonus_luckdraw, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.luckdraw_title));
        showNoticeImage(R.drawable.ic_header_back);
        // The inherited title is passed to loadPrizePool on each pool request.
        title = getResources().getString(R.string.luckdraw_title);

        // find views by id
        drawLayout = findViewById(R.id.rl_draw);
        bannerView = findViewById(R.id.banner_view);
        listLayout = findViewById(R.id.ll_luckdraw_list);
        realListText = findViewById(R.id.tv_luckdraw_real_list);
        rulesText = findViewById(R.id.tv_rules);
        prizeCostText = findViewById(R.id.tv_prize_cost);
        bonusSumText = findViewById(R.id.tv_bonus_sum);
        frozenText = findViewById(R.id.tv_frozen_points);

        // Cells must be collected before any callback runs, because showLuckdraws and the spin
        // handler index prizeViews directly.
        findPrizeViews();
        initSpinHandler();

        // init presenters
        drawPresenter = new PrizePresenter(this,this);
        sumPresenter = new BonusStatusRequest(this, this);

        // listen to events
        bindClickListeners();

        // gotoLogin
        if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
            // Without an access token the login page opens; the screen itself is still set up.
            gotoLogin(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("lottery", "", "");
        if (checkNetworkAvailable()) {
            // Loading on every resume refreshes the pool, history and balance after returning from
            // the list, rules or address screens.
            drawPresenter.loadPrizePool(title);
            drawPresenter.loadPrizeHistory();
            if (ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())) {
                sumPresenter.queryBonusStatus();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog the presenter may still be showing.
        if (drawPresenter != null) drawPresenter.dismissDialog();
        // Pending spin ticks and the stop message are removed, and the field is nulled so the callbacks above skip it.
        if (spinHandler != null) {
            if (spinHandler.hasMessages(0)) {
                spinHandler.removeMessages(0);
            }
            spinHandler.removeMessages(1);
            spinHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner has something to scroll only after the first history reply has created the
        // adapter.
        if (historyAdapter != null) {
            bannerView.stopScroll();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (historyAdapter != null) {
            bannerView.startScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (historyAdapter != null) {
            bannerView.stopScroll();
        }
    }
    @Override
    public void showBonusDetail(BonusDetailModel data) { }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                // While a won spin is running the header button does nothing.
                if (!hasWon) {
                    finish();
                }
                break;
            case R.id.ll_luckdraw_list:
                if (AppUtils.isFastClick()) return;
                if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
                    gotoLogin(true);
                    return;
                }
                if (!hasWon && checkNetworkAvailable()) {
                    startActivity(new Intent(this, BonusLuckdrawListActivity.class));
                }
                break;
            case R.id.rl_draw:
                if (AppUtils.isFastClick()) return;
                if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
                    gotoLogin(true);
                    return;
                }
                // A frozen account gets dialog type 1 and no draw request.
                if (bonusFrozen) {
                    // open dialog
                    showPrizeDialog(0x1);
                    return;
                }
                // prizeCost stays null until showLuckdraws runs; with no cost the click does
                // nothing.
                if (prizeCost == null || "".equals(prizeCost)) {
                    break;
                }
                int price = Integer.parseInt(prizeCost);
                // The balance must cover the cost: a cost of 50 with a balance of 30 opens dialog
                // type 2.
                if (bonusSum < price) {
                    // open dialog
                    showPrizeDialog(0x2);
                    return;
                }
                if (checkNetworkAvailable()) {
                    // Unclickable until the reply fails or the spin finishes, so repeated taps
                    // cannot start a second draw.
                    drawLayout.setClickable(false);
                    // Starting at tick 1 on cell 0 is what the stopTick arithmetic in
                    // showLuckdrawResult assumes; cells 1 to 11 are cleared here, and the first
                    // tick highlights cell 0 itself.
                    tickCount = 1;
                    currentIndex = 0;
                    for (int i = 1; i < prizeViews.size(); i++) {
                        prizeViews.get(i).setPrizePosition(false);
                    }
                    // The reply arrives in showLuckdrawResult, which starts the spin.
                    drawPresenter.loadUserPrizes(drawInfo);
                }
                break;
            case R.id.tv_luckdraw_real_list:
                if (AppUtils.isFastClick()) return;
                if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
                    gotoLogin(true);
                    return;
                }
                if (!hasWon && checkNetworkAvailable()) {
                    startActivity(new Intent(this, BonusLuckdrawRealListActivity.class));
                }
                break;
            case R.id.tv_rules:
                if (AppUtils.isFastClick()) return;
                if (!hasWon) {
                    startActivity(new Intent(this, BonusLuckdrawRulesActivity.class));
                }
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a won spin is running.
        if (!hasWon) {
            super.onBackPressed();
        }
    }

    /**
     * Type 1 shows the frozen text and type 2 the not-enough text with the cost; any other value
     * keeps the layout's own text.
     */
    protected void showPrizeDialog (final int type){
        // Skips showing when the activity is closing, so no dialog is attached to a window on its
        // way out.
        if (isFinishing()) return;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popupwindow_luckdraw_isfrozen, null);
        final Dialog messageDialog = new Dialog(this);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageDialog.setContentView(dialogView);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setCancelable(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();//设置窗口宽度
        // The dialog spans the full width and is centred, with height set by its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        messageDialog.getWindow().setAttributes(lp);
        messageDialog.show();

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_luckdraw_popup_top);
        TextView subText = dialogView.findViewById(R.id.tv_sub_text);
        if (type == 1) {
            subText.setText(getResources().getString(R.string.luckdraw_frozen));
        } else if (type == 2) {
            subText.setText(getResources().getString(R.string.luckdraw_not_enough_prefix)
                    + prizeCost
                    + getResources().getString(R.string.luckdraw_not_enough_suffix));
        }
        TextView ok = dialogView.findViewById(R.id.tv_popup_ok);
        ImageView topImage = dialogView.findViewById(R.id.iv_top_image);
        ImageView close = dialogView.findViewById(R.id.iv_popup_close);
        // The header image is decoded from resources and passed through BitmapUtils.roundCorners
        // before it is shown.
        topImage.setImageBitmap(BitmapUtils.roundCorners(b, 50, 12));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });
    }

    /**
     * Called from spin message 1, after the highlight has stopped on the won cell.
     */
    protected void showWinDialog() {
        if (isFinishing()) return;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popupwindow_luckdraw_result, null);
        final Dialog messageDialog = new Dialog(this);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageDialog.setContentView(dialogView);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setCancelable(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();//设置窗口宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        messageDialog.getWindow().setAttributes(lp);
        messageDialog.show();
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.bg_luckdraw_popup_top);
        // Relies on showLuckdraws having bound item p at index p - 1.
        BonusLuckdrawItem winPrize = prizeItems.get(poolId-1);

        IMBaseImageView prize = dialogView.findViewById(R.id.view_prize_image);
        TextView tag = dialogView.findViewById(R.id.tv_prize_tag);
        TextView prompt = dialogView.findViewById(R.id.tv_prompt);
        TextView btn = dialogView.findViewById(R.id.tv_popup_ok);
        ImageView topImage = dialogView.findViewById(R.id.iv_top_image);
        ImageView close = dialogView.findViewById(R.id.iv_popup_close);
        topImage.setImageBitmap(BitmapUtils.roundCorners(b, 50, 12));
        prize.setDefaultImageRes(R.drawable.img_prize_default);
        prize.setCorner(10);
        prize.setImageUrl(winPrize.getVcPicURL());
        tag.setText(winPrize.getNcPrizeName());

        // Cleared once the dialog is up, so back and navigation clicks work again.
        hasWon = false;

        // Category 2 gets the physical-prize text and the address button; 1, 3 and 4 get the
        // generic win text and an OK button.
        switch (prizeCates) {
            case 1:
                prompt.setText(getResources().getString(R.string.luckdraw_win_prize));
                btn.setText(getResources().getString(R.string.dialog_btn_ok));
                break;
            case 2:
                prompt.setText(getResources().getString(R.string.luckdraw_win_real_prize));
                btn.setText(getResources().getString(R.string.luckdraw_fill_address));
                break;
            case 3:
                prompt.setText(getResources().getString(R.string.luckdraw_win_prize));
                btn.setText(getResources().getString(R.string.dialog_btn_ok));
                break;
            case 4:
                prompt.setText(getResources().getString(R.string.luckdraw_win_prize));
                btn.setText(getResources().getString(R.string.dialog_btn_ok));
                break;
            default:break;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                // Category 2 opens the address page with the draw record id and prize name; the
                // other categories reload the winner history.
                switch (prizeCates) {
                    case 2:
                        // address page
                        if (checkNetworkAvailable()) {
                            Intent intent = new Intent(BonusLuckdrawActivity.this, BonusLuckdrawRealAddressActivity.class);
                            intent.putExtra("KEY_LUCK_ID", luckId);
                            intent.putExtra("KEY_GOODS_NAME", prizeName);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                    case 3:
                    case 4:
                        if (checkNetworkAvailable()) {
                            drawPresenter.loadPrizeHistory();
                        }
                        break;
                    default:break;
                }
                // The dialog is dismissed after the action whatever the category.
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });

        // Closing the dialog also refreshes the winner history.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                if (checkNetworkAvailable()) {
                    drawPresenter.loadPrizeHistory();
                }
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });
    }

    /**
     * Feeds winner history items to the vertical banner, one text row per item.
     */
    class HistoryAdapter extends VerticalBannerAdapter<BonusLuckdrawHistoryItem> {

        public HistoryAdapter(List<BonusLuckdrawHistoryItem> datas) {
            super(datas);
        }

        @Override
        public View createView(VerticalBannerView bannerView) {
            return LayoutInflater.from(bannerView.getContext()).inflate(R.layout.vertical_banner_view_item, null);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindView(View targetView, BonusLuckdrawHistoryItem data) {
            TextView textView = targetView.findViewById(R.id.tv_banner_item);
            textView.setTextColor(ContextCompat.getColor(BonusLuckdrawActivity.this, R.color.luckdraw_winner_text));
            textView.getPaint().setFakeBoldText(true);
            // Each row reads prefix, user id, middle text, then prize name, all in bold with the
            // winner text colour.
            textView.setText(BonusLuckdrawActivity.this.getResources().getString(R.string.luckdraw_banner_prefix)
                    + data.getiUserID()
                    + BonusLuckdrawActivity.this.getResources().getString(R.string.luckdraw_banner_middle)
                    + data.getNcPrizeName());
        }
    }
}

/*
 * Manages advertising bids through two tabs, the advertising list and my purchases, backed by
 * fragments looked up from the layout and switched by two NaviTypeButtons. onCreate must fill both
 * arrays before its first showTab, since showTab indexes each of them by the tab number.
 * onTypeClick uses the button's type as that tab number, and a new intent sends the screen back to
 * tab 0. Two more links open the bid application screen and the benefit page, each after a
 * fast-click check.
 */
package com.i7391.i7391App.activity.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTypeButton;

public  class GoodsManagerActivity_AdvertisingList extends BaseActivity implements View.OnClickListener, NaviTypeButton.OnTypeClickListener {

	private Button buyButton;
	private TextView benefitText;
	/**
	 * Index 0 is the advertising tab and index 1 is the purchase tab, in the same order as
	 * tabFragments.
	 */
	private NaviTypeButton[] naviButtons;

	/**
	 * Per-instance array. It is filled on onCreate so it points at this activity's fragments.
	 */
	private Fragment[] tabFragments;

	// Currently selected tab, default: the first one
	private int currentTab;
	
	/**
	 * currentTab starts at 0, so onCreate first shows the advertising tab.
	 */
	public  GoodsManagerActivity_AdvertisingList(){
		currentTab = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState))
			return;
		LayoutInflater.from(this).inflate(R.layout.activity_goodsmanager_advertising_list, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.more_left_img_advertising));
		showNoticeImage(R.drawable.icon_notice);
		noticeFrame.setOnClickListener(this);

		buyButton = (Button) findViewById(R.id.ao_goods_manager_buy_button);
		benefitText = (TextView) findViewById(R.id.ao_goods_manager_bidding_benefit_text);
		buyButton.setOnClickListener(this);
		benefitText.setOnClickListener(this);

		// Both arrays must be filled before showTab, which reads naviButtons and tabFragments by
		// index.
		initNaviButtons();
		initFragments();

		showTab(currentTab);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Statistical screen
		sendScreenView("bidding management", "", "");
		
	}

	private void initFragments() {
		// The array is created once; its entries are looked up again on every call.
		if (tabFragments == null) {
			tabFragments = new BaseFragment[2]; // two fragment
		}
		tabFragments[0] = getSupportFragmentManager().findFragmentById(R.id.ao_goods_manager_tab_advertising_pager);
		tabFragments[1] = getSupportFragmentManager().findFragmentById(R.id.ao_pur_goods_manager_tab_my_purchase_pager);
	}

	private void initNaviButtons() {
		naviButtons = new NaviTypeButton[2]; // two navigation buttons
		naviButtons[0] = (NaviTypeButton) findViewById(R.id.ao_goods_manager_navibthis_advertising);
		naviButtons[1] = (NaviTypeButton) findViewById(R.id.ao_goods_manager_navibthis_my_purchase);
		naviButtons[0].setTitle(getString(R.string.goodsmanager_advertising_title));
		naviButtons[0].setIndexID(0);
		// The custom type is set equal to the index, and onTypeClick uses the type it receives as
		// the tab index.
		naviButtons[0].setmCustomType(0);
		naviButtons[0].setSelectedImage(ContextCompat.getDrawable(this, R.drawable.main_yellow));
		naviButtons[0].setUnselectedImage(ContextCompat.getDrawable(this, R.drawable.default_text));
		naviButtons[0].setNaviTypeButtonOnClickListener(this);
		naviButtons[1].setTitle(getString(R.string.goodsmanager_buy_title));
		naviButtons[1].setIndexID(1);
		naviButtons[1].setmCustomType(1);
		naviButtons[1].setSelectedImage(ContextCompat.getDrawable(this, R.drawable.main_yellow));
		naviButtons[1].setUnselectedImage(ContextCompat.getDrawable(this, R.drawable.default_text));
		naviButtons[1].setNaviTypeButtonOnClickListener(this);
	}

	/**
	 * Reopening this activity with a new intent always returns to the first tab. currentTab is
	 * updated here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		currentTab = 0;
		showTab(currentTab);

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
		case R.id.ao_goods_manager_buy_button: // apply for bidding
			if (AppUtils.isFastClick()) {
				return;
			}
			// The analytics event is sent before the buy screen opens.
			sendEvent("bidding management", "application", "");
			startActivity(new Intent(GoodsManagerActivity_AdvertisingList.this, GoodsManagerActivity_AdvertisingBuy.class));
			break;
		case R.id.ao_goods_manager_bidding_benefit_text: // Bidding benefit
			if (AppUtils.isFastClick()) {
				return;
			}
			startActivity(new Intent(GoodsManagerActivity_AdvertisingList.this, GoodsManagerActivity_AdvertisingBenefit.class));
			break;
		}
	}

	@Override
	public void onTypeClick(int position, int type) {
		// Tapping the tab that is already shown does nothing.
		if (currentTab != type) {
			currentTab = type;
			showTab(currentTab);
		}
	}

	/**
	 * Display the selected tab
	 */
	public void showTab(int index) {
		// naviButtons stays null when onCreate returned early for the splash redirect, so a later
		// onNewIntent does nothing.
		if (isFinishing() || naviButtons == null) {
			return;
		}
		// Clearing both buttons first leaves exactly one selected; index must be 0 or 1.
		naviButtons[0].setSelectedButton(false);
		naviButtons[1].setSelectedButton(false);

		naviButtons[index].setSelectedButton(true);

		// Hiding both and showing the chosen one in a single transaction keeps only one fragment
		// visible.
		getSupportFragmentManager().beginTransaction().hide(tabFragments[0]).hide(tabFragments[1]).show(tabFragments[index]).commit();
		// Called directly because hide and show do not run fragment lifecycle methods, so the
		// shown tab refreshes on each switch.
		tabFragments[index].onResume();
	}
}

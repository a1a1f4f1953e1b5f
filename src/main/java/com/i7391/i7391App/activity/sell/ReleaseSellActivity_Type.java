/*
 * Presents the three sell entries (game, package, card) and decides, from the server's release
 * check, which of them may be used or which status layout replaces them. Each onResume calls
 * ReleaseSellPresenter.checkRelease, and the answer arrives in showSellReleaseCheck. That callback
 * either stores cardSalePower and enables or greys out entries, or, when release is not allowed,
 * shows the normal, refused or waiting layout chosen by iVaildIdentity. onClick reads the stored
 * cardSalePower to gate the card entry and routes the other taps to the selection, appeal and
 * verification screens. The remaining ReleaseSellView callbacks are empty here.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.appeal.AppealActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerificationNavigator;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellActivity_Type extends BaseActivity implements ReleaseSellView, View.OnClickListener{
	private ReleaseSellPresenter releasePresenter;
	private LinearLayout normalLayout;
	private TextView refuseTextView;
	private LinearLayout refuseLayout;
	private LinearLayout waitLayout;
	private TextView sellGame, sellPP, sellCard;
	/**
	 * Card permission level from the last release check. It stays 0 until a response with
	 * bcanrelease true arrives, so the card entry is refused until then.
	 */
	private int cardSalePower;
	/**
	 * Identity-validation status, read once in onCreate and not reread on later resumes. It picks
	 * the layout shown when release is not allowed.
	 */
	private int iVaildIdentity;
	private TextView textVaildIdentity,textAgreement;
	private Button buttonVaild,buttonrefuseVaildIdentity;
	private LinearLayout linBottomHint;
	private void findViews() {
		buttonVaild=(Button) findViewById(R.id.btn_vaild_identity);
		buttonrefuseVaildIdentity =(Button) findViewById(R.id.btn_refuse_vaild_identity);
		normalLayout=(LinearLayout)findViewById(R.id.ui_sell_nromal);
		waitLayout=(LinearLayout)findViewById(R.id.ui_sell_wait);
		refuseTextView = (TextView) findViewById(R.id.ui_sell_refuse_reason);
		refuseLayout=(LinearLayout)findViewById(R.id.ui_sell_refuse);
		sellGame = (TextView) findViewById(R.id.text_sell_game);
		sellPP = (TextView) findViewById(R.id.text_sell_package);
		sellCard = (TextView) findViewById(R.id.text_sell_card);
		textAgreement=(TextView) findViewById(R.id.text_agreement);
		textVaildIdentity = (TextView) findViewById(R.id.text_vaild_identity);
		linBottomHint=(LinearLayout) findViewById(R.id.ui_bottom_hint);
		
		// The whole string becomes one clickable AgreementSpan. LinkMovementMethod is what lets
		// the span receive taps, and the transparent highlight hides the press background.
		String noteStr = getResources().getString(R.string.sell_agreement);
		SpannableString spString = new SpannableString(noteStr);
		spString.setSpan(new AgreementSpan(ReleaseSellActivity_Type.this, 6), 0, noteStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textAgreement.setText(spString);
		textAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		textAgreement.setHighlightColor(Color.TRANSPARENT);
		
		String noteStr2 = getResources().getString(R.string.view_sell_agreement);
		SpannableString spString2 = new SpannableString(noteStr2);
		spString2.setSpan(new AgreementSpan(ReleaseSellActivity_Type.this, 7), 0, noteStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textVaildIdentity.setText(spString2);
		textVaildIdentity.setMovementMethod(LinkMovementMethod.getInstance());
		textVaildIdentity.setHighlightColor(Color.TRANSPARENT);
	}
	/**
	 * Must run after findViews, since every view it wires is looked up there; noticeFrame comes
	 * from BaseActivity.
	 */
	private void bindClickListeners() {
		buttonVaild.setOnClickListener(this);
		buttonrefuseVaildIdentity.setOnClickListener(this);
		sellGame.setOnClickListener(this);
		sellPP.setOnClickListener(this);
		sellCard.setOnClickListener(this);
		noticeFrame.setOnClickListener(this);
	}
	/** 出售彈框返回 */
	@Override
	public void showSellReleaseCheck(String result, boolean HttpOK) {
		// A failed request is ignored, leaving the entries and layouts as they were.
		if (HttpOK) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getBoolean("status")) {
					JSONObject data = json.getJSONObject("data");
					// getBoolean throws JSONException when a key is missing, and the catch below
					// only logs it, so every later step in the block is skipped. For example, a
					// missing bcanactpractice leaves cardSalePower stored but no entry enabled or
					// greyed.
					if (data.getBoolean("bcanrelease")) {// 是否達到發貨賣要求
						cardSalePower = data.optInt("icardsalepower");
						boolean bcanactpractice = data.getBoolean("bcanactpractice");
						boolean bcanstorage = data.getBoolean("bcanstorage");
						// Only the values 0 and 8 change the views here; any other value leaves
						// all three entries as the layout defines them.
						if (cardSalePower == 0) {
							sellCard.setEnabled(true);
						} else if (cardSalePower == 8) {
							sellGame.setTextColor(ContextCompat.getColor(this, R.color.text_sell_disable));
							sellGame.setEnabled(false);
							sellPP.setTextColor(ContextCompat.getColor(this, R.color.text_sell_disable));
							sellPP.setEnabled(false);
						}
					} else {
						// Values 0 and 2 share the normal layout, and a value outside 0 to 3
						// changes no layout.
						if(iVaildIdentity==0 || iVaildIdentity==2){
							normalLayout.setVisibility(View.VISIBLE);
							waitLayout.setVisibility(View.GONE);
							refuseLayout.setVisibility(View.GONE);
							linBottomHint.setVisibility(View.GONE);
						}else if(iVaildIdentity==1){
							normalLayout.setVisibility(View.GONE);
							waitLayout.setVisibility(View.GONE);
							refuseLayout.setVisibility(View.VISIBLE);
							linBottomHint.setVisibility(View.GONE);
							// nvreason is read only in the refused case. If it is missing, the
							// refused layout is already visible but keeps its earlier text.
							String refuseReason = data.getString("nvreason");
							refuseTextView.setText(refuseReason);
						}else if(iVaildIdentity==3){
							normalLayout.setVisibility(View.GONE);
							waitLayout.setVisibility(View.VISIBLE);
							refuseLayout.setVisibility(View.GONE);
							linBottomHint.setVisibility(View.GONE);
						}
					}
				} else {
					String info = json.getString("info");
					// Either a session message in info or a login error code counts as an expired
					// login; other failures are dropped without feedback.
					if (handleSessionMessage(info) || handleLoginCode(getErrCode(json))) {
						showLoginExpiredDialog(false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		// Every case checks AppUtils.isFastClick first and returns on a rapid repeat tap, so one
		// tap opens at most one screen.
		switch (view.getId()) {
		/** 返回 */
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			this.finish();
			break;
		/** 申訴 */
		case R.id.btn_refuse_vaild_identity:
			if (AppUtils.isFastClick()) {
				return;
			}
			if (checkNetworkAvailable()) {
				// The appeal screen receives type 3, these two category labels and a flag saying
				// no order number is needed.
				ArrayList<String> typeList = new ArrayList<String>();
				typeList.add("會員問題");
				typeList.add("不能刊登出售");
				intent = new Intent(this, AppealActivity.class);
				intent.putExtra("KEY_APPEAL_TYPE", 3);
				intent.putExtra("KEY_APPEAL_TYPE_CHOOSE_NAME", typeList);
				intent.putExtra("KEY_APPEAL_NEED_ORDERNO", false);
				startActivity(intent);
			}
			break;
		/** 電話認證 */
		case R.id.btn_vaild_identity:
			if (AppUtils.isFastClick()) {
				return;
			}
			// Relies on a stored user; onCreate already finished the activity when none was
			// stored.
			UserInfor user = ShopApplication.loadUserInfor();
			VerificationNavigator.navigateToVerification(ReleaseSellActivity_Type.this, user.getTiUserType(), user.getbIsValidateIDCard());
			break;
		/** 賣遊戲 */
		case R.id.text_sell_game:
			if (AppUtils.isFastClick()) {
				return;
			}
			sendEvent("sale", "game", "");
			if (checkNetworkAvailable()) {
				intent = new Intent(this, ReleaseSellActivity_SellectGame.class);
				startActivity(intent);
			}
			break;
		/** 頁面賣道具 */
		case R.id.text_sell_package:
			if (AppUtils.isFastClick()) {
				return;
			}
			sendEvent("sale", "package", "");
			if (checkNetworkAvailable()) {
				intent = new Intent(this, ReleaseSellActivity_SellectPackage.class);
				startActivity(intent);
			}
			break;
		/** 賣買點卡 */
		case R.id.text_sell_card:
			if (AppUtils.isFastClick()) {
				return;
			}
			sendEvent("sale", "card", "");
			// The 0 check comes before the network check, so a user without card permission sees
			// the dialog even offline. Otherwise the permission value is passed on to the card
			// selection screen.
			if (cardSalePower == 0) {
				showErrorDialog("點數卡只有特定簽約會員才可販售，如需開通請聯絡客服");
				return;
			}
			if (checkNetworkAvailable()) {
				intent = new Intent(this, ReleaseSellActivity_SellectCard.class);
				intent.putExtra("KEY_CARD_SALE_POWER", cardSalePower);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirected to the splash screen, nothing else is set up.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_release_sell_type, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.title_release_sell));
		showNoticeImage(R.mipmap.img_notice_off);
		UserInfor user = ShopApplication.loadUserInfor();
		// Without a stored user no layout can be chosen, so the screen closes at once.
		if(user==null){
			finish();
		    return;
		}
		iVaildIdentity= user.getbIsValidateIDCard();
		findViews();
		// The presenter reports back through this activity's ReleaseSellView methods, mainly
		// showSellReleaseCheck.
		releasePresenter = new ReleaseSellPresenter(ReleaseSellActivity_Type.this, this);
		bindClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreenView("sale", "", "");
		// The check is repeated on every resume, so returning from verification or appeal
		// refreshes the entries. When offline, the previous state stays.
		if (checkNetworkAvailable()) {
			releasePresenter.checkRelease();
		}

	}

	@Override
	public void onApiResult(String result, int code, Object data) {

	}

	@Override
	public void showSellCategories(String result, boolean HttpOK) {
	}

	@Override
	public void showSellReleased(String result, boolean HttpOK) {
	}

	@Override
	public void showLatelySell(ReleaseSellLatelyModel releaseSellLatelyModel) {
	}

	@Override
	public void showSellMaxPrice(String result, boolean HttpOK) {

	}

	@Override
	public void showSearchSellGoods(SearchReleaseSellGoodsModel searchReleaseSellGoodsModel) {

	}

	@Override
	public void showSellReleaseLimit(String result, boolean HttpOK) {

	}

	@Override
	public void showSellGoods(ReleaseSellGoodsModel releaseSellGoodsModel) {

	}

	@Override
	public void showSellGameUnit(ReleaseSellGameUnitModel releaseSellGameUnitModel) {

	}

	@Override
	public void showSellGameServer(ReleaseSellGameServerModel releaseSellGameServerModel) {

	}

	@Override
	public void showSellCardValue(ReleaseSellCardValueModel releaseSellCardValueModel) {

	}
}

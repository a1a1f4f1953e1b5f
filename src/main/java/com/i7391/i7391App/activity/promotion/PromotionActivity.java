/*
 * Shows one promotion's detail and drives its single action button through a chain of presenter
 * calls. onCreate reads the activity id from the intent, and onResume requests the detail when
 * that id is positive and the network is up. The detail callback fills the text views and sets the
 * button from tiStatus and iDayDiff. For a running promotion with a logged-in user it also asks
 * whether the user can join, and the can-join callback then relabels or disables the button.
 * Clicks send a thumb-up or an enter request depending on isLiked, and the thumb-up and apply
 * callbacks chain further requests on success.
 */
package com.i7391.i7391App.activity.promotion;

import codec.Base64Decoder;
import codec.Decoder;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.PromotionView;
import com.i7391.i7391App.model.promotion.PromotionApplyModel;
import com.i7391.i7391App.model.promotion.PromotionCanApplyModel;
import com.i7391.i7391App.model.promotion.PromotionDetailModel;
import com.i7391.i7391App.model.promotion.PromotionListModel;
import com.i7391.i7391App.model.promotion.PromotionMineModel;
import com.i7391.i7391App.model.promotion.PromotionThumbUpModel;
import com.i7391.i7391App.presenter.PromotionApi;
import com.i7391.i7391App.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends BaseActivity implements PromotionView, View.OnClickListener {
	private int activityId;
	/**
	 * Stays -1 until a detail response arrives; showPromotionDetail maps 0, 1 and 2 to button
	 * states and leaves any other value's button untouched.
	 */
	private int tiStatus=-1; // 0-無效活動  1-領取有寶  2-已結束 
	/**
	 * Taken from iDayDiff; a status-1 promotion counts as open only while this is positive.
	 */
	private int dayDiff;
	private PromotionApi presenter;

	private TextView approachText, longTitleText, specText, noticeText3;
	private LinearLayout shareLayout;
	private Button actionButton;

	/**
	 * Read from bisLike in the detail data; decides whether a click on the action button sends
	 * thumbUpPromotion or enterActivity.
	 */
	private boolean isLiked = false;

	/**
	 * Decodes Base64 text to a UTF-8 string; returns null both for null input and when decoding or
	 * charset conversion throws, the exception being printed and swallowed.
	 */
	public static String decodeBase64(String text) {
		String str = null;
		if (text != null) {
			Decoder decoder = new Base64Decoder();
			try {
				byte[] content = decoder.decode(text);
				str = new String(content, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return str;
	}

	private void bindViews() {
		approachText = (TextView) findViewById(R.id.approachText);
		longTitleText = (TextView) findViewById(R.id.tv_long_title);
		specText = (TextView) findViewById(R.id.tv_spec);
		noticeText3 = (TextView) findViewById(R.id.tv_notice3);
		shareLayout = (LinearLayout) findViewById(R.id.layout_share);
		actionButton = (Button) findViewById(R.id.action_button);
	}

	private void bindListeners() {
		shareLayout.setOnClickListener(this);
		actionButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before inflating when redirectToSplash reports a redirect, so no views,
		// listeners or presenter are set up in that case.
		if (redirectToSplash(savedInstanceState)) return;
		LayoutInflater.from(this).inflate(R.layout.activity_promotion, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.text_promotion_hot));
		showNoticeImage(R.drawable.ic_nav_promotion_on);
		noticeFrame.setOnClickListener(this);

		// Defaults to 0 when the extra is absent, which onResume treats as nothing to load.
		activityId = getIntent().getIntExtra("KEY_PROMOTION_ACTIVITY_ID", 0);
		presenter = new PromotionApi(this, this);
		bindViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		sendScreenView("activity details", "", "");

		//get promotion detail
		if (checkNetworkAvailable() && activityId > 0) {
			// Runs on every resume, so the text and button state are fetched again each time the
			// screen comes back to the front.
			presenter.getPromotionDetail(activityId);
		}
	}

	@Override
	public void onApiResult(String message, int code, Object tag) {

	}

	@Override
	public void showPromotionList(PromotionListModel model) {

	}
	@Override
	public void showPromotionDetail(PromotionDetailModel model){
		if(!model.isSuccess()){
			return;
		}
		JSONObject jsResultData;
		try {
			// Two levels of JSON: the outer object carries status and info, and its data field is
			// itself a JSON string parsed again below. getBoolean throws when status is missing,
			// which lands in the catch and leaves the views unchanged.
			jsResultData = new JSONObject(model.getData());
			boolean status = jsResultData.getBoolean("status");
			if(status){
				JSONObject jsPromotion = new JSONObject(jsResultData.getString("data"));
				// optInt yields 0 when the key is missing or not numeric, so an absent tiStatus is
				// shown as the disabled case 0.
				tiStatus = jsPromotion.optInt("tiStatus");
				dayDiff = jsPromotion.optInt("iDayDiff");
				switch (tiStatus) {
				case 0:
					// 無效活動
					actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_300));
					actionButton.setTextColor(ContextCompat.getColor(this, R.color.status_text_grey));
					actionButton.setEnabled(false);
					break;
				case 1: // 領取有寶
					// Example: iDayDiff 3 enables the button and may trigger the eligibility
					// check; 0 or a negative value gets the same disabled look as status 2.
					if(dayDiff>0){
						isLiked = jsPromotion.getBoolean("bisLike");
						
						actionButton.setText("立即領取");
						actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.semitransparent_balck));
						actionButton.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
						actionButton.setEnabled(true);
						
						// Eligibility is only requested when an access token is present and
						// non-empty; without one the button stays enabled and a click leads to
						// login.
						if(ShopApplication.getAccessToken()!=null && !"".equals(ShopApplication.getAccessToken())){
							if (checkNetworkAvailable()) {
								presenter.checkCanJoin(activityId);
							}
						}
					}else{
						// 已結束
						actionButton.setText("已结束");
						actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_300));
						actionButton.setTextColor(ContextCompat.getColor(this, R.color.status_text_grey));
						actionButton.setEnabled(false);
					}
					break;
				case 2: // 已結束
					actionButton.setText("已结束");
					actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_300));
					actionButton.setTextColor(ContextCompat.getColor(this, R.color.status_text_grey));
					actionButton.setEnabled(false);
					break;
				default:
					break;
				}
				// The title, spec, approach and notice fields hold Base64-encoded HTML; they are
				// set after the switch, so a JSONException from bisLike above skips all of them.
				longTitleText.setText(Html.fromHtml(decodeBase64(jsPromotion.getString("ncLongTitle"))));
				subtitleText.setText(Html.fromHtml(decodeBase64(jsPromotion.getString("ncShortTitle"))));
				specText.setText(Html.fromHtml(decodeBase64(jsPromotion.getString("ncSpec"))));
				approachText.setText(Html.fromHtml(decodeBase64(jsPromotion.getString("ncApproach"))));
				noticeText3.setText(Html.fromHtml(decodeBase64(jsPromotion.getString("ncNotice"))));
			}else{
				showTimedDialog(jsResultData.getString("info"), 3000, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the can-join answer: a true canjoin enables the button, while a false one disables
	 * it after choosing a label from errcode.
	 */
	@Override
	public void showPromotionCanApply(PromotionCanApplyModel model){
		if(!model.isSuccess()){
			return;
		}
		JSONObject jsResultData;
		try {
			jsResultData = new JSONObject(model.getData());
			boolean status = jsResultData.getBoolean("status");
			if(status){
				JSONObject jsCanApply = new JSONObject(jsResultData.getString("data"));
				if(jsCanApply.getBoolean("canjoin")==true){
					// allow to apply
					actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.semitransparent_balck));
					actionButton.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
					actionButton.setEnabled(true);
				}else{
					// Each listed errcode sets its own label; an unlisted code keeps the current
					// text but the button is still greyed and disabled below.
					switch (jsCanApply.optInt("errcode")) {
					case 290802002:
						actionButton.setText("活動尚未開始");
						break;
					case 290802003:
						actionButton.setText("活動已過期");
						break;
					case 290802004:
						actionButton.setText("活動已結束");
						break;
					case 290802005:
						actionButton.setText("無權參加");
						break;
					case 290802006:
						actionButton.setText("已報名");
						break;
					case 290802007:
						actionButton.setText("已滿員");
						break;
					case 290802008:
						actionButton.setText("已報名");
						break;
					case 290802009:
						actionButton.setText("已報名");
						break;
					case 290802010:
						actionButton.setText("已滿員");
						break;
					case 290802011:
						actionButton.setText("已報名");
						break;
					default:
						break;
					}
					actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_300));
					actionButton.setTextColor(ContextCompat.getColor(this, R.color.status_text_grey));
					actionButton.setEnabled(false);
				}
			}else{
				// A failed status first goes through the base class session and login-code checks;
				// if either returns true the user is sent to login, otherwise the button is
				// re-enabled with the receive label and the info text is shown.
				if(handleSessionMessage(jsResultData.getString("info")) || handleLoginCode(getErrCode(jsResultData))){
					//去登入
					gotoLogin(true);
				}else{
					actionButton.setText(getResources().getString(R.string.text_promotion_receive));
					actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.semitransparent_balck));
					actionButton.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
					actionButton.setEnabled(true);
					showTimedDialog(jsResultData.getString("info"), 3000, true);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void showPromotionThumbUp(PromotionThumbUpModel model){
		if(!model.isSuccess()){
			return;
		}
		JSONObject jsResultData;
		try {
			jsResultData = new JSONObject(model.getData());
			boolean status = jsResultData.getBoolean("status");
			if(status){
				// A successful thumb-up continues into enterActivity, the same call a click makes
				// when isLiked is false.
				if(checkNetworkAvailable()){
					presenter.enterActivity(activityId);
				}
			}else{
				showTimedDialog(jsResultData.getString("info"), 3000, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void showMyPromotions(PromotionMineModel model) {

	}
	@Override
	public void showPromotionApply(PromotionApplyModel model){
		if(!model.isSuccess()){
			return;
		}
		JSONObject jsResultData;
		try {
			jsResultData = new JSONObject(model.getData());
			boolean status = jsResultData.getBoolean("status");
			if(status){
				// After a successful claim the eligibility check runs again, so the button can
				// switch to one of the disabled labels.
				showTimedDialog("領取成功", 1000, true);
				if(checkNetworkAvailable()){
					presenter.checkCanJoin(activityId);
				}
			}else{
				showTimedDialog(jsResultData.getString("info"), 3000, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_frame:
			// isFastClick guards each branch against repeated taps.
			if(AppUtils.isFastClick()) return;
			finish();
			break;
		case R.id.action_button:
			if(AppUtils.isFastClick()) return;
			// Without a non-empty token the click opens login and sends no request.
			if (ShopApplication.getAccessToken() == null || "".equals(ShopApplication.getAccessToken())) {
				gotoLogin(true);
			}else{
				if (checkNetworkAvailable()) {
					if(isLiked){
						presenter.thumbUpPromotion(activityId);
					}else{
						presenter.enterActivity(activityId);
					}
					
				}
			}
			break;
		case R.id.layout_share:
			if(AppUtils.isFastClick()) return;
			showTimedDialog("Facebook點讚",2000,true);
			break;
		default:
			break;
		}
	}

}

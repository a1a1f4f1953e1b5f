/*
 * Screen where the buyer or seller of an order picks a cancellation reason and submits the
 * request. onCreate reads the order, buyer and seller ids from the intent and the current user id,
 * and closes the screen at once if any of them is missing. It then loads reasons for role 1 when
 * the user is the buyer, or role 2 when the user is the seller. The loaded list builds a picker
 * whose choice fills reasonText and selectedReasonId. The finish button sends the cancel request
 * and stays disabled until showCancelRequested reports a failure. Of the presenter callbacks, only
 * showCancelReason and showCancelRequested do any work.
 */
package com.i7391.i7391App.activity.orderhandle;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.CancelReasonPresenter;
import com.i7391.i7391App.presenter.OrderActionPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.callback.AppealCancelView;
import com.i7391.i7391App.callback.OrderManagerView;
import com.i7391.i7391App.model.AppealCancleOrderResonidItem;
import com.i7391.i7391App.model.AppealCancleOrderResonidModel;
import com.i7391.i7391App.model.OrderManagerLastPriceModel;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView.OptionsPickerBuilder;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView.OptionsSelectListener;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAppealCancleActivity extends BaseActivity implements OnClickListener, OrderManagerView, AppealCancelView{
	private String orderId;
	private TextView reasonText;
	private Button submitButton; 
	private OrderActionPresenter orderActionPresenter;
	/**
	 * Zero until the picker sets it; submitAppeal treats zero as no reason chosen.
	 */
	private int selectedReasonId;
	private int userId, buyerId, sellerId;
	/**
	 * Starts empty and is replaced, not appended to, by showCancelReason; the picker's select
	 * listener looks items up in this list by position.
	 */
	private List<AppealCancleOrderResonidItem> reasonItems = new ArrayList<AppealCancleOrderResonidItem>();
	private CancelReasonPresenter cancelReasonPresenter;
	private OptionsPickerView reasonPicker;
	
	/**
	 * Builds a new picker each time reasons load, bound to the current reasonItems. The select
	 * listener maps the first wheel index to an item; for example, index 2 takes the third
	 * reason's description and id. The finish view in the picker layout calls returnData and then
	 * dismisses the picker.
	 */
	private void showReasonPicker(){
		OptionsPickerBuilder reasonPickerBuilder;
		reasonPickerBuilder = new OptionsPickerBuilder(OrderAppealCancleActivity.this, 
				new OptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						String reason = reasonItems.get(options1).getNcReasonDesc();
						selectedReasonId = reasonItems.get(options1).getiReasonID();
						reasonText.setText(reason);
					}
				});
		reasonPickerBuilder.setLayoutRes(R.layout.simple_pickerview_with_finish, new CustomLayoutListener() {
			@Override
			public void customLayout(View v) {
				final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
				tvFinish.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reasonPicker.returnData();
						reasonPicker.dismiss();
					}
				});
			}
		});
		reasonPickerBuilder.setContentTextSize(13, false);
		reasonPickerBuilder.setLineSpacingMultiplier(2.0f);
		reasonPickerBuilder.setDividerColor(Color.DKGRAY);
		reasonPickerBuilder.setBgColor(Color.WHITE);
		reasonPickerBuilder.setOutSideCancelable(false);
		// Semi-transparent black backdrop: alpha 0x66 is 102 out of 255, about 40 percent.
		reasonPickerBuilder.setOutSideColor(0x66000000);
		reasonPicker = reasonPickerBuilder.build();
		reasonPicker.setPicker(reasonItems);
	}
	
	/**
	 * Sends the selected id as a string, so 7 becomes "7", and disables the button so repeat taps
	 * send no second request. Only a failed reply in showCancelRequested enables the button again.
	 * With no network, nothing is sent and the button stays enabled.
	 */
	private void submitAppeal(){
		if(selectedReasonId ==0){
			showTimedDialog(getResources().getString(R.string.order_ui_cancle_appeal_reason), 2000, false);
			return;
		}
		if(checkNetworkAvailable()){
			orderActionPresenter.cancelOrder(orderId, selectedReasonId+"");
			submitButton.setEnabled(false);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(redirectToSplash(savedInstanceState)){
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_order_appeal_cancle, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.order_appeal_cancle));
		showNoticeImage(R.drawable.order_notice);
		
		// The notice frame shares the activity's click handler, which closes the screen for it.
		noticeFrame.setOnClickListener(this);
		
		orderId = getIntent().getStringExtra("KEY_ORDER_ID");
		buyerId = getIntent().getIntExtra("KEY_BUYER_ID", 0);
		sellerId = getIntent().getIntExtra("KEY_SELLER_ID", 0);
		userId = ShopApplication.loadUserInfor().getiUserID();
		// A missing order id, or a zero buyer, seller or user id, closes the screen before any
		// view or presenter is set up.
		if(orderId == null || "".equals(orderId) || buyerId == 0 || sellerId == 0 || userId == 0){
			finish();
			return;
		}
		reasonText = (TextView) findViewById(R.id.order_appeal_reason);
		submitButton = (Button) findViewById(R.id.tv_finish);
		orderActionPresenter = new OrderActionPresenter(this,this);
		cancelReasonPresenter = new CancelReasonPresenter(this,this);
		// The buyer check runs first, so a user who is both buyer and seller gets role 1. A user
		// who is neither gets no reasons, so no picker is built and tapping the reason text does
		// nothing.
		if(userId == buyerId){
			if(checkNetworkAvailable()){
				cancelReasonPresenter.loadCancelReasons(1);
			}
		}else if(userId == sellerId){
			if(checkNetworkAvailable()){
				cancelReasonPresenter.loadCancelReasons(2);
			}
		}
		reasonText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void showCardInfoUpdated(String message, int errCode, boolean success) {
	}

	@Override
	public void showPriceDetailError(String message, int errCode) {
		
	}

	@Override
	public void showPayOrderCancelled(String message, int errCode) {
		
	}

	@Override
	public void showCancelRejected(String message, int errCode, boolean success) {
	}

	@Override
	public void showPriceChangeAgreed(String message, int errCode, boolean success) {
	}

	@Override
	public void showPriceLimits(String message, boolean success) {
		
	}

	@Override
	public void showCancelAgreed(String message, int errCode, boolean success) {
		
	}

	@Override
	public void showPriceChangeRefused(String message, int errCode) {
		
	}

	@Override
	public void showLastPrice(OrderManagerLastPriceModel model) {
	}

	@Override
	public void showCancelReason(AppealCancleOrderResonidModel model) {
		// An unsuccessful or empty reply keeps the previous list and picker; a non-empty list
		// replaces both.
		if(model.isSuccess()){
			if(model.getData() != null && model.getData().size() >0){
				reasonItems = model.getData();
				showReasonPicker();
			}
		}
	}
	/**
	 * 回调接口
	 */
	@Override
	public void onApiResult(String message, int errCode, Object data){
	}

	/**
	 * When success is true, message holds JSON with a boolean "status" and a string "info". A true
	 * status shows a one-second dialog and, after 1100 ms, just after that dialog ends, goes to
	 * the main screen with 4. A false success flag shows the message itself for three seconds.
	 */
	@Override
	public void showCancelRequested(String message, int errCode, boolean success) {
		// 申請取消,回调
		if(success){
			try {
				JSONObject jsonObj = new JSONObject(message);
				boolean status = jsonObj.getBoolean("status");
				if(status){
					showTimedDialog("申請取消成功", 1000, true);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gotoMain(4);
						}
					}, 1100);
				}else{
					// The submit button is enabled again after a rejection or a parse error, so
					// the user can try again.
					submitButton.setEnabled(true);
					showTimedDialog(jsonObj.getString("info"), 3000, false);
				}
			} catch (JSONException e) {
				submitButton.setEnabled(true);
				showTimedDialog("json解析异常", 3000, false);
				e.printStackTrace();
			}
		}else{
			submitButton.setEnabled(true);
			showTimedDialog(message, 3000, false);
		}
	}

	@Override
	public void showOrderDelivered(String message, int errCode, boolean success) {
		
	}

	@Override
	public void showOrderEvaluated(String message, int errCode, boolean success) {
		
	}

	@Override
	public void showSellerPriceChanged(String message, int errCode, boolean success) {
	}

	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; each of the three handled cases ignores a tap that isFastClick
		// flags.
		switch (v.getId()) {
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;
		case R.id.order_appeal_reason:
			if (AppUtils.isFastClick()) {
				return;
		  }
		  // The picker exists only after reasons have loaded, so taps before then are ignored.
		  if (reasonItems != null && reasonItems.size() > 0 && reasonPicker != null){
			  reasonPicker.show();    // 弹出选择器
		  }
			break;
		case R.id.tv_finish:
			if (AppUtils.isFastClick()) {
				return;
			}
			submitAppeal();
			break;

		default:
			break;
		}
	}
}

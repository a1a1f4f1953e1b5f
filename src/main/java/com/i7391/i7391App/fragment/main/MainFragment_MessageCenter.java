package com.i7391.i7391App.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.activity.message.msgcenter.MessageOrderListActivity;
import com.i7391.i7391App.activity.message.msgcenter.MessageSystemListActivity;
import com.i7391.i7391App.activity.message.sitenotice.SiteNoticeActivity;
import com.i7391.i7391App.activity.orderhandle.OrderDetailActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.ServerResultView;
import com.i7391.i7391App.presenter.MessagePresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.mainmessage.MainMessageModel;
import com.i7391.i7391App.model.mainmessage.OrderMessages;
import com.i7391.i7391App.model.mainmessage.SystemMessages;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.scrollview.ListViewInScrollView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MainFragment_MessageCenter extends BaseFragment implements
		ServerResultView {
	private View rootView;
	
	private ListViewInScrollView listView_system;
	private BaseListAdapter<SystemMessages> adapter_system;
	
	private ListViewInScrollView listView_trade;
	private BaseListAdapter<OrderMessages> adapter_trade;
	
	private LinearLayout lin_loadingTip;
	
	private RelativeLayout rel_newsys;
	private TextView tv_system_news_count;
	private RelativeLayout rel_newtrade;
	private TextView tv_trade_news_count;
	
	private LinearLayout lin_notice;
	private LinearLayout lin_session_notice;
	private Button btn_login_or_pwd;
	
	private MessagePresenter messagePresenter;
	
	/**
	 * 消息資料實體類
	 */
	private MainMessageModel messages;
	
	private List<SystemMessages> systemMessages;
	private List<OrderMessages> orderMessages;
	
	private MainActivity activity;
	
	/**
	 * 數據重置廣播接收器
	 */
	private MessageCenterDataReceiver dataResetReceiver;
	/**
	 * 區域廣播管理器
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * 區域廣播過濾器
	 */
	private IntentFilter localIntentFilter;
	
	private void initViews() {
    	showSubtitle(getResources().getString(R.string.str_mainfragment_title_order));
		showRightText(getResources().getString(R.string.title_kefu));
		tag = getResources().getString(R.string.str_mainfragment_title_order);	    
		
	    Drawable rightDrawable = ContextCompat.getDrawable(context, R.drawable.i7391_service_icon);
	    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
	    rightText.setCompoundDrawables(rightDrawable, null, null, null);
	    rightText.setTextSize(12);
	    rightText.setOnClickListener(this);
	    
		messagePresenter = new MessagePresenter(context, this);
		
		lin_loadingTip = (LinearLayout)rootView.findViewById(R.id.lin_loadingTip);
		
		rel_newsys = (RelativeLayout)rootView.findViewById(R.id.rel_newsys);
		tv_system_news_count = (TextView)rootView.findViewById(R.id.tv_system_news_count);
		rel_newtrade = (RelativeLayout)rootView.findViewById(R.id.rel_newtrade);
		tv_trade_news_count = (TextView)rootView.findViewById(R.id.tv_trade_news_count);
		lin_notice = (LinearLayout)rootView.findViewById(R.id.lin_notice);
		lin_notice.setVisibility(View.VISIBLE);
		
		listView_system = (ListViewInScrollView) rootView
				.findViewById(R.id.list_system_news);
		listView_trade = (ListViewInScrollView) rootView
				.findViewById(R.id.list_trade_news);
		lin_session_notice = (LinearLayout)rootView.findViewById(R.id.lin_session_notice);
		btn_login_or_pwd = (Button)rootView.findViewById(R.id.btn_login_or_pwd);
		
		setupMessageLists();
		bindClickListeners();
		
		// 註冊接收消息資料重置完成的區域廣播
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction("com.i7391.i7391App.MessageCenterDataResetIsOK");
		dataResetReceiver = new MessageCenterDataReceiver();
		localBroadcastManager.registerReceiver(dataResetReceiver, localIntentFilter);
		
    }
    
    private void bindClickListeners() {
        rel_newsys.setOnClickListener(this);
        rel_newtrade.setOnClickListener(this);
        lin_notice.setOnClickListener(this);
        btn_login_or_pwd.setOnClickListener(this);
    }
    
    private void updateBadge(TextView badge,int unreadNums){
		if(badge==null)return;
		String txt;
        if (unreadNums <= 0) {
            badge.setVisibility(View.INVISIBLE);
            return;
        }
        else if (unreadNums > 99) {
            txt = "99+";
            badge.setBackgroundResource(R.drawable.badge_larger);
        }
        else {
            txt = Integer.toString(unreadNums);
            badge.setBackgroundResource(R.drawable.badge);
        }
        
        badge.setText(txt);
        badge.setVisibility(View.VISIBLE);
	}
    
    private void setupMessageLists() {
    	adapter_system = new BaseListAdapter<SystemMessages>(context, R.layout.item_systemnews) {
			@Override
			protected void convert(final ViewHolder holder, final SystemMessages item) 
			{
				final SystemMessages systemMessage = systemMessages.get(holder.getPosition());
				
				holder.setVisible(R.id.temp_view, holder.getPosition()==0);
				holder.setVisible(R.id.mPlaceHolder, holder.getPosition()!=0);
				holder.setText(R.id.tv_msgcontent, item.getNcMsgContent());
				holder.setTextColor(R.id.tv_msgcontent, systemMessage.isbIsRead() ? ContextCompat.getColor(context, R.color.weight_item_text) : ContextCompat.getColor(context, R.color.item_hint_text_default_holo_light));
				holder.setText(R.id.tv_msgtitle, item.getNcMsgTitle());
				holder.setText(R.id.tv_posttime, item.getdPostTime());
				
				holder.setText(R.id.tv_isread, systemMessage.isbIsRead() ?getResources().getString(R.string.str_shop_order_alreadyread) : getResources().getString(R.string.str_shop_order_unread));
				holder.setTextColor(R.id.tv_isread, systemMessage.isbIsRead() ? ContextCompat.getColor(context, R.color.item_order_list_hint3_text_default_material_dark) 
						                                                          : ContextCompat.getColor(context, R.color.view_state));
				
				holder.setOnClickListener(R.id.lin_msgclick, new View.OnClickListener() {
					
					public void onClick(View v) {
						if (AppUtils.isFastClick()) {
	                		return;
	                	}
						if(holder.getPosition()>systemMessages.size()-1)return;
						final SystemMessages aSystemMsg = systemMessages.get(holder.getPosition());
						showSystemMessageDialog(aSystemMsg);
			        	if(!aSystemMsg.isbIsRead()){
			        		updateBadge(tv_system_news_count,messages.getSystemMessageCount()-1);
                           messages.setSystemMessageCount(messages.getSystemMessageCount()-1);
			            	aSystemMsg.setbIsRead(true);
			            	systemMessages.set(holder.getPosition(), aSystemMsg);
			            	messages.setSystemMessagesList(systemMessages);
			                activity.setUnreadCount(3, messages.getSystemMessageCount()+messages.getTradeMessageCount());

			            	holder.setText(R.id.tv_isread, getResources().getString(R.string.str_shop_order_alreadyread));
			            	holder.setTextColor(R.id.tv_isread, ContextCompat.getColor(context, R.color.item_order_list_hint3_text_default_material_dark));
			            	holder.setTextColor(R.id.tv_msgcontent, ContextCompat.getColor(context, R.color.weight_item_text));
			            	
			        		if(checkNetwork()&&isAdded())
			            	messagePresenter.markSysMsgRead(item.getiMsgID(),getResources().getString(R.string.str_mainfragment_title_order));
			        	}
					}
				});
				
			}
		};
		listView_system.setAdapter(adapter_system);
		
		//交易訊息
		adapter_trade = new BaseListAdapter<OrderMessages>(context, R.layout.item_tradenews) {
			@Override
			protected void convert(final ViewHolder holder, OrderMessages item) {
				final OrderMessages tradeMsg = orderMessages.get(holder.getPosition());
				
				holder.setVisible(R.id.temp_view, holder.getPosition()==0);
				holder.setVisible(R.id.mPlaceHolder, holder.getPosition()!=0);
				holder.setText(R.id.tv_msg_trade, item.getNcContent());
				holder.setText(R.id.tv_goodsname, item.getNcGoodsName());
				holder.setTextColor(R.id.tv_goodsname, tradeMsg.isbIsRead() ? ContextCompat.getColor(context, R.color.weight_item_text) : ContextCompat.getColor(context, R.color.item_hint_text_default_holo_light));
				holder.setText(R.id.tv_paytime, item.getdMsgTime());
				holder.setText(R.id.tv_isread, tradeMsg.isbIsRead() ?getResources().getString(R.string.str_shop_order_alreadyread) : getResources().getString(R.string.str_shop_order_unread));
				holder.setTextColor(R.id.tv_isread, tradeMsg.isbIsRead() ? ContextCompat.getColor(context, R.color.item_order_list_hint3_text_default_material_dark) 
						                                                          : ContextCompat.getColor(context, R.color.view_state));
				
				holder.setOnClickListener(R.id.lin_msgclick, new View.OnClickListener() {
					
					public void onClick(View v) {
						if (AppUtils.isFastClick()) {
	                		return;
	                	}
						if(holder.getPosition()>orderMessages.size()-1)return;
						final OrderMessages orderMsg = orderMessages.get(holder.getPosition());
						showOrderDialog(orderMsg);
			        	if(!orderMsg.isbIsRead()){
			        		updateBadge(tv_trade_news_count,messages.getTradeMessageCount()-1);
			            	messages.setTradeMessageCount(messages.getTradeMessageCount()-1);
			            	orderMsg.setbIsRead(true);
			            	orderMessages.set(holder.getPosition(), orderMsg);
			            	messages.setOrderMessagesList(orderMessages);
			                activity.setUnreadCount(3, messages.getSystemMessageCount()+messages.getTradeMessageCount());

			            	holder.setText(R.id.tv_isread, getResources().getString(R.string.str_shop_order_alreadyread));
			            	holder.setTextColor(R.id.tv_isread, ContextCompat.getColor(context, R.color.item_order_list_hint3_text_default_material_dark));
			            	holder.setTextColor(R.id.tv_goodsname, ContextCompat.getColor(context, R.color.weight_item_text));
			            	
			            	messagePresenter.markOrderMsgRead(tradeMsg.getiMsgID(),getResources().getString(R.string.str_mainfragment_title_order));
			        	}
					}
				});
			}
		};
		listView_trade.setAdapter(adapter_trade);
	}
    
    // 在背景執行緒發送重置消息資料的區域廣播
    private void sendDataResetBroadcast() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Intent intent = new Intent(
							"com.i7391.i7391App.MessageCenterDataReset");
					localBroadcastManager.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void showSystemMessageDialog(final SystemMessages systemMessage) {
		if(((Activity) context).isFinishing()){
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_systemnewsdialog, null);
		TextView tv_msgcontent = (TextView) view
				.findViewById(R.id.tv_msgcontent);
		TextView tv_msgtitle = (TextView) view.findViewById(R.id.tv_msgtitle);
		TextView tv_ordernum = (TextView) view.findViewById(R.id.tv_ordernum);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		MainFragment_MessageCenter.this.getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = screenWidth - 40;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setWindowAnimations(R.style.DlgWindowsAnim);

		tv_msgcontent.setText(systemMessage.getNcMsgContent());
		tv_msgtitle.setText(systemMessage.getNcMsgTitle());
		if (!systemMessage.isbIsRead()) {
			messagePresenter.markSysMsgRead(systemMessage.getiMsgID(),tag);
		}

		// 這些訊息原因附帶訂單編號，可點擊查看訂單
		int msgreason = Integer.parseInt(systemMessage.getVcMsgReson());
		switch (msgreason) {
		case 12:
		case 13:
		case 14:
		case 16:
		case 20:
			tv_ordernum.setText("訂單編號：" + systemMessage.getVcOrderNo());
			tv_ordernum.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (AppUtils.isFastClick()) {
                		return;
                	}
					if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
						Intent intent = new Intent(context,OrderDetailActivity.class);
						intent.putExtra("KEY_ORDER_ID",
								 systemMessage.getVcOrderNo());
						startActivity(intent);
					}
					if(dialog != null&&isAdded()){
						dialog.dismiss();
					}
				}
			});
			break;

		default:

			break;
		}

		tv_delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
            		return;
            	}
				if (checkNetwork()) {
					if(isAdded())
					messagePresenter.deleteSysMsg(systemMessage.getiMsgID(),getResources().getString(R.string.str_mainfragment_title_order));

				}
				if(dialog != null&&isAdded()){
					dialog.dismiss();
				}
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
            		return;
            	}
				if(dialog != null&&isAdded()){
					dialog.dismiss();
				}
			}
		});
	}


	class MessageCenterDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.i7391.i7391App.MessageCenterDataResetIsOK")) {
				refreshMessages();
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        activity = (MainActivity) context;
	}

	private void refreshMessages() {
		messages = activity.getMainMessage();
		if(messages!=null){
			systemMessages = messages.getSystemMessagesList();
			orderMessages = messages.getOrderMessagesList();
			updateBadge(tv_system_news_count, messages.getSystemMessageCount());
			updateBadge(tv_trade_news_count, messages.getTradeMessageCount());
			adapter_system.clear();
			adapter_system.addAll(systemMessages);
            adapter_trade.clear();
            adapter_trade.addAll(orderMessages);
		}else{
			updateBadge(tv_system_news_count, 0);
			updateBadge(tv_trade_news_count, 0);
			adapter_system.clear();
			adapter_trade.clear();
			activity.setUnreadCount(3,0);
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 if (rootView != null){
	            ((ViewGroup)rootView.getParent()).removeView(rootView);
	            return rootView;
	        }
		rootView = inflater.inflate(R.layout.item_message, super.rootView);
		context = getActivity();
		initViews();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(dataResetReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String access_token = ShopApplication.getAccessToken();
		if(access_token==null||"".equals(access_token)){
			lin_session_notice.setVisibility(View.VISIBLE);
		}else{
			lin_session_notice.setVisibility(View.GONE);
		}
		trackScreen("notification center", "", "");
		refreshMessages();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_text:
			if (AppUtils.isFastClick()) {
        		return;
        	}
			if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
				Intent intent = new Intent(getActivity(),CustomerServiceActivity.class);
				intent.putExtra("KEY_WEBVIEW_LOADURL",
						"http://www5.53kf.com/m.php?cid=YOUR_53KF_CID&arg=YOUR_53KF_ARG&u_cust_id=11111&u_cust_name=11111");
				startActivity(intent);
			}
			break;
		case R.id.rel_newsys:
			if (AppUtils.isFastClick()) {
        		return;
        	}
			if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
				Intent intentNewsSys = new Intent(context, MessageSystemListActivity.class);
				startActivity(intentNewsSys);
			}
			break;
			
		case R.id.rel_newtrade:
			if (AppUtils.isFastClick()) {
        		return;
        	}
			if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
				Intent intentNewsTrade = new Intent(context, MessageOrderListActivity.class);
				startActivity(intentNewsTrade);
			}
			break;
			
		case R.id.lin_notice:
			if (AppUtils.isFastClick()) {
				return;
			}
			if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
				Intent intentSiteNotice = new Intent(context, SiteNoticeActivity.class);
				startActivity(intentSiteNotice);
			}
			break;
			
		case R.id.btn_login_or_pwd: 
            if (AppUtils.isFastClick()) {
            	return;
            }
            String access_token = ShopApplication.getAccessToken();
            if(access_token==null||"".equals(access_token)){
            	goToLogin(true);
            }else{
            	lin_session_notice.setVisibility(View.GONE);
            }
            break;
		default:
			break;
		}
	}
	
	@Override
	public void showMessageDeleted(String json, int msgId, boolean succeed,
			String tag) {
		if(succeed){
			try {
				JSONObject jsonObject = new JSONObject(json);
				boolean isSucceed = jsonObject.getBoolean("status");
				if(isSucceed){
					sendDataResetBroadcast();
				}else{
					showTimedMessage(json,3000, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			showTimedMessage(json,3000, false);
		}
	}

	@Override
	public void showSystemMessageMarkedRead(String json, int msgId, boolean succeed,
			String tag) {
		AppLog.logError(json);
	}

	@Override
	public void showOrderMessageDeleted(String json, int msgId, boolean succeed,
			String tag) {
		AppLog.logError(json);
	}

	@Override
	public void showAllOrderMessagesMarkedRead(String json, boolean succeed, String tag) {
	}

	@Override
	public void showMessageMarkedRead(String json, int msgId, boolean succeed,
			String tag) {
		if(succeed){
			try {
				JSONObject jsonObject = new JSONObject(json);
				boolean isSucceed = jsonObject.getBoolean("status");
				if(isSucceed){
			       sendDataResetBroadcast();
				}else{
					showTimedMessage(json,3000, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			showTimedMessage(json,3000, false);
		}
	}

	@Override
	public void showAllSystemMessagesMarkedRead(String json, boolean succeed, String tag) {
	}

	protected void showOrderDialog(final OrderMessages orderMsg) {
		if(((Activity) context).isFinishing()&&isAdded()){
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.item_orderdialog, null);
		TextView tv_goodsname = (TextView)view.findViewById(R.id.tv_goodsname);
		TextView tv_msgcontent = (TextView)view.findViewById(R.id.tv_msg_trade);
		TextView tv_delete = (TextView)view.findViewById(R.id.tv_delete);
		TextView tv_hide = (TextView)view.findViewById(R.id.tv_hide);
		ImageView iv_close = (ImageView)view.findViewById(R.id.iv_close);
		
        final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = screenWidth - 40;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setWindowAnimations(R.style.DlgWindowsAnim);
		
		tv_goodsname.setText(orderMsg.getNcGoodsName());
		tv_msgcontent.setText(orderMsg.getNcContent());
		
		if(orderMsg.getcOrderState()==2||orderMsg.getcOrderState()==12){
			tv_delete.setVisibility(View.GONE);
		}else if(orderMsg.getcOrderState()==3){
			if(!orderMsg.isbIsBuyerJudged()){
				tv_delete.setVisibility(View.VISIBLE);
			}else{
				tv_delete.setVisibility(View.GONE);
			}		
		}else{
			tv_delete.setVisibility(View.VISIBLE);
		}
		
		tv_goodsname.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (AppUtils.isFastClick()) {
					return;
				}
				if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("KEY_ORDER_ID", orderMsg.getVcOrderNo());
					startActivity(intent);
				}
				if(dialog != null&&isAdded()){
					dialog.dismiss();
				}
			}
		});
		
		tv_delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
            		return;
            	}
				if(checkNetwork()&&isAdded())
				messagePresenter.deleteOrderMsg(orderMsg.getiMsgID(), getResources().getString(R.string.str_mainfragment_title_order));
				
				if(dialog != null&&isAdded()){
					dialog.dismiss();
				}
			}
		});
		
		tv_hide.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (AppUtils.isFastClick()) {
					return;
				}
				if (checkNetwork()&&!((Activity) context).isFinishing()&&isAdded()) {
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("KEY_ORDER_ID", orderMsg.getVcOrderNo());
					startActivity(intent);
				}
				if(dialog != null&&isAdded()){
					dialog.dismiss();
				}
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
            		return;
            	}
				if(dialog != null&&isAdded()){
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onApiResult(String message, int errCode, Object requestTag) {
		if (handleSessionExpired(message) || handleTokenError(errCode)) {
			lin_session_notice.setVisibility(View.VISIBLE);
		}else{
			showTimedMessage(message,3000, true);
		}
		
	}

}

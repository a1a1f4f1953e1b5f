/*
 * Shows one goods item in three stacked fragments and decides, from the viewer's login and the
 * item's state, whether buying, adding to the cart or leaving a message may go ahead. onCreate
 * reads the goods number from the intent, gives it to each fragment as arguments and wires every
 * button to onClick. When the item's details arrive through onDetailReady, the seller, assigned
 * buyer, stock and blacklist values are stored and the buy controls are restyled. onResume
 * refreshes the user id, and onClick checks all of these before it acts. Adding to the cart takes
 * two replies: a count check in showCartGoodsNum, then the add result in showCartAdded.
 */
package com.i7391.i7391App.activity.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.SplashActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendCardActivity;
import com.i7391.i7391App.activity.ordercreate.CreateOrderNewActivity;
import com.i7391.i7391App.activity.ordercreate.ShoppingCartListActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.base.BaseFragmentActivity;
import com.i7391.i7391App.callback.LeaveMessageView;
import com.i7391.i7391App.callback.ShoppingCartView;
import com.i7391.i7391App.fragment.goodsdetail.GoodsDetailFragment1;
import com.i7391.i7391App.fragment.goodsdetail.GoodsDetailFragment2;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.goodinfodetail.AccountAttribute;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;
import com.i7391.i7391App.model.shoppingcart.ShoppingCartModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.presenter.GoodsQaPresenter;
import com.i7391.i7391App.presenter.ShoppingCartApi;
import com.i7391.i7391App.uilibrary.views.image.PhotoView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both presenters built in onCreate get this activity as their context and their view, so it
 * implements both callback interfaces. Many of those callbacks are left empty here.
 */
public class GoodsDetailFragmentActivity extends BaseFragmentActivity 
		implements LeaveMessageView, ShoppingCartView, View.OnClickListener,
		GoodsDetailFragment1.FragmentInteraction {
			
	/**
	 * Fragments of Goods detail screen.
	 */
	private Fragment[] fragments;
	/**
	 * rootView anchors the image preview popup, and the two tab panels are switched by the tab
	 * listener in bindListeners.
	 */
	private View rootView, tab1Panel, tab2Panel;
	private RadioGroup tabGroup;
	/**
	 * detailBottomBar shows only on the first tab, and detailActions only on the second.
	 * buyNowLayout's visibility is decided by updateBuyButton.
	 */
	private LinearLayout detailBottomBar, userBar, detailActions, buyNowLayout;
	private TextView  sellerGoodsText, cartText;
	private Button buyNowButton, favoriteButton;
	private GoodsQaPresenter favoritePresenter;
	private ShoppingCartApi cartPresenter;
	
	/**
	 * Current user id
	 */
	private int userId = 0;
	
	/**
	 * Seller user id.
	 * Check it for seller don't buy his own goods.
	 */
	private int sellerId;
	/**
	 * Zero means no buyer is assigned. Any other value reserves the item for that user id. It is
	 * parsed from a string in onDetailReady.
	 */
	private int assignUserId;
	
	/**
	 * Is the current logged in user in black list of seller.
	 */
	private boolean inBlackList;
	
	/**
	 * Number for this goods can be purchased.
	 */
	private int remainNums = 0;
	
	/**
	 * Goods information details.
	 */
	private GoodsInfoDetail goodsDetail;
	
	/**
	 * Goods No.
	 */
	private String goodsNo;
	
	/**
	 * Goods status.
	 */
	private int sellStatus;

	/**
	 * Kept as a field so a tap on any preview page can dismiss it. It is replaced on each call to
	 * showImagePreview.
	 */
	private PopupWindow imagePopup;

    /**
     * Control fragments display/hide here.
     */
    private void handleIntent(Intent intent) {
    	// A new intent always brings the screen back to the first fragment. The cast result is
    	// used only for the debug log when that slot is empty.
    	showFragment(0);
        GoodsDetailFragment1 purchaseFragment = (GoodsDetailFragment1) fragments[0];
        if (purchaseFragment == null) {
            AppLog.logDebug("department#fragment is null");
        }
    }

    /**
     * Runs after each onDetailReady. It gives the seller id to the question fragment and calls
     * that fragment's onResume directly, then styles the buy controls from the sell status.
     * Statuses 1, 4, 5 and 6 gray out and disable the button and hide the cart and buy layout.
     * Statuses 2 and 3 are the ones open for purchase.
     */
    private void updateBuyButton() {
    	GoodsDetailFragment2 questionFragment = (GoodsDetailFragment2)fragments[1];
    	questionFragment.setSellerId(sellerId);
    	questionFragment.onResume();
        // A null detail gives status 0, which falls into the default branch: an enabled Buy Now
        // label with both layouts hidden.
        int status = goodsDetail != null ? goodsDetail.getTiSellStatus() : 0;
        // Cached so the tab listener can hide the action bar when the status is 6.
        sellStatus = status;
        switch (status) {
            case 1:
                buyNowButton.setText(getResources().getString(R.string.goods_detail_status_1));
                buyNowButton.setEnabled(false);
                buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_disabled_gray));
                cartText.setVisibility(View.GONE);
                buyNowLayout.setVisibility(View.GONE);
                break;

            case 2:
            case 3:
            	// A reserved item never offers the cart, and only the assigned user sees the buy
            	// layout. For example, with assignUserId 42: userId 42 gets a visible orange Buy
            	// Now; userId 7 gets a hidden layout and a gray exclusive label; userId 0 gets a
            	// hidden layout and an enabled login-to-buy label.
            	if (assignUserId !=0) {
            		cartText.setVisibility(View.GONE);
                    // userId = 0 未登陸
                	if (userId != 0) {
                		// userId = assignUserId 登陸用戶是 收購者
                		if (assignUserId == userId) {
                			buyNowLayout.setVisibility(View.VISIBLE);
                			buyNowButton.setEnabled(true);
                			buyNowButton.setText(getResources().getString(R.string.goods_detail_buy_now));
                			buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_orange));
                		} else {
                        	buyNowLayout.setVisibility(View.GONE);
                    		buyNowButton.setEnabled(false);
                    		buyNowButton.setText(getResources().getString(R.string.goods_detail_exclusive));
                    		buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_disabled_gray));
                		}
                	} else {
                    	buyNowLayout.setVisibility(View.GONE);
                		buyNowButton.setEnabled(true);
                		buyNowButton.setText(getResources().getString(R.string.goods_detail_login_to_buy));
                		buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_orange));
                	}
            	} else {
            		// With no reservation, a logged-in user sees both the cart and buy layouts and
            		// an anonymous user sees neither. The button itself stays enabled and orange
            		// in both cases.
            		if (userId != 0) {
                		cartText.setVisibility(View.VISIBLE);
                        buyNowLayout.setVisibility(View.VISIBLE);
                		
                	} else {
                        cartText.setVisibility(View.GONE);
                        buyNowLayout.setVisibility(View.GONE);
                	}
                    buyNowButton.setEnabled(true);
                    buyNowButton.setText(getResources().getString(R.string.goods_detail_buy_now));
                    buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_orange));
            	}
                
                break;

            case 4:
                buyNowButton.setText(getResources().getString(R.string.goods_detail_sold_out));
                buyNowButton.setEnabled(false);
                buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_disabled_gray));
                buyNowLayout.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                break;

            case 5:
                buyNowButton.setText(getResources().getString(R.string.goods_detail_off_shelf));
                buyNowButton.setEnabled(false);
                buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_disabled_gray));
                buyNowLayout.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                break;

            case 6:
                buyNowButton.setText(getResources().getString(R.string.goods_detail_deleted));
                buyNowButton.setEnabled(false);
                buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.button_disabled_gray));
                buyNowLayout.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                break;

            default:
                buyNowButton.setText(getResources().getString(R.string.goods_detail_buy_now));
                buyNowButton.setEnabled(true);
                buyNowButton.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_orange));
                buyNowLayout.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fetch the fragment instances
     */
    private void initFragments() {
    	// All three fragments share one Bundle holding the goods number under KEY_GOODS_NO. This
    	// needs the layout set, and fragment1 to fragment3 must exist in it, or setArguments is
    	// called on null.
    	Bundle args = new Bundle();
        args.putString("KEY_GOODS_NO", goodsNo);

        // Each instance of this activity keeps its own array, so a later onCreate in another
        // instance leaves these fragments untouched.
        fragments = new BaseFragment[3];
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment1);
        fragments[0].setArguments(args);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment2);
        fragments[1].setArguments(args);
        fragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment3);
        fragments[2].setArguments(args);
    }

    /**
     * Every click target is routed to this activity's onClick. leftIconContainer and rightIcon are
     * not declared in this class, so they come from the base activity.
     */
    private void bindListeners() {
    	buyNowButton.setOnClickListener(this);
    	buyNowLayout.setOnClickListener(this);
    	favoriteButton.setOnClickListener(this);
    	sellerGoodsText.setOnClickListener(this);
    	cartText.setOnClickListener(this);
    	leftIconContainer.setOnClickListener(this);
    	rightIcon.setOnClickListener(this);

    	// The first tab shows fragment 0 with the detail bottom bar. The second tab shows fragment
    	// 1 with the action bar.
    	tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab1:
					showFragment(0);
					detailBottomBar.setVisibility(View.VISIBLE);
					detailActions.setVisibility(View.GONE);
					tab1Panel.setVisibility(View.VISIBLE);
					// The panels switch between VISIBLE and INVISIBLE rather than GONE, so the
					// hidden one still takes up its layout space.
					tab2Panel.setVisibility(View.INVISIBLE);
					break;
				case R.id.tab2:
					showFragment(1);
					if (sellStatus == 6) {
						detailActions.setVisibility(View.GONE); // 使用者不可操作
					} else {
						detailActions.setVisibility(View.VISIBLE);
					}
					detailBottomBar.setVisibility(View.GONE);
					tab1Panel.setVisibility(View.INVISIBLE);
					tab2Panel.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
    }
    
    /**
     * Login for the user
     */
    private void promptLogin() {
    	// Used by onApiResult and by every login check in onClick.
    	goToLogin(true);
    }

	@Override
	public void showNotAnswerUpdated(String result, boolean status) {
		
	}

	@Override
	public void showQaHidden(String result, boolean status) {
		
	}

	@Override
	public void showLeaveFixedQuestions(FixedQuestionListModel data) {
		// This is the reply to loadFixedQuestions from the message button, and nothing opens if
		// the network check fails. On success the card screen receives the question list, which
		// must be Serializable or the cast throws. Otherwise the plain message screen opens. Both
		// screens get the goods number and seller id.
		if (!checkNetwork()) { return; }
		Intent intent;
		if (data.isSuccess()) {
			// When success with questions
			intent = new Intent(this, GoodsMsgSendCardActivity.class);
			intent.putExtra("KEY_FIXED_QUESTION_LIST", (Serializable) data.getData());
		} else {
			intent = new Intent(this, GoodsMsgSendActivity.class);
		}
		intent.putExtra("KEY_GOODS_NO", goodsNo);
		intent.putExtra("KEY_SELLER_ID", sellerId);
		startActivity(intent);
	}
	
	@Override
	public void showAnswerSent(String result) {
		
	}
	
	@Override
	public void showLeaveMessage(String result) {
		
	}
	
	@Override
	public void showMyLeaveMessage(MyGoodsLeaveMessageModel result) {
		
	}
	
	@Override
	public void showLeaveMessageDetail(GoodsLeaveMessageDetailModel result) {
		
	}
	
	@Override
	public void showMyLeaveMessages(MyGoodsLeaveMessageListModel result) {
		
	}
	
	@Override
	public void onApiResult(String result, int code, Object obj) {
		// A session or error-code failure sends the user to login. Any other result text is shown
		// as a message with duration 3000.
		if (handleSessionError(result) || handleErrorCode(code)) {
			promptLogin();
		} else {
			showMessageDialog(result, 3000, false);
		}
	}
	
	@Override
	public void onDetailReady(GoodsInfoDetail result) {
		// parseInt throws NumberFormatException if the assigned user or remaining count string is
		// null or not a number, so that field stays at its old value.
		try {
			assignUserId = Integer.parseInt(result.getiAssignUserId());
		} catch (NumberFormatException e) {}
		try {
			remainNums = Integer.parseInt(result.getiRemainNums());
		} catch (NumberFormatException e) {}
		// All fields are set before updateBuyButton runs, and the later onClick checks read the
		// same values.
		sellerId = result.getiUserID();
		inBlackList = result.isInBlackList();
		goodsDetail = result;
		updateBuyButton();
	}
	
	@Override
	public void showShoppingCart(ShoppingCartModel result) {
		//NOT used here
	}

	@Override
	public void showCartItemUpdated(String result, boolean status, int oldGoodsNum, int goodsNum) {
		
	}

	@Override
	public void showCartAdded(String result, boolean status) {
		// status reports whether the request went through. The success of the add is decided by
		// the "status" field in the JSON body.
		if (status) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getBoolean("status")) {
					showMessageDialog(getResources().getString(R.string.goods_detail_cart_added), 1000, false);
					return;
				} else{
					// Only this errCode gets the cart-full message. Any other failure, and any
					// JSON parse error, falls through to the generic failure message below.
					if (json.optInt("errCode") == -230300303) {
						showMessageDialog(getResources().getString(R.string.goods_detail_cart_full), 3000, false);
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when the request failed, the body did not parse, or the server gave an unmatched
		// error.
		showMessageDialog(getResources().getString(R.string.goods_detail_cart_failed), 3000, false);
	}

	@Override
	public void showCartItemRemoved(String result, boolean status) {
		//Not currently implemented.
	}

	@Override
	public void showCartGoodsNum(String result, boolean status) {
		// This is the reply to getGoodsNumber, sent from the cart button for statuses 2 and 3. The
		// one-item add is sent from here only while stock allows it.
		if (status) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getBoolean("status")) {
					// optInt returns 0 when "data" is missing or not a number. For example, with
					// remainNums 3: a cart count of 2 gives 3 > 3, which is false, so one item is
					// added; a count of 3 gives 4 > 3, which shows the over-stock message.
					int cartCount = json.optInt("data");
					// Compare cartCount + 1(plus this one) with remainNums.
					if ((cartCount + 1) > remainNums) {
						showMessageDialog(getResources().getString(R.string.goods_detail_cart_over_stock), 3000, false);
					} else {
						if (checkNetwork()) { cartPresenter.addToCart(goodsNo, 1); }
					}
					return;
				}

				// The server refused, so its own "info" text is shown. If "info" is missing,
				// getString throws and the generic failure message is shown instead.
				showMessageDialog(json.getString("info"), 3000, false);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showMessageDialog(getResources().getString(R.string.goods_detail_cart_failed), 3000, false);
	}
	
	/**
	 * Hides all three fragments and shows the chosen one in a single transaction. fragId must be 0
	 * to 2, and initFragments must already have filled the array. commit schedules the change
	 * rather than running it at once.
	 */
	public void showFragment(int fragId) {
		getSupportFragmentManager().beginTransaction()
			.hide(fragments[0])
			.hide(fragments[1])
			.hide(fragments[2])
			.show(fragments[fragId])
			.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null saved state means the system is recreating this screen; it restarts from the
		// splash screen and returns, because the fragments array and the goods fields would
		// not be set up on this path.
		if (savedInstanceState != null) {
			startActivity(new Intent(this, SplashActivity.class));
			this.finish();
			return;
		}
		
		// The layout must be set before initViews and every findViewById call. The fragments must
		// be looked up before showFragment, and bindListeners comes last because it uses the found
		// views.
		setContentView(R.layout.activity_goods_detail_fragment_new);
		applyStatusBarColor();
		initViews();
		
		showLeftIcon(R.drawable.ic_header_back);
		showTitle(getResources().getString(R.string.goods_detail_title));
		
		// If the extra is absent this is null, and null is then passed to the fragments and every
		// later request.
		goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
				
		rootView = findViewById(R.id.root);
		tabGroup = (RadioGroup)findViewById(R.id.tabGroup);
		tab1Panel = findViewById(R.id.tab1Panel);
		tab2Panel = findViewById(R.id.tab2Panel);
		userBar = (LinearLayout)findViewById(R.id.userBar);
		detailBottomBar = (LinearLayout)findViewById(R.id.detailBottomBar);
		sellerGoodsText = (TextView)findViewById(R.id.sellerGoodsButton);
		cartText = (TextView)findViewById(R.id.cartButton);
		
		buyNowButton = (Button)findViewById(R.id.buyNowButton);
		detailActions = (LinearLayout)findViewById(R.id.detailActions);
		buyNowLayout = (LinearLayout) findViewById(R.id.buyNowLayout);
		favoriteButton = (Button)findViewById(R.id.favoriteButton);
		
		// Both presenters take this activity as their context and as their callback view.
		favoritePresenter = new GoodsQaPresenter(this, this);
		cartPresenter = new ShoppingCartApi(this, this);
		
		initFragments();
		showFragment(0);
		bindListeners();
	}
	
	/**
	 * Opens a full-screen pager popup over the given image URLs, starting at position. Each page
	 * loads its image through HttpHelper with a loading placeholder, and a tap on a page closes
	 * the popup.
	 */
	public void showImagePreview(List<String> dataList, int position) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.image_scaling_patterns_dialog, null);
		ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.image);
		final TextView pageText = (TextView)contentView.findViewById(R.id.currentPage);

		//设置ViewPager间隔
		viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15.0F));
		
		final List<String>  imageUrls = dataList;
		
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrls.size();
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView item = new PhotoView(GoodsDetailFragmentActivity.this);
				item.enable();
				item.setScaleType(ImageView.ScaleType.FIT_CENTER);
				HttpHelper.loadImage(imageUrls.get(position), item, R.drawable.img_loading_default);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The fast-click guard stops a double tap from reaching dismiss twice.
						if (AppUtils.isFastClick()) { return; }
						if (imagePopup != null) { imagePopup.dismiss(); }
					}
				});
				container.addView(item);
				return item;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are removed when the pager drops them, so only nearby pages stay in
				// memory.
				container.removeView((View) object);
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});

		// The label is 1-based. For example, position 0 of five images reads "1/5", and
		// onPageSelected keeps it current after that.
		pageText.setText((position + 1) + "/" + imageUrls.size());
		//设置页码切换事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// 更新页码
				pageText.setText((position + 1) + "/" + imageUrls.size());
			}
		});

		viewPager.setCurrentItem(position);
		
		//设置半透明背景
		imagePopup = new PopupWindow(this);
		imagePopup.setBackgroundDrawable(new BitmapDrawable());
		imagePopup.setFocusable(true);
		// The activity window's alpha is set to 0 while the popup is open. The dismiss listener
		// sets it back.
		final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0f;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().setAttributes(lp);

		
		imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window alpha once the popup closes, by back key or by a tap on an
				// image.
				WindowManager.LayoutParams lp = GoodsDetailFragmentActivity.this.getWindow().getAttributes();  
                lp.alpha = 1.0f;  
                GoodsDetailFragmentActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                GoodsDetailFragmentActivity.this.getWindow().setAttributes(lp);
			}  
        });
		imagePopup.setContentView(contentView);
		imagePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		imagePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		imagePopup.setAnimationStyle(R.style.PopupImageAnimation);
		// The popup covers the whole screen, anchored to the root view at the bottom with the
		// preview animation style.
		imagePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		imagePopup.update();
	}
	
	@Override
	public void onClick(View v) {
		// Every button needs the network, and each branch also ignores fast repeated clicks.
		if (!checkNetwork()) { return; }
		switch (v.getId()) {
			case R.id.left_icon_container: {
				if (AppUtils.isFastClick()) { return; }
				finish();
				break;
			}
	    
			case R.id.right_icon: {//Shopping cart list.
				if (AppUtils.isFastClick()) { return; }
				if (checkNetwork()) {
					int uid = 0;
					try {
						// The stored value is cast to Integer. A null unboxing throws
						// NullPointerException, which is caught, so uid stays 0 and the user is
						// asked to log in.
						uid = (Integer)PrefsHelper.get(this, "ACCESS_UID", 0);
					} catch (NullPointerException e) {}
					if (uid == 0) { promptLogin(); return; }
					startActivity(new Intent(this, ShoppingCartListActivity.class));
				}
				break;
			}

			case R.id.cartButton: {//Add to shopping cart.
				if (AppUtils.isFastClick()) { return; }
				if (checkNetwork()) {
					int uid = 0;
					try {
						uid = (Integer)PrefsHelper.get(this, "ACCESS_UID", 0);
					} catch (NullPointerException e) {}
					if (uid == 0) { promptLogin(); return; }
					// The checks run in this order: own item, blacklist, reservation, stock, then
					// status. The cart refuses any reserved item, even for its assigned user; only
					// the buy path lets that user through.
					if (uid == sellerId) {
						showMessageDialog(getResources().getString(R.string.goods_detail_cart_own), 2000, false);
						return;
					}
					if (inBlackList) {
						// 在此賣家黑名單內
						showMessageDialog(getResources().getString(R.string.goods_detail_cart_blacklisted), 2000, false);
						return;
					}
					if (assignUserId != 0) {
						showMessageDialog(getResources().getString(R.string.goods_detail_cart_reserved), 2000, false);
						return;
					}
					// remainNums starts at 0, so until the details arrive, or if the count did not
					// parse, this check stops the click.
					if (remainNums == 0) {
						showMessageDialog(getResources().getString(R.string.goods_detail_cart_no_stock), 2000, false);
						return;
					}
					int stat = goodsDetail != null ? goodsDetail.getTiSellStatus() : 0;
					switch (stat) {
			            case 1:
			                showMessageDialog(getResources().getString(R.string.goods_detail_cart_status_1), 2000, false);
			                break;
			
			            case 2:
			            case 3:
			            	// Check how many are already in the cart before adding one more.
			            	cartPresenter.getGoodsNumber(goodsNo);
			                break;
			
			            // Status 4 does nothing here, with no message.
			            case 4:
			                break;
			
			            case 5:
			                showMessageDialog(getResources().getString(R.string.goods_detail_cart_off_shelf), 2000, false);
			                break;
			
			            case 6:
			                showMessageDialog(getResources().getString(R.string.goods_detail_cart_deleted), 2000, false);
			                break;

			            default:
			                showMessageDialog("伺服器不給力", 2000, false);
			                break;
			        }
				}
				break;
			}
			
			case R.id.buyNowButton: 
			case R.id.buyNowLayout: {//Buy now.
				if (AppUtils.isFastClick()) { return; }
				sendEvent("goods details","buy now button","");
				if (checkNetwork()) {
					int uid = 0;
					// The buy path uses the userId set in onResume instead of reading preferences
					// again. That value is already 0 when no access token exists.
					uid = userId;
					if (uid == 0) { promptLogin(); return; }
					if (uid == sellerId) {
						// 不可購買自己產品
						showMessageDialog(getResources().getString(R.string.goods_detail_buy_own), 2000, false);
						return;
					}
					if (inBlackList) {
						// 在此賣家黑名單內
						showMessageDialog(getResources().getString(R.string.goods_detail_buy_blacklisted), 2000, false);
						return;
					}
					// For example, with assignUserId 42: uid 7 gets the reserved message, while
					// uid 42 continues and later receives the remaining count in the order intent.
					if ((assignUserId != 0) && (assignUserId != uid)) {
						showMessageDialog(getResources().getString(R.string.goods_detail_buy_reserved), 2000, false);
						return;
					}
					if (remainNums == 0) {
						// 目前貨品暫時無法供應
						showMessageDialog(getResources().getString(R.string.goods_detail_buy_no_stock), 2000, false);
						return;
					}
					int stat = goodsDetail != null ? goodsDetail.getTiSellStatus() : 0;
					switch (stat) {
			            case 1:
			                showMessageDialog(getResources().getString(R.string.goods_detail_status_1), 2000, false);
			                break;
			
			            case 2:
			            case 3:
			            	Intent intent = new Intent(GoodsDetailFragmentActivity.this, CreateOrderNewActivity.class);
			            	// The assigned buyer gets the remaining quantity passed on.
			            	if (assignUserId != 0) {
			            		if (assignUserId == userId) {
			            			intent.putExtra("KEY_Number_Exclusive", remainNums);
			            		}
			            	}
			                intent.putExtra("KEY_GOODS_NO", goodsNo);
			                // The order screen receives the goods number. The KEY_Number_Exclusive
			                // extra is added only for the assigned buyer.
			                startActivity(intent);
			                break;
			
			            case 4:
			                break;
			
			            case 5:
			                showMessageDialog(getResources().getString(R.string.goods_detail_off_shelf), 2000, false);
			                break;
			
			            case 6:
			                showMessageDialog(getResources().getString(R.string.goods_detail_deleted), 2000, false);
			                break;

			            default:
			                showMessageDialog("伺服器不給力", 2000, false);
			                break;
			        }
				}
				break;
			}
			
			case R.id.favoriteButton: {//Leave message.
				if (AppUtils.isFastClick()) { return; }
				// Login is read from preferences here, and the access token is not checked.
				int uid = 0;
				try {
					uid = (Integer)PrefsHelper.get(this, "ACCESS_UID", 0);
				} catch (NullPointerException e) {}
				if (uid == 0) { promptLogin(); return; }
    			if (uid == sellerId) {
    				// 不可給自己留言
    				showMessageDialog(this.getResources().getString(R.string.goods_detail_msg_own), 2000, false);
    				return;
    			}
    			if (inBlackList) {
    				// 在此賣家黑名單內
    				showMessageDialog(this.getResources().getString(R.string.goods_detail_msg_blacklisted), 2000, false);
    				return;
    			}
            	// The reply arrives in showLeaveFixedQuestions, which picks the screen to open.
            	if (checkNetwork()) { favoritePresenter.loadFixedQuestions(goodsNo); }
				break;
			}

			case R.id.sellerGoodsButton: {//Seller's goods list.
				if (AppUtils.isFastClick()) { return; }
				sendEvent("goods details","seller goods button","");
				if (checkNetwork()) {
					// sellerId stays 0 until the details arrive, so taps before then do nothing.
					if (sellerId == 0) { return; }
					Intent intent = new Intent(GoodsDetailFragmentActivity.this, SellerGoodsListActivity.class);
					intent.putExtra("KEY_SELLER_ID", sellerId);
					startActivity(intent);
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Passes the new intent on, which switches the screen back to the first fragment.
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Read again on every resume, so logging in or out elsewhere takes effect when the
			// user returns to this screen.
			userId = (Integer)PrefsHelper.get(this, "ACCESS_UID", 0);
		} catch (NullPointerException e) {
			userId = 0;
		}
		if (userBar != null) {
			// With no access token, userId is forced to 0, the cart icon is hidden and the user
			// bar is hidden, even if a uid is still stored. updateBuyButton does not run here, so
			// the buy styling changes after the next onDetailReady.
			if (ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())) {
				showRightIcon(R.drawable.ic_shopping_cart);
				userBar.setVisibility(View.VISIBLE);
			} else {
				userId = 0;
				hideRightIcon();
				userBar.setVisibility(View.GONE);
			}
		}
		sendScreenView("goods details", "", "");
	}
	
	/**
	 * 帐号属性窗口
	 * @param dataModel
	 */
	public void showAccountDialog(AccountAttribute dataModel) {
		// Builds a bottom dialog listing the account attributes from dataModel. isFinishing is
		// checked at the start and again just before show, so a closing activity shows nothing.
		if (isFinishing()) { return; }

		LayoutInflater inflater = LayoutInflater.from(this);
		View accountView = inflater.inflate(R.layout.popupwindow_for_goods_detail_account,null);

		TextView textProfession = (TextView) accountView.findViewById(R.id.textProfessionAndRank);
		TextView textLevel = (TextView) accountView.findViewById(R.id.tv_account_level);
		TextView textGender = (TextView) accountView.findViewById(R.id.tv_account_sex);
		TextView textIsReally = (TextView) accountView.findViewById(R.id.textIsReally);
		TextView textIsResetPwd = (TextView) accountView.findViewById(R.id.textIsResetPwd);
		TextView textIsBindSafeCard = (TextView) accountView.findViewById(R.id.textIsBindSafeCard);
		TextView textIsHavingAffidavit = (TextView) accountView.findViewById(R.id.textIsHavingAffidavit);

		Button okButton = (Button) accountView.findViewById(R.id.ok_button);

		textProfession.setText(dataModel.getNcProfession());
		textLevel.setText(dataModel.getSiRank());
		textGender.setText(dataModel.getTiGender());
		textIsReally.setText(dataModel.getbIsReally());
		textIsResetPwd.setText(dataModel.getbIsResetPwd());
		textIsBindSafeCard.setText(dataModel.getbIsBindSafeCard());
		textIsHavingAffidavit.setText(dataModel.getbIsHavingAffidavit());

		// The dialog has no title bar and closes on an outside touch, on back, or on the OK
		// button.
		final Dialog dialog = new Dialog(this,R.style.ChoosePhotoDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// if no dialog title
		dialog.setContentView(accountView);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		if (isFinishing()) { return; }
		dialog.show();
		
		// dialog params
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The window is sized after show. It dims what lies behind it by 0.8, spans the full
		// width, wraps its height and sits at the bottom.
		lp.dimAmount = 0.8f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores fast repeated taps and does not dismiss once the activity is finishing.
				if (AppUtils.isFastClick()) { return; }
				if (dialog != null) {
					if (isFinishing()) { return; }
					dialog.dismiss();
				}
			}
		});
	}
}

/*
 * Shows a read-only snapshot of the goods in one order, together with the seller's profile, and
 * lets the user open the live goods page or a full-screen image viewer. onCreate reads the order
 * id and goods number from the intent, finds the views (or finishes if no user is logged in) and
 * then builds the presenter. Each onResume asks the presenter for the order snapshot and the
 * seller info. The results arrive through showOrderGoodsDetail and showSellerInfo.
 * showOrderGoodsDetail stores the snapshot, may build the image carousel, records the static goods
 * type id, and then binds the text fields, which branch on that id. Expand states, carousel page
 * views and the popup image list are shared between these steps as fields.
 */
package com.i7391.i7391App.activity.goods;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsInfoSellerView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.presenter.OrderDetailPresenter2;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.SpanUtils;
import com.i7391.i7391App.model.GoodsInfoSellerModel;
import com.i7391.i7391App.model.goodinfodetail.AccountAttribute;
import com.i7391.i7391App.model.goodsdetail.Authentication;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoSeller;
import com.i7391.i7391App.model.ordergoodsdetail.OrderGoodsDetail;
import com.i7391.i7391App.model.ordergoodsdetail.OrderGoodsDetailModel;
import com.i7391.i7391App.uilibrary.views.AdaptiveImageView_Width_Wrap_content;
import com.i7391.i7391App.uilibrary.views.image.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives presenter results through the GoodsInfoSellerView callbacks. Its own onClick handles
 * the goods-detail button, the account-attribute link and the back frame.
 */
public class GoodsDetailForOrderActivity extends BaseActivity implements GoodsInfoSellerView, View.OnClickListener {



    /**
     * 轮播图部分
     */
    private ViewPager imagePager;
    /**
     * Holds one RadioButton per carousel image, built in buildImagePager. The buttons act only as
     * page dots.
     */
    private RadioGroup indicatorGroup;
    private RelativeLayout indicatorContainer;
    /**
     * Indexed in the same order as the carousel pages, so onPageSelected can check the dot at the
     * selected page position directly.
     */
    private RadioButton[] indicatorButtons;
    /**
     * The URL list the carousel was built from. This may be the small-image list, while imageUrls
     * may hold the full-size list.
     */
    private String[] imageUrlArray;
    private int currentPage;
    /**
     * List shown by the full-screen popup. showOrderGoodsDetail fills it with full-size images
     * when they exist and with small images otherwise.
     */
    private List<String> imageUrls;
    /**
     * The most recently opened full-screen popup. Tapping any photo inside it dismisses this
     * instance.
     */
    private PopupWindow imagePopup;
    /**
     * 订单商品详情
     */
    private OrderGoodsDetail orderGoodsDetail;
    private TextView goodsNameText;
    private TextView priceText;
    private Button goodsDetailButton; // 跳转到商品详情

    private TextView typeLabel;
    private TextView typePath;

    private LinearLayout attributeLayout; // 账号属性布局
    private TextView attributeLink;
    private TextView professionText;
    private TextView rankText;
    private TextView genderText;

    private TextView descriptionText; // 商品描述
    private TextView descriptionToggleText;
    private LinearLayout descriptionExpandLayout;

    private LinearLayout sellerInfoLayout; // 卖家信息布局
    private TextView sellerIdText; // 卖家ID
    /**
     * Read once from the intent extras in onCreate. Passed to the presenter on every onResume, so
     * the screen reloads each time it returns to the foreground.
     */
    private String orderId;
    private String goodsNo;
    private TextView sellerOnlineText; // 卖家在线状态
    private TextView sellerTypeText; // 卖家用户类型
    private TextView sellerCreditText; // 卖家信用
    private TextView userTypeText;
    private ImageView creditStarFirst;
    private ImageView creditStarSecond;
    private ImageView creditStarThird;
    private ImageView creditStarFourth;
    private ImageView creditStarFifth;
    private TextView goodRateText; // 卖家好评率
    private ImageView mobileVerifiedIcon; // 认证状态
    private ImageView telVerifiedIcon; // 认证状态
    private ImageView idCardVerifiedIcon; // 认证状态
    private ImageView bailVerifiedIcon; // 认证状态
    /**
     * Maps a text position id to its expand state. The map lives across repeated binds, so a
     * reload on resume keeps whether the description was expanded or collapsed. Only key 0 is used
     * in this class.
     */
    private SparseArray<Integer> expandStates;
    private AdView adView;
    /**
     * Views owned by the carousel adapter. buildImagePager rebuilds the list, and the adapter
     * serves these same instances instead of inflating new ones.
     */
    private ArrayList<View> pageViews;
    private OrderDetailPresenter2 orderDetailPresenter;
    /**
     * Both values are static, so they are shared by every instance of this screen. goodsTypeId is
     * written by showOrderGoodsDetail just before binding, and both are passed to
     * SpanUtils.badgeSpan for the name badge.
     */
    private static int categoryIndex;
    private static String goodsTypeId;


    /**
     * Must run after the layout is inflated. It hides the carousel indicator and the ad view until
     * needed. When no user info is loaded, it returns before assigning the remaining views.
     */
    private void findViews() {
        imagePager = findViewById(R.id.v_pager);
        indicatorGroup = findViewById(R.id.v_indicator);
        indicatorContainer = findViewById(R.id.r_l_indicator);
        indicatorContainer.setVisibility(View.GONE);
        goodsNameText = findViewById(R.id.goods_name_text);
        priceText = findViewById(R.id.price_text);
        userTypeText = findViewById(R.id.user_type_text);

        // User types 1 to 4 each pick their own label. Any other value falls back to the same
        // label as type 1, so type 5 shows the sale label.
        if (ShopApplication.loadUserInfor()!=null){
            switch (ShopApplication.loadUserInfor().getTiUserType()){
                case 1:
                    userTypeText.setText(getResources().getString(R.string.user_type_sale));
                    break;
                case 2:
                    userTypeText.setText(getResources().getString(R.string.user_type_buy));
                    break;
                case 3:
                    userTypeText.setText(getResources().getString(R.string.user_type_platform));
                    break;
                case 4:
                    userTypeText.setText(getResources().getString(R.string.user_type_agency));
                    break;
                default:
                    userTypeText.setText(getResources().getString(R.string.user_type_sale));
                    break;
            }

        }else {
            // Returning here leaves every view below unassigned and their listeners unset. Later
            // callbacks rely on the isFinishing and null checks to avoid touching them.
            gotoLogin(false);
            finish();
            return;
        }
        goodsDetailButton = findViewById(R.id.button_goods_detail);
        typeLabel = findViewById(R.id.type_label);
        typePath = findViewById(R.id.type_path);
        attributeLayout = findViewById(R.id.account_info_layout);
        attributeLink = findViewById(R.id.text_account_attribute_link);
        attributeLink.setOnClickListener(this);
        professionText = findViewById(R.id.text_profession);
        rankText = findViewById(R.id.text_rank);
        genderText = findViewById(R.id.text_gender);
        descriptionText = findViewById(R.id.text_description);
        descriptionToggleText = findViewById(R.id.text_description_toggle);
        descriptionExpandLayout = findViewById(R.id.layout_description_expand);
        sellerIdText = findViewById(R.id.text_seller_identity);
        sellerOnlineText = findViewById(R.id.text_seller_online_status);
        sellerTypeText = findViewById(R.id.text_seller_type);
        sellerCreditText = findViewById(R.id.text_seller_credit);
        creditStarFirst = findViewById(R.id.image_credit_star_1);
        creditStarSecond = findViewById(R.id.image_credit_star_2);
        creditStarThird = findViewById(R.id.image_credit_star_3);
        creditStarFourth = findViewById(R.id.image_credit_star_4);
        creditStarFifth = findViewById(R.id.image_credit_star_5);
        goodRateText = findViewById(R.id.text_good_rate);
        mobileVerifiedIcon = findViewById(R.id.icon_mobile_verified);
        telVerifiedIcon = findViewById(R.id.icon_tel_verified);
        idCardVerifiedIcon = findViewById(R.id.icon_id_card_verified);
        bailVerifiedIcon = findViewById(R.id.icon_bail_verified);
        sellerInfoLayout = findViewById(R.id.layout_seller_info);
        adView = findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);
        // The map is created only once, so calling this again does not discard the states already
        // recorded.
        if (expandStates == null) {
            expandStates = new SparseArray<>();
        }
        goodsDetailButton.setOnClickListener(this);
    }

    /**
     * 显示帐户属性
     */
    public void showAccountAttributeDialog(AccountAttribute accountAttribute) {
        // Declared final so the approve-button listener can dismiss this same dialog.
        final Dialog dialog;
        // Showing a dialog on a finishing activity fails on Android, so the method does nothing in
        // that case.
        if (isFinishing()) {
            return;
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_account_attribute, null);
        TextView professionText = dialogView.findViewById(R.id.text_profession);
        TextView rankText = dialogView.findViewById(R.id.text_rank);
        TextView genderText = dialogView.findViewById(R.id.text_gender);
        TextView realAuthenticationText = dialogView.findViewById(R.id.text_real_authentication);
        TextView passwordRetrievalText = dialogView.findViewById(R.id.text_password_retrieval);
        TextView safeCardText = dialogView.findViewById(R.id.text_safe_card);
        TextView paperworkText = dialogView.findViewById(R.id.text_paperwork);
        Button approvalButton = dialogView.findViewById(R.id.button_approval);

        professionText.setText(accountAttribute.getNcProfession());
        rankText.setText(accountAttribute.getSiRank());
        genderText.setText(accountAttribute.getTiGender());
        realAuthenticationText.setText(accountAttribute.getbIsReally());
        passwordRetrievalText.setText(accountAttribute.getbIsResetPwd());
        safeCardText.setText(accountAttribute.getbIsBindSafeCard());
        paperworkText.setText(accountAttribute.getbIsHavingAffidavit());

        // The dialog uses a custom style and no title. A touch outside the dialog or the back key
        // cancels it.
        dialog = new Dialog(this, R.style.DialogWindow);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The window attributes are changed after show(). This docks the dialog to the bottom at
        // full width and content height, and dims what lies behind it to 0.8.
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            params.dimAmount = 0.8f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            dialog.getWindow().setAttributes(params);

            // The listener is attached only when the dialog was shown. A fast repeated tap is
            // ignored.
            approvalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 展开的文本
     */
    private void setExpandableText(final int positionId, final TextView textView,
                                   final LinearLayout expandLayout, final TextView toggleTextView,
                                   String text) {
        // 状态：-1 未测量，1 不需折叠，2 已折叠，3 已展开
        final int expandState = expandStates.get(positionId, -1);
        // The state comes from expandStates, so a re-bind restores the earlier look without
        // measuring again. Only state -1, which means no entry yet, measures the text.
        switch (expandState) {
            case -1:
                // Line count is only known once the text is laid out, so the check waits for the
                // next draw. For example, an 8-line description is clamped to 5 lines with the
                // show-all toggle and stored as 2. A 3-line description hides the toggle and is
                // stored as 1.
                textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the measurement run only once.
                        // Returning true lets that frame draw.
                        textView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (textView.getLineCount() > 5) {
                            textView.setMaxLines(5);
                            expandLayout.setVisibility(View.VISIBLE);
                            toggleTextView.setText(getResources().getString(R.string.text_show_all));
                            expandStates.put(positionId, 2);
                        } else {
                            expandLayout.setVisibility(View.GONE);
                            expandStates.put(positionId, 1);
                        }
                        return true;
                    }
                });
                // The clamp is applied before the text is set, so the first frame never shows more
                // than 5 lines.
                textView.setMaxLines(5);
                textView.setText(text);
                break;
            // Short text is shown whole and without a toggle.
            case 1:
                expandLayout.setVisibility(View.GONE);
                textView.setText(text);
                break;
            // Collapsed state: the text is clamped to 5 lines and the toggle offers show-all.
            case 2:
                textView.setMaxLines(5);
                expandLayout.setVisibility(View.VISIBLE);
                toggleTextView.setText(getResources().getString(R.string.text_show_all));
                textView.setText(text);
                break;
            // Expanded state: there is no line limit and the toggle offers to retract.
            case 3:
                textView.setMaxLines(Integer.MAX_VALUE);
                expandLayout.setVisibility(View.VISIBLE);
                toggleTextView.setText(getResources().getString(R.string.text_retract));
                textView.setText(text);
                break;
            default:
                textView.setText(text);
                break;
        }

        // A new listener replaces the previous one on each call, so only one is ever active on the
        // toggle.
        toggleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The state is read at click time instead of using the captured value, so
                // alternate clicks flip correctly. State 2 goes to 3, and any other state goes
                // back to 2 with the 5-line clamp.
                final int expandState = expandStates.get(positionId, -1);
                if (expandState == 2) {
                    textView.setMaxLines(Integer.MAX_VALUE);
                    toggleTextView.setText(getResources().getString(R.string.text_retract));
                    expandStates.put(positionId, 3);
                } else {
                    textView.setMaxLines(5);
                    toggleTextView.setText(getResources().getString(R.string.text_show_all));
                    expandStates.put(positionId, 2);
                }
            }
        });
    }

    /**
     * 添加图片页面
     */
    private void addImagePage(String imageUrl, final int index) {
        // Each page is inflated once and kept in pageViews. The carousel adapter later attaches
        // and detaches these exact views.
        View pageView = LayoutInflater.from(this).inflate(R.layout.view_detail_image, null);
        ImageView imageView = (AdaptiveImageView_Width_Wrap_content) pageView.findViewById(R.id.image_detail_image);
        // The presenter loads the URL into the view and shows the carousel placeholder until the
        // image arrives.
        orderDetailPresenter.loadImage(imageUrl, imageView, R.drawable.placeholder_carousel);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Opens the viewer on imageUrls at this page's index, so it starts on the same
                // position the user tapped.
                showImagePopup(imageUrls, index);
            }
        });

        // Pages are appended in URL order, which keeps pageViews positions equal to the indicator
        // and URL indexes.
        pageViews.add(pageView);
    }

    /**
     * 设置图片Url
     */
    private void setImageUrls(List<String> imageUrlList) {
        // Callers only pass non-empty lists. buildImagePager reads element 0, so it needs at least
        // one URL.
        imageUrlArray = imageUrlList.toArray(new String[imageUrlList.size()]);
        buildImagePager();
    }

    /**
     * 新建图片分页
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildImagePager() {
        // The container starts hidden in findViews and is revealed only once there are images.
        if (indicatorContainer.getVisibility() != View.VISIBLE) {
            indicatorContainer.setVisibility(View.VISIBLE);
        }

        // 添加指示图标
        indicatorButtons = new RadioButton[imageUrlArray.length];
        // Old dots are removed first, so a reload on resume does not stack a second set of
        // indicators.
        indicatorGroup.removeAllViews();

        for (int i = 0; i < imageUrlArray.length; i++) {
            RadioButton indicatorButton = new RadioButton(this);

            // The sizes are raw pixels, not dp: each dot is 18 by 18 px with 10 px on every side.
            RadioGroup.LayoutParams indicatorParams =
                    new RadioGroup.LayoutParams(18, 18);
            indicatorParams.setMargins(10, 10, 10, 10);

            indicatorButton.setGravity(Gravity.CENTER_VERTICAL);
            // A transparent button drawable hides the radio circle, so only the background
            // drawable shows as the dot.
            indicatorButton.setButtonDrawable(android.R.color.transparent);

            // setBackground needs API 16, which is what the TargetApi annotation on this method
            // covers.
            indicatorButton.setBackground(ContextCompat.getDrawable(this, R.drawable.indicator_background));

            indicatorButton.setLayoutParams(indicatorParams);
            indicatorGroup.addView(indicatorButton);
            indicatorButtons[i] = indicatorButton;
        }

        // Page 0 is selected first, so its dot starts checked. Because the buttons are children of
        // one RadioGroup, checking one unchecks the others.
        indicatorButtons[0].setChecked(true);
        indicatorGroup.setEnabled(false);

        // 添加图片视图
        if (pageViews != null) {
            // Discards the pages from a previous load. Without this, each resume would append
            // duplicate pages.
            pageViews.clear();
            pageViews = null;
        }

        pageViews = new ArrayList<>();
        for (int i = 0; i < imageUrlArray.length; i++) {
            addImagePage(imageUrlArray[i], i);
        }

        PagerAdapter imagePagerAdapter = new DetailImagePagerAdapter();
        // Only page selection matters here. It records the page and checks the matching dot.
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                indicatorButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
        // The adapter is attached only after pageViews is filled, because getCount reads that
        // list.
        imagePager.setAdapter(imagePagerAdapter);
    }

    /**
     * 显示图片弹出视图
     */
    public void showImagePopup(final List<String> images, final int index) {
        // This pager is a new local view inside the popup, separate from the carousel field of the
        // same name.
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_image, null);
        final ViewPager imagePager = popupView.findViewById(R.id.image);
        final TextView imageCounterText = popupView.findViewById(R.id.text_image_counter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        // 15 dp is converted to pixels. At density 3.0, for example, the gap between pages is 45
        // px.
        imagePager.setPageMargin((int) (density * 15));
        // Unlike the carousel, this adapter creates a new zoomable PhotoView per position and
        // removes it on destroy, so views are not kept.
        imagePager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final PhotoView photoView = new PhotoView(GoodsDetailForOrderActivity.this);

                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Images load straight through HttpHelper, with the carousel placeholder shown
                // meanwhile.
                HttpHelper.loadImage(images.get(position), photoView, R.drawable.placeholder_carousel);

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // A single tap on a photo closes the viewer.
                        if (imagePopup != null) {
                            imagePopup.dismiss();
                        }
                    }
                });

                container.addView(photoView);
                return photoView;
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // The counter is 1-based: index 2 of 5 images shows "3/5". It is set here because
        // setCurrentItem(0) on a fresh pager does not fire onPageSelected.
        imageCounterText.setText((index + 1) + "/" + images.size());
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                imageCounterText.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
        // Called after the adapter and listener are set, so the viewer opens on the tapped image
        // and any page change updates the counter.
        imagePager.setCurrentItem(index);

        // A background drawable plus focus let the popup receive the back key and close.
        imagePopup = new PopupWindow(this);
        imagePopup.setBackgroundDrawable(new BitmapDrawable());
        imagePopup.setFocusable(true);

        // The activity window is made fully transparent while the popup covers the screen. The
        // dismiss listener sets alpha back to 1.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);

        // Dismissing by tap or by the back key both restore the activity window's opacity here.
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            }
        });

        imagePopup.setContentView(popupView);
        imagePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        imagePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        imagePopup.setAnimationStyle(R.style.PopupWindowImageAnimation);
        // Match-parent size with bottom gravity makes the popup fill the screen. It uses the
        // custom image animation style.
        imagePopup.showAtLocation(divider, Gravity.BOTTOM, 0, 0);
        imagePopup.update();
    }


    /**
     * 详情图片分页适配器
     */
    private class DetailImagePagerAdapter extends PagerAdapter {

        /**
         * Serves the prebuilt pageViews. destroyItem only detaches a view, so the same instance
         * can be attached again when the user pages back.
         */
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pagerView = pageViews.get(position);
            container.addView(pagerView);
            return pagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * 商品快照展示
     */

    private void refreshOrderView(){
        // Binding is done in bindOrderDetail, which runs its own null check and returns before
        // touching the snapshot.
        if (orderGoodsDetail==null){
            finish();
        }
        bindOrderDetail();
    }

    /**
     * Reads goodsTypeId, which showOrderGoodsDetail sets just before this runs. The snapshot's
     * type must carry the nested titles used by whichever branch applies.
     */
    private void bindOrderDetail(){
        if (orderGoodsDetail==null){
            finish();
            return;
        }
        // The name gets a badge span built from the goods type id and the static category index.
        priceText.setText(orderGoodsDetail.getDcPrice());
        goodsNameText.setText(
                SpanUtils.badgeSpan(this,orderGoodsDetail.getNcGoodsName(),goodsTypeId,categoryIndex));

        // Types 04 and 09 show a card path: goods type / card category / card points. Every other
        // type shows goods type / game / server. For example, type 02 takes the game branch.
        if ("04".equals(goodsTypeId)||"09".equals(goodsTypeId)){
            typeLabel.setText(getResources().getString(R.string.label_genre_card));
            String path = orderGoodsDetail.getType().getGoodsType().getTitle() + " / "+
                    orderGoodsDetail.getType().getCardCates().getTitle() + " / "+
                    orderGoodsDetail.getType().getCardPoints().getTitle();
            typePath.setText(path);
        }else {
            typeLabel.setText(getResources().getString(R.string.label_game_info));
            String path = orderGoodsDetail.getType().getGoodsType().getTitle() + " / "+
                    orderGoodsDetail.getType().getGameInfo().getTitle() + " / "+
                    orderGoodsDetail.getType().getGameServer().getTitle();
            typePath.setText(path);
        }

        // The description uses key 0 in expandStates, so its collapsed or expanded state survives
        // reloads.
        setExpandableText(0,descriptionText,descriptionExpandLayout,descriptionToggleText,orderGoodsDetail.getNcGoodsDesc());

        // Only type 03 makes the attribute row visible and fills profession, rank and gender. This
        // code never hides the row.
        if (!"01".equals(goodsTypeId)){
            if ("03".equals(goodsTypeId)){
                attributeLayout.setVisibility(View.VISIBLE);
                professionText.setText(orderGoodsDetail.getAccountAttribute().getNcProfession());
                rankText.setText(orderGoodsDetail.getAccountAttribute().getSiRank());
                genderText.setText(orderGoodsDetail.getAccountAttribute().getTiGender());
            }
        }
    }

    /**
     * Each of the four badges is handled the same way: an empty string hides the icon, and any
     * other value, null included, shows it.
     */
    private void updateAuthenticationIcons(Authentication sellerAuthentication) {
        if ("".equals(sellerAuthentication.getMobile())) {
            mobileVerifiedIcon.setVisibility(View.GONE);
        } else {
            mobileVerifiedIcon.setVisibility(View.VISIBLE);
        }
        if ("".equals(sellerAuthentication.getTel())) {
            telVerifiedIcon.setVisibility(View.GONE);
        } else {
            telVerifiedIcon.setVisibility(View.VISIBLE);
        }
        if ("".equals(sellerAuthentication.getIDCard())) {
            idCardVerifiedIcon.setVisibility(View.GONE);
        } else {
            idCardVerifiedIcon.setVisibility(View.VISIBLE);
        }
        if ("".equals(sellerAuthentication.getBailValid())) {
            bailVerifiedIcon.setVisibility(View.GONE);
        } else {
            bailVerifiedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新卖家信用显示
     */
    private void updateCreditStars(int creditworthing) {
        // Credit maps to tiers of one to five stars in four icon sets. 0–9 shows the number only,
        // and 10–60 uses the first icon with a star per 10 points. 61–360 uses the second icon
        // with 60 per star, and 361–2160 the third with 360 per star. 2161–10800 uses the fourth
        // with 2160 per star. Values from 10801 up reach the final branch with five stars. For
        // example, 250 falls in 241–300 and shows four second-icon stars. The branches here only
        // turn stars visible.
        if (creditworthing >= 0 && creditworthing < 10) {
            sellerCreditText.setText(creditworthing+"");
        } else if (creditworthing >= 10 && creditworthing < 21) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star_one);
        } else if (creditworthing >= 21 && creditworthing < 31) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star_one);
        } else if (creditworthing >= 31 && creditworthing < 41) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star_one);
        } else if (creditworthing >= 41 && creditworthing < 51) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star_one);
        } else if (creditworthing >= 51 && creditworthing < 61) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star_one);
            creditStarFifth.setVisibility(View.VISIBLE);
            creditStarFifth.setImageResource(R.drawable.icon_star_one);
        } else if (creditworthing >= 61 && creditworthing < 121) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star2_one);
        } else if (creditworthing >= 121 && creditworthing < 181) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star2_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star2_one);
        } else if (creditworthing >= 181 && creditworthing < 241) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star2_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star2_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star2_one);
        } else if (creditworthing >= 241 && creditworthing < 301) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star2_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star2_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star2_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star2_one);
        } else if (creditworthing >= 301 && creditworthing < 361) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star2_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star2_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star2_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star2_one);
            creditStarFifth.setVisibility(View.VISIBLE);
            creditStarFifth.setImageResource(R.drawable.icon_star2_one);
        } else if (creditworthing >= 361 && creditworthing < 721) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star3_one);
        } else if (creditworthing >= 721 && creditworthing < 1081) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star3_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star3_one);
        } else if (creditworthing >= 1081 && creditworthing < 1441) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star3_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star3_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star3_one);
        } else if (creditworthing >= 1441 && creditworthing < 1801) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star3_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star3_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star3_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star3_one);
        } else if (creditworthing >= 1801 && creditworthing < 2161) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star3_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star3_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star3_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star3_one);
            creditStarFifth.setVisibility(View.VISIBLE);
            creditStarFifth.setImageResource(R.drawable.icon_star3_one);
        } else if (creditworthing >= 2161 && creditworthing < 4321) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star4_one);
        } else if (creditworthing >= 4321 && creditworthing < 6481) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star4_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star4_one);
        } else if (creditworthing >= 6481 && creditworthing < 8641) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star4_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star4_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star4_one);
        } else if (creditworthing >= 8641 && creditworthing < 10801) {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star4_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star4_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star4_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star4_one);
        } else {
            creditStarFirst.setVisibility(View.VISIBLE);
            creditStarFirst.setImageResource(R.drawable.icon_star4_one);
            creditStarSecond.setVisibility(View.VISIBLE);
            creditStarSecond.setImageResource(R.drawable.icon_star4_one);
            creditStarThird.setVisibility(View.VISIBLE);
            creditStarThird.setImageResource(R.drawable.icon_star4_one);
            creditStarFourth.setVisibility(View.VISIBLE);
            creditStarFourth.setImageResource(R.drawable.icon_star4_one);
            creditStarFifth.setVisibility(View.VISIBLE);
            creditStarFifth.setImageResource(R.drawable.icon_star4_one);
        }

    }


    @Override
    public void showSellerInfo(@Nullable GoodsInfoSellerModel model) {
        // Results can arrive after the screen starts closing. The layout check also covers the
        // not-logged-in path, where findViews returns before these views are found.
        if (isFinishing()) {
            return;
        }
        if (sellerInfoLayout == null || model == null) {
            return;
        }
        sellerInfoLayout.setVisibility(View.VISIBLE);
        // The seller fields below all come from this payload.
        GoodsInfoSeller sellerInfo = model.getData();
        sellerIdText.setText(getResources().getString(R.string.text_seller_id) + sellerInfo.getiUserID());
        // The online flag arrives as a numeric string. Any value above zero shows the online
        // label, so "1" is online and "0" is offline. A string that is not an integer makes
        // parseInt throw NumberFormatException.
        if (Integer.parseInt(sellerInfo.getbIsOnline()) > 0) {
            sellerOnlineText.setText(getResources().getString(R.string.text_online));
            sellerOnlineText.setBackgroundResource(R.drawable.button_status_online_background);
        } else {
            sellerOnlineText.setText(getResources().getString(R.string.text_offline));
            sellerOnlineText.setBackgroundResource(R.drawable.button_status_offline_background);
        }
        sellerTypeText.setText(getResources().getString(R.string.text_seller_type)+sellerInfo.getTiUserType());
        updateCreditStars(sellerInfo.getiSellerCreditworthing());
        // The rate is shown as received with a percent sign appended, for example 98.5 becomes
        // "98.5%".
        goodRateText.setText(sellerInfo.getdHighOpinionRate() + "%");
        updateAuthenticationIcons(sellerInfo.getAuthentication());

    }

    /**
     * Called with each snapshot load. A null model leaves the screen unchanged.
     */
    @Override
    public void showOrderGoodsDetail(OrderGoodsDetailModel orderGoodsDetailModel) {
        if (orderGoodsDetailModel==null){
            return;
        }
        // Replaces any earlier snapshot, so the click handlers always use the latest one.
        orderGoodsDetail = orderGoodsDetailModel.getData();
        // Only these goods types show a picture carousel. Other types keep the indicator area
        // hidden, as set in findViews.
        if ("11".equals(orderGoodsDetail.getType().getGoodsType().getId()) ||
                "02".equals(orderGoodsDetail.getType().getGoodsType().getId()) ||
                "03".equals(orderGoodsDetail.getType().getGoodsType().getId()) ||
                "06".equals(orderGoodsDetail.getType().getGoodsType().getId()) ||
                "07".equals(orderGoodsDetail.getType().getGoodsType().getId()) ||
                "08".equals(orderGoodsDetail.getType().getGoodsType().getId())){
            // 详情图片
            if (orderGoodsDetail.getSmallimgurl()!=null && orderGoodsDetail.getSmallimgurl().size()>0){
                // The carousel prefers the small images, and the full-screen viewer below prefers
                // the full-size ones. An empty full-size list falls back to the small images.
                setImageUrls(orderGoodsDetail.getSmallimgurl());
            }else if (orderGoodsDetail.getImgurl()!=null && orderGoodsDetail.getImgurl().size()>0){
                setImageUrls(orderGoodsDetail.getImgurl());
            }
            // The viewer list is chosen separately from the carousel list. When neither list has
            // items, imageUrls keeps its previous value.
            if (orderGoodsDetail.getImgurl()!=null && orderGoodsDetail.getImgurl().size()>0){
                imageUrls = orderGoodsDetail.getImgurl();
            }else if (orderGoodsDetail.getSmallimgurl()!=null){
                imageUrls = orderGoodsDetail.getSmallimgurl();
            }

        }
        // This must be stored before refreshOrderView, because bindOrderDetail chooses its layout
        // by this id.
        goodsTypeId = orderGoodsDetail.getType().getGoodsType().getId();
        refreshOrderView();

    }

    /**
     * Each action ignores fast repeated taps before doing anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_goods_detail:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Opens the live goods page using the goods number from the snapshot, not the one
                // from the intent. Nothing happens while offline or before the snapshot arrives.
                if (checkNetworkAvailable() && orderGoodsDetail!=null){
                    Intent intent = new Intent(this,GoodsDetailFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_GOODS_NO",orderGoodsDetail.getVcGoodsNo());
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                }
                break;
            case R.id.text_account_attribute_link:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (orderGoodsDetail!=null){
                    showAccountAttributeDialog(orderGoodsDetail.getAccountAttribute());
                }

                break;
            // The back icon in the title area closes the screen.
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

    /**
     * The order matters: layout first, then views, then presenter. Data is loaded later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class redirects to the splash screen, nothing else is set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        // The screen's layout is inflated into the base activity's root container.
        LayoutInflater.from(this).inflate(R.layout.activity_goods_detail_for_order, rootView);

        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.myshop_order_goods_detail));
        showNoticeImage(R.drawable.icon_back);
        // Routes the back frame to this class's onClick, where the notice_frame case calls finish.
        noticeFrame.setOnClickListener(this);
        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // The views must be found before the presenter is created, because results are delivered
        // back to this view. If the user is not logged in, findViews calls finish.
        findViews();
        // The activity is passed both as context and as the view that receives results.
        orderDetailPresenter = new OrderDetailPresenter2(this,this);
    }

    /**
     * Results come through the dedicated view callbacks, so this generic hook has no work to do.
     */
    @Override
    public void onApiResult(String method, int errno, Object data) {

    }

    /**
     * Drops the cached carousel page views before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        //清除缓存页面
        if(pageViews != null && pageViews.size() > 0){
            pageViews.clear();
        }
        super.onDestroy();
    }

    /**
     * Reloads on every resume, so coming back from the goods page shows fresh order and seller
     * data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The isFinishing check skips loading when findViews has already finished the screen for a
        // user who is not logged in.
        if (checkNetworkAvailable() && !isFinishing()){
            orderDetailPresenter.loadOrderSnapshot(orderId);
            orderDetailPresenter.loadSellerInfo(goodsNo);

        }
    }
}

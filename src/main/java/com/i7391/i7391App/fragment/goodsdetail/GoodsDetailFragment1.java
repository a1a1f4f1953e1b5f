/*
 * Shows one goods item: an image pager, name and price, a currency picker, category path, a
 * collapsible description, seller status and credit icons, and a banner ad. onCreateView inflates
 * the layout once and reuses it; initViews binds views, builds the currency list, starts the
 * Facebook ad with an AdMob fallback and creates the presenter. onStart reads the goods number
 * from the arguments, then onResume syncs the currency with the application setting and asks the
 * presenter for the full detail and the seller. Replies arrive through the GoodsInfoView
 * callbacks, which fill the views. The shared currencyType field picks the currency sent with each
 * query and the highlighted row in the currency list.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.callback.GoodsInfoView;
import com.i7391.i7391App.model.GoodsInfoSellerModel;
import com.i7391.i7391App.model.goodsdetail.Authentication;
import com.i7391.i7391App.model.goodsdetail.CurrencyTypeItem;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetailEasy;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoSeller;
import com.i7391.i7391App.presenter.GoodsInfoRequest;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.AdaptiveImageView_Width_Wrap_content;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.SpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情框页面，继承自BaseFragment
 */
@SuppressLint("ValidFragment")
public class GoodsDetailFragment1 extends BaseFragment implements GoodsInfoView {
    /**
     * Host activity, set in initViews by casting context; used to open the image preview and the
     * account dialog.
     */
    private GoodsDetailFragmentActivity activity;
    /**
     * Set in onAttach from the host activity; told about each full detail before the views are
     * filled.
     */
    private FragmentInteraction listener;
    /**
     * Created in initViews, so it is null until the first onCreateView has run.
     */
    private GoodsInfoRequest presenter;

    /**
     * Kept across view recreation so onCreateView can hand back the same tree instead of inflating
     * again.
     */
    private View contentView;

    /**
     * Read in onStart; used for every query and to drop easy-detail replies for other goods
     * numbers.
     */
    private String goodsNo;
    //商品类型
    private String goodsTypeId;
    /**
     * List given to the image preview; showGoodsDetailFull fills it with the large images first
     * and the small ones second, the reverse of the pager's order.
     */
    private List<String> imageUrlList;

    /**
     * Pager showing the views held in pageViews through GoodsImagePagerAdapter.
     */
    private ViewPager imagePager;
    private RadioGroup pageIndicatorGroup;
    private RelativeLayout imageContainer;
    //商品名称
    private TextView nameText;
    //商品价格
    private TextView priceText;
    //货币类型
    private RecyclerView currencyRecycler;
    /**
     * Recreated on each setupCurrencyList call; refreshed whenever currencyType changes so the
     * highlight follows it.
     */
    private RecyclerAdapter<CurrencyTypeItem> currencyAdapter;
    /**
     * Four fixed entries whose ids 1 to 4 match the currencyType values handled in
     * showGoodsDetailEasy.
     */
    private List<CurrencyTypeItem> currencyItems;
    // 商品种类 / 游戏分区 / 游戏服务器
    private TextView typeLabel;
    /**
     * Filled with a three-part path joined by " / " whose parts depend on goodsTypeId.
     */
    private TextView categoryText;
    //商品属性展开按钮
    private TextView accountButton;
    //账号显示专属
    private TextView professionText;

    private TextView rankText;
    //账号显示专属
    private TextView genderText;
    /**
     * Made visible only for goods type "03"; nothing in this class hides it again.
     */
    private LinearLayout accountAttrLayout;
    //描述
    private TextView descText;
    /**
     * Holds the expand/collapse toggle; hidden until the description is known to need more than
     * five lines.
     */
    private LinearLayout descMoreLayout;
    private TextView descToggleText;
    //卖家信息
    private TextView sellerIdText;
    private TextView onlineStatusText;
    private TextView sellerTypeText;
    private TextView creditLevelText;
    /**
     * The five credit icons are only shown and given an image by updateCreditStars.
     */
    private ImageView creditStar1;
    private ImageView creditStar2;
    private ImageView creditStar3;
    private ImageView creditStar4;
    private ImageView creditStar5;
    private TextView rateText;

    private ImageView mobileIcon;
    private ImageView telIcon;
    private ImageView idCardIcon;
    private ImageView bailIcon;
    /**
     * Starts hidden in the layout state it is given and is shown once a seller reply arrives.
     */
    private LinearLayout sellerInfoLayout;

    /**
     * Holds the Facebook banner; made visible only when that ad loads.
     */
    private RelativeLayout adContainer;
    private AdView googleAdView;
    private com.facebook.ads.AdView facebookAdView;

    /**
     * Currency id sent with queries; 1 is the default and 0 from the global setting is treated as
     * unset.
     */
    private int currencyType = 1;

    /**
     * Last page reported by the pager; written only in onPageSelected.
     */
    private int currentPage;
    /**
     * One indicator dot per image, indexed like the pager pages so onPageSelected can check the
     * matching dot.
     */
    private RadioButton[] pageIndicators;

    //商品图片数组
    private String[] imageUrls;
    /**
     * Pre-built page views; the adapter neither inflates nor recycles, it only adds and removes
     * these.
     */
    private ArrayList<View> pageViews;
    /**
     * 描述展开折叠状态
     */
    private SparseArray<Integer> descExpandStates;

    /**
     * 商品详情数据模型
     */
    private GoodsInfoDetail goodsDetail;

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface FragmentInteraction {
        void onDetailReady(GoodsInfoDetail detail);
    }

    /**
     * Serves the ready-made views in pageViews, so its count follows that list and must not be
     * used before the list is filled.
     */
    private class GoodsImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // destroyItem removes the view from the pager, but pageViews still holds it, so the
            // same view can be added back when the page returns.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page stays in pageViews for reuse.
            container.removeView((View) object);
        }

    }

    /**
     * 添加一页商品图片
     *
     * @param url   图片地址
     * @param index 图片序号
     */
    private void addImagePage(String url, final int index) {
        // Inflated with no parent because the pager adds it later in instantiateItem.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pic_item, null);
        AdaptiveImageView_Width_Wrap_content imageView = (AdaptiveImageView_Width_Wrap_content)
                contentView.findViewById(R.id.img);
        // When detached the image load is skipped, yet the page is still added so page positions
        // stay in step with imageUrls.
        if (isAdded()) {
            presenter.loadGoodsImage(url, imageView, R.drawable.img_loading_default);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the pager position, applied to imageUrlList, which can hold the large
                // images while the pager shows small ones.
                activity.showImagePreview(imageUrlList, index);
            }
        });
        // Pages are appended in url order, so page i shows imageUrls[i].
        pageViews.add(contentView);
    }

    /*
        Admob广告，Facebook广告加载失败时使用
     */
    private void loadGoogleAd() {
        // Runs from a Facebook error callback, which can arrive after the fragment has left its
        // activity.
        if (context == null || !isAdded())
            return;
        AdRequest request = new AdRequest.Builder()
                .build();

        // The listener is attached before loadAd so the load result reaches it.
        googleAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The view is hidden on every failure; the switch below only sorts the codes and
                // logs codes outside the four known ones.
                googleAdView.setVisibility(View.GONE);
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        // Internal error应该是程序错，应当上报
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        // 使用错误，比如Admob没有配置的ID调用广告，应当检查
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        // 网络错误
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        // 没有可显示的广告
                        break;
                    default:
                        AppLog.logError("errorCode:" + errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only after an ad has loaded.
                googleAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        googleAdView.loadAd(request);
    }

    private void setImageUrls(List<String> urls) {
        // Copies the list into the array that setupImagePager reads, then rebuilds indicators and
        // pages from it.
        this.imageUrls = urls.toArray(new String[urls.size()]);

        setupImagePager();
    }

    /*
        load Facebook ad
     */
    private void loadFacebookAd() {
        // Same guard as loadGoogleAd, since context and the attached state are needed to build the
        // view.
        if (context == null || !isAdded())
            return;
        // A repeat call destroys the earlier ad view before a new one takes its place.
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        // The new view goes into adContainer and starts loading; its result decides whether the
        // container is shown or AdMob is tried.
        facebookAdView = new com.facebook.ads.AdView(context,
                "YOUR_FACEBOOK_AD_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        adContainer.addView(facebookAdView);
        facebookAdView.loadAd();
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Callbacks from an ad view that has since been replaced are ignored by comparing
                // with the current field.
                if (ad == facebookAdView) {
                    // fall back to the admob ad
                    loadGoogleAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad == facebookAdView) {
                    // Only a successful load for the current view shows the container.
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void bindViews(View v) {
        imagePager = (ViewPager) v.findViewById(R.id.image_viewpager);
        pageIndicatorGroup = (RadioGroup) v.findViewById(R.id.page_indicator_group);
        imageContainer = (RelativeLayout) v.findViewById(R.id.image_container);
        imageContainer.setVisibility(View.GONE);
        nameText = (TextView) v.findViewById(R.id.name_text);
        priceText = (TextView) v.findViewById(R.id.price_text);
        currencyRecycler = (RecyclerView) v.findViewById(R.id.currency_recycler);
        // Three currency entries per row.
        currencyRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        typeLabel = (TextView) v.findViewById(R.id.type_label);
        categoryText = (TextView) v.findViewById(R.id.category_text);
        accountButton = (TextView) v.findViewById(R.id.account_button);
        professionText = (TextView) v.findViewById(R.id.profession_text);
        rankText = (TextView) v.findViewById(R.id.rank_text);
        genderText = (TextView) v.findViewById(R.id.gender_text);
        accountAttrLayout = (LinearLayout) v.findViewById(R.id.account_attr_layout);
        descText = (TextView) v.findViewById(R.id.desc_text);
        descMoreLayout = (LinearLayout) v.findViewById(R.id.desc_more_layout);
        descMoreLayout.setVisibility(View.GONE);
        descToggleText = (TextView) v.findViewById(R.id.desc_toggle_text);
        sellerIdText = (TextView) v.findViewById(R.id.seller_id_text);
        onlineStatusText = (TextView) v.findViewById(R.id.online_status_text);
        sellerTypeText = (TextView) v.findViewById(R.id.seller_type_text);
        creditLevelText = (TextView) v.findViewById(R.id.credit_level_text);
        creditStar1 = (ImageView) v.findViewById(R.id.credit_star_1);
        creditStar2 = (ImageView) v.findViewById(R.id.credit_star_2);
        creditStar3 = (ImageView) v.findViewById(R.id.credit_star_3);
        creditStar4 = (ImageView) v.findViewById(R.id.credit_star_4);
        creditStar5 = (ImageView) v.findViewById(R.id.credit_star_5);
        rateText = (TextView) v.findViewById(R.id.rate_text);
        mobileIcon = (ImageView) v.findViewById(R.id.mobile_icon);
        telIcon = (ImageView) v.findViewById(R.id.tel_icon);
        idCardIcon = (ImageView) v.findViewById(R.id.idcard_icon);
        bailIcon = (ImageView) v.findViewById(R.id.bail_icon);
        sellerInfoLayout = (LinearLayout) v.findViewById(R.id.seller_layout);

        // Expand states survive because the field is kept; only a first call creates the map.
        if (descExpandStates == null) {
            descExpandStates = new SparseArray<>();
        }

        // Takes the app-wide currency; 0 means none chosen, so the first list entry, id 1, is
        // used.
        currencyType = ShopApplication.getCurrencyType();
        if (currencyType == 0) {
            currencyType = 1;
        }
    }

    /**
     * Builds dots and pages for imageUrls and binds a fresh adapter; imageUrls must hold at least
     * one url because the first dot is checked unconditionally, and both callers pass only
     * non-empty lists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupImagePager() {
        // The container starts hidden in bindViews and is shown once there are images.
        if (imageContainer.getVisibility() != View.VISIBLE) {
            imageContainer.setVisibility(View.VISIBLE);
        }
        pageIndicators = new RadioButton[imageUrls.length];
        // Old dots from an earlier call are removed before new ones are added.
        pageIndicatorGroup.removeAllViews();
        for (int i = 0; i < imageUrls.length; i++) {
            RadioButton indicator = new RadioButton(context);
            // Each dot is 15 by 15 pixels with 10-pixel margins on every side.
            ViewGroup.LayoutParams params = new RadioGroup.LayoutParams(15,
                    15);
            ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) params;
            ml.setMargins(10, 10, 10, 10);
            indicator.setGravity(Gravity.CENTER_VERTICAL);
            // A transparent button drawable leaves only the selector background, so a dot is drawn
            // instead of a radio circle.
            indicator.setButtonDrawable(android.R.color.transparent);
            indicator.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.dot_indicator_selector));
            indicator.setLayoutParams(ml);
            pageIndicatorGroup.addView(indicator);
            pageIndicators[i] = indicator;
        }
        pageIndicators[0].setChecked(true);
        // Dots change only through onPageSelected below.
        pageIndicatorGroup.setEnabled(false);

        // Pages from an earlier call are dropped so the new adapter sees only the current images.
        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
        pageViews = new ArrayList<View>();

        for (int i = 0; i < imageUrls.length; i++) {
            addImagePage(imageUrls[i], i);
        }

        GoodsImagePagerAdapter adapter = new GoodsImagePagerAdapter();

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Checking a dot inside the RadioGroup unchecks the one checked before.
                pageIndicators[position].setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter is set last, after pageViews is full, because its count reads that list.
        imagePager.setAdapter(adapter);
    }

    /**
     * Fills name, price, category, description and account fields from a full detail; goodsTypeId
     * must already be set, and the type getters used below must not return null.
     */
    private void showGoodsDetail(GoodsInfoDetail details) {
        if (!isAdded()) return;

        if (details == null) return;

        // The host is told first, before any view changes.
        if (listener != null) {
            listener.onDetailReady(details);
        }

        priceText.setText(details.getDcPrice());
        // The level icon span depends on goodsTypeId.
        nameText.setText(SpanUtils.levelIconSpan(context, details.getNcGoodsName(), goodsTypeId));
        // Type ids "04" and "09" get the card label and the path goods type / card category / card
        // points; every other id gets the game label and goods type / game / server.
        if ("04".equals(goodsTypeId) || "09".equals(goodsTypeId)) {
            typeLabel.setText(getResources().getString(R.string.goods_detail_label_card));
            String categoryString = details.getType().getGoodsType().getTitle() + " / " +
                    details.getType().getCardCates().getTitle() + " / " +
                    details.getType().getCardPoints().getTitle();
            categoryText.setText(categoryString);
        } else {
            typeLabel.setText(getResources().getString(R.string.goods_detail_label_game));
            String categoryString = details.getType().getGoodsType().getTitle() + " / " +
                    details.getType().getGameInfo().getTitle() + " / " +
                    details.getType().getGameServer().getTitle();
            categoryText.setText(categoryString);
        }
        // Slot 0 is the only description slot, so its stored state is reapplied when the detail
        // arrives again on resume.
        setupExpandableText(0, descText, descMoreLayout, descToggleText, details.getNcGoodsDesc());
        // Only type "03" passes this test; the layout is shown and filled from the account
        // attributes.
        if (!"01".equals(goodsTypeId) && "03".equals(goodsTypeId)) {
            accountAttrLayout.setVisibility(View.VISIBLE);
            professionText.setText(details.getAccountAttribute().getNcProfession());
            rankText.setText(details.getAccountAttribute().getSiRank());
            genderText.setText(details.getAccountAttribute().getTiGender());
        }
    }


    /**
     * 加载货币种类列表
     */
    private void setupCurrencyList() {
        // The list object is reused and refilled, so the adapter always gets the same four
        // entries.
        if (currencyItems == null) {
            currencyItems = new ArrayList<>();
        } else {
            currencyItems.clear();
        }
        // Each entry pairs an id with a name and unit string; the ids 1 to 4 are what currencyType
        // holds.
        currencyItems.add(new CurrencyTypeItem(1, getResources().getString(R.string.currency_twd_name),
                getResources().getString(R.string.currency_twd_unit)));
        currencyItems.add(new CurrencyTypeItem(2, getResources().getString(R.string.currency_hkd_name),
                getResources().getString(R.string.currency_hkd)));
        currencyItems.add(new CurrencyTypeItem(3, getResources().getString(R.string.currency_rmb_name),
                getResources().getString(R.string.currency_rmb_unit)));
        currencyItems.add(new CurrencyTypeItem(4, getResources().getString(R.string.currency_myr_name),
                getResources().getString(R.string.currency_myr)));
        // A new adapter is built on each call and then given the list.
        currencyAdapter = new RecyclerAdapter<CurrencyTypeItem>(context,
                R.layout.fragment_goods_detail_currency_item) {

            @Override
            protected void convert(RecyclerViewHolder holder, final CurrencyTypeItem item) {
                holder.setText(R.id.currency_text_view,
                        item.getName() + " " + item.getType());
                // The row whose id equals currencyType is drawn orange with the selected icon;
                // rows are redrawn when notifyDataSetChanged runs after currencyType changes.
                if (currencyType == item.getCurreny()) {
                    holder.setTextColor(R.id.currency_text_view,
                            ContextCompat.getColor(GoodsDetailFragment1.this.context, R.color.theme_orange));
                    holder.setImageResource(R.id.currency_icon_view, R.drawable.ic_currency_selected);
                } else {
                    holder.setTextColor(R.id.currency_text_view,
                            ContextCompat.getColor(GoodsDetailFragment1.this.context, R.color.text_hint_gray));
                    holder.setImageResource(R.id.currency_icon_view, R.drawable.ic_currency_unselected);
                }
                holder.setOnClickListener(R.id.currency_icon_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps are dropped.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // No request without network, while the activity is finishing, or when
                        // detached.
                        if (!checkNetwork() || ((Activity) GoodsDetailFragment1.this.context).isFinishing()
                                || !isAdded()) {
                            return;
                        }
                        // Tapping the already selected currency sends nothing.
                        if (currencyType == item.getCurreny()) {
                            return;
                        }
                        // currencyType is not changed here; it changes only when
                        // showGoodsDetailEasy takes the currency from a reply for this goods
                        // number.
                        presenter.queryEasyGoodsInfo(goodsNo, item.getCurreny());
                    }
                });
            }
        };
        currencyRecycler.setAdapter(currencyAdapter);
        currencyAdapter.setData(currencyItems);
        currencyAdapter.notifyDataSetChanged();
    }

    /**
     * 处理店家认证信息显示
     *
     * @param authentication 卖家认证信息
     */
    private void updateAuthIcons(Authentication authentication) {
        // Only an empty string hides an icon; any other value, null included, leaves it visible.
        if ("".equals(authentication.getMobile())) {
            mobileIcon.setVisibility(View.GONE);
        } else {
            mobileIcon.setVisibility(View.VISIBLE);
        }
        if ("".equals(authentication.getTel())) {
            telIcon.setVisibility(View.GONE);
        } else {
            telIcon.setVisibility(View.VISIBLE);
        }
        if ("".equals(authentication.getIDCard())) {
            idCardIcon.setVisibility(View.GONE);
        } else {
            idCardIcon.setVisibility(View.VISIBLE);
        }
        if ("".equals(authentication.getBailValid())) {
            bailIcon.setVisibility(View.GONE);
        } else {
            bailIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the detail for later easy updates and the account button; a null detail finishes the
     * host activity and showGoodsDetail then returns at its null check.
     */
    private void handleGoodsDetail(GoodsInfoDetail goodsInfoDetail) {
        this.goodsDetail = goodsInfoDetail;
        if (goodsInfoDetail == null)
            getActivity().finish();
        showGoodsDetail(goodsInfoDetail);
    }

    /*
        信用值小于10时显示数字，否则按区间显示1——5个对应等级的图标
     */
    private void updateCreditStars(int creditStars) {
        // Only this branch writes the text; the other branches only show icons, and no branch
        // hides icons or clears text left by an earlier call.
        if (creditStars >= 0 && creditStars < 10) {
            creditLevelText.setText(creditStars + "");
        } else if (creditStars >= 10 && creditStars < 21) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_star);
        } else if (creditStars >= 21 && creditStars < 31) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_star);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_star);
        } else if (creditStars >= 31 && creditStars < 41) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_star);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_star);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_star);
        } else if (creditStars >= 41 && creditStars < 51) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_star);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_star);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_star);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_star);
        } else if (creditStars >= 51 && creditStars < 61) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_star);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_star);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_star);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_star);
            creditStar5.setVisibility(View.VISIBLE);
            creditStar5.setImageResource(R.drawable.ic_credit_star);
        } else if (creditStars >= 61 && creditStars < 121) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_heart);
        } else if (creditStars >= 121 && creditStars < 181) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_heart);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_heart);
        } else if (creditStars >= 181 && creditStars < 241) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_heart);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_heart);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_heart);
        } else if (creditStars >= 241 && creditStars < 301) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_heart);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_heart);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_heart);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_heart);
        } else if (creditStars >= 301 && creditStars < 361) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_heart);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_heart);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_heart);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_heart);
            creditStar5.setVisibility(View.VISIBLE);
            creditStar5.setImageResource(R.drawable.ic_credit_heart);
        } else if (creditStars >= 361 && creditStars < 721) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_diamond);
        } else if (creditStars >= 721 && creditStars < 1081) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_diamond);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_diamond);
        } else if (creditStars >= 1081 && creditStars < 1441) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_diamond);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_diamond);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_diamond);
        } else if (creditStars >= 1441 && creditStars < 1801) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_diamond);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_diamond);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_diamond);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_diamond);
        } else if (creditStars >= 1801 && creditStars < 2161) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_diamond);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_diamond);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_diamond);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_diamond);
            creditStar5.setVisibility(View.VISIBLE);
            creditStar5.setImageResource(R.drawable.ic_credit_diamond);
        } else if (creditStars >= 2161 && creditStars < 4321) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_crown);
        } else if (creditStars >= 4321 && creditStars < 6481) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_crown);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_crown);
        } else if (creditStars >= 6481 && creditStars < 8641) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_crown);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_crown);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_crown);
        } else if (creditStars >= 8641 && creditStars < 10801) {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_crown);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_crown);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_crown);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_crown);
        } else {
            creditStar1.setVisibility(View.VISIBLE);
            creditStar1.setImageResource(R.drawable.ic_credit_crown);
            creditStar2.setVisibility(View.VISIBLE);
            creditStar2.setImageResource(R.drawable.ic_credit_crown);
            creditStar3.setVisibility(View.VISIBLE);
            creditStar3.setImageResource(R.drawable.ic_credit_crown);
            creditStar4.setVisibility(View.VISIBLE);
            creditStar4.setImageResource(R.drawable.ic_credit_crown);
            creditStar5.setVisibility(View.VISIBLE);
            creditStar5.setImageResource(R.drawable.ic_credit_crown);
        }
    }

    /**
     * 处理描述文字的展开和折叠
     *
     * @param index          状态索引
     * @param descText       描述文字
     * @param layout         展开按钮所在布局
     * @param descToggleText 展开/收起按钮
     * @param desc           描述内容
     */
    private void setupExpandableText(final int index, final TextView descText,
                                     final LinearLayout layout,
                                     final TextView descToggleText, String desc) {
        // -1 means not measured yet; 1 fits in five lines, 2 is collapsed to five lines, 3 is
        // fully expanded.
        int expandState = descExpandStates.get(index, -1);
        // On first use the line count is only known after layout, so the check waits for the next
        // pre-draw.
        if (expandState == -1) {
            // init
            descText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so the check runs once for this text.
                    descText.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (descText.getLineCount() > 5) {
                        //默认显示5行
                        descText.setMaxLines(5);
                        layout.setVisibility(View.VISIBLE);
                        descToggleText.setText(getResources().getString(R.string.goods_detail_expand));
                        // Longer than five lines: cap at five, show the toggle with the expand
                        // text, and store collapsed.
                        descExpandStates.put(index, 2);
                    } else {
                        layout.setVisibility(View.GONE);
                        // Five lines or fewer: no toggle, and this is remembered so later calls
                        // skip measuring.
                        descExpandStates.put(index, 1);
                    }
                    // Returning true lets the frame draw.
                    return true;
                }
            });

            // The five-line cap and the text are set before the pre-draw check runs.
            descText.setMaxLines(5);
            descText.setText(desc);
        } else {
            // A stored state is reapplied without measuring; the text is set after so it keeps the
            // reapplied cap.
            switch (expandState) {
                //不足5行，无需展开
                case 1:
                    layout.setVisibility(View.GONE);
                    break;
                //折叠显示5行
                case 2:
                    descText.setMaxLines(5);
                    layout.setVisibility(View.VISIBLE);
                    descToggleText.setText(getResources().getString(R.string.goods_detail_expand));
                    break;
                //显示全部
                case 3:
                    descText.setMaxLines(Integer.MAX_VALUE);
                    layout.setVisibility(View.VISIBLE);
                    descToggleText.setText(getResources().getString(R.string.goods_detail_collapse));
                    break;
            }
            descText.setText(desc);
        }

        // A tap on collapsed (2) expands and stores 3; a tap in any other state collapses to five
        // lines and stores 2.
        descToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //默认显示5行
                if (descExpandStates.get(index, -1) == 2) {
                    descText.setMaxLines(Integer.MAX_VALUE);
                    descToggleText.setText(getResources().getString(R.string.goods_detail_collapse));
                    descExpandStates.put(index, 3);
                } else {
                    descText.setMaxLines(5);
                    descToggleText.setText(getResources().getString(R.string.goods_detail_expand));
                    descExpandStates.put(index, 2);
                }
            }
        });
    }


    /**
     * Applies a price reply for another currency; it needs goodsDetail for the goods type id, so
     * replies before the full detail are ignored.
     */
    @Override
    public void showGoodsDetailEasy(@Nullable GoodsInfoDetailEasy detail) {
        // Easy-detail replies that are empty or for another goods number are dropped, so results
        // not requested for this page are never shown.
        if (detail == null || !goodsNo.equals(detail.getVcGoodsNo())) {
            return;
        }

        if (goodsDetail == null) return;

        nameText.setText(SpanUtils.levelIconSpan(context,
                detail.getNcGoodsName(), goodsDetail.getType().getGoodsType().getId()));
        // The reply's currency becomes the selected one; an id outside 1 to 4 leaves the price
        // text unchanged.
        currencyType = detail.getCurrencyType();
        switch (currencyType) {
            case 1:
                priceText.setText(
                        detail.getDcPrice() + getResources().getString(R.string.currency_twd));
                break;
            case 2:
                priceText.setText(
                        detail.getDcPrice() + getResources().getString(R.string.currency_hkd));
                break;
            case 3:
                priceText.setText(
                        detail.getDcPrice() + getResources().getString(R.string.currency_rmb));
                break;
            case 4:
                priceText.setText(
                        detail.getDcPrice() + getResources().getString(R.string.currency_myr));
                break;
        }

        // Redraws the currency rows so the highlight moves to the new currencyType.
        currencyAdapter.notifyDataSetChanged();
    }

    /**
     * A token or session error opens the login-expired dialog in place of the message.
     */
    @Override
    public void onApiResult(String message, int errCode, Object requestTag) {
        // this page need to show the error result
        if (handleTokenError(errCode) || handleSessionExpired(message)) {
            showLoginExpiredDialog(true);
            return;
        }

        showTimedMessage(message, 3000, false);
    }


    /**
     * Fills the seller block; replies arriving while the activity finishes, before binding, or
     * empty are dropped.
     */
    @Override
    public void showGoodsSeller(@Nullable GoodsInfoSellerModel sellerModel) {
        if (((Activity) context).isFinishing()) return;
        if (sellerInfoLayout == null || sellerModel == null) return;
        sellerInfoLayout.setVisibility(View.VISIBLE);

        // The seller id is shown only when logged in; otherwise the label is followed by
        // asterisks.
        GoodsInfoSeller sellerInfo = sellerModel.getData();
        //未登錄 显示 ***
        if (isLoggedIn()) {
            sellerIdText.setText(getResources().getString(R.string.goods_detail_seller_id) +
                    sellerInfo.getiUserID());
        } else
            sellerIdText.setText("賣家編號：***");
        // The online flag is parsed as an integer; any value above 0 counts as online, and a
        // non-numeric string makes parseInt throw.
        if (Integer.parseInt(sellerInfo.getbIsOnline()) > 0) {
            //在线
            onlineStatusText.setText(getResources().getString(R.string.goods_detail_online));
            onlineStatusText.setBackgroundResource(R.drawable.bg_label_online);
        } else {
            onlineStatusText.setText(getResources().getString(R.string.goods_detail_offline));
            onlineStatusText.setBackgroundResource(R.drawable.bg_label_offline);
        }
        sellerTypeText.setText(getResources().getString(R.string.goods_detail_seller_type) +
                sellerInfo.getTiUserType());
        // The seller's credit value picks the icon tier in updateCreditStars.
        updateCreditStars(sellerInfo.getiSellerCreditworthing());
        rateText.setText(sellerInfo.getdHighOpinionRate() + "%");
        updateAuthIcons(sellerInfo.getAuthentication());

    }

    /**
     * Entry point for the full detail reply; null finishes the host activity through
     * handleGoodsDetail.
     */
    @Override
    public void showGoodsDetailFull(@Nullable GoodsInfoDetail goodsInfoDetail) {
        if (goodsInfoDetail == null) {
            handleGoodsDetail(null);
            return;
        }
        // Only type ids "11", "02", "03", "06", "07" and "08" get the image pager; for other ids
        // the image container stays hidden.
        if ("11".equals(goodsInfoDetail.getType().getGoodsType().getId())
                || "02".equals(goodsInfoDetail.getType().getGoodsType().getId())
                || "03".equals(goodsInfoDetail.getType().getGoodsType().getId())
                || "06".equals(goodsInfoDetail.getType().getGoodsType().getId())
                || "07".equals(goodsInfoDetail.getType().getGoodsType().getId())
                || "08".equals(goodsInfoDetail.getType().getGoodsType().getId())) {
            // The pager prefers the small image list and falls back to the large one; an empty
            // pair leaves the pager as it was.
            if (goodsInfoDetail.getSmallimgurl() != null && goodsInfoDetail.getSmallimgurl().size() > 0) {
                setImageUrls(goodsInfoDetail.getSmallimgurl());
            } else if (goodsInfoDetail.getImgurl() != null && goodsInfoDetail.getImgurl().size() > 0) {
                setImageUrls(goodsInfoDetail.getImgurl());
            }

            // The preview list prefers the large images and falls back to the small ones.
            if (goodsInfoDetail.getImgurl() != null && goodsInfoDetail.getImgurl().size() > 0) {
                imageUrlList = goodsInfoDetail.getImgurl();
            } else if (goodsInfoDetail.getSmallimgurl() != null) {
                imageUrlList = goodsInfoDetail.getSmallimgurl();
            }
        }
        // goodsTypeId must be set before handleGoodsDetail, because showGoodsDetail reads it for
        // the label, path and name span.
        goodsTypeId = goodsInfoDetail.getType().getGoodsType().getId();

        handleGoodsDetail(goodsInfoDetail);
    }


    /**
     * Order matters: bindViews supplies currencyRecycler for setupCurrencyList, and adContainer
     * must be found before loadFacebookAd adds the banner to it.
     */
    protected void initViews() {
        bindViews(contentView);

        setupCurrencyList();

        adContainer = (RelativeLayout) contentView.findViewById(R.id.ad_container);   // collapsed background view for ad
        googleAdView = (AdView) contentView.findViewById(R.id.google_adview);

        loadFacebookAd();

        // context is the activity set in onCreateView, so this cast requires the host to be a
        // GoodsDetailFragmentActivity.
        activity = (GoodsDetailFragmentActivity) context;

        // Each fragment instance has its own presenter, so queries issued through it report back
        // to this fragment.
        presenter = new GoodsInfoRequest(this, context);

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // No dialog before the detail has arrived.
                if (goodsDetail == null || "".equals(goodsDetail.getAccountAttribute())) {
                    return;
                }
                activity.showAccountDialog(goodsDetail.getAccountAttribute());
            }
        });
    }

    /**
     * Fails fast when the host does not implement FragmentInteraction, so listener is otherwise
     * always set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FragmentInteraction)) {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
        listener = (FragmentInteraction) activity;
    }

    /*
        复用已创建的视图时，需先将其从原来的父布局中移除
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        }
        contentView = inflater.inflate(R.layout.fragment_goods_details_1, container, false);
        // context is assigned before initViews, which uses it throughout.
        context = getActivity();
        initViews();
        return contentView;
    }


    @Override
    public void onDestroy() {
        // Drops the page views held for the pager.
        if (pageViews != null && pageViews.size() > 0) {
            pageViews.clear();
        }
        // Both ad views are destroyed here; the Facebook field is cleared so a later call does not
        // destroy it twice.
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        if (googleAdView != null)
            googleAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the Facebook banner when the view goes, while the kept contentView may be
        // returned again later.
        adContainer.removeView(facebookAdView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The AdMob view is paused while the page is not in front and resumed in onResume.
        if (googleAdView != null)
            googleAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The currency chosen elsewhere in the app wins over the current one; 0 means nothing
        // chosen and is ignored.
        super.onResume();
        /*
            同步全局设置的货币类型
         */
        int selectedType = ShopApplication.getCurrencyType();
        if (selectedType != 0 && selectedType != currencyType) {
            currencyType = selectedType;
            currencyAdapter.notifyDataSetChanged();
        }
        // Detail and seller are queried on every resume, using goodsNo set in onStart, which runs
        // before onResume.
        if (isAdded() && checkNetwork()) {
            presenter.queryGoodsInfo(goodsNo, currencyType);
            presenter.querySeller(goodsNo);
        }

        if (googleAdView != null)
            googleAdView.resume();

    }

    @Override
    public void onStart() {
        // The goods number comes from the argument key "KEY_GOODS_NO"; the fragment must be
        // created with arguments holding it.
        super.onStart();
        if (isAdded()) {
            goodsNo = getArguments().getString("KEY_GOODS_NO");
        }
    }

}

/*
 * Shows the question-and-answer tabs of a goods detail screen, swapping an all-answers child
 * fragment and a my-answers child fragment in one container. onCreateView inflates the layout
 * once, wires the views and adds the all-answers fragment if the container is empty. Each tab
 * change is written to the preference GOODS_DETAIL_ANSWER_FRAGMENT and triggers the fragment swap.
 * refreshTabState runs from onResume and from setSellerId; it picks the seller or buyer layout
 * and, for buyers, restores the stored tab. onStart reads the seller id from the arguments before
 * onResume runs, and onDestroy resets the stored tab to 0.
 */
package com.i7391.i7391App.fragment.goodsdetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.util.PrefsHelper;

/**
 * 商品詳情問答
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("FieldCanBeLocal")
public class GoodsDetailFragment2 extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Kept across onCreateView calls, so the layout is inflated only once per instance and later
     * views reuse it.
     */
    private View rootView;
    /**
     * 子Fragment使用ChildFragmentManager
     */
    private FragmentManager fragmentManager;

    /**
     * 買家版面
     */
    private LinearLayout buyerLayout;
    /**
     * 賣家版面
     */
    private LinearLayout sellerLayout;

    /**
     * 選取頁籤的區塊
     */
    private RadioGroup radioGroup;
    /**
     * 注意事項
     */
    private TextView hintText;
    /**
     * 全部資訊頁籤
     */
    private RadioButton allAnswerRadio;
    /**
     * 我的問答頁籤
     */
    private RadioButton myAnswerRadio;
    /**
     * 容器Layout
     */
    private LinearLayout containerLayout;

    /**
     * 賣家ID
     */
    private int sellerId;

    /**
     * 實體方法-初始化控件
     */
    private void initViews() {
        buyerLayout = (LinearLayout) rootView.findViewById(R.id.buyerLayout);
        sellerLayout = (LinearLayout) rootView.findViewById(R.id.sellerLayout);

        hintText = (TextView) rootView.findViewById(R.id.hintText);

        // The hint is built from HTML markup, giving a bold dark label followed by lighter body
        // text.
        hintText.setText(Html.fromHtml("<font color=\"#222222\"><b>溫馨提示：</b></font><font color=\"#686868\">此處只顯示賣家允許公開且未違規的問答內容</font>"));

        allAnswerRadio = (RadioButton) rootView.findViewById(R.id.allAnswerRadio);
        myAnswerRadio = (RadioButton) rootView.findViewById(R.id.myAnswerRadio);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.containerLayout);

        // With this listener set, the setChecked calls in selectTab also fire onCheckedChanged, so
        // choosing a tab in code swaps the child fragment and writes the preference.
        radioGroup.setOnCheckedChangeListener(this);

        ShopApplication.getAnalyticsTracker();

        // Each instance keeps the child manager belonging to its own most recently created view.
        fragmentManager = getChildFragmentManager();

        initChildFragment();
    }

    /**
     * 加入預設的全部資訊頁面
     */
    private void initChildFragment(){
        // When the container already holds a fragment, for example after the view is recreated,
        // nothing is added, so no second all-answers fragment is stacked on top.
        if (fragmentManager.findFragmentById(R.id.containerLayout) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This tag is the one onCheckedChanged looks up, so this fragment is reused rather than
        // rebuilt when the first tab is checked.
        fragmentTransaction.add(R.id.containerLayout, new GoodsDetailAllAnswerFragment(context), "goodsDetailFragment2_1");
        fragmentTransaction.addToBackStack("goodsDetailFragment2_1");
        fragmentTransaction.commit();
    }

    /**
     * 選取頁籤
     *
     * @param index 0：全部資訊 1:我的問答
     */
    public void selectTab(int index) {
        // Any index other than 0 or 1 leaves the checked tab as it is.
        switch (index) {
            case 0:
                allAnswerRadio.setChecked(true);
                break;
            case 1:
                myAnswerRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 賣家ID
     *
     * @param sellerId 賣家ID
     */
    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
        // refreshTabState changes sellerLayout and buyerLayout, so this must only be called after
        // onCreateView has found those views.
        refreshTabState();
    }

    /**
     * 刷新頁籤狀態
     */
    public void refreshTabState() {
        int tabIndex = 0;
        int accessUid = 0;

        try {
            // If the read throws a NullPointerException, accessUid stays 0 and the seller branch
            // below is taken.
            accessUid = (int) PrefsHelper.get(context, "ACCESS_UID", 0);
        } catch (NullPointerException e) {

        }

        // For example, with accessUid 0 or equal to sellerId, the seller layout shows and tab 0 is
        // selected; with any other id, the buyer layout shows and a stored value of 1 selects the
        // my-answers tab.
        if (accessUid == 0 || accessUid == sellerId) {
            sellerLayout.setVisibility(View.VISIBLE);
            buyerLayout.setVisibility(View.GONE);
        } else {
            sellerLayout.setVisibility(View.GONE);
            buyerLayout.setVisibility(View.VISIBLE);
            tabIndex = (int) PrefsHelper.get(context, "GOODS_DETAIL_ANSWER_FRAGMENT", 0);
        }

        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }

        selectTab(tabIndex);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch stores the tab index first, then reuses the child fragment found under its
        // tag, or creates one and adds it to the back stack. commitAllowingStateLoss lets the swap
        // go through even after the state has been saved.
        switch (checkedId) {
            case R.id.allAnswerRadio:
                PrefsHelper.put(context, "GOODS_DETAIL_ANSWER_FRAGMENT", 0);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if(fragmentManager.findFragmentByTag("goodsDetailFragment2_1") != null){
                    fragmentTransaction.replace(R.id.containerLayout, fragmentManager.findFragmentByTag("goodsDetailFragment2_1"), "goodsDetailFragment2_1");
                    fragmentTransaction.commitAllowingStateLoss();
                }else {
                    fragmentTransaction.replace(R.id.containerLayout, new GoodsDetailAllAnswerFragment(context), "goodsDetailFragment2_1");
                    fragmentTransaction.addToBackStack("goodsDetailFragment2_1");
                    fragmentTransaction.commitAllowingStateLoss();
                }

                break;
            case R.id.myAnswerRadio:
                PrefsHelper.put(context, "GOODS_DETAIL_ANSWER_FRAGMENT", 1);
                FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                if(fragmentManager.findFragmentByTag("goodsDetailFragment2_2") != null){
                    fragmentTransaction2.replace(R.id.containerLayout, fragmentManager.findFragmentByTag("goodsDetailFragment2_2"), "goodsDetailFragment2_2");
                    fragmentTransaction2.commitAllowingStateLoss();
                }else {
                    fragmentTransaction2.replace(R.id.containerLayout, new GoodsDetailMyAnswerFragment(context), "goodsDetailFragment2_2");
                    fragmentTransaction2.addToBackStack("goodsDetailFragment2_2");
                    fragmentTransaction2.commitAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused rootView is detached from its old parent
        // before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goods_detail_2, container, false);
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        // context must be set before initViews, because the child fragments and the preference
        // calls receive it.
        context = getActivity();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Resetting the stored tab to 0 makes a later instance open the all-answers tab for a
        // buyer.
        if (isAdded()) {
            PrefsHelper.put(context, "GOODS_DETAIL_ANSWER_FRAGMENT", 0);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Q&A", "", "");
        refreshTabState();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {
            // onStart runs before onResume, so the refreshTabState call in onResume sees this
            // seller id; a missing key gives 0.
            sellerId = getArguments().getInt("KEY_SELLER_ID", 0);
        }
    }
}

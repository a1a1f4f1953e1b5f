/*
 * Runs a swipeable intro: a ViewPager shows one GuideFragment page per entry in
 * GuideFragment.backgrounds, and a row of dots built from that same array marks the current page
 * through each dot's enabled state. Both the skip button and the fragment's finish callback lead
 * to goToMain. goToMain opens MainActivity and closes every activity on ActivityStack, this one
 * included.
 */
package com.i7391.i7391App.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.ActivityStack;
import com.i7391.i7391App.base.BaseFragmentActivity;
import com.i7391.i7391App.uilibrary.views.GuideFragment;
import com.i7391.i7391App.util.AppUtils;

/**
 * 引导页
 */

public class Guide extends BaseFragmentActivity implements GuideFragment.OnGuideFinishListener, View.OnClickListener {

    /**
     * Holds one dot view per page, in page order, so a page position is also the dot's child
     * index.
     */
    private LinearLayout indicatorLayout;
    private TextView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops here and none of the views or listeners
        // below exist.
        if(redirectToSplash(savedInstanceState))
            return;

        setContentView(R.layout.activity_guide);
        applyStatusBarColor();
        skipButton=(TextView) findViewById(R.id.tv_GuideSkip);

        final ViewPager guideViewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        indicatorLayout= (LinearLayout) findViewById(R.id.ll_indicator);
        addIndicators();
        // The pager opens on page 0, so its dot is lit up front; the listener below only moves the
        // highlight on later selections.
        indicatorLayout.getChildAt(0).setEnabled(true);

        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(),this);
        guideViewPager.setAdapter(guidePagerAdapter);

        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Position of the dot now enabled; swiping from page 0 to 1 disables child 0, enables
            // child 1 and stores 1.
            int selectedIndex=0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(selectedIndex!=position){
                    indicatorLayout.getChildAt(selectedIndex).setEnabled(false);
                }
                indicatorLayout.getChildAt(position).setEnabled(true);
                selectedIndex=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        guideViewPager.setCurrentItem(0);
        // Registered after setup so that ActivityStack.finishAll in goToMain closes this screen
        // along with the rest.
        ActivityStack.addActivity(this);
        skipButton.setOnClickListener(this);
    }

    //添加指示点
    private void addIndicators(){
        // Adds one disabled 30 by 30 pixel dot per background, with a 20 pixel gap before every
        // dot but the first; three backgrounds give a row 3 × 30 + 2 × 20 = 130 pixels wide.
        for (int i = 0; i < GuideFragment.backgrounds.length; i++) {
            View indicateView = new View(this);
            indicateView.setBackgroundResource(R.drawable.page_indicator_bg);
            indicateView.setEnabled(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
            if(i!=0){
                layoutParams.leftMargin=20;
            }

            indicatorLayout.addView(indicateView,layoutParams);
        }

    }

    private void goToMain() {
        Intent intent = new Intent(Guide.this, MainActivity.class);
        startActivity(intent);
        // finishAll closes the stacked activities and finish covers this instance too, so back
        // from MainActivity cannot return to the guide.
        ActivityStack.finishAll();
        finish();
    }

    @Override
    public void onGuideFinish() {
        goToMain();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_GuideSkip:
                // A tap for which AppUtils.isFastClick returns true is not acted on.
                if(AppUtils.isFastClick()) return;

                goToMain();
                break;
        }
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter{

        private Context context;

        public GuidePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context=context;
        }


        @Override
        public int getCount() {
            // Reads the same array as addIndicators, so pages and dots stay equal in number.
            return GuideFragment.backgrounds.length;
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.newInstance(position, context);
        }
    }
}

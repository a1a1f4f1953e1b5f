/*
 * Lets the user pick a registration region from a fixed list of five areas, then moves on. It
 * opens the normal sign-up flow, or the Facebook binding flow (passing the open id and token
 * through) when the intent flags a Facebook sign-up. The list adapter and the Next button share
 * selectedArea: tapping a row stores that row's area value, enables Next, and redraws the rows so
 * that only the matching row shows its chosen image. A Facebook login callback is also registered
 * with a CallbackManager fed from onActivityResult, and screen views and app activation are logged
 * on resume.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.register.RegisterArea;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.scrollview.ListViewInScrollView;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private CallbackManager callbackManager;//FACEBOOK相关
    private LoginResult loginResult = null;

    private ListViewInScrollView areaList;
    private BaseListAdapter<RegisterArea>  areaAdapter;
    private List<RegisterArea>  areas;
    //选择的区域
    private int selectedArea ;
    private Button nextButton;
    private boolean isFacebook;
    private String facebookToken;
    private String facebookOpenId;

    private AccessToken accessToken;

    private void setupAreaList() {
        areaAdapter = new BaseListAdapter<RegisterArea>(this, R.layout.item_register_area) {

            @Override
            protected void convert(final ViewHolder viewHolder, final RegisterArea area) {
                viewHolder.setText(R.id.tv_name, area.getAreaName());

                // Drawn on every bind, so each notifyDataSetChanged moves the chosen image to the
                // row whose area matches.
                if (selectedArea==area.getArea()){
                    viewHolder.setImageResource(R.id.iv_weixuan, area.getDrawableChoose());
                }else{
                    viewHolder.setImageResource(R.id.iv_weixuan, area.getDrawableNormal());
                }

                viewHolder.setOnClickListener(R.id.ll_area_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()){
                            return;
                        }

                        // Tapping the row that is already chosen does nothing. Otherwise the new
                        // value is stored, Next is enabled, and every row is redrawn.
                        if (selectedArea!=area.getArea()){
                            selectedArea = area.getArea();
                            nextButton.setBackgroundResource(R.drawable.account_register_finish_back_ground);
                            nextButton.setEnabled(true);
                            notifyDataSetChanged();
                        }

                    }

                });
            }
        };

        areaList.setAdapter(areaAdapter);
        // Reuses a non-empty list by clearing it, or creates a new one, so calling this again does
        // not duplicate rows.
        if (areas != null && areas.size() != 0) {
            areas.clear();
        } else {
            areas = new ArrayList<>();
        }

        // The five rows are rebuilt in this fixed order, each with a localized name and a pair of
        // images for the chosen and normal states.
        areas.add(new RegisterArea(0,4,getResources().getString(R.string.main_land_china),R.drawable.picture_mainland_china,R.drawable.picture_mainland_china_e));
        areas.add(new RegisterArea(1,2,getResources().getString(R.string.region_hongkong),R.drawable.picture_hongkong,R.drawable.picture_hongkong_e));
        areas.add(new RegisterArea(2,3,getResources().getString(R.string.region_macao),R.drawable.picture_macau,R.drawable.picture_macau_e));
        areas.add(new RegisterArea(3,1,getResources().getString(R.string.region_taiwan),R.drawable.picture_taiwan,R.drawable.picture_taiwan_e));
        areas.add(new RegisterArea(4,5,getResources().getString(R.string.region_other_region),R.drawable.picture_other,R.drawable.picture_other_e));

        areaAdapter.setData(areas);
        areaAdapter.notifyDataSetChanged();
    }


    private void findViews(){
        // Starts with no choice, so Next stays disabled until a row is tapped.
        selectedArea = 0;
        areaList = (ListViewInScrollView)findViewById(R.id.lcv_register_area);
        nextButton = (Button)findViewById(R.id.btn_homepage_next);

        nextButton.setBackgroundResource(R.drawable.account_register_finish_disable_back_ground);

        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

    }


    /**
     * The callback fires only after onActivityResult forwards the result to callbackManager.
     * Success stores the result and token; cancel and error clear the stored result and show a
     * message.
     */
    private void setupFacebookCallback(){
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onFacebookLogin(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        loginResult = null;
                        showTimedDialog("已取消Facebook登入", 3000, true);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loginResult = null;
                        showTimedDialog("Facebook登入失敗", 3000, true);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }



    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.notice_frame:
                if (AppUtils.isFastClick()){
                    return;
                }

                finish();
                break;

            case R.id.btn_homepage_next:
                if (AppUtils.isFastClick()){
                    return;
                }

                if (checkNetworkAvailable()){
                    if (isFacebook){
                        // The range check stops Next from acting when no area has been chosen.
                        if (selectedArea>0 && selectedArea<=5){
                            Intent intent = new Intent(RegisterActivity.this, FacebookBindingActivity4.class);
                            intent.putExtra("KEY_AREA_CHOOSE",selectedArea);
                            intent.putExtra("KEY_FACEBOOK_OPEN_ID",facebookOpenId);
                            intent.putExtra("KEY_FACEBOOK_TOKEN",facebookToken);
                            startActivity(intent);
                        }
                    }else{
                        if (selectedArea>0 && selectedArea<=5){
                            Intent intent = new Intent(RegisterActivity.this, RegisterActivity1.class);
                            intent.putExtra("KEY_AREA_CHOOSE",selectedArea);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before the splash check, so it runs even when the screen redirects.
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_register, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.i7391_join));
        showNoticeImage(R.drawable.close);
        setupFacebookCallback();
        noticeFrame.setOnClickListener(this);

        // Only an extra equal to 1 turns on the Facebook path. The open id and token are read only
        // in that case.
        isFacebook = getIntent().getIntExtra("KEY_IS_FACEBOOK",0)==1;
        if (isFacebook){
            facebookOpenId = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
            facebookToken = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");
        }

        // findViews runs first so nextButton exists and selectedArea is 0 before the rows are
        // bound and made clickable.
        findViews();
        setupAreaList();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume to track app activation in Facebook app events.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFacebook) {
            sendScreenView("fb sign up new region selection", "", "");
        } else {
            sendScreenView("sign up region selection", "", "");
        }

        AppEventsLogger.activateApp(this);


    }


    /**
     * Keeps the login result and its access token. The profile name is logged only when a current
     * profile is available.
     */
    public void onFacebookLogin(LoginResult res) {
        loginResult = res;
        accessToken = res.getAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            AppLog.logError(profile.getName());
        }

    }




}

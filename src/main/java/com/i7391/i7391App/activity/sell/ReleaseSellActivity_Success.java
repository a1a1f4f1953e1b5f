/*
 * Shows the confirmation screen after a sell listing is submitted. It reads the goods number and a
 * type code from the launching Intent, finishes at once when the number is missing, and picks the
 * subtitle and message from the type. The two buttons lead either to the main screen or to the
 * detail page for that goods number, and Back also goes to the main screen.
 */
package com.i7391.i7391App.activity.sell;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

public class ReleaseSellActivity_Success extends BaseActivity implements View.OnClickListener {

    private TextView titleText10;
    private TextView typeText;
    private TextView detailButton;
    private Button homeButton;

    private String goodsNo;
    private int goodsType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.fragment_sell_success, rootView);
        applyDefaultStatusBarColor();
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        // A missing type defaults to 0.
        goodsType = getIntent().getIntExtra("KEY_TYPE",0);
        // A null or empty number closes the screen before any view is set up.
        if (goodsNo == null || "".equals(goodsNo)) {
            finish();
            return;
        }

        findViews();
    }

    private void findViews() {
        titleText10 = findViewById(R.id.titleText10);
        typeText = findViewById(R.id.typeText);
        // Types 0, 1 and 3 use the saved-order subtitle, and 2 uses the order subtitle. Any other
        // value leaves the subtitle and typeText as the layout defines them.
        switch (goodsType){
            case 0:
                showSubtitle(getResources().getString(R.string.saveorder_information));
                typeText.setText(getResources().getString(R.string.saveorder_text));
                break;
            case 1:
                showSubtitle(getResources().getString(R.string.saveorder_information));
                typeText.setText(getResources().getString(R.string.saveorder_type));
                break;
            case 2:
                showSubtitle(getResources().getString(R.string.order_information));
                typeText.setText(getResources().getString(R.string.order_text));
                break;
            case 3:
                showSubtitle(getResources().getString(R.string.saveorder_information));
                typeText.setText(getResources().getString(R.string.saveorder_type));
                break;
        }
        // Shows the goods number after a fixed label.
        titleText10.setText("商品編號：" + goodsNo);
        homeButton = findViewById(R.id.homeButton);
        detailButton = findViewById(R.id.detailButton);
        homeButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Repeated fast taps on either button are ignored.
        if (AppUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.homeButton:
                gotoMain(4);
                break;
            case R.id.detailButton:
                // Passes the goods number to the detail page under the same key this screen
                // received it with.
                Intent i = new Intent(this, GoodsDetailFragmentActivity.class);
                Bundle b = new Bundle();
                b.putString("KEY_GOODS_NO", goodsNo);
                i.putExtras(b);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to the main screen instead of the default back action, which would return to the
        // previous activity.
        gotoMain(4);

    }


}

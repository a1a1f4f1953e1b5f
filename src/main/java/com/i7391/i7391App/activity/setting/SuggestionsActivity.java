/*
 * Collects a feedback message with a chosen category and optional contact text, sends it through
 * SuggestionApi, and reacts to the reply in showSuggestions. onCreate creates the views, the four
 * category options and the presenter before it binds any listener, so a click always finds
 * typeOptions, typeAdapter and presenter ready. The category dropdown is a popup whose list
 * adapter reads the shared selectedTypeId to draw the check mark and writes it when a row is
 * tapped. Submitting disables the button until the callback enables it again, and a success reply
 * clears both fields and closes the screen shortly after.
 */
package com.i7391.i7391App.activity.setting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.SuggestionApi;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.callback.SuggestionsView;
import com.i7391.i7391App.model.SuggestionsModel;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.util.ListViewUtils;
import com.i7391.i7391App.uilibrary.popuwindow.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsActivity extends BaseActivity implements View.OnClickListener, SuggestionsView {

    private TextView typeSelector;
    private BaseListAdapter<TypeOption> typeAdapter;
    private List<TypeOption> typeOptions;
    private TextView counterView;
    private EditText questionInput;
    private EditText contactInput;
    private SuggestionApi presenter;
    /**
     * Category value passed to submitSuggestion. It starts at 1, which matches the first option
     * and the selector's initial text, and only a tapped row in the popup changes it.
     */
    private int selectedTypeId;
    /**
     * Set to 2 in onCreate and passed unchanged on every submission.
     */
    private int channelId;
    private String deviceId;
    private String appVersion;
    private String questionText;
    private String contactText;
    private Button submitButton;
    private LinearLayout rootLayout;
    /**
     * Rebuilt on each showTypePopup call. It stays null until the selector is first tapped, so
     * onClick checks for null before calling isShowing.
     */
    private CustomPopupWindow typePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class redirects, return before inflating, so none of the fields below are
        // set.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_suggestions, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.suggestions_title));
        showNoticeImage(R.drawable.ic_header_back);

        selectedTypeId = 1;
        channelId = 2;
        deviceId = DeviceInfo.getDeviceId(this);
        appVersion = AppUtils.getAppVersionName(this);
        rootLayout = findViewById(R.id.suggestions_root);
        typeSelector = findViewById(R.id.suggestions_type_select);
        typeSelector.setText(getResources().getString(R.string.suggestions_type_1));
        questionInput = findViewById(R.id.suggestions_question_input);
        counterView = findViewById(R.id.suggestions_question_counter);
        contactInput = findViewById(R.id.suggestions_contact_input);
        submitButton = findViewById(R.id.suggestions_submit_button);
        // The options must exist before any click, because onClick copies typeOptions into
        // typeAdapter each time the popup opens.
        initTypeOptions();
        presenter = new SuggestionApi(this, this);
        // Walks the whole view tree under rootLayout, so touching any non-text view hides the
        // keyboard.
        setUpUI(rootLayout);
        initTypeAdapter();
        bindTextCounter();
        bindListeners();
    }

    private void bindListeners() {
        noticeFrame.setOnClickListener(this);
        typeSelector.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action after hiding the keyboard. Any other action
                // returns false and gets the default handling.
                if (actionId == R.id.suggestions_contact_input || actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideSoftInputForView(SuggestionsActivity.this, rootLayout);
                    return true;
                }
                return false;
            }
        });
    }

    private void bindTextCounter() {
        questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the whole text after each edit, so typing "hello" shows
                // "5/200". The 200 is only shown here and nothing in this code enforces it.
                int length = questionInput.getText().toString().length();
                counterView.setText(length + "/200");
            }
        });
    }

    private void showTypePopup(BaseAdapter commentAdapter, View anchorView) {
        View popupView = getLayoutInflater().inflate(R.layout.popupwindow_listview_layout, null, false);
        ListView listView = popupView.findViewById(R.id.home_site_listView);
        listView.setAdapter(commentAdapter);
        ListViewUtils.setListViewHeight(listView, commentAdapter, 9);
        typePopup = new CustomPopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        typePopup.setFocusable(true);
        typePopup.setBackgroundDrawable(new ColorDrawable());
        // The slide starts above the final position by the popup view's measured height at this
        // moment and ends in place over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0,0, -popupView.getMeasuredHeight(), 0);
        animation.setDuration(400);
        popupView.startAnimation(animation);
        typePopup.setAnimationStyle(R.style.PopupTopEnterAnimation);
        typePopup.setMaskColor(Color.parseColor("#00ffffff"));
        typePopup.enableMask();
        // The popup takes the anchor's width and opens directly below it with no offset.
        typePopup.setWidth(anchorView.getWidth());
        typePopup.setAnchorView(anchorView);
        typePopup.showAsDropDown(anchorView,0,0);
        typePopup.update();
    }

    private void initTypeAdapter() {
        // convert runs for each displayed row. The rows are refilled from typeOptions each time
        // the popup opens, so the check mark follows selectedTypeId at that time.
        typeAdapter = new BaseListAdapter<TypeOption>(this, R.layout.filter_listview_item) {
            @Override
            protected void convert(ViewHolder holder, TypeOption option) {
                holder.setText(R.id.home_comment_category_name, option.getLabel());
                // Only the row whose value equals selectedTypeId shows the check. The other rows
                // use INVISIBLE, so they keep their space and the labels stay aligned.
                if (selectedTypeId == option.getValue()) {
                    holder.setImageResource(R.id.home_category_item_check, R.mipmap.ic_checked);
                    holder.setVisibility(R.id.home_category_item_check, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.home_category_item_check, View.INVISIBLE);
                }

                holder.setOnClickListener(R.id.home_site_content_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // Updates both the visible label and the value to submit, then closes the
                        // popup. typePopup is always set by showTypePopup before any row can be
                        // tapped.
                        typeSelector.setText(option.getLabel());
                        selectedTypeId = option.getValue();
                        if (typePopup.isShowing()) {
                            typePopup.dismiss();
                        }
                    }
                });
            }
        };
    }

    private void initTypeOptions() {
        typeOptions = new ArrayList<>();
        // The values 1 to 4 are what gets submitted. The first label is also the selector's
        // default text, paired with selectedTypeId 1.
        typeOptions.add(new TypeOption(getResources().getString(R.string.suggestions_type_1), 1));
        typeOptions.add(new TypeOption(getResources().getString(R.string.suggestions_type_2), 2));
        typeOptions.add(new TypeOption(getResources().getString(R.string.suggestions_type_3), 3));
        typeOptions.add(new TypeOption(getResources().getString(R.string.goods_category_8), 4));
    }

    private void submitQuestion() {
        AppUtils.hideSoftInputForView(this, rootLayout);
        ShopApplication.getUserInfor();
        // Both texts are trimmed, so a question made only of spaces counts as empty and gets a
        // 2-second dialog instead of a request.
        questionText = questionInput.getText().toString().trim();
        contactText = contactInput.getText().toString().trim();
        if ("".equals(questionText) || questionText == null) {
            showTimedDialog("請填寫問題與意見", 2000, false);
        } else {
            // The button stays disabled until showSuggestions runs, which blocks a second
            // submission while one is pending.
            presenter.submitSuggestion(selectedTypeId, channelId, questionText, contactText, deviceId, appVersion);
            submitButton.setEnabled(false);
        }

    }

    @Override
    public void showSuggestions(SuggestionsModel suggestions) {
        submitButton.setEnabled(true);
        if (suggestions.isSuccess()) {
            try {
                JSONObject result = new JSONObject(suggestions.getData());
                if (result.getBoolean("status")) {
                    contactInput.setText("");
                    questionInput.setText("");
                    showTimedDialog(getResources().getString(R.string.suggestions_submit_success), 1000, true);
                    // The 1100 ms delay is just longer than the 1000 ms dialog, so the screen
                    // closes after the confirmation has been shown.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1100);
                } else {
                    showTimedDialog("提交失敗", 3000, false);
                }

            } catch (JSONException e) {
                // Reached when the data is not valid JSON or has no boolean "status".
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(suggestions.getData(), 3000, false);
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.suggestions_type_select:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // A second popup is refused while one is visible. The adapter is cleared before
                // addAll, so the options never pile up as duplicates.
                if (typePopup != null && typePopup.isShowing()) {
                    return;
                }
                typeAdapter.clear();
                typeAdapter.addAll(typeOptions);
                showTypePopup(typeAdapter, typeSelector);
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.suggestions_submit_button:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitQuestion();
                break;
        }
    }

    /**
     * Pairs a display label with the numeric category value that gets passed to submitSuggestion.
     */
    class TypeOption {
        String label;
        int value;

        public TypeOption(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Recursive. EditText views get no listener, so tapping them keeps the keyboard open, and the
     * listener returns false so each touch still reaches the view's own handling.
     */
    public void setUpUI(final View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(SuggestionsActivity.this, view);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}

/*
 * Collects a mobile number plus either an ID-card number or a member account, checks them with
 * rules picked by the area read from the launching intent, and sends them to
 * PasswordResetApi.findPassword. onCreate reads the area and creates the presenter, then findViews
 * and initListeners wire the form; the submit button runs submitForm, which validates and calls
 * the presenter. The answer returns through showAccountSecret, which on success opens
 * RetrieveAccountSecretActivity4 carrying the chosen type. The areaType and selectedType fields
 * are shared by the radio group, the validators and submitForm.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RetrieveAccountSecretView;
import com.i7391.i7391App.presenter.PasswordResetApi;
import com.i7391.i7391App.model.RetrieveAccountSecretModel;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.IdCardValidator;
import com.i7391.i7391App.util.RegexValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAccountSecretActivity3 extends BaseActivity implements
        View.OnClickListener, RetrieveAccountSecretView {

    /**
     * Set only for areas 2 and 3 in submitForm; areas 1 and 4 pass their dialling codes as
     * literals.
     */
    private String areaCode;

    /**
     * 區域選擇
     **/
    private int areaType;
    private ClearEditText mobileEditText;
    private RadioGroup radioGroup;  
    private ClearEditText idCardEditText;
    private LinearLayout idCardLayout;
    private ClearEditText accountEditText;
    private LinearLayout accountLayout;
    private Button submitButton;


    /**
     * Trimmed text of the mobile field, stored by submitForm before validation.
     */
    private String mobile;


    /**
     * Trimmed ID-card or account text, whichever selectedType picks; sent as the fourth
     * findPassword argument.
     */
    private String idOrAccount;


    /**
     * "1" means ID-card verification and "2" account verification. It starts at "1", so until the
     * radio group changes it, submitForm validates and sends the ID-card field; the value is also
     * passed on as KEY_TYPE.
     */
    private String selectedType = "1";
    private PasswordResetApi presenter;

    /**
     * 觸摸時收起軟鍵盤的根佈局
     **/
    private LinearLayout softLayout;

    private InputFilterHelper editTextHelper;
    private TextView tvFax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (RetrieveAccountSecretActivity3.this.redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(RetrieveAccountSecretActivity3.this).inflate(R.layout.activity_retrieve_account_secret_3, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(RetrieveAccountSecretActivity3.this.getResources().getString(R.string. retrieve_account_secret_text_8));
        showNoticeImage(R.drawable.top_default_left_back_img);
        noticeFrame.setOnClickListener(this);

        // A missing KEY_AREA_CHOOSE extra yields 0. finish() below only asks for the screen to
        // close and does not return, so the presenter, views and listeners are still set up
        // afterwards.
        areaType = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
        if (areaType == 0) {
            RetrieveAccountSecretActivity3.this.finish();
        }

        presenter = new PasswordResetApi(this, this);
        RetrieveAccountSecretActivity3.this.findViews();//初始化界面
        RetrieveAccountSecretActivity3.this.initListeners();//設置事件監聽

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Returns without submitting when AppUtils.isFastClick() returns true, so that tap
                // is ignored.
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitForm();
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                RetrieveAccountSecretActivity3.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * initialize the UIs
     */
    private void findViews() {
        softLayout = (LinearLayout) RetrieveAccountSecretActivity3.this.findViewById(R.id.llSoft);
        // Runs before the edit-text fields below are assigned; the touch listeners read those
        // fields only when a touch arrives, by which time they are set.
        RetrieveAccountSecretActivity3.this.setUpUI(softLayout);

        mobileEditText = (ClearEditText) RetrieveAccountSecretActivity3.this.findViewById(R.id.cetMobile);
        radioGroup = (RadioGroup) RetrieveAccountSecretActivity3.this.findViewById(R.id.radioGroup);
        idCardEditText = (ClearEditText) RetrieveAccountSecretActivity3.this.findViewById(R.id.cetIDCard);
        idCardLayout = (LinearLayout) RetrieveAccountSecretActivity3.this.findViewById(R.id.llIDCard);
        accountEditText = (ClearEditText) RetrieveAccountSecretActivity3.this.findViewById(R.id.cetAccount);
        accountLayout = (LinearLayout) RetrieveAccountSecretActivity3.this.findViewById(R.id.llAccount);
        submitButton = (Button) RetrieveAccountSecretActivity3.this.findViewById(R.id.btnSubmit);
        tvFax = (TextView) RetrieveAccountSecretActivity3.this.findViewById(R.id.tvFAX);

        // The second string is wrapped in a font tag, so Html.fromHtml renders it in colour
        // #FFB600 after the first string.
        String str = RetrieveAccountSecretActivity3.this.getResources().getString(R.string.retrieve_account_secret_text_24) + "<font color=\"#FFB600\">"
                + RetrieveAccountSecretActivity3.this.getResources().getString(R.string.retrieve_account_secret_text_25) + "</font>";
        tvFax.setText(Html.fromHtml(str));

    }

    /**
     * Recursively walks the view tree from the given view. Every view that is not an EditText,
     * ViewGroups included, gets a touch listener that hides the keyboard and clears focus from the
     * three input fields, and each child of a ViewGroup is visited in turn.
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(RetrieveAccountSecretActivity3.this, softLayout);
                    mobileEditText.clearFocus();
                    idCardEditText.clearFocus();
                    accountEditText.clearFocus();
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // under it still receive the event.
                    return false;
                }

            });
        }
        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                RetrieveAccountSecretActivity3.this.setUpUI(innerView);
            }
        }
    }

    /**
     * initialize listeners
     */
    private void initListeners() {
        editTextHelper = InputFilterHelper.getInstance();
        submitButton.setOnClickListener(this);

        mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // The view's own id, IME_NULL, NEXT and GO are all handled the same way: the
                // keyboard is hidden, the field loses focus and true consumes the action; any
                // other action returns false and keeps the default behaviour.
                if (actionId == R.id.cetMobile
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideSoftInputForView(RetrieveAccountSecretActivity3.this, mobileEditText);
                    mobileEditText.clearFocus();
                    result = true;
                }
                return result;
            }
        });
        
        accountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean result = false;
                if (actionId == R.id.cetAccount
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideSoftInputForView(RetrieveAccountSecretActivity3.this, mobileEditText);
                    accountEditText.clearFocus();
                    result = true;
                }
                return result;
            }
        });

        // 16 matches the upper length bound that validateAccount checks.
        editTextHelper.limitInput(accountEditText, 16);

        idCardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean result = false;
                if (actionId == R.id.cetIDCard
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideSoftInputForView(RetrieveAccountSecretActivity3.this, mobileEditText);
                    idCardEditText.clearFocus();
                    result = true;
                }
                return result;
            }
        });


        //單選框的事件處理
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows only the layout for the chosen method and records that method in
                // selectedType; any other id leaves both unchanged.
                switch (checkedId) {
                    case R.id.radiobutton1:
                        selectedType = "1";  //身份驗證
                        idCardLayout.setVisibility(View.VISIBLE);
                        accountLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radiobutton2:
                        accountLayout.setVisibility(View.VISIBLE);
                        idCardLayout.setVisibility(View.GONE);
                        selectedType = "2";  //賬號驗證
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Checks the mobile number first, then the ID card or account according to selectedType, and
     * stops at the first failure, since the validator has already shown its dialog.
     */
    private void submitForm() {
        mobile = mobileEditText.getText().toString().trim();
        if (!validateMobile(mobile)) {
            return;
        }

        if (selectedType.equals("1")) {//選擇身份驗證
            idOrAccount = idCardEditText.getText().toString().trim();
            if (!validateIdNumber(idOrAccount)) {
                return;
            }
        } else if (selectedType.equals("2")) {//選擇帳號驗證
            idOrAccount = accountEditText.getText().toString().trim();
            if (!validateAccount(idOrAccount)) {
                return;
            }
        }

        // Each area sends its dialling code and user type (as ResetAccountPwddActivity3_1 does);
        // any other value sends nothing. Nothing is sent without a network connection either.
        switch (areaType) {
            case 1:
                if (checkNetworkAvailable()) {
                    presenter.findPassword("886", "1", selectedType, idOrAccount, mobile);
                }
                break;
            case 2:
                areaCode = "852";
                if (checkNetworkAvailable()) {
                    presenter.findPassword(areaCode, "2", selectedType, idOrAccount, mobile);
                }

                break;
            case 3:
                // For example, areaType 3 with selectedType "2", account "abc1" and mobile
                // "12345678" sends findPassword("853", "2", "2", "abc1", "12345678").
                areaCode = "853";
                if (checkNetworkAvailable()) {
                    presenter.findPassword(areaCode, "2", selectedType, idOrAccount, mobile);
                }

                break;
            case 4:
                if (checkNetworkAvailable()) {
                    presenter.findPassword("86", "3", selectedType, idOrAccount, mobile);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Accepts 4 to 16 characters whose first character passes RegexValidator.isLetters; for
     * example "ab" fails on length and "1abc" fails on its first character. Null, empty and
     * wrong-length input share one message.
     */
    private boolean validateAccount(String account) {    	
        if (account == null || "".equals(account)) {
        	showTimedDialog("請輸入會員帳號", 2000, false);
        	return false;
        }
        
        if (account.length() < 4 || account.length() > 16) {
        	showTimedDialog("請輸入會員帳號", 2000, false);
        	return false;
        }
        
        String first = String.valueOf(account.charAt(0));        
        if (!RegexValidator.isLetters(first)) {        	
        	showTimedDialog("會員帳號輸入有誤，請重新輸入", 2000, false);       	 
        	return false;
        }
        return true;        	
    }
    
    /**
     * 檢查身份證號碼
     *
     * @param idCardNumber
     * @return boolean 是否有效
     */
    private boolean validateIdNumber(String idCardNumber) {
    	// The ID format depends on areaType: area 1 uses the Taiwan check, areas 2 and 3 the Hong
    	// Kong check, area 4 IdCardValidator, and any other area fails. Every failure after this
    	// empty check shows the same format dialog.
    	if (idCardNumber == null || "".equals(idCardNumber)) {
    		showTimedDialog("請填寫身份證號碼", 2000, false);
    		return false;
    	}
    	    	
        boolean success = false;
        switch (areaType) {
            case 1:
                success = RegexValidator.isTaiwanIdCard(idCardNumber);
                break;
            case 2:
            case 3:
                success = RegexValidator.isHkIdCard(idCardNumber);
                break;
            case 4:
                // Any exception thrown by IdCardValidator counts as an invalid number rather than
                // reaching the caller.
                try {
                    success = IdCardValidator.isValidIdCard(idCardNumber);
                } catch (Exception e) {
                    success =  false;
                }
                break;
            default:
                success =  false;
                break;
        }

        if (!success) {        	
        	showTimedDialog("格式錯誤，請重填寫您身份證號碼", 2000, false);
        }

        return success;
    }

    /**
     * 檢查行動電話
     *
     * @param mobile
     * @return boolean 是否有效
     */
    private boolean validateMobile(String mobile) {
    	// Only the length is checked: 10 characters for area 1, 8 for areas 2 and 3, 11 for area
    	// 4, and any length for other areas. For example, "1234567890" passes in area 1 but fails
    	// in area 4.
    	if (mobile == null || "".equals(mobile)) {
    		showTimedDialog("行動電話輸入錯誤，請重新輸入", 2000, false);
    		return false;
    	}
    	
        boolean success = false;
        //doing mobile check based on area type
        switch (areaType) {
            case 1:
                success = (mobile.length() == 10);
                break;
            case 2:
            case 3:
                success = (8 == mobile.length());
                break;
            case 4:
                success = (11 == mobile.length());
                break;
            default:
                success =  true;
                break;
        }

        if (!success) {        	
        	showTimedDialog("行動電話輸入錯誤，請重新輸入", 2000, false);
        }

        return success;
    }


    /**
     * Called through RetrieveAccountSecretView. A successful model carries a JSON string whose
     * status decides the outcome: true opens RetrieveAccountSecretActivity4 with KEY_TYPE set to
     * selectedType and closes this screen, while false shows its info text. An unsuccessful
     * model's data is shown as is.
     */
    @Override
    public void showAccountSecret(RetrieveAccountSecretModel model) {
        if (model.isSuccess()) {
        	//JSON錯誤處置
        	try {
        		JSONObject json = new JSONObject(model.getData());
                if (json.getBoolean("status")) {
                    RetrieveAccountSecretActivity3.this.startActivity(new Intent(RetrieveAccountSecretActivity3.this, RetrieveAccountSecretActivity4.class)
                            .putExtra("KEY_TYPE", selectedType));
                    RetrieveAccountSecretActivity3.this.finish();
                } else {
                	showTimedDialog(json.getString("info"), 2000, true);
                }
			} catch (JSONException e) {			
				// Data that is not valid JSON, or that lacks status or info, lands here and shows
				// a generic server message instead.
				showTimedDialog("伺服器不給力", 2000, true);
				e.printStackTrace();
			}        	        
        } else {                   	
        	showTimedDialog(model.getData(), 2000, true);
        }
    }

    /**
     * This screen takes no action for this callback or the three below; its result arrives through
     * showAccountSecret.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    @Override
    public void showPasswordReset(boolean b, String s) {
    }

    @Override
    public void showFindPasswordRequest(boolean b, String s) {
    }

    @Override
    public void showResetCodeCheck(boolean b, String s) {
    }
}

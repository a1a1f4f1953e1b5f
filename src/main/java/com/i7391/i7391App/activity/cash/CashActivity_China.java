/*
 * Runs a withdrawal form. Each resume asks the presenter for cash-out eligibility. The reply
 * either ends the screen through a tip dialog, or fills in the limits and requests the bank list
 * and the saved frequent banks. Both lists feed option pickers whose selection callbacks write the
 * chosen bank, branch, route and card number into shared fields, and switch the form between a
 * branch-plus-numeric-card layout and a payment-channel layout. Confirm validates the input in a
 * fixed order and shows a summary dialog, and only that dialog's confirm button sends the request;
 * the reply arrives in showCashOutSubmitted, which opens a result or error dialog.
 */
package com.i7391.i7391App.activity.cash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.CashBankView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.cash.CashOutInfo;
import com.i7391.i7391App.model.cash.Frequentlyusedbank;
import com.i7391.i7391App.model.cash.FrequentlyusedbankModel;
import com.i7391.i7391App.model.cashbank.CashBank;
import com.i7391.i7391App.model.cashbank.CashBranchBankModel;
import com.i7391.i7391App.model.cashbank.GeneralBank;
import com.i7391.i7391App.model.cashbank.GeneralBankModel;
import com.i7391.i7391App.presenter.CashOutPresenter;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomListener;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.VerificationNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the presenter's view callback and the click handler for the confirm, bank,
 * frequent-bank and back buttons, which onClick tells apart by view id.
 */
public class CashActivity_China extends BaseActivity implements
		CashBankView, OnClickListener {

	private Button confirmButton;// 提交申请
	private TextView availableAmountView;// 当前可提金额
	private EditText amountInput;// 提款金额
	private TextView frequentBankButton;// 常用银行提款
	private TextView feeView;// 扣除手续费后的金额
	private TextView userNameView;// 姓名
	private TextView bankNameView;// 银行
	private TextView branchHintView;// 银行分支标题
	private EditText branchNameInput;// 银行分支
	private EditText cardNoInput;// 银行卡号
	private EditText remarkInput;// 备注
	private CheckBox agreeCheckBox;// 同意出款条款
	private LinearLayout agreeLayout;// 出款条款底部隐藏控件
	private LinearLayout branchLayout;// 银行分支界面
	private LinearLayout rootLayout;// 最底部的child线性布局

	private UserInfor userInfo;// 用户信息
	private CashOutInfo cashOutInfo;// 提款信息对象
	/**
	 * Filled by showFrequentBank; the picker's selection index is used directly as an index into
	 * this list.
	 */
	private ArrayList<Frequentlyusedbank> frequentBanks = new ArrayList<Frequentlyusedbank>();
	private OptionsPickerView frequentBankPicker;// 常用银行列表选择器

	/**
	 * Holds the banks of the first group in the loaded bank model. showGeneralBank and a
	 * frequent-bank selection clear and refill it in place, then rebuild the picker.
	 */
	private ArrayList<CashBank> bankList = new ArrayList<CashBank>();
	private OptionsPickerView bankPicker;// 银行列表选择器

	private String eName = "";// 使用什么通道提款
	private double minAmount;// 最小提款金额(从后台获）
	private double availableMoney; // 当前可取金额（从后台获取）

	private String remark;// 用户填的备注
	/**
	 * Trimmed card or payment account number, read in submitWithdrawal and sent with the request.
	 */
	private String bankCardNo;
	private String bankName;// 从界面获取的银行名称
	/**
	 * Zero means no bank has been chosen yet; submitWithdrawal stops while it is zero.
	 */
	private int bankId;// 从界面获取的银行ID
	private String branchName;// 从界面获取的支行名称
	private int branchId;// 从界面获取的支行ID
	private String amountText;// 从界面获取的提款金额
	/**
	 * Route id taken from the selected bank or frequent bank and passed to submitCashOut.
	 */
	private int bankRouteId;
	private boolean bankChanged;// 用户有没有重选银行

	private CashOutPresenter presenter;
	/**
	 * Kept so that a frequent-bank selection can refill the bank list and rebuild its picker.
	 */
	private GeneralBankModel bankListModel;// 银行列表数据(用于重新设置银行)

	/**
	 * Static and created in onCreate; every amount on this screen is formatted with two decimals,
	 * e.g. 1234.5 becomes 1234.50.
	 */
	private static DecimalFormat amountFormat;

	// 隐藏系统键盘
	public static void adjustSoftInput(Activity activity) {
		// Acts only when no soft input state has been set. It applies the hidden state to the
		// window, then writes unspecified back into the attributes object returned by
		// getAttributes, so the same check passes on the next call.
		if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			activity.getWindow()
					.getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
		}
	}

	// 构建银行列表选择器
	private void showBankPicker() {

		// Builds a fresh picker over bankList each time; callers run this again after refilling
		// bankList so the picker shows the new contents.
		OptionsPickerView.Builder optionsPickerBuilder = new OptionsPickerView.Builder(
				this, new OptionsPickerView.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						// 获取当前选择的银行信息
						CashBank bank = bankList.get(options1);

						// Picking the bank that is already selected changes nothing, so a typed
						// branch or card number survives. A different bank clears the branch id
						// and name and sets bankChanged.
						if (bankId != bank.getiBankId()) {

							bankName = bank.getNcBankName();
							bankNameView.setText(bankName);

							bankId = bank.getiBankId();
							bankChanged = true;

							branchId = 0;
							branchName = "";
							// branchName is already empty at this point, so the payment-channel
							// check below runs on the bank id with an empty branch name.
							bankRouteId = bank.getiBankRouteId();

							// 判断是否是支付通道
							if (AppUtils.isAlipayChannel(bankId, branchName)) {
								// 隐藏银行分支
								branchLayout.setVisibility(View.GONE);
								// Payment-channel layout: the branch row is hidden, and the card
								// field takes an account identifier as email-style text instead of
								// digits.
								branchHintView.setText(getString(R.string.bank_branch_name_dr));
								cardNoInput.setHint(getString(R.string.payment_agency_account));
								cardNoInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
								branchNameInput.setText("");
							} else {

								// Regular bank: the branch row is shown again and emptied, and the
								// card field switches to numeric input.
								branchNameInput.setText("");
								branchLayout.setVisibility(View.VISIBLE);
								branchHintView.setText(getString(R.string.bank_branch));
								cardNoInput
										.setHint(getString(R.string.bank_card_no));
								cardNoInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
							}

							// The card field is cleared in both layouts, since a number typed for
							// the previous bank does not carry over.
							cardNoInput.setText("");
						}
					}
				});
		// 构造
		optionsPickerBuilder.setLayoutRes(R.layout.frequent_bank_dialog,
				new CustomListener() {
					@Override
					public void customLayout(View v) {
						TextView submit = (TextView) v
								.findViewById(R.id.confirm_button);
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								bankPicker.returnData();
								bankPicker.dismiss();
							}
						});
					}
				});
		optionsPickerBuilder.setContentTextSize(13, true);
		optionsPickerBuilder.setDividerColor(Color.DKGRAY);
		// Each rebuild starts the wheel at the first entry, not at the bank currently in bankId.
		optionsPickerBuilder.setSelectOptions(0);
		optionsPickerBuilder.setBgColor(0xffffffff);
		optionsPickerBuilder.setLineSpacingMultiplier(1.6f);
		optionsPickerBuilder.setCyclic(false);
		optionsPickerBuilder.setOutSideColor(0x66000000);
		bankPicker = optionsPickerBuilder.build();
        bankPicker.setPicker(bankList);
	}

	// 构建常用银行列表选择器
	private void showFrequentBankPicker() {

		OptionsPickerView.Builder optionsPickerBuilder = new OptionsPickerView.Builder(
				this, new OptionsPickerView.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						// 获取当前选择的常用银行信息
						Frequentlyusedbank frequentBank = frequentBanks.get(options1);
						// Reselecting the bank, branch and card number already in the form does
						// nothing; otherwise every bank field is overwritten from the saved entry.
						if (bankId != frequentBank.getiBankId() || branchId != frequentBank.getiBranchId()
								|| !cardNoInput.getText().toString().equals(frequentBank.getVcBankCardNo())) {
							// 对银行进行重新初始化处理
							if (bankListModel != null) {
								GeneralBank generalBank = bankListModel.getData().get(0);
								if (bankList != null && bankList.size() > 0) {
									bankList.clear();
								}
								if (generalBank.getData().size() > 0) {
									bankList.addAll(generalBank.getData());
								}
								// 重新构建银行picker
								showBankPicker();
							}
							bankName = frequentBank.getNcBankName();
							bankNameView.setText(bankName);

							bankId = frequentBank.getiBankId();
							bankChanged = true;

							// Unlike a bank-picker choice, a saved entry brings its own branch
							// name, branch id and card number into the form.
							branchName = frequentBank.getNcBranchName();
							branchNameInput.setText(branchName);

							branchId = frequentBank.getiBranchId();
							cardNoInput.setText(frequentBank.getVcBankCardNo());

							bankRouteId = frequentBank.getiBankRouteId();
							// 判断是否是支付通道
							if (AppUtils.isAlipayChannel(bankId, branchName)) {
								// 隐藏银行分支
								branchLayout.setVisibility(View.GONE);
								// Only the branch row, the branch title and the input type follow
								// the channel check here; the card hint keeps whatever it showed
								// before.
								branchHintView.setText(getString(R.string.bank_branch_name_dr));
								cardNoInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							} else {
								branchLayout.setVisibility(View.VISIBLE);
								branchHintView.setText(getString(R.string.bank_branch));
								cardNoInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
							}

						}
					}
				});
		optionsPickerBuilder.setLayoutRes(R.layout.frequent_bank_dialog,
				new CustomListener() {

					@Override
					public void customLayout(View v) {

						TextView submit = (TextView) v
								.findViewById(R.id.confirm_button);
						submit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								frequentBankPicker.returnData();
								frequentBankPicker.dismiss();
							}
						});
					}
				});
		optionsPickerBuilder.setContentTextSize(13, true);
		optionsPickerBuilder.setDividerColor(Color.DKGRAY);
		optionsPickerBuilder.setSelectOptions(0);
		optionsPickerBuilder.setBgColor(0xffffffff);
		optionsPickerBuilder.setLineSpacingMultiplier(1.6f);
		optionsPickerBuilder.setCyclic(false);
		optionsPickerBuilder.setOutSideColor(0x66000000);
		frequentBankPicker = optionsPickerBuilder.build();
		frequentBankPicker.setPicker(frequentBanks);
	}

	// 绑定监听
	private void bindListeners() {
		// noticeFrame comes from BaseActivity; all four views are routed to onClick in this class.
		noticeFrame.setOnClickListener(this);
		frequentBankButton.setOnClickListener(this);
		bankNameView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// 同意条款选中监听
		agreeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The terms text below the checkbox is visible only while the box is
						// checked.
						if (isChecked) {
							agreeLayout.setVisibility(View.VISIBLE);
						} else
							agreeLayout.setVisibility(View.GONE);
					}
				});

		// 实时金额计算监听
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows, as the user types, the amount left after the handling charge. Up to 6
				// shows zero. Above 6 and up to 6000, a flat 6 is taken, e.g. 100 gives 94.00.
				// Above 50000, a flat 50 is taken, e.g. 60000 gives 59950.00. Between 6000 and
				// 50000, the charge is 0.1 percent rounded up to a whole unit.
				String amount = s.toString().trim();
				if (amount == null || "".equals(amount)) {
					feeView.setText("0.00RMB");
             }else {
					double value;
					try {
						value = Double.valueOf(amount);
					} catch (NumberFormatException e) {
						value = 0;
					}
                    if (value <= 6) {
						feeView.setText("0.00RMB");
                    } else  if (value > 6 && value <= 6000) {
						double netAmount = MathUtils.subtract(value,6);
						feeView.setText(amountFormat.format(netAmount) + getResources().getString(R.string.yuan));

					} else if (value>50000) {

						double netAmount = MathUtils.subtract(value,50);
						feeView.setText(amountFormat.format(netAmount) + getResources().getString(R.string.yuan));

					} else{
						// The multiply and the ceiling give the charge in this tier, e.g. 12345
						// gives ceil(12.345) = 13 and shows 12332.00, while 6001 gives ceil(6.001)
						// = 7 and shows 5994.00.
						double rawCharge = MathUtils.multiply(value, 0.001);
						int charge = (int) Math.ceil(rawCharge);
						double netAmount = MathUtils.subtract(value,charge);
						feeView.setText(amountFormat.format(netAmount) + getResources().getString(R.string.yuan));
					}
				}
			}
		});
	}

	/**
	 * Opens the identity verification flow chosen from the user type and the current ID-card
	 * validation state. It is called right after the user info is reloaded.
	 */
	private void verifyIdCard() {
		VerificationNavigator.navigateToVerification(this, userInfo.getTiUserType(), userInfo.getbIsValidateIDCard());
	}

	/**
	 * Looks up the form views in the inflated layout, then wires keyboard hiding through the whole
	 * tree under rootLayout. It must run before bindListeners, which uses these references.
	 */
	private void bindViews() {
		confirmButton = (Button) findViewById(R.id.confirm_button);
		availableAmountView = (TextView) findViewById(R.id.available_amount_view);
		amountInput = (EditText) findViewById(R.id.amount_input);
		frequentBankButton = (TextView) findViewById(R.id.frequent_bank_button);

		feeView = (TextView) findViewById(R.id.amount_view);
		userNameView = (TextView) findViewById(R.id.username_view);
		bankNameView = (TextView) findViewById(R.id.bank_name_view);
		branchNameInput = (EditText) findViewById(R.id.branch_name_input);
		cardNoInput = (EditText) findViewById(R.id.card_no_input);
		remarkInput = (EditText) findViewById(R.id.remark_input);

		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		agreeLayout = (LinearLayout) findViewById(R.id.agree_layout);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		branchLayout = (LinearLayout) findViewById(R.id.branch_layout);
		branchHintView = (TextView) findViewById(R.id.hint_view);

		setUpUI(rootLayout);
	}

	/**
	 * Builds the summary dialog from the values submitWithdrawal has just read into fields, so it
	 * is reached only after that validation passes.
	 */
	private void showConfirmDialog() {

		// isFinishing is tested both before the dialog is built and right before show, so no
		// dialog is shown on an activity that is closing.
		if (isFinishing())
			return;

		final View view = getLayoutInflater().inflate(
				R.layout.dialog_confirm_cash, null);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(R.style.Animations_SmileWindow);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		if (isFinishing())
			return;

		dialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		int screenWidth = dm.widthPixels;
		// The dialog takes five sixths of the screen width, e.g. a screen 1080 pixels wide gives
		// 1080 - 180 = 900.
		p.width = screenWidth - screenWidth / 6;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p); // 设置生效

		TextView usernameView = (TextView) view
				.findViewById(R.id.username_view);
		TextView bankNameView = (TextView) view
				.findViewById(R.id.bank_name_text);
		TextView bankBranchNameView = (TextView) view
				.findViewById(R.id.bank_branch_name_view);
		TextView bankCardNoView = (TextView) view
				.findViewById(R.id.bank_card_no_view);
		TextView amountView = (TextView) view.findViewById(R.id.amount_view);
		TextView feeView = (TextView) view.findViewById(R.id.fee_view);
		TextView modifyView = (TextView) view.findViewById(R.id.cancel_view);
		TextView confirmView = (TextView) view.findViewById(R.id.submit_view);

		LinearLayout brandNameLayout = (LinearLayout) view.findViewById(R.id.branch_layout);

		// Without loaded cash-out info, only the buttons are wired and the text views keep their
		// layout defaults.
		if (cashOutInfo != null) {
			usernameView.setText(cashOutInfo.getUserRealName());
			bankNameView.setText(bankName);
			// 判断是否是支付通道
			if (AppUtils.isAlipayChannel(bankId, branchName)) {
				if (brandNameLayout != null)brandNameLayout.setVisibility(View.GONE);
			} else {
                if (brandNameLayout != null)brandNameLayout.setVisibility(View.VISIBLE);
                bankBranchNameView.setText(branchName);
			}
			bankCardNoView.setText(bankCardNo);
			amountView.setText(amountFormat.format(Double.valueOf(amountText))
					+ getResources().getString(R.string.yuan));

			 // Applies the same tiered deduction as the live preview in bindListeners to the
			 // submitted amount, so the summary matches what the user saw while typing.
			 if (amountText==null || "".equals(amountText)) {
					feeView.setText("0.00RMB");
                }else {
					 double value = Double.valueOf(amountText);
					 if (value <= 6) {
						feeView.setText("0.00RMB");
					} else  if (value > 6 && value <= 6000) {
						double netAmount = MathUtils.subtract(value,6);
						feeView.setText(amountFormat.format(netAmount) + getResources().getString(R.string.yuan));

					} else if (value>50000) {

						double netAmount = MathUtils.subtract(value,50);
						feeView.setText(amountFormat.format(netAmount) + getResources().getString(R.string.yuan));

					} else{
						double rawCharge = MathUtils.multiply(value, 0.001);
						int charge = (int) Math.ceil(rawCharge);
						double netAmount = MathUtils.subtract(value,charge);
						feeView.setText(amountFormat.format(netAmount) + getResources().getString(R.string.yuan));
					}
				}
		}
		modifyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null && !CashActivity_China.this.isFinishing())
					dialog.dismiss();
			}
		});
		confirmView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before sending. The request goes out only if the network is
				// available, carrying the fields captured during validation, and its reply comes
				// back in showCashOutSubmitted.
				if (dialog != null && !CashActivity_China.this.isFinishing())
					dialog.dismiss();
				if (checkNetworkAvailable()) {

					presenter.submitCashOut(remark, bankId, branchId,
							amountText, eName,
							branchName, bankCardNo, bankRouteId);
				}
			}
		});

	}

	/**
	 * Routes the eligibility reply. An eligible user with a pending request is told about it and
	 * leaves on tap; otherwise the form is filled and the bank lists are requested. An ineligible
	 * user sees a message chosen by the reason id.
	 */
	private void handleCashOutInfo(CashOutInfo info) {
		if (info.isCanCashout()) {
			// Stored only when withdrawal is allowed; showConfirmDialog and showCashOutSubmitted read it
			// later.
			cashOutInfo = info;

			if (info.isHavingCashout()) {
				// 用户有尚未回复的提款申请
				showConfirmDialog(
						getResources().getString(R.string.cashout_tip1)
								+ info.getdLastCashoutTime()
								+ getResources().getString(R.string.cashout_tip2),
						new OnClickListener() {

							@Override
							public void onClick(View v) {

                                if (AppUtils.isFastClick()) {
                                    return;
                                }
								CashActivity_China.this.finish();
							}
						});
			} else {
				// 可提金额
				availableAmountView.setText(amountFormat.format(info
						.getCanCashoutMoney())
						+ getResources().getString(R.string.yuan));

				// 用户真实姓名
				userNameView.setText(info.getUserRealName());

				// 提款金额输入框
				amountInput.setHint(getResources()
						.getString(R.string.pref)
						+ amountFormat.format(Double.valueOf(info.getCashoutLimitMin()))
						+ getResources().getString(R.string.yuan));

				// Channel name from the server, sent back unchanged with the submit request.
				eName = info.getEName();

				final double maxAmount = Double.valueOf(info
						.getCashoutLimitMax());
				// These bounds are what submitWithdrawal checks the typed amount against.
				minAmount = Double.valueOf(info.getCashoutLimitMin());
				availableMoney = Double.valueOf(info.getCanCashoutMoney());

				// 加载银行列表数据
				if (checkNetworkAvailable()) {
					// The replies arrive in showGeneralBank and showFrequentBank, which build the
					// two pickers.
					presenter.loadBanks();

					// 加载常用银行数据
					presenter.loadFrequentlyUsedBanks();
				}

			}
		} else {

			// 返回的原因
			int reason = info.getCashoutReasonID();
			// Reasons 1, 2, 3, 5 and 6, and any unknown id, show a tip that closes the screen on
			// tap. Reason 6 repeats the pending-request wording with the last request time, and
			// unknown ids reuse the reason 5 text.
			switch (reason) {
				case 1:
					showConfirmDialog(getResources().getString(R.string.cashout_hint_1),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
									CashActivity_China.this.finish();
								}
							});
					break;
				case 2:
					showConfirmDialog(getResources().getString(R.string.cashout_hint_4),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
									CashActivity_China.this.finish();
								}
							});
					break;
				case 3:
					showConfirmDialog(getResources().getString(R.string.cashout_hint_2),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
									CashActivity_China.this.finish();
								}
							});
					break;
				case 4:
					// Reason 4 depends on the ID-card state: 0 or 2 offers a choice between later
					// and certification, 3 shows a tip and closes the screen, and any other state
					// shows nothing.
					if (userInfo.getbIsValidateIDCard() == 0
							|| userInfo.getbIsValidateIDCard() == 2) {
						AppUtils.showMessageDialog(CashActivity_China.this, "",
								getResources().getString(R.string.idcard_prompt), getResources()
										.getString(R.string.later), getResources()
										.getString(R.string.certification),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
											case R.id.dialog_confirm:
												// Choosing later closes the screen as well as the
												// dialog.
												CashActivity_China.this.finish();
												AppUtils.dismissDialog();
												break;
											case R.id.dialog_cancel:
												// The user info is reloaded before verification
												// opens, so the latest validation state is used; if
												// none is stored, the dialog stays open.
												userInfo = ShopApplication.loadUserInfor();
												if (userInfo == null)
													return;
												verifyIdCard();
												AppUtils.dismissDialog();
												break;
										}
									}
								});
					} else if (userInfo.getbIsValidateIDCard() == 3){
						showConfirmDialog(
								getResources().getString(R.string.cashout_hint_11),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (AppUtils.isFastClick()) {
											return;
										}
										CashActivity_China.this.finish();
									}
								});
					}
					break;
				case 5:
					showConfirmDialog(getResources().getString(R.string.cashout_hint_7),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
									CashActivity_China.this.finish();
								}
							});
					break;
				case 6:
					showConfirmDialog(
							getResources().getString(
									R.string.cashout_tip1)
									+ info.getdLastCashoutTime()
									+ getResources().getString(
									R.string.cashout_tip2),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
									CashActivity_China.this.finish();
								}
							});
					break;
				default:
					showConfirmDialog(getResources().getString(R.string.cashout_hint_7),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
									CashActivity_China.this.finish();
								}
							});
					break;
			}
		}
	}

	/**
	 * Reads and checks the form in order, stopping at the first failure with a two-second message:
	 * amount present and positive, not below minAmount, and not above availableMoney; a bank
	 * chosen; a card or account number present, with at least 16 characters unless the bank is a
	 * payment channel; a remark of 1 to 16 characters. E.g. with a minimum of 100 and 500
	 * available, entering 600 fails on the third check.
	 */
	private void submitWithdrawal() {

		amountText = amountInput.getText().toString().trim();

		if (amountText == null || "".equals(amountText) || ".".equals(amountText)
				|| Double.valueOf(amountText) <= 0) {
			showTimedDialog(getResources().getString(R.string.withdrawal_amount_warn), 2000, false);
			return;
		} else if (Double.valueOf(amountText) < minAmount) {
			showTimedDialog(getResources()
					.getString(R.string.enter_min_amount_part1)
					+ amountFormat.format(minAmount)
					+ getResources().getString(R.string.yuan), 2000, false);
			return;
		} else if (Double.valueOf(amountText) > availableMoney) {
			showTimedDialog(getResources()
					.getString(R.string.cashout_amount_exceed), 2000, false);
			return;
		}

		if (bankId == 0) {
			showTimedDialog(getResources()
					.getString(R.string.select_bank_card), 2000, false);
			return;
		}
		// An empty branch is allowed and kept as an empty string; the channel checks below use
		// this branch name.
		branchName = branchNameInput.getText().toString().trim();
		if (branchName == null || "".equals(branchName)) {
			branchName = "";
		}

		bankCardNo = cardNoInput.getText().toString().trim();
		if (bankCardNo == null || "".equals(bankCardNo)) {
			if (!AppUtils.isAlipayChannel(bankId, branchName)){
				showTimedDialog(getResources()
						.getString(R.string.cashout_bankcard_warn), 2000, false);
			}else {
				showTimedDialog(getResources()
						.getString(R.string.payment_agency_account), 2000, false);
			}
			return;
		} else if (!AppUtils.isAlipayChannel(bankId, branchName) && !(bankCardNo.length() >= 16)) {
			showTimedDialog(getResources()
					.getString(R.string.bankcard_no_16), 2000, false);
			return;
		}

        remark = remarkInput.getText().toString().trim();
        if (remark == null || "".equals(remark)) {
            showTimedDialog(getResources()
                    .getString(R.string.tl_remark_blank), 2000, false);
            return;
        } else if (!(remark.length() >= 1 && remark.length() <= 16)) {
			showTimedDialog(getResources()
					.getString(R.string.tl_remark_lt_content), 2000, false);
			return;
		}
		// 显示confirm dialog
		showConfirmDialog();
	}

	/**
	 * Handles the submit reply. When status is false, res is shown as it is; otherwise it is
	 * parsed as JSON, and a true status field opens the success dialog.
	 */
	@Override
	public void showCashOutSubmitted(String res, boolean status) {
		if (!status) {
			sendEvent("withdrawal", "confirm fail", "");
			showTimedDialog(res, 3000, false);
		} else {
			try {
				JSONObject obj = new JSONObject(res);
				if (obj.getBoolean("status")) {
					sendEvent("withdrawal", "confirm success", "");
					showResultDialog(true);
				} else {
					sendEvent("withdrawal", "confirm fail", "");
					// A failed reply is first checked for an expired login. Next, if the stored
					// info shows a pending request, the failure dialog opens. Any other failure
					// shows the server's info text.
					if (handleSessionMessage(obj.getString("info"))
                            || handleLoginCode(getErrCode(obj))){
						showLoginExpiredDialog(false);
					}else if (cashOutInfo.isHavingCashout()) {
						showResultDialog(false);
					} else {
						showTimedDialog(obj.getString("info"), 3000, false);
					}

				}
			} catch (JSONException e) {
				// A reply that cannot be read as the expected JSON is logged as a failed
				// confirmation and answered with a fixed message.
				sendEvent("withdrawal", "confirm fail", "");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showGeneralBank(GeneralBankModel model) {
		// Only the first group of the model is used. The model is kept for later rebuilds, and a
		// load that is not successful leaves the previous list and picker in place.
		if (model.isSuccess()) {
			bankListModel = model;
			GeneralBank generalBank = model.getData().get(0);
			if (bankList != null && bankList.size() > 0) {
				bankList.clear();
			}
			bankList.addAll(generalBank.getData());
			showBankPicker();
		}
	}

	@Override
	public void showCashOutInfo(String res, boolean status) {
		// Handles the eligibility reply: the data object is wrapped in CashOutInfo and passed to
		// handleCashOutInfo only when the JSON status field is true.
		if (!status) {
			showTimedDialog(res, 3000, false);
		} else {
			try {
				JSONObject obj = new JSONObject(res);
				if (obj.getBoolean("status")) {
					handleCashOutInfo(new CashOutInfo(obj.getJSONObject("data")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showFrequentBank(FrequentlyusedbankModel model) {
		// Replaces the saved banks and rebuilds their picker; while the list is empty, the
		// frequent-bank button reports that none exist.
		if (model.isSuccess()) {
			if (frequentBanks != null && frequentBanks.size() > 0) {
				frequentBanks.clear();
			}
			frequentBanks.addAll(model.getData());
			showFrequentBankPicker();
		}
	}

	@Override
	public void showBranchBank(CashBranchBankModel model) {
		// 不需要
	}

	@Override
	public void onApiResult(String errorMessage, int errorCode, Object tag) {

	}

	/**
	 * Each button first ignores taps that AppUtils.isFastClick reports. Confirm validates only
	 * when the network is available, and each picker opens only once its list has loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_button:// 提交出款申请
				if (AppUtils.isFastClick()) {
					return;
				}
				sendEvent("withdrawal", "confirm button", "");
				if (checkNetworkAvailable()) {
					submitWithdrawal();
				}
				break;
			case R.id.bank_name_view:// 点击展开银行列表
				if (AppUtils.isFastClick()) {
					return;
				}
				if (bankPicker != null && bankList != null && bankList.size() > 0) {
					bankPicker.show();
				} else {
					showTimedDialog("伺服器不給力", 2000, false);
				}
				break;
			case R.id.frequent_bank_button:// 点击展开常用银行
				if (AppUtils.isFastClick()) {
					return;
				}
				if (frequentBankPicker != null && frequentBanks.size() > 0) {
					// 展开常用银行列表
					frequentBankPicker.show();
				} else {
					showTimedDialog(getResources().getString(R.string.no_frequent_bank), 2000, false);
				}
				break;
			case R.id.notice_frame:
				if (AppUtils.isFastClick()) {
					return;
				}
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When redirectToSplash reports true, the rest of the setup is skipped.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		// The screen layout is inflated into rootView, supplied by BaseActivity, before the title
		// bar is set up and the views are looked up.
		inflater.inflate(R.layout.activity_cash_withdraw, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.menu_cash));
		showNoticeImage(R.drawable.btn_explain_selector);

		// Created before bindListeners and before any reply arrives, since the amount watcher and
		// the dialogs format with it.
		amountFormat = new DecimalFormat("0.00");
		userInfo = ShopApplication.loadUserInfor();

		presenter = new CashOutPresenter(this, this);
		bindViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Eligibility is fetched on every resume, so returning to the screen reruns
		// handleCashOutInfo and reloads both bank lists.
		sendScreenView("withdrawal", "", "");
		// 调用加载提款信息接口
		if (checkNetworkAvailable()) {
			presenter.loadCashOutInfo();
		}
	}

	/**
	 * Walks the view tree recursively. Every view except an EditText gets a touch listener that
	 * hides the keyboard and clears focus from rootLayout; returning false lets the touched view
	 * still handle the event.
	 */
	public void setUpUI(View view) {
		// 设置触摸界面除 EditText以外的其他视图 会强制隐藏系统键盘的监听
		if (!(view instanceof EditText)) {
			// view可能是Layout也可能是TextView等等
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					adjustSoftInput(CashActivity_China.this);
					AppUtils.hideSoftInputForView(CashActivity_China.this,
							view);
					rootLayout.clearFocus();
					return false;
				}
			});
		}
		// 处理 view可能是ViewGroup类型
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpUI(innerView);
			}
		}
	}

	/**
	 * Shows the outcome of a submit, sized like the confirm dialog, with the title and text chosen
	 * by success.
	 */
	protected void showResultDialog(boolean success) {

		if (isFinishing())
			return;

		final View view = getLayoutInflater().inflate(
				R.layout.dialog_cash_result, null);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(R.style.Animations_SmileWindow);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		if (isFinishing())
			return;

		dialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		int screenWidth = dm.widthPixels;
		p.width = screenWidth - screenWidth / 6;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p); // 设置生效

		TextView titleView = (TextView) view.findViewById(R.id.title_view);
		titleView.setText(getResources().getString(
				success ? R.string.cash_success : R.string.cash_failure));

		TextView infoView = (TextView) view.findViewById(R.id.info_view);
		infoView.setText(getResources().getString(
				success ? R.string.cash_success_info
						: R.string.cash_failure_info));

		TextView confirmView = (TextView) view.findViewById(R.id.confirm_view);
		confirmView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes on every tap, before the fast-click check; only a successful
				// result then calls gotoMain with 4.
				if (dialog != null && !CashActivity_China.this.isFinishing())
					dialog.dismiss();
                if (AppUtils.isFastClick()) {
                    return;
                }
				if (success) {
					gotoMain(4);
				}
			}
		});
	}

}

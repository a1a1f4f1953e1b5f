/*
 * Collects identity details for verification in two modes switched by a checkbox, and sends them
 * through IdCardVerificationPresenter. In the unchecked mode the form needs an ID number, a
 * birthday, a city, a region and a captcha code; the checked mode needs a different ID number, an
 * uploaded photo and a name. onCreate loads the city and region lists, binds the views, builds the
 * three pickers and sets the listeners, in that order. onResume requests an id-card code, and the
 * presenter answers through showIdCardCode, which loads the captcha image. The camera button leads
 * through a permission request to a photo dialog, and onActivityResult stores imagePath. submit
 * checks the fields and calls the presenter, whose results arrive in the show…Verification
 * callbacks.
 */
package com.i7391.i7391App.activity.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageItem;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.base.ActivityStack;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.VerificationView;
import com.i7391.i7391App.presenter.IdCardVerificationPresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.VerificationModel;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.TimePickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomListener;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ConfigLoader;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.util.SiteItem;
import com.i7391.i7391App.util.VerifyCodeGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台省認證
 */
public class VerificationTWActivity extends BaseActivity implements VerificationView, View.OnClickListener {

	/**
	 * Request code for the camera intent, checked in onActivityResult; the album picker uses the
	 * literal 200 instead.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 100;
	private LinearLayout rootLayout, verifyCodeLayout, formLayout, hkIdLayout;
	private ImageView photoView, warningIcon;
	private LinearLayout rejectLayout;
	private TextView rejectText;
	private CheckBox typeCheckBox;
	private EditText numberInput, twIdInput, hkIdInput, nameInput;
	private Button cameraButton, submitButton;
	private ImageView uploadPreview;
	private TextView nameText, birthdayText, cityText, regionText;
	private ArrayList<SiteItem> regionItems = new ArrayList<>();
	private ArrayList<SiteItem> cityItems = new ArrayList<>();
	private UserInfor uInfo;
	private IdCardVerificationPresenter presenter;
	private String idCardCode, timestamp;
	/**
	 * Stays -1 until onCreate reads it from the user info; the value 2 is the only one that builds
	 * and shows a reject reason.
	 */
	private int verifyFlag = -1;
	/**
	 * Set in onActivityResult from a camera shot or an album pick, read by submit, and set to null
	 * by clearImagePath.
	 */
	private String imagePath;// 暫時存儲照片
	/**
	 * Created by createCameraFile and handed to the camera app as a FileProvider URI, so the photo
	 * is written into it.
	 */
	private File tempFile;// 暫時存儲拍攝照片
	private ImageManager imageManager = null;// 相簿讀取類
	private List<PhotoItem> photoList = null;// 相簿圖片list
	/**
	 * cityNo and regionNo are the site ids last chosen in the pickers; submit refuses to send
	 * while either is null or empty.
	 */
	private String rejectReason, rName, cityNo, regionNo;
	private InputFilterHelper inputfilterHelper;
	/**
	 * Formatted date text set by the birthday picker; submit splits it on "-" into year, month and
	 * day.
	 */
	private String birthday;
	/**
	 * Read once when the activity is constructed, from the value AppStorage.appDirectory holds at
	 * that moment.
	 */
	private String cacheDirPath = AppStorage.appDirectory;// 拍照存儲目錄

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true the method ends before the layout is inflated, so no views or
		// pickers are created.
		if (redirectToSplash(savedInstanceState)) return;
		LayoutInflater.from(this).inflate(R.layout.activity_verification_tw, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.identity_title_tw));// 副標題
		showNoticeImage(R.drawable.icon_back);
		noticeFrame.setOnClickListener(this);
		presenter = new IdCardVerificationPresenter(this, this);
		uInfo = ShopApplication.loadUserInfor();
		// The lists are loaded before the pickers are built, because setPicker reads them.
		// bindViews must run before initListeners, which attaches to the bound views.
		if (uInfo != null && !"".equals(uInfo)) {
			verifyFlag = uInfo.getbIsValidateIDCard();
			rName = uInfo.getNcMarkedRealName();
			// Only in state 2 is the reject text built, and bindViews shows it only in that same
			// state.
			if (2 == verifyFlag) {
				rejectReason = "失敗原因：" + uInfo.getNcIDRejectReason();
			}
			// 加载城市数据
			loadCities();
			// 加载区域数据
			loadRegions();
			// 創建綁定View
			bindViews();
			// Dialog出生日期
			initBirthdayPicker();
			// Dialog出生城市
			initCityPicker();
			// Dialog现居城市
			initRegionPicker();
			// 設置監聽器
			initListeners();
		} else {
			// Without user info no views are bound, and the app goes to the main screen instead.
			gotoMain(4);
		}
	}

	/**
	 * Checks run in a fixed order, and the first one that fails shows a two-second dialog and
	 * returns. No request is sent unless every check passes and the network is available.
	 */
	private void submit() {
		if (typeCheckBox.isChecked()) {
			// 港胞/澳胞
			String hkIdNo = hkIdInput.getText().toString();
			if (hkIdNo == null || "".equals(hkIdNo)) {
				showTimedDialog(getResources().getString(R.string.hk_id_number_warning), 2000, false);
				return;
			}
			// The number must be exactly 10 characters, with a first character that
			// RegexValidator.isNumber accepts. For example, "A123456789" fails on its first
			// character, and "12345" fails on its length.
			if (!RegexValidator.isNumber(String.valueOf(hkIdNo.charAt(0))) || hkIdNo.length() != 10) {
				showTimedDialog(getResources().getString(R.string.hk_id_number_format_warning), 2000, false);
				return;
			}
			if (imagePath == null || "".equals(imagePath)) {
				showTimedDialog(getResources().getString(R.string.upload_image), 2000, false);
				return;
			}
			// The photo is compressed and encoded before the name is checked; an encoding failure
			// yields "" and stops here with a prompt to upload the image again.
			String imageBase64 = readImageBase64(imagePath);
			if (imageBase64 == null || "".equals(imageBase64)) {
				showTimedDialog(getResources().getString(R.string.upload_image), 2000, false);
				return;
			}
			String fullName = nameInput.getText().toString();
			if (fullName == null || "".equals(fullName)) {
				showTimedDialog(getResources().getString(R.string.idcard_fullname_remind), 2000, false);
				return;
			} else if (fullName.length() < 1 || fullName.length() > 16) {
				showTimedDialog(getResources().getString(R.string.invalid_fullname), 2000, false);
				return;
			}
			// 認證
			if (checkNetworkAvailable()) {
				presenter.verifyHkIdCardV2(imageBase64, fullName, hkIdNo);
			}
		} else {
			// 台灣
			String tIdNo = twIdInput.getText().toString();
			if (tIdNo == null || "".equals(tIdNo)) {
				showTimedDialog(getResources().getString(R.string.lb_idcard_tw_number), 2000, false);
				return;
			}
			// The number must pass RegexValidator.isTaiwanIdCard and be exactly 10 characters
			// long.
			if (!RegexValidator.isTaiwanIdCard(tIdNo) || tIdNo.length() != 10) {
				showTimedDialog(getResources().getString(R.string.idcard_number_format), 2000, false);
				return;
			}
			String realName = nameInput.getText().toString();
			String bDate = birthday;
			if (bDate == null || "".equals(bDate)) {
				showTimedDialog(getResources().getString(R.string.idcard_birthdate_empty), 2000, false);
				return;
			}
			String cNo = cityNo;
			if (cNo == null || "".equals(cNo)) {
				showTimedDialog(getResources().getString(R.string.idcard_citynumber_empty), 2000, false);
				return;
			}
			String rNo = regionNo;
			if (rNo == null || "".equals(rNo)) {
				showTimedDialog(getResources().getString(R.string.idcard_regionnumber_empty), 2000, false);
				return;
			}
			// For a birthday of "1990-05-07", this gives yy "1990", mm "05" and dd "07". The
			// picker has already removed any leading zeros from the year.
			String yy = birthday.split("-")[0];
			String mm = birthday.split("-")[1];
			String dd = birthday.split("-")[2];
			if (realName == null || "".equals(realName)) {
				showTimedDialog(getResources().getString(R.string.idcard_fullname_remind), 2000, false);
				return;
			} else if (realName.length() < 1 || realName.length() > 16) {
				showTimedDialog(getResources().getString(R.string.invalid_fullname), 2000, false);
				return;
			}
			// Surrounding spaces are trimmed, so input made only of spaces counts as empty.
			String verifyCode = numberInput.getText().toString().trim();
			if (verifyCode == null || "".equals(verifyCode)) {
				showTimedDialog(getResources().getString(R.string.get_verification_code), 2000, false);
				return;
			}
			if (checkNetworkAvailable()) {
				// idCardCode is the id-card code last received in showIdCardCode, sent with the
				// typed code.
				presenter.verifyTwIdCard(realName, yy, mm, dd, cityNo, regionNo, tIdNo, idCardCode, verifyCode);
			}
		}
	}

	/**
	 * 將Date格式化成yyyy-MM-dd格式的日期
	 */
	private String formatDate(Date date) {
		// A new formatter is built on each call, using the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

	public static void resetSoftInputMode(Activity ac) {
		// The keyboard is hidden only while the mode is UNSPECIFIED. The field is then written
		// back to UNSPECIFIED, so the check passes again on the next touch.
		if (ac.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			ac.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			ac.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
		}
	}

	/**
	 * 读取相簿图片
	 */
	private void loadSelectedImages() {
		// Fills photoList, which the album option in showPhotoDialog checks before it opens the
		// picker.
		imageManager = ImageManager.getInstance(this);
		photoList = imageManager.getAlbumList(false);
	}

	/**
	 * 加载区域数据
	 */
	private void loadRegions() {
		// Both loaders call ConfigLoader.getInstance; the lists are appended to, so calling this twice
		// would duplicate entries.
		ConfigLoader.getInstance(this);
		// regionPicker indexes into this list by the wheel position, so the list must be filled
		// before initRegionPicker runs.
		regionItems.addAll(ConfigLoader.getApplyReasons());
	}

	/**
	 * 加载城市数据
	 */
	private void loadCities() {
		ConfigLoader.getInstance(this);
		// Fills cityItems, which cityPicker displays and indexes by position.
		cityItems.addAll(ConfigLoader.getCities());
	}

	/**
	 * 創建綁定View
	 */
	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.verify_root_layout);
		// Attaches keyboard-hiding touch listeners to every view under the root, recursively.
		setUpUI(rootLayout);
		rejectLayout = (LinearLayout) findViewById(R.id.reject1_layout);
		rejectText = (TextView) findViewById(R.id.reject1_text);
		typeCheckBox = (CheckBox) findViewById(R.id.taiwan_hongkong_cb);
		nameText = (TextView) findViewById(R.id.name_text);
		warningIcon = (ImageView) findViewById(R.id.name_warning_icon);
		// The reject row is visible only for verifyFlag 2; in every other state it is hidden.
		if (2 == verifyFlag) {
			rejectText.setText(rejectReason);
			rejectLayout.setVisibility(View.VISIBLE);
		} else {
			rejectLayout.setVisibility(View.GONE);
		}
		nameText.setText(rName);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.verify_code_layout);
		formLayout = (LinearLayout) findViewById(R.id.reject_form_layout);
		photoView = (ImageView) findViewById(R.id.verify_code_img);
		numberInput = (EditText) findViewById(R.id.verify_code_input);
		twIdInput = (EditText) findViewById(R.id.idcard_number_input);
		birthdayText = (TextView) findViewById(R.id.birthday_text);
		cityText = (TextView) findViewById(R.id.city_text);
		regionText = (TextView) findViewById(R.id.region_text);
		hkIdLayout = (LinearLayout) findViewById(R.id.hk_layout);
		hkIdInput = (EditText) findViewById(R.id.idcard_hk_number_input);
		cameraButton = (Button) findViewById(R.id.camera_btn);
		uploadPreview = (ImageView) findViewById(R.id.upload_preview);
		nameInput = (EditText) findViewById(R.id.fullname_input);
		submitButton = (Button) findViewById(R.id.lb_submit);
	}

	/**
	 * 初始化現居地
	 */
	private void initRegionPicker() {
		// 創建選項選擇器 自定義佈局
		OptionsPickerView.Builder optionRegion = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// Only the first wheel index is used. The entry's name is shown in regionText, and
				// its site id becomes regionNo, which submit sends.
				String cityName = regionItems.get(options1).getName();
				regionNo = regionItems.get(options1).getSiteId();// 區域號碼
				regionText.setText(cityName);
			}
		});
		optionRegion.setLayoutRes(R.layout.map_pickerview_options, new CustomListener() {
			@Override
			public void customLayout(View v) {
				final TextView tvSubmit = (TextView) v.findViewById(R.id.lb_submit);
				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm view in the custom layout calls returnData and then
						// dismisses the picker. regionPicker is read only when the view is
						// clicked, after build has assigned it.
						regionPicker.returnData();
						regionPicker.dismiss();
					}
				});
			}
		});
		optionRegion.setContentTextSize(20, true);
		optionRegion.setDividerColor(0xFF444444);
		// The wheel starts on the first entry of regionItems.
		optionRegion.setSelectOptions(0);
		optionRegion.setBgColor(0xFFFFFFFF);
		optionRegion.setLineSpacingMultiplier(1.6f);
		optionRegion.setCyclic(false);
		optionRegion.setOutSideColor(0x66000000);
		regionPicker = optionRegion.build();
		// The picker is given the list as it stands now; entries added later are not handled here.
		regionPicker.setPicker(regionItems);
	}

	// 選擇器
	private OptionsPickerView regionPicker, cityPicker;
	private TimePickerView birthdayPicker;

	/**
	 * 初始化出生地
	 */
	private void initCityPicker() {
		OptionsPickerView.Builder optionCity = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				String cityName = cityItems.get(options1).getName();
				// The site id of the chosen entry becomes cityNo, which submit requires and sends.
				cityNo = cityItems.get(options1).getSiteId();
				cityText.setText(cityName);
			}
		});
		optionCity.setLayoutRes(R.layout.map_pickerview_options, new CustomListener() {
			@Override
			public void customLayout(View v) {
				final TextView tvSubmit = (TextView) v.findViewById(R.id.lb_submit);
				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming works the same way as in the region picker: returnData, then
						// dismiss.
						cityPicker.returnData();
						cityPicker.dismiss();
					}
				});
			}
		});
		optionCity.setContentTextSize(18, true);
		optionCity.setLineSpacingMultiplier(1.6f);
		optionCity.setDividerColor(0xFF444444);
		optionCity.setBgColor(0xFFFFFFFF);
		optionCity.setCyclic(false);
		optionCity.setOutSideColor(0x66000000);
		cityPicker = optionCity.build();
		cityPicker.setPicker(cityItems);
	}

	/**
	 * 初始化出生日期
	 */
	private void initBirthdayPicker() {
		//时间选择器 ，自定义布局
		Calendar currentDate = Calendar.getInstance();// 当前日期
		Calendar startDate = Calendar.getInstance();// 起始日期
		// Calendar months are zero-based, so month 1 here is February, and month 2 in endDate is
		// March. The year is passed as it stands.
		startDate.set(80, 1, 23);
		Calendar endDate = Calendar.getInstance();// 终止日期
		endDate.set(2027, 2, 28);
		TimePickerView.Builder timeBuilder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				String dateChoose = formatDate(date);
				// Leading zeros are stripped from the start of the text. For example, "0080-02-23"
				// becomes "80-02-23", while "1990-05-07" is unchanged.
				dateChoose = dateChoose.replaceFirst("^0+", "");
				birthday = dateChoose;
				birthdayText.setText(birthday);
			}
		});

		timeBuilder.isCenterLabel(true);
		// The wheels open on the current date, within the range set below.
		timeBuilder.setDate(currentDate);
		timeBuilder.setLineSpacingMultiplier(1.6f);
		timeBuilder.setRangeDate(startDate, endDate);
		timeBuilder.setLayoutRes(R.layout.map_pickerview_time, new CustomListener() {
			@Override
			public void customLayout(View v) {
				final Button tvSubmit = (Button) v.findViewById(R.id.lb_submit);
				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						birthdayPicker.returnData();
						birthdayPicker.dismiss();
					}
				});
			}
		});
		// Only the year, month and day columns are shown; the hour, minute and second columns are
		// hidden.
		timeBuilder.setType(new boolean[]{true, true, true, false, false, false});
		timeBuilder.setLabel("", "", "", "", "", ""); // 空字符串隐藏对应的label
		timeBuilder.isDialog(false);
		timeBuilder.setDividerColor(0xFF444444);
		birthdayPicker = timeBuilder.build();
	}

	/**
	 * 設置監聽器
	 */
	private void initListeners() {
		// 姓名輸入限制
		if (inputfilterHelper == null) {
			inputfilterHelper = InputFilterHelper.getInstance();
		}
		typeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching mode clears the name and the ID field of the mode being left. Only
				// switching back to the unchecked mode asks for a fresh id-card code.
				nameInput.setText("");
				if (isChecked) {
					hkIdLayout.setVisibility(View.VISIBLE);
					verifyCodeLayout.setVisibility(View.GONE);
					formLayout.setVisibility(View.GONE);
					twIdInput.setText("");
				} else {
					hkIdLayout.setVisibility(View.GONE);
					verifyCodeLayout.setVisibility(View.VISIBLE);
					formLayout.setVisibility(View.VISIBLE);
					hkIdInput.setText("");
					if (checkNetworkAvailable()) {
						presenter.requestIdCardCode();
					}
				}
			}
		});
		// Limits the name to 16 characters, the same bound that submit checks.
		inputfilterHelper.limitInput(nameInput, 16);
		cameraButton.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		cityText.setOnClickListener(this);
		regionText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		photoView.setOnClickListener(this);
		warningIcon.setOnClickListener(this);
	}

	/**
	 * 申请摄像头、读取相簿权限
	 */
	private void requestCameraPermission() {
		// Camera access is needed to take a photo, and storage access is needed to read the album
		// and write the temporary file.
		String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		requestPermissionsWithCallback(permissions, new SelectionListener() {

			@Override
			public void onDeniedForever(List<String> items) {
				String permissionsMessage = "";
				// The message depends only on the first denied permission. If that permission is
				// none of those checked here, the message stays empty.
				if (items.get(0).equals(Manifest.permission.CAMERA)) {
					permissionsMessage = getResources().getString(R.string.csir_permission_camera);
				} else if (items.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
						|| items.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					permissionsMessage = getResources().getString(R.string.csir_permission_storage);
				}
				new AlertDialog.Builder(VerificationTWActivity.this).setMessage(permissionsMessage)
						.setPositiveButton(getResources().getString(R.string.dp_setting), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openAppSettings();
							}
						})
						.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).show();
			}

			@Override
			public void onGranted() {
				// The album list is loaded before the dialog opens, so the album option can tell
				// whether any photos exist.
				loadSelectedImages();
				showPhotoDialog(uploadPreview);
			}

			@Override
			public void onDenied(List<String> items) {
				String permissionsMessage = "";
				if (items.get(0).equals(Manifest.permission.CAMERA)) {
					permissionsMessage = getResources().getString(R.string.csir_permission_camera);
				} else if (items.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					permissionsMessage = getResources().getString(R.string.csir_permission_storage);
				}
				new AlertDialog.Builder(VerificationTWActivity.this).setMessage(permissionsMessage)
						.setPositiveButton(getResources().getString(R.string.dp_setting), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openAppSettings();
							}
						})
						.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).show();

			}
		});
	}

	/**
	 * Compresses the photo to a new file, decodes it, and returns it as Base64. Any exception,
	 * including the one raised when compressImageFile returns null, ends in an empty string.
	 */
	private String readImageBase64(String imagePath) {
		try {
			File file = compressImageFile(imagePath);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			String base64Img = toBase64(bitmap);
			if (base64Img != null && !"".equals(base64Img)) {
				return base64Img;
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * 權限全部已授予
	 */
	private void notifyPermissionGranted() {
		// The three notify methods forward to whichever callback requestPermissionsWithCallback
		// stored last, and do nothing while none is set.
		if (permissionCallback != null) {
			permissionCallback.onGranted();
		}
	}

	/**
	 * 權限被拒絕
	 */
	private void notifyPermissionDenied(List<String> items) {
		if (permissionCallback != null) {
			permissionCallback.onDenied(items);
		}
	}

	/**
	 * 權限被拒絕且不再詢問
	 */
	private void notifyPermissionNeverAsk(List<String> items) {
		if (permissionCallback != null) {
			permissionCallback.onDeniedForever(items);
		}
	}

	/**
	 * 壓縮圖片
	 */
	private File compressImageFile(String imagePath) {
		// Decodes the photo, shrinks it with ImageUtils.compressBitmap, and saves the result as a
		// JPEG file. Any exception returns null.
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			bitmap = ImageUtils.compressBitmap(bitmap, this, true);
			return ImageUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 在指定目录创建一个空的文件用于存储生成的图片
	 */
	private void createCameraFile() {
		// The directory is created if it is missing. Each file name is the current time in
		// milliseconds, so each shot gets a new empty file.
		File vDirPath = new File(cacheDirPath);
		if (!vDirPath.exists()) {
			vDirPath.mkdirs();
		}
		tempFile = new File(cacheDirPath, System.currentTimeMillis() + ".jpg");
		tempFile.delete();
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the dialog is shown, but tempFile still points at the file that could
				// not be created.
				showTimedDialog(getResources().getString(R.string.tip_camera_fail), 2000, false);
			}
		}
	}

	/**
	 * 讀取拍攝圖片角度
	 */
	private static int readExifRotation(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing or normal orientation tag falls through to the default case and leaves the
			// angle at 0. An IOException also returns 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 關閉頁面的時候清空圖片存儲路徑
	 */
	private void clearImagePath() {
		imagePath = null;
		if (tempFile != null && tempFile.exists()) tempFile.delete();
	}

	/**
	 * 將圖片旋轉指定角度
	 */
	private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		AppLog.logDebug("angle2=" + angle);
		// Filtering is enabled, so the rotated copy is smoothed rather than sampled by nearest
		// pixel.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 彈出上傳憑證選擇
	 */
	private void showPhotoDialog(final View v) {
		// A new dialog is built on each call. The check avoids showing a dialog on an activity
		// that is closing.
		if (isFinishing()) {
			return;
		}
		//重新初始化圖片選擇用的Dialog
		View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_upload_photo, null);
		final TextView vTakePhoto = (TextView) outerView.findViewById(R.id.take_photo);
		TextView vSelectFromAlbum = (TextView) outerView.findViewById(R.id.select_from_album);
		Button vCancel = (Button) outerView.findViewById(R.id.dialog_dismiss);
		final Dialog photoDialog = new Dialog(this, R.style.Theme_Light_Dialog);
		//設置不顯示Dialog的title
		photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		photoDialog.setContentView(outerView);
		photoDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		photoDialog.setCancelable(true);
		photoDialog.show();
		//設置Diaog出現的位置和寬度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
		lp.dimAmount = (float) 0.8;
		// The dialog takes five sixths of the screen width, so a 1080-pixel-wide screen gives 1080
		// - 180 = 900. It sits at the bottom of the screen.
		lp.width = screenWidth - (screenWidth / 6);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		photoDialog.getWindow().setAttributes(lp);

		vSelectFromAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}
				// The picker is not opened when the album list loaded in onGranted is empty or
				// missing.
				if (photoList == null || photoList.size() < 1) {
					showTimedDialog(getResources().getString(R.string.tip_album_empty), 2000, false);
					return;
				}
				Intent intent = new Intent(VerificationTWActivity.this, PickPhotoActivity.class);
				// At most one image can be picked; the result returns with request code 200.
				intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 1);
				startActivityForResult(intent, 200);
				//dismiss dialog
				if (!isFinishing() && photoDialog != null) {
					photoDialog.dismiss();
				}
			}
		});
		final File cacheDir = new File(cacheDirPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		vTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}
				//dismiss dialog
				if (!isFinishing() && photoDialog != null) {
					photoDialog.dismiss();
				}
				//拍照
				if (isCameraAvailable()) {
					// A photo can be taken only when the camera is available and external storage
					// is mounted; otherwise an error dialog is shown.
					if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						try {
							createCameraFile();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The authority is the package name plus ".provider". Write access is
							// granted to every activity that can handle the capture intent, so the
							// chosen camera app can write into tempFile.
							Uri imageUri = FileProvider.getUriForFile(VerificationTWActivity.this,
									getApplicationContext().getPackageName() + ".provider", tempFile);
							List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
									PackageManager.MATCH_DEFAULT_ONLY);
							// When no activity can take the picture, an error is shown and no
							// intent is started.
							if (resInfoList.size() == 0) {
								showTimedDialog(getResources().getString(R.string.system_error), 2000, false);
								return;
							}
							for (ResolveInfo resolveInfo : resInfoList) {
								String packageName = resolveInfo.activityInfo.packageName;
								grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
						} catch (ActivityNotFoundException e) {
							showTimedDialog(getResources().getString(R.string.system_error), 2000, false);
							e.printStackTrace();
						}

					} else {
						showTimedDialog(getResources().getString(R.string.tip_mount_fail), 2000, false);
					}
				} else {
					// 摄像头无法使用
					String permissionsMessage = getResources().getString(R.string.csir_permission_camera);
					showErrorDialog(permissionsMessage);
				}
			}
		});

		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isFastClick()) {
					return;
				}
				//dismiss dialog
				if (!isFinishing() && photoDialog != null) {
					photoDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
			if (tempFile != null && tempFile.exists()) {
				//以壓縮方式讀取臨時文件，也就是用戶拍照後生成的本地文件
				final BitmapFactory.Options cmpOptions = new BitmapFactory.Options();
				// The preview is decoded at one eighth of each side, so a 4000x3000 photo becomes
				// 500x375. The upload later reads imagePath again at full size.
				cmpOptions.inSampleSize = 8;
				imagePath = tempFile.getAbsolutePath();
				AppLog.logDebug("imgPath=" + imagePath);
				// 按拍攝角度旋轉圖片
				int angle = readExifRotation(tempFile.getAbsolutePath());
				Bitmap anchorBitmap = BitmapFactory.decodeFile(tempFile.getPath(), cmpOptions);
				if (anchorBitmap != null) {
					Bitmap resizedBitmap = rotateBitmap(angle, anchorBitmap);
					uploadPreview.setImageBitmap(resizedBitmap);
				}
			}
		}

		//--------相冊--------//
		AppLog.logDebug("相册");
		//選擇圖片
		if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
			// Only the first selected item is used.
			final List<ImageItem> selectList = (List<ImageItem>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
			if (null != selectList && selectList.size() > 0) {
				ImageItem photoItem = selectList.get(0);
				// 有縮略圖時優先取縮略圖
				String tempPhotoPath = photoItem.getImagePath();
				File tempImageFile = new File(tempPhotoPath);
				if (tempImageFile.exists()) {
					imagePath = photoItem.getImagePath();
					if (photoItem.getThumbnailPath() != null && new File(photoItem.getThumbnailPath()).exists()) {
						imagePath = photoItem.getThumbnailPath();// 縮略圖
					}
				} else {
					// 原圖不存在時，判斷是否有縮略圖
					if (photoItem.getThumbnailPath() != null && new File(photoItem.getThumbnailPath()).exists()) {
						imagePath = photoItem.getThumbnailPath();// 縮略圖
					}
				}
				//以壓縮方式讀取選擇的圖片
				final BitmapFactory.Options cmpOptions = new BitmapFactory.Options();
				cmpOptions.inSampleSize = 8;
				// 按拍攝角度旋轉圖片
				int angle = readExifRotation(imagePath);
				Bitmap anchorBitmap = BitmapFactory.decodeFile(imagePath, cmpOptions);
				if (anchorBitmap != null) {
					Bitmap resizedBitmap = rotateBitmap(angle, anchorBitmap);
					uploadPreview.setImageBitmap(resizedBitmap);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// In the unchecked mode, a fresh id-card code is requested on every resume, including the
		// return from the camera or the album.
		super.onResume();
		sendScreenView("identity authentication tw", "", "");
		if (!typeCheckBox.isChecked()) {
			if (checkNetworkAvailable()) {
				presenter.requestIdCardCode();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the album list that loadSelectedImages filled.
		if (photoList != null) {
			photoList.clear();
		}
		super.onDestroy();
	}

	public void setUpUI(final View view) {
		// Each view that is not an EditText gets a touch listener that hides the keyboard. The
		// listener returns false, so the touch still reaches the view's own handling.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					resetSoftInputMode(VerificationTWActivity.this);
					AppUtils.hideSoftInputForView(VerificationTWActivity.this, view);
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			// Recursing into each child applies the same listener to the whole tree below the
			// root.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { //輪詢所有的子View
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpUI(innerView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case first ignores clicks that AppUtils.isFastClick reports as too quick.
		switch (v.getId()) {
			case R.id.noticeframe:
				if (AppUtils.isFastClick()) return;
				// 返回按鈕
				clearImagePath();
				resetSoftInputMode(this);
				AppUtils.hideSoftInputForView(this, v);
				if (ActivityStack.isSingleActivity()) {
					gotoMain(4);
				} else {
					finish();
				}
				break;
			case R.id.birthday_text:
				if (AppUtils.isFastClick()) {
					return;
				}
				if (birthdayPicker != null) {
					birthdayPicker.show();
				}
				break;
			case R.id.city_text:
				if (AppUtils.isFastClick()) {
					return;
				}
				// The city and region pickers open only once their lists have entries.
				if (cityItems != null && cityItems.size() > 0 && cityPicker != null) {
					cityPicker.show();
				}
				break;
			case R.id.region_text:
				if (AppUtils.isFastClick()) {
					return;
				}
				if (regionItems != null && regionItems.size() > 0 && regionPicker != null) {
					regionPicker.show();
				}
				break;
			case R.id.lb_submit:
				if (AppUtils.isFastClick()) {
					return;
				}
				submit();
				break;
			case R.id.verify_code_img:
				if (AppUtils.isFastClick()) {
					return;
				}
				// Tapping the captcha image requests a new id-card code, which in turn reloads the
				// image.
				if (checkNetworkAvailable()) {
					presenter.requestIdCardCode();
				}
				break;
			case R.id.camera_btn:
				if (AppUtils.isFastClick()) {
					return;
				}
				requestCameraPermission();
				break;
			case R.id.name_warning_icon:
				if (AppUtils.isFastClick()) {
					return;
				}
				showErrorDialog("如果您填寫的姓名與身份證不符，將無法進行提款，請聯絡客服申訴修改");
				break;
		}
	}

	@Override
	public void showIdCardCode(String code, boolean success) {
		// success true means code is the key of the captcha image; false means it is an error
		// message to show.
		if (success) {
			idCardCode = code;
			// Each successful code gets a new value from VerifyCodeGenerator, which is passed with
			// the code to load the image.
			timestamp = VerifyCodeGenerator.generateVerifyCode();
			if (checkNetworkAvailable()) {
				presenter.loadIdCardImage(photoView, idCardCode, timestamp);
			}
		} else {
			showTimedDialog(code, 3000, false);
			photoView.setImageResource(R.drawable.img_nopic);
		}
	}

	// <editor-fold desc="Listener">
	/** 動態權限回調 */
	private SelectionListener permissionCallback;

	public void setPermissionCallback(SelectionListener callback) {
		this.permissionCallback = callback;
	}

	@Override
	public void onApiResult(String message, int errCode, Object tag) {
		// After any API message in the unchecked mode, a new id-card code is requested, so the
		// captcha on screen changes.
		showTimedDialog(message, 3000, false);
		if (!typeCheckBox.isChecked()) {
			if (checkNetworkAvailable()) {
				presenter.requestIdCardCode();
			}
		}
	}
	// </editor-fold>

	// <editor-fold desc="VerificationView">
	@Override
	public void showHkIdCardVerification(VerificationModel model) {}

	@Override
	public void showTwChildIdCardVerification(VerificationModel model) {
		// Only a model of type 2 is handled. Its data is parsed as JSON, and the "status" field
		// selects success or failure.
		if (model != null && model.getType() == 2) {
			try {
				JSONObject result = new JSONObject(model.getData());
				if (result.getBoolean("status")) {
					sendEvent("identity authentication", "tw success", "");
					showTimedDialog(getResources().getString(R.string.submit_success), 1000, true);
					// The move to the main screen is posted 1100 ms after the 1000 ms success
					// dialog, so it happens after the dialog has had its time.
					Handler handler = new Handler();
					Runnable runner = new Runnable() {
						@Override
						public void run() {
							gotoMain(4);
						}
					};
					handler.postDelayed(runner, 1100);
				} else {
					sendEvent("identity authentication", "tw fail", getErrCode(result) + "_" + result.getString("info"));
					// Session or login errors open the login-expired dialog. Other failures show
					// the server's "info" text.
					if (handleSessionMessage(result.getString("info")) || handleLoginCode(getErrCode(result))) {
						showLoginExpiredDialog(false);
					} else {
						showTimedDialog(result.getString("info"), 3000, false);
					}
				}
			} catch (JSONException e1) {
				sendEvent("identity authentication", "tw fail", "json解析异常");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
				e1.printStackTrace();
			}
		} else {
			sendEvent("identity authentication", "tw fail", "-1");
			showTimedDialog("伺服器不給力", 3000, false);
		}
	}

	@Override
	public void showOsIdCardVerification(VerificationModel model) {}

	@Override
	public void showMacauIdCardVerification(VerificationModel model) {}

	@Override
	public void showTwIdCardVerification(VerificationModel model) {
		// Handled the same way as showTwChildIdCardVerification, except that this callback accepts
		// only model type 1.
		if (model != null && model.getType() == 1) {
			try {
				JSONObject result = new JSONObject(model.getData());
				if (result.getBoolean("status")) {
					sendEvent("identity authentication", "tw success", "");
					showTimedDialog(getResources().getString(R.string.submit_success), 1000, true);
					Handler handler = new Handler();
					Runnable runner = new Runnable() {
						@Override
						public void run() {
							gotoMain(4);
						}
					};
					handler.postDelayed(runner, 1100);
				} else {
					sendEvent("identity authentication", "tw fail", getErrCode(result) + "_" + result.getString("info"));
					if (handleSessionMessage(result.getString("info")) || handleLoginCode(getErrCode(result))) {
						showLoginExpiredDialog(false);
					} else {
						showTimedDialog(result.getString("info"), 3000, false);
					}
				}
			} catch (JSONException e1) {
				sendEvent("identity authentication", "tw fail", "json解析异常");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
				e1.printStackTrace();
			}
		} else {
			sendEvent("identity authentication", "tw fail", "-1");
			showTimedDialog("伺服器不給力", 3000, false);
		}
	}
	// </editor-fold>

	/**
	 * 申请权限
	 */
	public void requestMissingPermissions(@NonNull String[] permissions) {
		// Permissions that are already granted are skipped. When none are missing, the callback's
		// onGranted runs at once, without a system prompt.
		List<String> deniedPermissions = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}
		if (deniedPermissions.isEmpty()) {
			notifyPermissionGranted();
		} else {
			// The runtime request, with request code 1, is made only on API 23 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] mListPermissions = new String[deniedPermissions.size()];
				requestPermissions(deniedPermissions.toArray(mListPermissions), 1);
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int permissionRequestCode, @NonNull String[] permissions, @NonNull int[] grantedResults) {
		super.onRequestPermissionsResult(permissionRequestCode, permissions, grantedResults);
		// Only request code 1 with at least one result is handled.
		if (permissionRequestCode == 1 && grantedResults.length > 0) {
			List<String> items = new ArrayList<String>();
			// Collects the permissions that were not granted. For example, if CAMERA is granted
			// and storage is refused, the list holds only the storage permission.
			for (int i = 0; i < grantedResults.length; i++) {
				if (grantedResults[i] != PackageManager.PERMISSION_GRANTED) {
					items.add(permissions[i]);
				}
			}
			if (items.isEmpty()) {
				// All of the permissions have been granted
				notifyPermissionGranted();
			} else {
				/**
				 * Users have checked don't ask again or they just deny to
				 * authorize for a moment
				 */
				for (String item : items) {
					// As soon as any denied permission can no longer show a rationale, the whole
					// denied list is reported as never-ask, and the plain denied callback is
					// skipped.
					if (!shouldShowRequestPermissionRationale(item)) {
						// Users have checked don't ask again
						notifyPermissionNeverAsk(items);
						return;
					}
				}
				notifyPermissionDenied(items);
			}
		}
	}

	/**
	 * 含动态权限申请
	 */
	public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
		// The callback is stored before the request, because requestMissingPermissions may call
		// onGranted right away.
		setPermissionCallback(callback);
		requestMissingPermissions(permissions);
	}

	public String toBase64(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The photo is re-encoded as JPEG at quality 40. Base64.DEFAULT breaks the output into
		// lines.
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
}

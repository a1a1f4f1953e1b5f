/*
 * Collects a game-account sale listing and submits it through ReleaseSellPresenter. The listing
 * holds a title, a price with optional two-way currency conversion, account details, five yes/no
 * flags, a description and up to four photos. onCreate validates the intent extras, fixes the
 * category defaults, binds the views and wires the listeners. onResume then asks the presenters
 * for the exchange rate, the price bounds and the release limit; their callbacks fill priceRate,
 * minPrice/maxPrice and releaseCount/limitCount, which submitSale checks later. Photos from the
 * camera or the picker land in imageItems, whose entry 0 is always the add-photo cell. At submit,
 * each real photo is rescaled, recompressed and Base64-encoded into one comma-joined string.
 */
package com.i7391.i7391App.activity.sell;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.ReleaseSellView;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.presenter.ReleaseSellPresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.zxing.CameraUtils;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for both presenters, so server replies arrive through the show* methods below.
 * It also handles the back and submit clicks itself in onClick.
 */
public class ReleaseSellActivity_Game_Account extends BaseActivity implements ReleaseSellView, GoodsFlagView, View.OnClickListener  {

	private TextView titleView;

	private ImeOptionShowMoreLineEditText titleEdit;

	private EditText priceEdit;

	private TextView tipView;

	private EditText convertedPriceEdit;

	private LinearLayout phoneLayout;

	private EditText accountNameEdit;

	private EditText roleNameEdit;

	private EditText levelEdit;

	private EditText jobEdit;

	private RadioButton yesRadioA;

	private RadioButton noRadioA;

	private RadioGroup groupA;

	private RadioButton yesRadioB;

	private RadioButton noRadioB;

	private RadioGroup groupB;

	private RadioButton yesRadioC;

	private RadioButton noRadioC;

	private RadioGroup groupC;

	private RadioButton yesRadioD;

	private RadioButton noRadioD;

	private RadioGroup groupD;

	private RadioButton yesRadioE;

	private RadioButton noRadioE;

	private RadioGroup groupE;

	private TextView descCounterView;

	private ImeOptionShowMoreLineEditText descriptionEdit;

	private CheckBox bargainCheck;

	private EditText bargainAmountEdit;

	private TextView priceHintView;

	private RadioButton typeRadioA;

	private RadioButton typeRadioB;

	private RadioButton typeRadioC;

	private RadioGroup typeGroup;

	private EditText customNameEdit;

	private LinearLayout bargainLayout;

	private Button submitButton;

	/**
	 * Together with payType, channel, sellMode, deliveryMode, payMode, remark and stockFlag, this
	 * is fixed by applyGoodsCategory and only passed through to submitRelease.
	 */
	private int deliveryType;

	private int payType;

	private String channel;

	private int sellMode;

	/**
	 * Set to 1 when typeRadioA is chosen and 0 for the other two types. At submit, 0 makes
	 * submitSale send the text of customNameEdit as accountTypeText.
	 */
	private int accountTypeFlag;

	/**
	 * Set to 0, 2 or 3 from typeGroup. When the custom name is left empty, submitSale uses it to
	 * pick the fallback hint text.
	 */
	private int accountTypeCode;

	private String accountTypeText;

	/**
	 * flagA to flagE hold 1 for the yes button and 0 for the no button of groups A to E.
	 * applyGoodsCategory starts them all at 1, so a group the user never touches submits 1.
	 */
	private int flagA;

	private int flagB;

	private int flagC;

	private int flagD;

	private int flagE;

	private int deliveryMode;

	private int payMode;

	/**
	 * Taken from bargainAmountEdit only while bargainCheck is ticked; in every other path it is
	 * reset to 0 before submit.
	 */
	private int extraAmount;

	//出售數量
	private int releaseCount;

	//商品銷售數量上限
	private int limitCount;

	//商品最高價格 
	private String maxPrice;

	//商品最低價格
	private String minPrice;

	private String description;

	private String remark;

	/**
	 * Rebuilt on every submit as the comma-joined Base64 of each real photo. It stays empty when
	 * the list holds only the add-photo cell.
	 */
	private String imageUrls;

	/**
	 * Intent string that applyGoodsCategory parses as an int. It is also sent to loadReleaseLimit
	 * and submitRelease unchanged.
	 */
	private String goodsCates;

	/**
	 * priceAlt, priceValue, priceDisplay and priceForSubmit all receive the same priceText string
	 * in submitSale.
	 */
	private String priceAlt;

	private String priceValue;

	private int stockFlag;

	private String goodsTitle;

	private String goodsName;

	/**
	 * Read from the stored UserInfor in findViews. It picks the price input type, the default
	 * price bounds and which server rate is kept. The value 1 also switches off both conversion
	 * watchers and the decimal trimming.
	 */
	private int userType;

	private String priceText;

	//角色名稱
	private String roleName;

	//職業
	private String jobName;

	//帳號名稱
	private String accountName;

	//帳號等級
	private int level;

	private String priceDisplay;
	private String priceForSubmit;

	private String unitType;

	private int goodsId;

	private int serverId;

	private LinearLayout imageLayout;

	private ReleaseSellPresenter sellPresenter;

	private RateChargePresenter ratePresenter;

	/**
	 * Stays null until showGoodsFlag finds a rate whose currency type equals userType. While it is
	 * null, both watchers skip conversion.
	 */
	private PriceRate priceRate;

	private DecimalFormat priceFormat;

	private ImageManager imagePicker = null;

	/**
	 * Only its size is used, as a gate: the album option opens the picker only when this list from
	 * ImageManager has at least one item.
	 */
	private List<PhotoItem> selectedImages = null;
	/**
	 * Request code for the camera intent; the album picker uses the literal 200 instead.
	 */
	private int cameraRequestCode = 100;

	private String imageDir = AppStorage.appDirectory;
	/**
	 * Created just before the camera intent is launched. onActivityResult reads the photo straight
	 * from this file because the intent writes to it through EXTRA_OUTPUT.
	 */
	private File cameraFile;

	/**
	 * Entry 0 is the placeholder made by initDefaultImageList, and real photos start at index 1. A
	 * size of 5 therefore means four photos, which is the limit.
	 */
	private List<PhotoItem2> imageItems;

	private RecyclerView imageRecycler;
	private RecyclerAdapter<PhotoItem2> imageAdapter;

	/**
	 * The adapter binds position 0 as the add-photo button with its delete icon hidden. Every
	 * other position is decoded from its path and rotated by its EXIF angle. This must run after
	 * findViews has set imageRecycler and after initDefaultImageList has created imageItems.
	 */
	private void setupImageGrid() {
		imageAdapter = new RecyclerAdapter<PhotoItem2>(this, com.i7391.i7391App.R.layout.item_cell_image) {
			@Override
			protected void convert(final RecyclerViewHolder holder, final PhotoItem2 item) {

				if (holder.getPosition() == 0) {
					holder.setImageResource(com.i7391.i7391App.R.id.imageView, R.drawable.camera_add);
					holder.setVisible(com.i7391.i7391App.R.id.deleteImage, false);
				} else {
					holder.setVisible(com.i7391.i7391App.R.id.deleteImage, true);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at one eighth of each side for the thumbnail, so a 4000x3000 photo
					// becomes 500x375 and uses 1/64 of the memory.
					options.inSampleSize = 8;

					if (item.getPath() != null && !"".equals(item.getPath())) {
						// BitmapFactory does not apply the EXIF orientation, so the angle is read
						// from the file separately and applied after decoding.
						int angle = getExifRotation(item.getPath());
						Bitmap bm = BitmapFactory.decodeFile(item.getPath(), options);
						if (bm != null) {
							bm = rotateBitmap(angle, bm);
							holder.setImageBitmap(com.i7391.i7391App.R.id.imageView, bm);
						}

					} else {
						// Drop entries without a usable file path
						imageItems.remove(holder.getPosition());
						// Refilling the adapter from imageItems keeps adapter positions in step
						// with list indexes, which the click handlers rely on when they remove by
						// position.
						imageAdapter.clear();
						imageAdapter.addAll(imageItems);
					}
				}

				holder.setVisible(com.i7391.i7391App.R.id.image_add_word, holder.getPosition() == 0);

				// Only a tap on position 0 does anything once the camera permission is present;
				// taps on photo cells pass the checks and then fall through.
				holder.setOnClickListener(com.i7391.i7391App.R.id.imageView, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtils.isFastClick()) {
							return;
						}

						if (CameraUtils.hasCameraPermission(ReleaseSellActivity_Game_Account.this)) {
							if (holder.getPosition() == 0) {
								// Five entries means the placeholder plus four photos, so the
								// limit message is shown instead of the picker.
								if (imageItems.size() == 5) {
									showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.upload_image_max), 2000, false);
								} else {
									// The pick dialog is opened from the permission callback's
									// onGranted, and only after the camera and storage permissions
									// are all granted.
									checkPhotoPermissions();
								}
							}
						} else {
							// Without camera permission, the dialog's right button opens the app
							// settings and the left button just closes the dialog.
							AppUtils.showMessageDialog(ReleaseSellActivity_Game_Account.this, "", getResources().getString(com.i7391.i7391App.R.string.goods_try_make_permission), "", "",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
												case com.i7391.i7391App.R.id.dialog_cancel:
													AppUtils.dismissDialog();
													break;
												case com.i7391.i7391App.R.id.dialog_confirm:
													openAppSettings();
													AppUtils.dismissDialog();
												default:
													break;
											}
										}
									});
						}
					}
				});
			
				// The delete icon is hidden on position 0, so the placeholder cannot be removed
				// from here. The photo is removed by its current position and the adapter is
				// refilled.
				holder.setOnClickListener(com.i7391.i7391App.R.id.deleteImage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtils.isFastClick()) {
							return;
						}
						imageItems.remove(holder.getPosition());
						imageAdapter.clear();
						imageAdapter.addAll(imageItems);
						notifyDataSetChanged();
					}
				});

			}
		};

		imageRecycler.setAdapter(imageAdapter);
		// At this point imageItems holds only the placeholder, so the strip starts with just the
		// add-photo cell.
		imageAdapter.addAll(imageItems);


	}


	/**
	 * Creates the list only when it is null and seeds it with the placeholder: name "-1" and empty
	 * path and thumbnail. This keeps index 0 reserved for the add-photo cell.
	 */
	private void initDefaultImageList() {

		if (imageItems == null) {
			imageItems = new ArrayList<PhotoItem2>();
			PhotoItem2 item = new PhotoItem2();
			item.setName("-1");
			item.setPath("");
			item.setThumbnailPath("");
			imageItems.add(item);
		}
	}

	/**
	 * Called only from the permission-granted callback, so the device photo list is read after
	 * storage access is allowed.
	 */
	private void loadImagePicker() {
		imagePicker = ImageManager.getInstance(this);
		selectedImages = imagePicker.getAlbumList(false);
	}


	/**
	 * Must run after findViews, because every listener writes into a view or field bound there.
	 * Each listener keeps a field in step with its control so that submitSale can read the current
	 * choice.
	 */
	private void setupListeners() {
		submitButton.setOnClickListener(this);
		noticeFrame.setOnClickListener(this);

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Clearing the name on every switch stops text typed for one login type from being
				// submitted under another.
				customNameEdit.setText("");

				// typeRadioA sets flag 1 and code 0 and hides the name box. typeRadioB and
				// typeRadioC set flag 0 with code 2 or 3, and show the box with their own hint.
				switch (checkedId) {
					case R.id.typeRadioA:
						accountTypeFlag = 1;
						accountTypeCode = 0;
						customNameEdit.setVisibility(View.GONE);
						break;
					case R.id.typeRadioB:
						accountTypeFlag = 0;
						accountTypeCode = 2;
						customNameEdit.setVisibility(View.VISIBLE);
						customNameEdit.setHint(getResources().getString(com.i7391.i7391App.R.string.release_sell_name_hint_facebook));
						break;
					case R.id.typeRadioC:
						accountTypeFlag = 0;
						accountTypeCode = 3;
						customNameEdit.setVisibility(View.VISIBLE);
						customNameEdit.setHint(getResources().getString(com.i7391.i7391App.R.string.release_sell_name_hint_google));
						break;
				}
			}
		});

		groupA.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.yesRadioA:
						flagA = 1;
						break;
					case R.id.noRadioA:
						flagA = 0;
						break;
				}
			}
		});

		groupB.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.yesRadioB:
						flagB = 1;
						break;
					case R.id.noRadioB:
						flagB = 0;
						break;
				}
			}
		});

		groupC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.yesRadioC:
						flagC = 1;
						break;
					case R.id.noRadioC:
						flagC = 0;
						break;
				}
			}
		});

		groupD.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.yesRadioD:
						flagD = 1;
						break;
					case R.id.noRadioD:
						flagD = 0;
						break;
				}
			}
		});

		groupE.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.yesRadioE:
						flagE = 1;
						break;
					case R.id.noRadioE:
						flagE = 0;
						break;
				}
			}
		});

		// Ticking the box enables bargainAmountEdit, builds the price hint around "3" instead of
		// "30" and hides bargainLayout. A ticked box also makes submitSale skip the release-limit
		// check. Unticking zeroes extraAmount at once.
		bargainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				AppUtils.setEditTextEnabled(bargainAmountEdit, isChecked);

				if (isChecked) {
					bargainAmountEdit.setHint(getResources().getString(com.i7391.i7391App.R.string.custom_hint));
					priceHintView.setText(getResources().getString(R.string.release_sell_price_hint_prefix) + "3" + getResources().getString(R.string.release_sell_price_hint_postfix));
					bargainLayout.setVisibility(View.GONE);

				} else {

					bargainAmountEdit.setHint("");
					priceHintView.setText(getResources().getString(R.string.release_sell_price_hint_prefix) + "30" + getResources().getString(R.string.release_sell_price_hint_postfix));

					extraAmount = 0;
					bargainLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				String num = priceEdit.getText().toString().trim();
				// Sign characters are removed and written back. setText fires this watcher again
				// with the clean text, so returning avoids converting twice; for example, "-12"
				// becomes "12" and the second pass converts 12.
				if (num != null && !"".equals(num)) {

					if (num.contains("-")) {
						num = num.replace("-", "");
						priceEdit.setText(num);
						return;
					} else if (num.contains("+")) {
						num = num.replace("+", "");
						priceEdit.setText(num);
						return;
					}
				}


				// The focus test stops a loop: convertedPriceEdit's watcher writes into this field
				// while that field has focus, and this watcher then does nothing.
				if (priceEdit.hasFocus() && userType != 1) {
					if (num != null && !"".equals(num) && priceRate != null) {
						double alt = 0;
						alt = MathUtils.divide(Double.valueOf(num), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

						// Round the converted amount up to a whole number
						int tmpNum = (int) alt;
						// For example, a converted amount of 315.2 gives tmpNum 315, which is
						// below 315.2 and becomes 316. Exactly 315.0 stays 315. Signs are already
						// stripped, so alt is not negative here.
						if (tmpNum < alt) {
							tmpNum++;
						}

						convertedPriceEdit.setText(tmpNum + "");
					} else {
						convertedPriceEdit.setText("");
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (userType != 1) {
					// Keep at most two decimal places
					if (s.toString().contains(".")) {
						// For "12.345", the length is 6 and the dot sits at index 2, so 6-1-2 = 3
						// decimals. That exceeds 2, so the text is cut to subSequence(0, 5) =
						// "12.34" and the cursor moves to the end.
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
							priceEdit.setText(s);
							priceEdit.setSelection(s.length());
						}
					}

					// substring(0) is the whole string, so this matches only a lone "."; it
					// becomes "0." with the cursor after the dot.
					if (".".equals(s.toString().trim().substring(0))) {
						s = "0" + s;
						priceEdit.setText(s);
						priceEdit.setSelection(2);
					}

					// A leading zero followed by anything other than a dot collapses the text to
					// "0". For example, "05" becomes "0", while "0.5" is kept.
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
						if (!".".equals(s.toString().substring(1, 2))) {
							priceEdit.setText(s.subSequence(0, 1));
							priceEdit.setSelection(1);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});

		// Only displays the length over 3000; this watcher itself does not enforce any limit.
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				int inputNum = descriptionEdit.getText().toString().length();
				descCounterView.setText(inputNum + "/3000");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		convertedPriceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				String num = convertedPriceEdit.getText().toString().trim();
				// Signs are stripped the same way as in priceEdit's watcher, and the re-entry
				// caused by setText is cut off by returning.
				if (num != null && !"".equals(num)) {

					if (num.contains("-")) {
						num = num.replace("-", "");
						convertedPriceEdit.setText(num);
						return;
					} else if (num.contains("+")) {
						num = num.replace("+", "");
						convertedPriceEdit.setText(num);
						return;
					}
				}

				if (convertedPriceEdit.hasFocus() && userType != 1) {
					if (num != null && !"".equals(num) && priceRate != null) {
						// The result ends up rounded down to cents. If roundTo returns 3.46 for an
						// alt of 3.456, rounded exceeds alt and one 0.01 step brings it to 3.45; a rounded
						// at or below alt is kept.
						double alt = MathUtils.multiply(Double.valueOf(num), Double.valueOf(priceRate.getDcCurrencyFetchRate()));

						double rounded = MathUtils.round(alt, 2);

						if(rounded>alt){
							rounded = MathUtils.subtract(rounded, 0.01);
						}

						// The "0.00" pattern always writes two decimals, for example 3 becomes
						// "3.00". priceEdit lacks focus here, so its own watcher does not convert
						// back.
						priceEdit.setText(priceFormat.format(rounded));
					} else {
						priceEdit.setText("");
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});

	}

	/**
	 * On full grant, onGranted loads the device photo list and opens the pick dialog. The permanent
	 * denial path (onDeniedForever) and the plain denial path (onDenied) both show a dialog offering the
	 * app settings.
	 */
	private void checkPhotoPermissions() {

		requestPermissionsWithCallback(new String[]{

				Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE


		}, new SelectionListener() {
			@Override
			public void onGranted() {
				loadImagePicker();
				showPhotoPickDialog(imageLayout);
			}

			@Override
			public void onDeniedForever(List<String> denied) {

				// Only the first denied permission chooses the message. If that first entry is
				// WRITE_EXTERNAL_STORAGE, the message stays empty.
				String type = denied.get(0);

				String message = "";

				if (type.equals(Manifest.permission.CAMERA)) {
					message = getResources().getString(com.i7391.i7391App.R.string.permission_camera_text);
				} else if (type.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					message = getResources().getString(com.i7391.i7391App.R.string.permission_photo_text);
				}

				new AlertDialog.Builder(ReleaseSellActivity_Game_Account.this).setMessage(message)
						.setPositiveButton(getResources().getString(com.i7391.i7391App.R.string.goods_go_settings), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								openAppSettings();
							}
						})
						.setNegativeButton(getResources().getString(com.i7391.i7391App.R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

							}
						})
						.show();
			}

			@Override
			public void onDenied(List<String> denied) {

				String type = denied.get(0);

				String message = "";

				if (type.equals(Manifest.permission.CAMERA)) {
					message = getResources().getString(com.i7391.i7391App.R.string.permission_camera_text);
				} else if (type.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					message = getResources().getString(com.i7391.i7391App.R.string.permission_photo_text);
				}

				new AlertDialog.Builder(ReleaseSellActivity_Game_Account.this).setMessage(message)
						.setPositiveButton(getResources().getString(com.i7391.i7391App.R.string.goods_go_settings), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								openAppSettings();
							}
						})
						.setNegativeButton(getResources().getString(com.i7391.i7391App.R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

							}
						})
						.show();

			}
		});


	}

	/**
	 * Fills minPrice and maxPrice with per-userType defaults only when the server gave none, then
	 * shows "prefix + min-max" as the price hint. For example, userType 2 with no server data
	 * shows the prefix followed by "6-50890". submitSale later compares the entered price against
	 * these same strings.
	 */
	private void updateSubmitHint() {
		String prefix = getResources().getString(com.i7391.i7391App.R.string.release_sell_price_prefix);
		if (minPrice == null || "".equals(minPrice)) {

			switch (userType) {
				case 1:
					minPrice = "20";
					break;
				case 2:
					minPrice = "6";
					break;
				case 3:
					minPrice = "4";
					break;
				case 4:
					minPrice = "20";
					break;
				default:
					minPrice = "20";
					break;
			}
		}

		if (maxPrice == null || "".equals(maxPrice)) {

			switch (userType) {
				case 1:
					maxPrice = "200000";
					break;
				case 2:
					maxPrice = "50890";
					break;
				case 3:
					maxPrice = "39920";
					break;
				case 4:
					maxPrice = "40000";
					break;
				default:
					maxPrice = "200000";
					break;
			}
		}

		priceEdit.setHint(prefix + minPrice + "-" + maxPrice);
	}

	/**
	 * Only category 3 carries on, setting every pass-through field to its default; categories 1, 2
	 * and 4 to 11 close the screen. Any other number leaves the fields at their Java defaults.
	 */
	private void applyGoodsCategory(String goodsCates) {

		switch (Integer.parseInt(goodsCates)) {

			case 3:
				channel = "0";
				payType = 0;
				deliveryType = 1;
				imageUrls = "";
				unitType = "S";
				sellMode = 1;
				accountTypeFlag = 1;
				accountTypeCode = 0;
				accountTypeText = "";
				flagA = 1;
				flagB = 1;
				flagC = 1;
				flagD = 1;
				flagE = 1;
				deliveryMode = 0;
				payMode = 0;
				remark = "";
				stockFlag = 1;

				break;

			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				finish();
				break;
		}
	}


	/**
	 * Binds every view, keeps bargainAmountEdit disabled until the box is ticked, and lays the
	 * photo strip out horizontally. It then reads the stored user to configure the price input.
	 */
	private void findViews() {

		titleView = (TextView) findViewById(com.i7391.i7391App.R.id.titleView);
		titleView.setText(goodsName);

		titleEdit = (ImeOptionShowMoreLineEditText) findViewById(com.i7391.i7391App.R.id.titleEdit);

		priceEdit = (EditText) findViewById(com.i7391.i7391App.R.id.priceEdit);

		tipView = (TextView) findViewById(com.i7391.i7391App.R.id.tipView);

		convertedPriceEdit = (EditText) findViewById(com.i7391.i7391App.R.id.convertedPriceEdit);

		phoneLayout = (LinearLayout) findViewById(com.i7391.i7391App.R.id.phoneLayout);

		accountNameEdit = (EditText) findViewById(com.i7391.i7391App.R.id.accountNameEdit);

		roleNameEdit = (EditText) findViewById(com.i7391.i7391App.R.id.roleNameEdit);

		levelEdit = (EditText) findViewById(com.i7391.i7391App.R.id.levelEdit);

		jobEdit = (EditText) findViewById(com.i7391.i7391App.R.id.jobEdit);

		yesRadioA = (RadioButton) findViewById(com.i7391.i7391App.R.id.yesRadioA);

		noRadioA = (RadioButton) findViewById(com.i7391.i7391App.R.id.noRadioA);

		groupA = (RadioGroup) findViewById(com.i7391.i7391App.R.id.groupA);

		yesRadioB = (RadioButton) findViewById(com.i7391.i7391App.R.id.yesRadioB);

		noRadioB = (RadioButton) findViewById(com.i7391.i7391App.R.id.noRadioB);

		groupB = (RadioGroup) findViewById(com.i7391.i7391App.R.id.groupB);

		yesRadioC = (RadioButton) findViewById(com.i7391.i7391App.R.id.yesRadioC);

		noRadioC = (RadioButton) findViewById(com.i7391.i7391App.R.id.noRadioC);

		groupC = (RadioGroup) findViewById(com.i7391.i7391App.R.id.groupC);

		yesRadioD = (RadioButton) findViewById(com.i7391.i7391App.R.id.yesRadioD);

		noRadioD = (RadioButton) findViewById(com.i7391.i7391App.R.id.noRadioD);

		groupD = (RadioGroup) findViewById(com.i7391.i7391App.R.id.groupD);

		yesRadioE = (RadioButton) findViewById(com.i7391.i7391App.R.id.yesRadioE);

		noRadioE = (RadioButton) findViewById(com.i7391.i7391App.R.id.noRadioE);

		groupE = (RadioGroup) findViewById(com.i7391.i7391App.R.id.groupE);

		descCounterView = (TextView) findViewById(com.i7391.i7391App.R.id.descCounterView);

		descriptionEdit = (ImeOptionShowMoreLineEditText) findViewById(com.i7391.i7391App.R.id.descriptionEdit);

		priceHintView = (TextView) findViewById(com.i7391.i7391App.R.id.priceHintView);

		bargainCheck = (CheckBox) findViewById(com.i7391.i7391App.R.id.bargainCheck);

		bargainAmountEdit = (EditText) findViewById(com.i7391.i7391App.R.id.bargainAmountEdit);
		AppUtils.setEditTextEnabled(bargainAmountEdit, false);

		typeRadioA = (RadioButton) findViewById(com.i7391.i7391App.R.id.typeRadioA);

		typeRadioB = (RadioButton) findViewById(com.i7391.i7391App.R.id.typeRadioB);

		typeRadioC = (RadioButton) findViewById(com.i7391.i7391App.R.id.typeRadioC);

		typeGroup = (RadioGroup) findViewById(com.i7391.i7391App.R.id.typeGroup);

		customNameEdit = (EditText) findViewById(com.i7391.i7391App.R.id.customNameEdit);

		bargainLayout = (LinearLayout) findViewById(com.i7391.i7391App.R.id.bargainLayout);

		submitButton = (Button) findViewById(com.i7391.i7391App.R.id.submitButton);

		imageLayout = (LinearLayout) findViewById(com.i7391.i7391App.R.id.imageLayout);
		imageRecycler = (RecyclerView) findViewById(com.i7391.i7391App.R.id.imageRecycler);

		imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		// Installs the keyboard-hiding touch listener on imageLayout and every view inside it.
		setUpUI(imageLayout);

		UserInfor userInfor = ShopApplication.loadUserInfor();

		// Without stored user info the screen closes here, before userType or the price input are
		// set.
		if (userInfor == null) {
			finish();
			return;
		}

		userType = userInfor.getTiUserType();
		// Types 1 and unknown values get integer-only input with phoneLayout hidden. Types 2 to 4
		// accept decimals and signs with phoneLayout shown; the watchers strip any sign that is
		// typed.
		switch (userType) {
			case 1:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				phoneLayout.setVisibility(View.GONE);
				tipView.setText(getResources().getString(com.i7391.i7391App.R.string.release_sell_twd_tip));
				break;

			case 2:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				phoneLayout.setVisibility(View.VISIBLE);
				tipView.setText(getResources().getString(com.i7391.i7391App.R.string.release_sell_vnd_tip));
				break;

			case 3:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				phoneLayout.setVisibility(View.VISIBLE);
				tipView.setText(getResources().getString(com.i7391.i7391App.R.string.release_sell_idr_tip));
				break;

			case 4:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				phoneLayout.setVisibility(View.VISIBLE);
				tipView.setText(getResources().getString(com.i7391.i7391App.R.string.release_sell_myr_tip));
				break;

			default:
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				phoneLayout.setVisibility(View.GONE);
				tipView.setText(getResources().getString(com.i7391.i7391App.R.string.release_sell_twd_tip));
				break;
		}


	}


	/**
	 * Rescales the photo into a new file, decodes it and JPEG/Base64-encodes it. Any exception, or
	 * an empty encoding, yields "". submitSale stops at the first photo that yields "" and shows
	 * a message.
	 */
	private String getImageBase64(String path) {
		String encoded = "";

		try {
			File imgFile = compressImageFile(path);

			Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

			encoded = encodeBitmapToBase64(bm);

			if (encoded != null && !"".equals(encoded)) {
				return encoded;
			}

		} catch (Exception e) {
		}

		return "";
	}


	/**
	 * The activity state is checked again just before show, because showing a dialog for a
	 * finishing activity fails for lack of a valid window.
	 */
	private void showPhotoPickDialog(View view) {
		if(this.isFinishing()){
			return;
		}
		LayoutInflater factory = LayoutInflater.from(this);
		final View photoView = factory.inflate(com.i7391.i7391App.R.layout.dialog_photo_pick, null);
		TextView photoAlbum = (TextView) photoView.findViewById(com.i7391.i7391App.R.id.photo_album_label);
		TextView photoCamera = (TextView) photoView.findViewById(com.i7391.i7391App.R.id.photo_camera_label);
		Button photoCancel = (Button) photoView.findViewById(com.i7391.i7391App.R.id.photo_cancel);

		final Dialog photoDialog = new Dialog(this, com.i7391.i7391App.R.style.noTitleDialog);

		photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		photoDialog.setContentView(photoView);
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.setCancelable(true);

		if(this.isFinishing()){
			return;
		}
		photoDialog.show();
		DisplayMetrics dm = new DisplayMetrics();
		// 获取手机屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		// The dialog is five sixths of the screen width and sits at the bottom; for example, 1080
		// px gives 1080 - 180 = 900. The attributes are applied after show.
		lp.width = width - width / 6; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		photoDialog.getWindow().setAttributes(lp);

		photoAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AppUtils.isFastClick()) {
					return;
				}

				if (selectedImages != null && selectedImages.size() >= 1) {
					Intent intent = new Intent(ReleaseSellActivity_Game_Account.this, PickPhotoActivity.class);
					// The limit is what remains of the five entries. With only the placeholder, 5
					// - 1 = 4 photos may be picked; with two photos present, 5 - 3 = 2. The result
					// arrives in onActivityResult under code 200.
					intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 5 - imageItems.size());
					startActivityForResult(intent, 200);
					if(!ReleaseSellActivity_Game_Account.this.isFinishing()){
						if(photoDialog!=null) {
							photoDialog.dismiss();
						}
					}
				} else {
					Toast.makeText(ReleaseSellActivity_Game_Account.this, getResources().getString(com.i7391.i7391App.R.string.choose_photo_fail), Toast.LENGTH_LONG).show();
				}
			}
		});
		photoCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AppUtils.isFastClick()) {
					return;
				}

				if(!ReleaseSellActivity_Game_Account.this.isFinishing()){
					if(photoDialog!=null) {
						photoDialog.dismiss();
					}
				}
				// isCameraAvailable returning false shows the camera permission text instead of
				// launching anything.
				if (isCameraAvailable()) {
					String storageState = Environment.getExternalStorageState();
					if (storageState.equals(Environment.MEDIA_MOUNTED)) {
						Intent intent;
						try {
							// cameraFile must exist before getUriForFile. The authority is the
							// package name plus ".provider", which must match a FileProvider
							// declared for the app.
							createCameraFile();
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri uri = FileProvider.getUriForFile(ReleaseSellActivity_Game_Account.this, getApplicationContext().getPackageName() + ".provider", cameraFile);
							List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if (resolvedIntentActivities.size() == 0) {
								showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_no_camera), 2000, false);
								return;
							}
							// Let every camera app write to the output file
							for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
								String packageName = resolvedIntentInfo.activityInfo.packageName;
								grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							}
							// Because the photo is written to this URI, the result intent may
							// carry no data; onActivityResult checks cameraFile instead.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, cameraRequestCode);
						} catch (ActivityNotFoundException e) {
							showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_no_camera), 2000, false);
							e.printStackTrace();
						}
					} else {
						showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_no_sdcard), 2000, false);
					}
				} else {
					showErrorDialog(getResources().getString(com.i7391.i7391App.R.string.permission_camera_text));
				}
			}
		});
		photoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ReleaseSellActivity_Game_Account.this.isFinishing()){
					if(photoDialog!=null) {
						photoDialog.dismiss();
					}
				}
			}
		});

	}

	/**
	 * Runs only when the network is available. Fields are checked in a fixed order, and the first
	 * failure shows its message and returns, so only one problem is reported per tap.
	 */
	private void submitSale() {
		if (checkNetworkAvailable()) {

			// This check applies only when bargaining is off. A limitCount of 0 (no server data
			// yet, or a zero limit) blocks the submit, as does releaseCount reaching it; for
			// example, 3 of 3 is blocked.
			if (!bargainCheck.isChecked()) {
				if (limitCount == 0) {
					showErrorDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_limit_hint));
					return;
				}

				if (releaseCount >= limitCount) {
					showErrorDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_limit_hint));
					return;
				}
			}
			goodsTitle = titleEdit.getText().toString().trim();

			if (goodsTitle == null || "".equals(goodsTitle)) {
				showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_title_hint), 2000, false);
				return;
			}

			priceText = priceEdit.getText().toString().trim();
			if (priceText == null || "".equals(priceText)) {
				showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_price_hint), 2000, false);
				return;
			} else {

				if (minPrice == null || maxPrice == null) {
					updateSubmitHint();
				}

				double tmp = Double.valueOf(priceText);

				// The bounds are compared as numbers, not strings. With min "20", an entered "15"
				// is rejected with the min hint followed by "20".
				if (tmp < Double.valueOf(minPrice)) {
					showTimedDialog(getResources().getString(R.string.release_sell_min_price_hint) + minPrice, 2000, false);
					return;
				}

				if (tmp > Double.valueOf(maxPrice)) {
					showTimedDialog(getResources().getString(R.string.release_sell_max_price_hint) + maxPrice, 2000, false);
					return;
				}

				// For types 2 and 3 the price is normalised to two decimals, so "12.5" is sent as
				// "12.50". Other types send the text as typed.
				switch (userType) {
					case 2:
						priceText = priceFormat.format(tmp);
						break;
					case 3:
						priceText = priceFormat.format(tmp);
						break;
				}
			}

			priceDisplay = priceText;
			priceForSubmit = priceText;
			priceValue = priceText;
			priceAlt = priceText;

			accountName = accountNameEdit.getText().toString().trim();
			if (accountName == null || "".equals(accountName)) {
				String hint = "請輸入遊戲帳號";
				showTimedDialog(hint, 2000, false);
				return;
			}


			roleName = roleNameEdit.getText().toString().trim();
			if (roleName == null || "".equals(roleName)) {
				String hint = "請輸入遊戲角色名";
				showTimedDialog(hint, 2000, false);
				return;
			}

			String tmpLevel = levelEdit.getText().toString().trim();
			if (tmpLevel == null || "".equals(tmpLevel)) {
				String hint = "請輸入等級";
				showTimedDialog(hint, 2000, false);
				return;
			} else {

				level = Integer.parseInt(levelEdit.getText().toString().trim());
			}

			jobName = jobEdit.getText().toString().trim();
			if (jobName == null || "".equals(jobName)) {
				String hint = "請輸入職業";
				showTimedDialog(hint, 2000, false);
				return;
			}


			// Index 0 is skipped as the placeholder. The loop builds ",a,b" and substring(1) drops
			// the leading comma to give "a,b". The photos are encoded before the description check
			// below.
			String tmpUrl = "";
			imageUrls = "";

			// The first list entry is the "add photo" cell
			if (imageItems.size() > 1) {

				for (int i = 1; i < imageItems.size(); i++) {
					PhotoItem2 item = imageItems.get(i);
					tmpUrl = getImageBase64(item.getPath());
					if ("".equals(tmpUrl)) {
						showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.choose_photo_fail), 2000, false);
						return;
					}
					imageUrls += ("," + tmpUrl);
				}

				imageUrls  = imageUrls.substring(1, imageUrls.length());

			}

			description = descriptionEdit.getText().toString().trim();
			if (description == null || "".equals(description)) {
				showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_desc_hint), 2000, false);
				return;
			}

			if (bargainCheck.isChecked()) {
				String bargainText = bargainAmountEdit.getText().toString().trim();
				if (bargainText != null && !"".equals(bargainText)) {
					extraAmount = Integer.parseInt(bargainText);
				} else {
					extraAmount = 0;
				}
			} else {
				extraAmount = 0;
			}

			// A custom login type sends the typed name; when it is left empty, the hint text for
			// code 2 or 3 is sent instead. Type A sends an empty name.
			if (accountTypeFlag == 0) {
				accountTypeText = customNameEdit.getText().toString().trim();
				if (accountTypeText == null || "".equals(accountTypeText)) {
					switch (accountTypeCode) {
						case 2:
							accountTypeText = getResources().getString(com.i7391.i7391App.R.string.release_sell_name_hint_facebook);
							break;
						case 3:
							accountTypeText = getResources().getString(com.i7391.i7391App.R.string.release_sell_name_hint_google);
							break;

					}
				}

			} else {
				accountTypeText = "";
			}


			// Arguments are positional and must stay in the order of submitRelease's parameters.
			// The server reply comes back through showSellReleased.
			sellPresenter.submitRelease(goodsTitle, description, goodsId, serverId, channel, payType, deliveryType, imageUrls, goodsCates, unitType, priceDisplay, priceText, priceForSubmit, priceAlt, priceValue, sellMode, extraAmount, accountTypeFlag, accountTypeCode, accountTypeText,
					accountName, roleName, jobName, level, flagA, flagB, flagC, flagD, flagE, deliveryMode, payMode, remark, stockFlag);

		}
	}


	/**
	 * Handles the reply to submitRelease. On success it opens the success screen with "data" as
	 * the goods number and leaves this screen open. On failure it first checks for an expired
	 * session or login code, and otherwise shows the server's info for three seconds.
	 */
	@Override
	public void showSellReleased(String result, boolean isOk) {
		if (isOk) {

			try {
				JSONObject json = new JSONObject(result);
				boolean status = json.getBoolean("status");

				if (status) {

					sendEvent("sale product information", "confirm success", "");

					String data = json.getString("data");

					Intent i = new Intent(this, ReleaseSellActivity_Success.class);
					i.putExtra("KEY_GOODS_NO", data);
					startActivity(i);

				} else {
					sendEvent("sale product information", "confirm fail", "");
					final String info = json.getString("info");

					if (handleSessionMessage(info)) {
						showLoginExpiredDialog(false);
						return;
					}

					if (handleLoginCode(getErrCode(json))) {
						showLoginExpiredDialog(false);
						return;
					}

					showTimedDialog(json.getString("info"), 3000, false);

				}
			} catch (JSONException e) {
				sendEvent("sale product information", "confirm fail", "");
				showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
				e.printStackTrace();
			}

		} else {
			sendEvent("sale product information", "confirm fail", "");
			showTimedDialog(result, 3000, false);
		}
	}

	@Override
	public void showSellCategories(String result, boolean isOk) {
	}

	/**
	 * Takes maxcurrency and mincurrency from the first data entry. updateSubmitHint always runs
	 * afterwards, even on failure or an empty array, so the defaults fill any gap.
	 */
	@Override
	public void showSellMaxPrice(String result, boolean isOk) {
		if (isOk) {
			try {
				JSONObject json = new JSONObject(result);
				boolean status = json.getBoolean("status");
				if (status) {

					JSONArray array = json.getJSONArray("data");
					if (array.length() > 0) {
						JSONObject price = array.getJSONObject(0);
						maxPrice = price.getString("maxcurrency");
						minPrice = price.getString("mincurrency");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		updateSubmitHint();
	}

	/**
	 * Stores the release count and limit from the first data entry. optInt gives 0 for a missing
	 * key, which leaves limitCount at 0 and blocks submits that are not bargains. An empty data
	 * array throws inside the try, and the old values stay.
	 */
	@Override
	public void showSellReleaseLimit(String result, boolean isOk) {
		if (isOk) {
			try {
				JSONObject json = new JSONObject(result);
				boolean status = json.getBoolean("status");
				if (status) {

					JSONArray array = json.getJSONArray("data");
					JSONObject offset = array.getJSONObject(0);

					releaseCount = offset.optInt("ReleaseNums");
					limitCount = offset.optInt("LimitCount");

				} else {

					final String info = json.getString("info");

					if (handleSessionMessage(info)) {
						showLoginExpiredDialog(false);
						return;
					}

					if (handleLoginCode(getErrCode(json))) {
						showLoginExpiredDialog(false);
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showSellReleaseCheck(String result, boolean isOk) {
	}

	@Override
	public void showSellGoods(ReleaseSellGoodsModel model) {

	}

	@Override
	public void showSellGameUnit(ReleaseSellGameUnitModel model) {

	}

	@Override
	public void showSellGameServer(ReleaseSellGameServerModel model) {

	}

	@Override
	public void showSellCardValue(ReleaseSellCardValueModel model) {

	}

	/**
	 * Keeps the rate whose currency type equals userType; if several match, the last one wins. If
	 * none match, priceRate keeps its previous value, initially null, and conversion stays off.
	 */
	@Override
	public void showGoodsFlag(String result, boolean isOk) {

		if (isOk) {
			try {
				JSONObject json = new JSONObject(result);
				boolean status = json.getBoolean("status");
				if (status) {

					JSONArray array = json.getJSONArray("data");

					// Keep the rate that matches the user's currency
					for (int i = 0; i < array.length(); i++) {
						PriceRate rate = new PriceRate(array.getJSONObject(i));
						int type = Integer.parseInt(rate.getTiCurrencyType());

						if (userType == type) {
							priceRate = rate;
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showTimedDialog(result, 3000, true);
		}
	}

	@Override
	public void showLatelySell(ReleaseSellLatelyModel model) {

	}

	@Override
	public void showSearchSellGoods(SearchReleaseSellGoodsModel model) {

	}

	@Override
	public void onApiResult(String tag, int code, Object obj) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch adds the photo only when cameraFile exists. Its name is the list size
		// before adding, so the first photo is named "1" after the placeholder.
		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			if (cameraFile != null && cameraFile.exists()) {

				PhotoItem2 item = new PhotoItem2();
				item.setName("" + imageItems.size());
				item.setPath(cameraFile.getAbsolutePath());
				item.setThumbnailPath(cameraFile.getAbsolutePath());
				imageItems.add(item);

				imageAdapter.clear();
				imageAdapter.addAll(imageItems);

			}
		}
		AppLog.logError("相册");
		// Picker results are appended as one block. The count was capped through
		// EXTRA_IMAGE_NUM_LIMIT when the picker was opened.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			if (data != null) {
				List<PhotoItem2> list = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
				if (list != null && list.size() > 0) {
					imageItems.addAll(list);

					imageAdapter.clear();
					imageAdapter.addAll(imageItems);
				}
			}
		}
	}

	/**
	 * Both buttons ignore fast repeat taps. The submit button logs an event before validation
	 * starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.i7391.i7391App.R.id.leftImage:

				if (AppUtils.isFastClick()) {
					return;
				}

				finish();
				break;

			case com.i7391.i7391App.R.id.submitButton:

				if (AppUtils.isFastClick()) {
					return;
				}

				sendEvent("sale product information", "confirm button", "");

				submitSale();

				break;
		}
	}

	/**
	 * The order matters: the category defaults are set before the views; the image list exists
	 * before setupImageGrid; the presenters exist before any listener can submit. Server data is
	 * fetched only in onResume.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(redirectToSplash(savedInstanceState)){
			return;
		}
		LayoutInflater.from(this).inflate(com.i7391.i7391App.R.layout.activity_release_sell_game_account, rootView);
		applyDefaultStatusBarColor();


		showSubtitle(getResources().getString(com.i7391.i7391App.R.string.hkg_release_subtitle));
		showNoticeImage(R.drawable.faq_new);
		priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

		goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");

		goodsId = getIntent().getIntExtra("KEY_GOODS_ID", 0);

		serverId = getIntent().getIntExtra("KEY_SERVER_ID", 0);

		goodsCates = getIntent().getStringExtra("KEY_GOODS_CATES");

		// goodsName, goodsId, serverId and goodsCates are all required; a missing or zero value
		// closes the screen before any view is bound.
		if (goodsName == null || "".equals(goodsName) || goodsId == 0 || serverId == 0 || goodsCates == null || "".equals(goodsCates)) {
			finish();
			return;
		}

		applyGoodsCategory(goodsCates);

		initDefaultImageList();

		findViews();
		setupImageGrid();

		sellPresenter = new ReleaseSellPresenter(this, this);
		ratePresenter = new RateChargePresenter(this, this);

		setupListeners();
	}

	/**
	 * Empties the photo list obtained from ImageManager before the base class tears down.
	 */
	@Override
	protected void onDestroy() {

		if (selectedImages != null) {
			selectedImages.clear();
		}
		super.onDestroy();
	}

	/**
	 * Only request code 1, the one used by checkAndRequestPermissions, is handled. An empty
	 * grantResults array fires no callback at all.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode != 1) return;

		if (grantResults.length > 0) {

			final List<String> denied = new ArrayList<>(permissions.length);

			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}

			if (denied.isEmpty()) {
				onPermissionsGranted();
			} else {
				// Any denied permission without a rationale to show sends the whole list to the rationale callback
				for (final String permission : denied) {
					if (!shouldShowRequestPermissionRationale(permission)) {
						onPermissionsRationale(denied);
						return;
					}
				}

				onPermissionsDenied(denied);
			}
		}
	}

	/**
	 * Runs on every resume, so the rate, bounds and limit are fetched again after returning from
	 * the settings or the picker.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		sendScreenView("sale product information", "", "");

		if (checkNetworkAvailable()) {

			ratePresenter.loadRate();

			sellPresenter.loadMaxPrice();

			sellPresenter.loadReleaseLimit(goodsId, serverId, goodsCates);

		}
	}

	/**
	 * Recompresses as JPEG at quality 40. Base64.DEFAULT breaks the output into lines, so each
	 * encoded photo contains newlines.
	 */
	public String encodeBitmapToBase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}


	/**
	 * Recurses through every child. The listener returns false, so the touch still reaches the
	 * view's own handling after the keyboard is hidden.
	 */
	public void setUpUI(View view) {


		// Touching anything but an input field hides the soft keyboard
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {


				@Override
				public boolean onTouch(View v, MotionEvent event) {

					AppUtils.hideSoftInputForView(ReleaseSellActivity_Game_Account.this, view);

					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpUI(innerView);
			}
		}
	}

	/**
	 * When everything is already granted, the callback runs at once with no system dialog.
	 * Otherwise only the missing permissions are requested under code 1 on API 23 and later; below
	 * that, nothing is requested and no callback fires.
	 */
	public void checkAndRequestPermissions(@NonNull String[] allPermissions) {

		final List<String> denied = new ArrayList<>(allPermissions.length);
		for (final String permission : allPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}

		if (denied.isEmpty()) {
			onPermissionsGranted();
		} else {
			// We still have some permissions not granted
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(denied.toArray(new String[denied.size()]), 1);
			}
		}
	}

	public void requestPermissionsWithCallback(String[] permissions, SelectionListener listener) {

		// The callback is stored first because checkAndRequestPermissions may call back
		// synchronously.
		setPermissionCallback(listener);

		checkAndRequestPermissions(permissions);
	}


	public void setPermissionCallback(SelectionListener listener) {
		permissionCallback = listener;
	}


	/**
	 * A single slot, so a later request replaces the listener of an earlier one.
	 */
	private SelectionListener permissionCallback;


	// Method called in case all requested permissions have been granted
	private void onPermissionsGranted() {
		if (permissionCallback != null) {
			permissionCallback.onGranted();
		}
	}

	/**
	 * Reached when every denied permission can still show a rationale; it is routed to the
	 * listener's onDenied.
	 */
	private void onPermissionsDenied(final List<String> notGranted) {
		if (permissionCallback != null) {
			permissionCallback.onDenied(notGranted);
		}
	}

	/**
	 * Reached when at least one denied permission cannot show a rationale; it is routed to the
	 * listener's onDeniedForever with the full denied list.
	 */
	private void onPermissionsRationale(@NonNull final List<String> rationale) {
		if (permissionCallback != null) {
			permissionCallback.onDeniedForever(rationale);
		}
	}


	/**
	 * Decodes the full image, scales it with ImageUtils and saves it as a new JPEG file. Any
	 * exception returns null, which getImageBase64's catch turns into "".
	 */
	private File compressImageFile(String srcPath) {
		try {
			final Bitmap bmp = BitmapFactory.decodeFile(srcPath);

			Bitmap scaledBitmap = ImageUtils.compressBitmap(bmp, this, true);

			return ImageUtils.saveBitmapToFile(scaledBitmap, Bitmap.CompressFormat.JPEG);

		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Makes the directory if needed and names the file by the current millisecond. It deletes any
	 * old file first and then creates an empty one. On IOException a message is shown, but
	 * cameraFile stays set.
	 */
	private void createCameraFile() {


		File dir = new File(imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		cameraFile = new File(imageDir, System.currentTimeMillis() + ".jpg");
		cameraFile.delete();

		try {
			if (!cameraFile.exists()) {
				cameraFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			showTimedDialog(getResources().getString(com.i7391.i7391App.R.string.release_sell_no_sd_permission), 2000, false);
		}

	}

	private static int getExifRotation(String imgPath) {
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// 讀取圖片中相機方向資訊
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degree = 0;
			// Only the three pure rotations map to degrees; normal, mirrored and transposed
			// orientations all give 0, as does a read error.
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
			return degree;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}


	private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix2 = new Matrix();

		matrix2.postRotate(angle);
		AppLog.logError("angle2=" + angle);
		// The bitmap is rebuilt through the matrix with filtering on; a 90 or 270 degree turn
		// swaps the sides, so 500x375 becomes 375x500.
		Bitmap mRotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true);

		return mRotateBitmap;
	}


}

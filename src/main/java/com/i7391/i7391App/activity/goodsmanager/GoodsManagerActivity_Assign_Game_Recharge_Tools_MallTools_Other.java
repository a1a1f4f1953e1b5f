/*
 * Edits an existing goods listing and resubmits it for one specific buyer user id. onCreate reads
 * the goods number, category and preset user id from the intent, builds the views and the image
 * strip, creates three presenters and asks for the goods detail; showManagerGoodsDetail then fills
 * the form. onResume fetches currency rates and price limits, which drive the two linked price
 * fields and the min–max hint. Taken or picked photos are appended after the add tile, and on
 * submit only local images are compressed, Base64-encoded, comma-joined and sent with the form
 * values through submitGoods. Permission requests go through one stored listener that
 * onRequestPermissionsResult resolves.
 */
package com.i7391.i7391App.activity.goodsmanager;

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
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.GoodsPresenter;
import com.i7391.i7391App.presenter.CreateGoodsPresenter;
import com.i7391.i7391App.presenter.RateChargePresenter;
import com.i7391.i7391App.storage.AppStorage;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ImageUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.SelectionListener;
import com.i7391.i7391App.callback.GoodsFlagView;
import com.i7391.i7391App.callback.GoodsManagerView;
import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.model.PriceRate;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;
import com.i7391.i7391App.uilibrary.views.ImeOptionShowMoreLineEditText;
import com.i7391.i7391App.zxing.CameraUtils;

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

public class GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other extends BaseActivity implements
        SwitchView, GoodsManagerView, GoodsFlagView, View.OnClickListener {
    /**
     * Upper price bound as text, set from the price-limit response or from per-user-type defaults
     * in updatePriceHint; onClick parses both bounds with Double.valueOf, so submitting relies on
     * updatePriceHint having run at least once.
     */
    private String                                            maxPrice;
    /**
     * Lower price bound as text, filled the same way as maxPrice and compared against the entered
     * price in onClick.
     */
    private String                                            minPrice;
    /**
     * unitPrice, totalPrice and orderPrice always receive the same validated price string in
     * onClick and are passed separately to submitGoods.
     */
    private String                                            unitPrice;
    private String                                             totalPrice;
    private String                                             orderPrice;
    /**
     * Quantity parsed from the quantity field on submit; values of zero or below are rejected
     * before submitGoods is reached.
     */
    private int                                                quantity;
    /**
     * "0.00" formatter created in onCreate; gives user types 2, 3 and 4 exactly two decimals, e.g.
     * 12.5 becomes "12.50".
     */
    private DecimalFormat decimalFormat;
    /**
     * Detail of the goods being edited; null until showManagerGoodsDetail, and onClick reads the sale
     * quantity from it.
     */
    private GoodsManagerGoodsDetail goodsDetail;
    private TextView tipText;
    private LinearLayout priceRateLayout;
    private String saleQuantity;
    private String price;
    private String goodsName;
    private String goodsDesc;
    /**
     * Preset target user id from the intent extra "KEY_Assignuserid"; 0 means none and leaves the
     * field empty, and onClick overwrites it with whatever the user typed.
     */
    private int assignUserId;
    /**
     * On submit this holds the comma-joined Base64 data of the newly added images, or "" when
     * there are none.
     */
    private String imagePaths;
    /**
     * Category code from the intent, parsed as an int by initCategoryTitle and showGameServerText;
     * only 2, 6, 7, 8 and 11 are handled, and any other value closes the screen.
     */
    private String goodsCategory;
    private String goodsNo;
    private EditText assignUserIdInput;
    private TextView stepText;
    private TextView countText;
    private TextView priceLabel;
    private EditText convertedPriceInput;
    private TextView gameServerText;
    private EditText priceInput;
    private EditText quantityInput;
    private ImeOptionShowMoreLineEditText goodsNameInput;
    private ImeOptionShowMoreLineEditText descriptionInput;
    private Button submitButton;
    private LinearLayout rootLayout;
    private RecyclerView imageRecycler;
    /**
     * Remote image URLs taken from the goods detail; they are shown but never uploaded again.
     */
    private List<String> imageUrls = null;
    /**
     * Logged-in user's type. Types 2, 3 and 4 enter decimal prices with a converted-price row;
     * every other type enters whole numbers and the conversion code skips type 1.
     */
    private int userType;
    private RecyclerAdapter<PhotoItem2> imageAdapter;
    /**
     * Rate entry whose currency type matches userType; while it is still null, both conversion
     * methods clear the opposite field instead of computing it.
     */
    private PriceRate priceRate;
    /**
     * Images shown in the strip. Index 0 is always the add tile (name "-1", empty path); remote
     * images are also named "-1", and only items with any other name are uploaded.
     */
    private List<PhotoItem2> imageItems;
    private ImageManager imageHelper     = null;
    /**
     * Photos loaded by ImageManager once permissions are granted; the album option opens the
     * picker only when this list is non-empty.
     */
    private List<PhotoItem>              imageList       = null;
    /**
     * Only one listener is held at a time; every requestPermissionsWithCallback replaces it before
     * the check starts.
     */
    private SelectionListener permissionCallback;
    /**
     * File the camera app is told to write into; onActivityResult adds it to the strip only if it
     * exists after the capture.
     */
    private File cameraFile;
    private CreateGoodsPresenter priceLimitPresenter;
    private GoodsPresenter assignPresenter;
    private RateChargePresenter rateChargePresenter;
    /**
     * Request code for the camera capture; the album picker uses 200 and the runtime permission
     * request uses 1.
     */
    private int cameraRequestCode = 100;
    private String imageDirPath = AppStorage.appDirectory;

    /**
     * Binds each PhotoItem2 to a tile: position 0 shows the add icon, items named "-1" load their
     * path as a remote image through the presenter, and all other items are local files decoded
     * small and turned upright from their EXIF data. Clicks on the tiles open the add flow or
     * delete an image.
     */
    private void initImageAdapter() {
        imageAdapter = new RecyclerAdapter<PhotoItem2>(this, R.layout.layout_upload_image_recycler_item)
        {
            @Override
            protected void convert(final RecyclerViewHolder holder, PhotoItem2 item) {
                // Position 0 is the add tile, which never gets a delete button.
                if (holder.getPosition() == 0) {
                    holder.setImageResource(R.id.img_pic, R.mipmap.icon_upload_image_normal);
                    holder.setVisible(R.id.image_delete, false);
                } else {
                    // Remote images cannot be deleted from this screen, so their delete button
                    // stays hidden.
                    if ("-1".equals(item.getName())) {
                        assignPresenter.loadImage(item.getPath(), holder.getView(R.id.img_pic), R.mipmap.ic_image_place_holder);
                        holder.setVisible(R.id.image_delete, false);
                    } else {
                        holder.setVisible(R.id.image_delete, true);
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // A sample size of 8 decodes at one eighth of each side, e.g. a 4000×3000
                        // photo becomes 500×375, which keeps thumbnails small in memory.
                        option.inSampleSize = 8;
                        // A local item without a path has nothing to show; it is removed and the
                        // adapter is reloaded from the remaining list.
                        if (item.getPath() == null || "".equals(item.getPath())) {
                            imageItems.remove(holder.getPosition());
                            imageAdapter.clear();
                            imageAdapter.setData(imageItems);
                        } else {
                            // The rotation is read from the file itself, because the downsampled
                            // bitmap carries no EXIF data.
                            int bitmapDegree = readExifRotation(item.getPath());
                            Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), option);
                            // decodeFile returns null for a missing or unreadable file; the tile
                            // then keeps its previous image.
                            if (bitmap != null) {
                                bitmap = rotateBitmap(bitmapDegree, bitmap);
                                holder.setImageBitmap(R.id.img_pic, bitmap);
                            }
                        }
                    }
                }
                holder.setVisible(R.id.image_add_word, holder.getPosition() == 0);
                // Camera permission is checked first; only the add tile reacts. A size of 5 means
                // the tile plus four images, which is the most the strip allows.
                holder.setOnClickListener(R.id.img_pic, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;
                        if (CameraUtils.hasCameraPermission(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this)) {
                            if (holder.getPosition() == 0) {
                                if (imageItems.size() >= 5) {
                                    showTimedDialog(getResources().getString(R.string.upload_images_upper_limit_description), 2000, false);
                                } else {
                                    requestPickPermissions();
                                }
                            }
                        } else {
                            // Without camera permission, a dialog offers to open the app settings;
                            // both buttons dismiss it.
                            AppUtils.showMessageDialog(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this, "",
                                    getResources().getString(R.string.camera_permission_description_2), "",
                                    "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.dialog_cancel:
                                                    AppUtils.dismissDialog();
                                                    break;
                                                case R.id.dialog_confirm:
                                                    openAppSettings();
                                                    AppUtils.dismissDialog();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                });
                // Deletes by the holder's current position rather than a captured index, so the
                // right item goes even after earlier removals shifted the list.
                holder.setOnClickListener(R.id.image_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick())
                            return;
                        imageItems.remove(holder.getPosition());
                        imageAdapter.clear();
                        imageAdapter.setData(imageItems);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // The adapter is attached before items are set, and imageItems must already exist, which
        // addPlaceholderImage ensures in onCreate.
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setData(imageItems);
    }

    /**
     * Creates the list with only the add tile, and does so only when the list does not exist yet,
     * so calling it again never adds a second tile.
     */
    private void addPlaceholderImage() {
        if (imageItems == null) {
            imageItems = new ArrayList<>();
            PhotoItem2 create_photo_item = new PhotoItem2();
            create_photo_item.setName("-1");
            create_photo_item.setPath("");
            create_photo_item.setThumbnailPath("");
            imageItems.add(create_photo_item);
        }
    }

    /**
     * Runs only after permissions are granted, since loading photo items reads local storage.
     */
    private void initImageHelper() {
        imageHelper = ImageManager.getInstance(this);
        imageList = imageHelper.getAlbumList(false);
    }

    /**
     * Looks up the form views, makes the image strip horizontal, installs keyboard hiding and sets
     * the price field up for the user type. With no logged-in user it finishes and returns before
     * the later views are looked up.
     */
    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.coordinator_layout);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_upload_image);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // setUpUI walks rootLayout's existing children, so every non-EditText view in the layout
        // hides the keyboard on touch.
        setUpUI(rootLayout);
        gameServerText = (TextView) findViewById(R.id.text_game_server_info);
        stepText = ((TextView) findViewById(R.id.text_step));
        stepText.setText(getResources().getString(R.string.sell_step1) + "3" + getResources().getString(R.string.sell_step2));

        descriptionInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.edit_describe);
        quantityInput = (EditText) findViewById(R.id.edit_quantity);
        priceInput = (EditText) findViewById(R.id.edit_price);
        priceLabel = (TextView) findViewById(R.id.label_unit_price);
        tipText = (TextView) findViewById(R.id.Receipt_message);
        priceRateLayout = (LinearLayout) findViewById(R.id.llConvertPrice);
        UserInfor loginInfor = ShopApplication.loadUserInfor();
        if (loginInfor == null) {
            finish();
            return;
        }
        userType = loginInfor.getTiUserType();
        // Types 2–4 accept signed decimals (the watchers strip the signs later), show the
        // converted-price row and get their own label; other types accept digits only and hide the
        // row.
        switch (userType) {
            case 2:
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                priceRateLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.sell_price2te));
                break;
            case 3:
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                priceRateLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.sell_price3te));
                break;
            case 4:
                priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                priceRateLayout.setVisibility(View.VISIBLE);
                priceLabel.setText(getResources().getString(R.string.sell_price4te));
                break;
            default:
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                priceRateLayout.setVisibility(View.GONE);
                priceLabel.setText(getResources().getString(R.string.sell_price));
                break;
        }
        convertedPriceInput = (EditText) findViewById(R.id.edit_converted_price);
        countText = (TextView) findViewById(R.id.tv_count);
        goodsNameInput = (ImeOptionShowMoreLineEditText) findViewById(R.id.edit_game_name);
        assignUserIdInput = (EditText) findViewById(R.id.edit_user_id);
        // Pre-fills the target user id only when the intent supplied a non-zero value.
        if (assignUserId != 0) {
            assignUserIdInput.setText(assignUserId + "");
        }
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * Copies goodsDetail into the form and the image list. A sell status of 4 adds a dialog whose
     * button closes the screen, but the form is still filled behind it. Does nothing while the
     * detail is null.
     */
    private void bindGoodsDetail() {
        if (goodsDetail == null)
            return;
        if (goodsDetail.getTiSellStatus() == 4) {
            showConfirmDialog(getResources().getString(R.string.goods_can_buy), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;
                    finish();
                }
            });
        }
        // Also checks the category: an unknown category shows a message and closes the screen
        // after a delay.
        showGameServerText();
        goodsNameInput.setText(goodsDetail.getNcGoodsName());
        // Types 2–4 show the price as "0.00" (12.5 becomes "12.50") and recompute the converted
        // field; other types truncate to an int, so 12.9 shows as "12".
        switch (userType) {
            case 2:
            case 3:
            case 4:
                priceInput.setText(decimalFormat.format(goodsDetail.getDcPrice()));
                updateConvertedFromPrice();
                break;
            default:
                priceInput.setText((int) goodsDetail.getDcPrice() + "");
                break;
        }
        descriptionInput.setText(goodsDetail.getNcGoodsDesc());
        // Starts the counter from the loaded description length; the description watcher keeps it
        // current after that.
        countText.setText(goodsDetail.getNcGoodsDesc().length() + "/3000");

        // Makes sure the add tile exists before remote images are appended after it.
        if (imageItems == null) {
            imageItems = new ArrayList<>();
            PhotoItem2 create_photo_item = new PhotoItem2();
            create_photo_item.setName("-1");
            create_photo_item.setPath("");
            create_photo_item.setThumbnailPath("");
            imageItems.add(create_photo_item);
        }

        // Remote images are appended named "-1", so the adapter loads them by URL and onClick
        // skips them when uploading.
        if (goodsDetail.getImgurl() != null && goodsDetail.getImgurl().size() > 0) {
            imageUrls = goodsDetail.getImgurl();
            for (int i = 0; i < imageUrls.size(); i++) {
                PhotoItem2 photoItem = new PhotoItem2();
                photoItem.setName("-1");
                photoItem.setPath(imageUrls.get(i));
                photoItem.setThumbnailPath("");
                imageItems.add(photoItem);
            }
        }
        if (imageUrls == null || imageUrls.size() == 0) {
            if (goodsDetail.getImgurl() != null && goodsDetail.getImgurl().size() > 0) {
                imageUrls = goodsDetail.getImgurl();
                for (int i = 0; i < imageUrls.size(); i++) {
                    PhotoItem2 photoItem = new PhotoItem2();
                    photoItem.setName("-1");
                    photoItem.setPath(imageUrls.get(i));
                    photoItem.setThumbnailPath("");
                    imageItems.add(photoItem);
                }
            }
        }
        // When no full-size URLs were found, the small image URLs are used for display instead.
        if (imageUrls == null || imageUrls.size() == 0) {
            if (goodsDetail.getSmallimgurl() != null && goodsDetail.getSmallimgurl().size() > 0) {
                imageUrls = goodsDetail.getSmallimgurl();
                for (int i = 0; i < imageUrls.size(); i++) {
                    PhotoItem2 photoItem = new PhotoItem2();
                    photoItem.setName("-1");
                    photoItem.setPath(imageUrls.get(i));
                    photoItem.setThumbnailPath("");
                    imageItems.add(photoItem);
                }
            }
        }
        // Reloads the adapter from the whole list so the remote images show up behind the add
        // tile.
        imageAdapter.clear();
        imageAdapter.setData(imageItems);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows "game / server / category label" for the known categories. For any other category it
     * shows a message for 3000 ms and finishes after the same delay, so the message stays visible
     * until the screen closes.
     */
    private void showGameServerText() {
        int categoryNumber = Integer.parseInt(goodsCategory);
        switch (categoryNumber) {
            case 2:
                gameServerText.setVisibility(View.VISIBLE);
                gameServerText.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/" + getResources().getString(R.string.goods_category_2));
                break;
            case 11:
                gameServerText.setVisibility(View.VISIBLE);
                gameServerText.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/" + getResources().getString(R.string.goods_category_11));
                break;
            case 6:
                gameServerText.setVisibility(View.VISIBLE);
                gameServerText.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/" + getResources().getString(R.string.goods_category_6));
                break;
            case 7:
                gameServerText.setVisibility(View.VISIBLE);
                gameServerText.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/" + getResources().getString(R.string.goods_category_7));
                break;
            case 8:
                gameServerText.setVisibility(View.VISIBLE);
                gameServerText.setText(goodsDetail.getVcGameName() + "/" + goodsDetail.getVcServerName() + "/" + getResources().getString(R.string.goods_category_8));
                break;
            default:
                try {
                    showTimedDialog("伺服器不給力", 3000, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Registers the submit and noticeFrame clicks, plus the three text watchers. The two price
     * watchers push a value across only while their own field has focus; without that check, each
     * field's programmatic update would set off the other watcher and the values would bounce back
     * and forth.
     */
    private void addTextWatchers() {
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 users skip this clean-up, as their field accepts whole numbers only.
                if (userType != 1) {
                    // Keep at most two decimal places
                    if (s.toString().contains(".")) {
                        // Keeps at most two decimals: for "12.345" the dot is at 2, 6−1−2 = 3 > 2,
                        // so the text is cut to subSequence(0, 5) = "12.34" and the cursor moves
                        // to the end.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 2 + 1);
                            priceInput.setText(s);
                            priceInput.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the dot.
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        priceInput.setText(s);
                        priceInput.setSelection(2);
                    }
                    // A leading zero followed by anything but a dot collapses to "0", e.g. "05"
                    // becomes "0", so integers never start with zero.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!".".equals(s.toString().substring(1, 2))) {
                            priceInput.setText(s.subSequence(0, 1));
                            priceInput.setSelection(1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the price clears the converted field through updateConvertedFromPrice,
                // but only while the price field has focus.
                String input = priceInput.getText().toString().trim();
                if (input == null || "".equals(input)) {
                    if (priceInput.hasFocus()) {
                        updateConvertedFromPrice();
                    }
                    return;
                }
                // Stripping a sign calls setText, which runs this watcher again with the clean
                // text, so this pass returns early.
                if (input.contains("-")) {
                    input = input.replace("-", "");
                    priceInput.setText(input);
                    return;
                }
                if (input.contains("+")) {
                    input = input.replace("+", "");
                    priceInput.setText(input);
                    return;
                }
                if (priceInput.hasFocus()) {
                    updateConvertedFromPrice();
                }
            }
        });
        // Shows the current description length out of 3000.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = descriptionInput.getText().toString().length();
                countText.setText(length + "/3000");
            }
        });
        // Mirrors the price watcher: empty input or signs are handled the same way, and only a
        // focused converted field recomputes the price.
        convertedPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = convertedPriceInput.getText().toString().trim();
                if (input == null || "".equals(input)) {
                    if (convertedPriceInput.hasFocus()) {
                        updatePriceFromConverted();
                    }
                    return;
                }
                if (input.contains("-")) {
                    input = input.replace("-", "");
                    convertedPriceInput.setText(input);
                    return;
                }
                if (input.contains("+")) {
                    input = input.replace("+", "");
                    convertedPriceInput.setText(input);
                    return;
                }
                if (convertedPriceInput.hasFocus()) {
                    updatePriceFromConverted();
                }
            }
        });
    }


    /**
     * Asks for camera and both storage permissions. When all are granted it loads the photo list
     * and opens the take-or-pick dialog. When any is refused, a dialog explains the first refused
     * permission and offers the app settings; its cancel and back actions do nothing.
     */
    private void requestPickPermissions() {
        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissionsWithCallback(permission, new SelectionListener() {
            @Override
            public void onGranted() {
                initImageHelper();
                showPickImageDialog(rootLayout);
            }

            @Override
            public void onDeniedForever(List<String> permissions) {
                // The message depends only on the first refused permission; when that is the
                // write-storage permission, the message is empty.
                String message = permissions.get(0).equals(Manifest.permission.CAMERA)
                        ? getResources().getString(R.string.permission_camera_denied)
                        : permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        ? getResources().getString(R.string.permission_storage_denied) : "";
                new AlertDialog.Builder(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }).show();
            }

            // Same dialog as the permanently refused case, because both outcomes send the user to
            // the app settings.
            @Override
            public void onDenied(List<String> permissions) {
                String message = permissions.get(0).equals(Manifest.permission.CAMERA)
                        ? getResources().getString(R.string.permission_camera_denied)
                        : permissions.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        ? getResources().getString(R.string.permission_storage_denied) : "";
                new AlertDialog.Builder(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.permission_go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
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
     * Sets the price hint as prefix + min + "-" + max. Per-user-type defaults fill in only the
     * bounds the server did not provide, e.g. type 3 without server limits gets "4-39920".
     */
    private void updatePriceHint() {
        String hint = getResources().getString(R.string.price_range_prefix);
        if (minPrice == null || "".equals(minPrice)) {
            switch (userType) {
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
        String priceHint = hint + minPrice + "-" + maxPrice;
        priceInput.setHint(priceHint);
    }

    /**
     * Sets the screen title and the tip text for the category; for any other category both stay
     * unchanged, and showGameServerText closes the screen later.
     */
    private void initCategoryTitle() {
        int categoryNumber = Integer.parseInt(goodsCategory);
        switch (categoryNumber) {
            case 2:
                showSubtitle(getResources().getString(R.string.goods_category_2));
                tipText.setText(getResources().getString(R.string.goods_category_2_tip));
                break;
            case 11:
                showSubtitle(getResources().getString(R.string.goods_category_11));
                tipText.setText(getResources().getString(R.string.goods_category_11_tip));
                break;
            case 6:
                showSubtitle(getResources().getString(R.string.goods_category_6));
                tipText.setText(getResources().getString(R.string.goods_category_6_tip));
                break;
            case 7:
                showSubtitle(getResources().getString(R.string.goods_category_7));
                tipText.setText(getResources().getString(R.string.goods_category_7_tip));
                break;
            case 8:
                showSubtitle(getResources().getString(R.string.goods_category_8));
                tipText.setText(getResources().getString(R.string.goods_category_8_tip));
                break;
        }
    }

    // Compresses the image at the given path and returns it Base64 encoded, or "" on failure
    private String encodeImage(String path) {
        try {
            String encoded = bitmapToBase64(BitmapFactory.decodeFile(compressImage(path).getAbsolutePath()));
            if (encoded != null && !"".equals(encoded)) {
                return encoded;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The three notify methods forward to the current permission listener and do nothing when none
     * is set.
     */
    private void notifyPermissionsGranted() {
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    private void notifyPermissionsDenied(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDenied(permissions);
        }
    }

    private void notifyPermissionsDeniedForever(List<String> permissions) {
        if (permissionCallback != null) {
            permissionCallback.onDeniedForever(permissions);
        }
    }

    /**
     * Decodes the original, compresses it with ImageUtils and saves the result as a JPEG file; any
     * exception returns null.
     */
    private File compressImage(String path) {
        try {
            return ImageUtils.saveBitmapToFile(ImageUtils.compressBitmap(BitmapFactory.decodeFile(path), this, true), Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes sure the image directory exists, then creates an empty file named after the current
     * time in milliseconds, e.g. "1700000000000.jpg". It is deleted first so that createNewFile
     * starts from an empty file.
     */
    private void createCameraFile() {
        File dir = new File(imageDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraFile = new File(imageDirPath, System.currentTimeMillis() + ".jpg");
        cameraFile.delete();
        if (!cameraFile.exists()) {
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // If creation fails, cameraFile still points at the missing file, and
                // onActivityResult's exists check then skips it.
                showTimedDialog(getResources().getString(R.string.photo_file_create_failed), 2000, false);
            }
        }
    }

    /**
     * Maps the standard EXIF orientation values 3, 6 and 8 to 180, 90 and 270 degrees. Any other
     * value, a missing tag (default 1) or a read error gives 0.
     */
    private static int readExifRotation(String path) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap rotated clockwise by angle degrees around the origin, with filtering
     * enabled.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        AppLog.logDebug("angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens a bottom dialog with take-photo, album and cancel choices. Album opens
     * PickPhotoActivity (request 200); take-photo launches a camera app with a FileProvider URI
     * for cameraFile (request 100). Does nothing when the activity is finishing.
     */
    private void showPickImageDialog(View parent) {
        if (isFinishing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_login_choose_photo, null);
        TextView takePhotoText = (TextView) contentView.findViewById(R.id.btn_choose_photo_camera);
        TextView albumText = (TextView) contentView.findViewById(R.id.btn_choose_photo_album);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_choose_photo_cancel);
        final Dialog dialog = new Dialog(this, R.style.ChoosePhotoDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.dimAmount = 0.8F;
            // The dialog width is the screen width minus a sixth, e.g. 1080 − 180 = 900 px.
            attributes.width = widthPixels - widthPixels / 6;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(attributes);
            albumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;
                    // The picker may return only the free slots: 5 minus the current size, e.g.
                    // the tile plus two images allows two more.
                    if (imageList != null && imageList.size() >= 1) {
                        Intent intent = new Intent(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this,
                                PickPhotoActivity.class);
                        intent.putExtra("EXTRA_IMAGE_NUM_LIMIT", 5 - imageItems.size());
                        startActivityForResult(intent, 200);
                        if (!isFinishing()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        return;
                    }
                    // With no local photos found, a toast is shown and the dialog stays open.
                    Toast.makeText(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this,
                            getResources().getString(R.string.album_no_photo), Toast.LENGTH_LONG).show();
                }
            });
            takePhotoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick())
                        return;
                    // The dialog closes before any camera checks, so an error message shows on the
                    // bare form.
                    if (!isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    if (isCameraAvailable()) {
                        // The capture is written to external storage, so it needs the storage to
                        // be mounted.
                        if (Environment.getExternalStorageState().equals("mounted")) {
                            try {
                                createCameraFile();
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The FileProvider authority is the package name plus ".provider";
                                // it must match the manifest declaration or getUriForFile throws.
                                Uri uriForFile = FileProvider.getUriForFile(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this,
                                        getApplicationContext().getPackageName() + ".provider", cameraFile);
                                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                // No activity can handle the capture intent, so a message is shown
                                // and nothing is launched.
                                if (resolveInfos.size() == 0) {
                                    showTimedDialog(getResources().getString(R.string.camera_not_available), 2000, false);
                                    return;
                                }
                                // Let every camera app write to the output file
                                for (ResolveInfo info : resolveInfos) {
                                    String packageName = info.activityInfo.packageName;
                                    grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                // The camera writes straight into cameraFile, which is why
                                // onActivityResult reads the file and not the returned intent.
                                intent.putExtra("output", uriForFile);
                                startActivityForResult(intent, cameraRequestCode);
                            } catch (ActivityNotFoundException e) {
                                showTimedDialog(getResources().getString(R.string.camera_not_available), 2000, false);
                                e.printStackTrace();
                            }
                        } else {
                            showTimedDialog(getResources().getString(R.string.sdcard_not_available), 2000, false);
                        }
                    } else {
                        showErrorDialog(getResources().getString(R.string.permission_camera_denied));
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * When the server accepts (status true), it opens the success screen with the goods number
     * from "data" and type 0, and this screen stays on the back stack. A rejection shows "info",
     * unless the token-invalid text or the token-expired code sends the user to log in again.
     * Unparsable JSON shows a fixed message, and a transport failure shows result.
     */
    @Override
    public void showCreateAssignGoodsResult(String result, boolean success) {
        if (success) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("status")) {
                    Intent intent = new Intent(this, ReleaseSellActivity_Success.class);
                    intent.putExtra("KEY_GOODS_NO", object.getString("data"));
                    intent.putExtra("KEY_TYPE", 0);
                    startActivity(intent);
                } else if (!handleSessionMessage(object.getString("info")) && !handleLoginCode(getErrCode(object))) {
                    showTimedDialog(object.getString("info"), 3000, false);
                } else {
                    showLoginExpiredDialog(false);
                }
            } catch (JSONException e) {
                showTimedDialog("\u6578\u64da\u89e3\u6790\u932f\u8aa4\uff0c\u8acb\u806f\u7e6b\u5ba2\u670d", 3000, false);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(result, 3000, false);
        }
    }

    /**
     * Takes "maxcurrency" and "mincurrency" from the first data entry. updatePriceHint runs on
     * every outcome, so defaults apply whenever the request failed or returned no entries.
     */
    @Override
    public void showMaxPrice(String result, boolean success) {
        if (success) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        maxPrice = jsonObject.getString("maxcurrency");
                        minPrice = jsonObject.getString("mincurrency");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updatePriceHint();
    }

    /**
     * A null detail is ignored, so the form keeps its current contents.
     */
    @Override
    public void showManagerGoodsDetail(GoodsManagerGoodsDetail detail) {
        if (detail != null) {
            this.goodsDetail = detail;
            bindGoodsDetail();
        }
    }

    /**
     * Keeps the rate entry whose currency type equals userType and recomputes the field without
     * focus from the one with it, so the user's own typing is never overwritten. A failure shows
     * the message.
     */
    @Override
    public void showGoodsFlag(String result, boolean success) {
        if (success) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PriceRate rate = new PriceRate(jsonArray.getJSONObject(i));
                        int currencyType = Integer.parseInt(rate.getTiCurrencyType());
                        if (userType == currencyType) {
                            priceRate = rate;
                            if (convertedPriceInput.hasFocus()) {
                                updatePriceFromConverted();
                            } else {
                                updateConvertedFromPrice();
                            }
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

    /**
     * Computes price = converted × rate, rounded to two decimals and never above the exact
     * product. Example: 3 × 1.2345 = 3.7035 rounds to 3.70 and is kept; if 7 × 0.335 = 2.345
     * rounds to 2.35, that exceeds 2.345, so 0.01 is taken off and 2.34 is shown.
     */
    protected void updatePriceFromConverted() {
        if (userType != 1) {
            String input = convertedPriceInput.getText().toString().trim();
            if (input != null && !"".equals(input) && priceRate != null) {
                double converted = MathUtils.multiply(Double.valueOf(input), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                double rounded = MathUtils.round(converted, 2);
                // Never round the price up
                double result = rounded > converted ? MathUtils.subtract(rounded, 0.01) : rounded;
                priceInput.setText(decimalFormat.format(result));
            } else {
                priceInput.setText("");
            }
        }
    }

    /**
     * Computes converted = price ÷ rate, rounded up to the next whole number. Example: 10 ÷ 3 =
     * 3.33 gives (int) 3 < 3.33, so 4; 9 ÷ 3 = 3.0 stays 3. Empty input or a missing rate clears
     * the field.
     */
    protected void updateConvertedFromPrice() {
        if (userType != 1) {
            String input = priceInput.getText().toString().trim();
            if (input != null && !"".equals(input) && priceRate != null) {
                double converted = MathUtils.divide(Double.valueOf(input), Double.valueOf(priceRate.getDcCurrencyFetchRate()));
                int whole = (int) converted;
                // Round up to the next whole number
                int result = whole < converted ? whole + 1 : whole;
                convertedPriceInput.setText("" + result);
            } else {
                convertedPriceInput.setText("");
            }
        }
    }

    /**
     * Collects the permissions that are not granted yet. If none are missing, the granted callback
     * fires at once; otherwise, on API 23 and above, the missing ones are requested with code 1
     * and onRequestPermissionsResult answers. Below API 23 no callback fires.
     */
    public void checkAndRequestPermissions(@NonNull String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            notifyPermissionsGranted();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(missing.toArray(new String[missing.size()]), 1);
        }
    }

    /**
     * The listener must be stored before the check, because checkAndRequestPermissions can call it
     * back synchronously when everything is already granted.
     */
    public void requestPermissionsWithCallback(String[] permissions, SelectionListener callback) {
        setPermissionCallback(callback);
        checkAndRequestPermissions(permissions);
    }

    /**
     * Appends a successful camera capture or album selection to the strip. Cancelled results and
     * other request codes leave the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            if (cameraFile != null && cameraFile.exists()) {
                PhotoItem2 photoItem = new PhotoItem2();
                // A captured photo is named after the list size at the time, e.g. "2" with the
                // tile and one image present. That name is never "-1", so onClick uploads it.
                photoItem.setName("" + imageItems.size());
                photoItem.setPath(cameraFile.getAbsolutePath());
                photoItem.setThumbnailPath(cameraFile.getAbsolutePath());
                imageItems.add(photoItem);
                imageAdapter.clear();
                imageAdapter.setData(imageItems);
            }
        }
        AppLog.logDebug("相册");
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            List<PhotoItem2> selected = (List<PhotoItem2>) data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
            if (selected != null && selected.size() > 0) {
                // Picked items are appended as returned by PickPhotoActivity; on submit, each is
                // uploaded unless its name is "-1".
                imageItems.addAll(selected);
                imageAdapter.clear();
                imageAdapter.setData(imageItems);
            }
        }
    }

    /**
     * Submit checks, in order: network, goods name, non-empty price within min–max, quantity above
     * 0, description, and a positive user id. Only then does it call submitGoods. Each failed
     * check shows a message and stops.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            if (AppUtils.isFastClick())
                return;
            if (checkNetworkAvailable()) {
                goodsName = goodsNameInput.getText().toString().trim();
                if (goodsName != null && !"".equals(goodsName)) {
                    price = priceInput.getText().toString().trim();
                    if (price == null || "".equals(price)) {
                        showTimedDialog(getResources().getString(R.string.goods_price_empty), 2000, false);
                        return;
                    }
                    // For types 2–4 the checked value is then reformatted, e.g. "12.5" is sent as
                    // "12.50"; other types send the text as typed.
                    updatePriceHint();
                    double priceValue = Double.valueOf(price);
                    if (priceValue < Double.valueOf(minPrice)) {
                        showTimedDialog(getResources().getString(R.string.goods_price_too_low) + minPrice, 2000, false);
                        return;
                    }
                    if (priceValue > Double.valueOf(maxPrice)) {
                        showTimedDialog(getResources().getString(R.string.goods_price_too_high) + maxPrice, 2000, false);
                        return;
                    }
                    switch (userType) {
                        case 2:
                        case 3:
                        case 4:
                            price = decimalFormat.format(priceValue);
                            break;
                    }
                    orderPrice = price;
                    totalPrice = price;
                    unitPrice = price;
                    String quantityText = quantityInput.getText().toString().trim();
                    if (quantityText == null || "".equals(quantityText)) {
                        showTimedDialog(getResources().getString(R.string.goods_quantity_empty), 2000, false);
                        return;
                    }
                    try {
                        quantity = Integer.parseInt(quantityText);
                    } catch (NumberFormatException e) {
                        quantity = 0;
                    }
                    if (quantity <= 0) {
                        showTimedDialog(getResources().getString(R.string.goods_quantity_invalid), 2000, false);
                        return;
                    }
                    // The sale quantity comes from the loaded detail, not from the form; the typed
                    // quantity is sent separately.
                    if (goodsDetail == null) {
                        assignPresenter.loadGoodsInfo(goodsNo, title);
                        return;
                    }
                    saleQuantity = goodsDetail.getmSaleQuantity();
                    imagePaths = "";
                    // Only newly added images are uploaded; the first item is the add button
                    if (imageItems.size() > 1) {
                        for (int i = 1; i < imageItems.size(); i++) {
                            PhotoItem2 photoItem = imageItems.get(i);
                            if (!"-1".equals(photoItem.getName())) {
                                // Each image is prefixed with a comma, so ",A,B" is cut to "A,B"
                                // below; an image that fails to encode stops the submit.
                                String encoded = encodeImage(photoItem.getPath());
                                if ("".equals(encoded)) {
                                    showTimedDialog("圖片處理失敗，請重新選擇圖片", 2000, false);
                                    return;
                                }
                                imagePaths = imagePaths + "," + encoded;
                            }
                        }
                        if (imagePaths.length() > 1) {
                            imagePaths = imagePaths.substring(1, imagePaths.length());
                        } else {
                            imagePaths = "";
                        }
                    }
                    goodsDesc = descriptionInput.getText().toString().trim();
                    if (goodsDesc == null || "".equals(goodsDesc)) {
                        showTimedDialog(getResources().getString(R.string.goods_desc_empty), 2000, false);
                        return;
                    }
                    String userIdText = assignUserIdInput.getText().toString().trim();
                    if (userIdText == null || "".equals(userIdText)) {
                        showTimedDialog(getResources().getString(R.string.goods_assign_user_empty), 2000, false);
                        return;
                    }
                    int userId;
                    try {
                        userId = Integer.parseInt(userIdText);
                    } catch (NumberFormatException e) {
                        userId = 0;
                    }
                    // The typed id is stored before the positivity check, so a rejected value
                    // still replaces the preset one.
                    assignUserId = userId;
                    if (userId <= 0) {
                        showTimedDialog(getResources().getString(R.string.goods_assign_user_invalid), 2000, false);
                        return;
                    }
                    assignPresenter.createAssignGoods(goodsName, goodsDesc, goodsNo, quantity, userId, price, unitPrice,
                            totalPrice, orderPrice, imagePaths, saleQuantity);
                } else {
                    showTimedDialog(getResources().getString(R.string.goods_name_empty), 2000, false);
                }
            }
        } else if (id == R.id.notice_frame) {
            if (AppUtils.isFastClick())
                return;
            finish();
        }
    }

    /**
     * Builds the screen only when both the goods number and the category are present, and closes
     * it otherwise. The order matters: the image list must exist before the adapter binds it, and
     * the views before the adapter is attached. The presenters are created before the detail
     * request, whose answer arrives through showManagerGoodsDetail.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class handles the saved state, setup stops here.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_goods_manager_assign_game_gift_recharge_tools_malltools_other, rootView);
        applyDefaultStatusBarColor();
        showNoticeImage(R.drawable.ic_header_back);
        // The formatter must exist before any detail binding or conversion formats a price.
        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        assignUserId = getIntent().getIntExtra("KEY_Assignuserid", 0);
        goodsNo = getIntent().getStringExtra("KEY_GOODS_NO");
        goodsCategory = getIntent().getStringExtra("KEY_GOODS_CATES");
        if (goodsNo != null && !"".equals(goodsNo)) {
            if (goodsCategory != null && !"".equals(goodsCategory)) {
                addPlaceholderImage();
                bindViews();
                if (isFinishing()) {
                    return;
                }
                initCategoryTitle();
                initImageAdapter();
                assignPresenter = new GoodsPresenter(this, this);
                rateChargePresenter = new RateChargePresenter(this, this);
                priceLimitPresenter = new CreateGoodsPresenter(this, this);
                if (checkNetworkAvailable()) {
                    assignPresenter.loadGoodsInfo(goodsNo, title);
                }
                addTextWatchers();
                return;
            }
        }
        finish();
    }

    /**
     * Empties the loaded photo list before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (imageList != null) {
            imageList.clear();
        }
        super.onDestroy();
    }

    /**
     * Handles only request code 1. An empty result array (an interrupted request) is ignored. If
     * any refused permission gets no rationale, the whole refused list is reported as denied
     * forever; otherwise it is reported as plainly denied.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                notifyPermissionsGranted();
            } else {
                for (String permission : denied) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        notifyPermissionsDeniedForever(denied);
                        return;
                    }
                }
                notifyPermissionsDenied(denied);
            }
        }
    }

    /**
     * Runs on every resume, including returns from the camera or picker, so rates and limits are
     * fetched again each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetworkAvailable()) {
            rateChargePresenter.loadRate();
            priceLimitPresenter.loadMaxPrice();
        }
    }

    /**
     * Replaces any earlier listener; only the latest one gets the next permission result.
     */
    public void setPermissionCallback(SelectionListener callback) {
        this.permissionCallback = callback;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 40 and returns Base64 in the DEFAULT mode, which
     * inserts line breaks into the text.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    // Hides the soft keyboard when touching anything that is not an EditText
    public void setUpUI(final View view) {
        // Returning false leaves the touch unconsumed, so views still get their normal click
        // handling after the keyboard hides.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.this, view);
                    return false;
                }
            });
        }
        // Recurses into every child so the whole tree below the root gets the listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setUpUI(group.getChildAt(i));
            }
        }
    }

    /**
     * The remaining interface callbacks have empty bodies; this screen reacts only to detail,
     * submit, price-limit and rate results.
     */
    @Override
    public void showAdvertising(AdvertisingListModel model) {
    }

    @Override
    public void showCancelBidResult(String result, boolean success) {
    }

    @Override
    public void showTryBidResult(String result, boolean success) {
    }

    @Override
    public void showManagerGoodsList(GoodsManagerGoodsListModel model) {
    }

    /**
     * Request failures reported here are ignored; failures of the submit, price-limit and rate
     * calls arrive through their own result callbacks with success set to false.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
    }

    @Override
    public void showAdBuyGoods(AdvertisingBuyGoodsListModel model) {
    }

    @Override
    public void showPlaceAdBidResult(String result, boolean success) {
    }

    @Override
    public void showCheckReleaseResult(String result, boolean success) {
    }

    @Override
    public void showCreateGoodsResult(String result, boolean success) {
    }

    @Override
    public void showShelfStatusResult(int tag, String result, boolean success) {
    }

    @Override
    public void showManagerGameUnit(ReleaseSellGameUnitModel model) {
    }

    @Override
    public void showEditGoodsResult(String result, boolean success) {
    }

    @Override
    public void showDeleteGoodsResult(String result, boolean success) {
    }

    @Override
    public void showReduceAdBidResult(String result, boolean success) {
    }

    @Override
    public void showCardPackageDetail(GoodsManagerCardPackageDetailListModel model) {
    }

    @Override
    public void showReleaseLimit(String result, boolean success) {
    }

    @Override
    public void showCardPackages(GoodsManagerCardPackageListModel model) {
    }
}

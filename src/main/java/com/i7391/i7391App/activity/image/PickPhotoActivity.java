/*
 * Lists the device's photo albums and relays the picked images back to whoever started this
 * screen. Tapping an album opens ImageGridActivity with the album's list index and name. When that
 * screen returns RESULT_OK with a non-empty list under EXTRA_IMAGE_LIST_SELECT, the list is
 * forwarded unchanged and this screen closes. The static imageNumLimit is set from the caller's
 * extra and read by ImageGridActivity for its limit message.
 */
package com.i7391.i7391App.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.image.utils.AlbumAdapter;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;

import java.io.Serializable;
import java.util.List;

public class PickPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared with ImageGridActivity. onCreate overwrites it with the caller's
	 * EXTRA_IMAGE_NUM_LIMIT, or with 1 when that extra is absent, so the 4 here only holds before
	 * any onCreate.
	 */
	public static int imageNumLimit = 4;

	/**
	 * Decoded from def_shopbox in loadAlbums, and public static so other classes can read it.
	 */
	public static Bitmap placeholderBitmap = null;
	
	List<PhotoItem> albums = null;
	ListView albumListView = null;
	AlbumAdapter albumAdapter = null;
	
	ImageManager albumManager = null;
	
	private void loadAlbums(){
		albumManager = ImageManager.getInstance(this);
		albums = albumManager.getAlbumList(true);
		
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.def_shopbox);
	}
	
	private void initListView(){
		albumListView = (ListView) findViewById(R.id.pick_pic_list);
		albumAdapter = new AlbumAdapter(this, albums);
		albumListView.setAdapter(albumAdapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppUtils.isFastClick()) {
					return;
				}
				Intent imageGridIntent = new Intent(PickPhotoActivity.this, ImageGridActivity.class);
				imageGridIntent.putExtra("imagelist", position);
				// The same position is passed as "imagelist" and used to look up the album name;
				// ImageGridActivity rebuilds the album list and applies that index to it.
				imageGridIntent.putExtra("name", albums.get(position).name);
				startActivityForResult(imageGridIntent, 200);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, and any result other than RESULT_OK is ignored, leaving this
		// screen open. A missing or empty list still finishes with RESULT_OK, but with no data.
		if(resultCode == RESULT_OK){
			if(data != null){
				List<PhotoItem2> selectedItemList = (List<PhotoItem2>)data.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
				if(selectedItemList != null && selectedItemList.size() > 0){
					Intent imageListIntent = new Intent();
					imageListIntent.putExtra("EXTRA_IMAGE_LIST_SELECT", (Serializable)selectedItemList);
					setResult(RESULT_OK, imageListIntent);
				}else{
					setResult(RESULT_OK, null);
				}
			}else{
				setResult(RESULT_OK, null);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.banner_text:
			if (AppUtils.isFastClick()) {
				return;
			}
			// Going back also reports RESULT_OK with no intent, the same as an empty pick.
			setResult(RESULT_OK, null);
			finish();
			overridePendingTransition(R.anim.activity_close_in_stack, R.anim.activity_close_out_stack);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Logged before super.onCreate and the splash check, so it appears even when the activity
		// redirects.
		AppLog.logError("pic#PickPhotoActivity onCreate");
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_pickpic_new, rootView);
		applyDefaultStatusBarColor();
		showSubtitle("相冊");
		showBannerText(getResources().getString(R.string.app_00280));
		bannerText.setOnClickListener(this);
		//how many Image we can choose one time
		imageNumLimit = getIntent().getIntExtra("EXTRA_IMAGE_NUM_LIMIT", 1);

		loadAlbums();
		initListView();
	}
}

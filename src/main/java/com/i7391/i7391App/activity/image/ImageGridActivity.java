/*
 * Shows the photos of one album as a selectable grid and returns the chosen ones, compressed, to
 * the caller. The album is picked by the "imagelist" extra, used as an index into
 * ImageManager.getAlbumList(true), the same call PickPhotoActivity uses to build the list that
 * index comes from. The adapter and the count label are static, so the static methods
 * updateSelection, updateSendCount and getGridAdapter can reach the live grid without an instance.
 * onDestroy clears the selection through updateSelection(null), and image loading pauses while the
 * grid scrolls.
 */
package com.i7391.i7391App.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem;
import com.i7391.i7391App.activity.image.utils.PhotoGridAdapter;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.ImageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageGridActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
	private List<PhotoItem> albumImages = null;
	ImageManager albumManager = null;

	private List<PhotoItem2> imageItems = null;
	
	private GridView gridView = null;

	/**
	 * Being static, it is shared by every instance. It is null until setupGridAdapter runs and
	 * again after the owning activity is destroyed, and the static methods below assume it is set.
	 */
	private static PhotoGridAdapter gridAdapter = null;
	private static TextView countText = null;

	private TextView previewText = null;

	private String albumName = null;
	
	/**
	 * Handed to the adapter in setupGridAdapter. A message with what 0 shows a long toast built
	 * from two strings around PickPhotoActivity.imageNumLimit.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Toast.makeText(ImageGridActivity.this, getResources().getString(R.string.app_00433) + PickPhotoActivity.imageNumLimit + getResources().getString(R.string.app_00434), Toast.LENGTH_LONG).show();
			}
		}
	};

	public static PhotoGridAdapter getGridAdapter(){
		return gridAdapter;
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading pauses during both finger scrolling and flinging and resumes only at
			// SCROLL_STATE_IDLE, so thumbnails are not decoded for rows that are only passing by.
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				gridAdapter.resumeImageLoading();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				gridAdapter.pauseImageLoading();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				gridAdapter.pauseImageLoading();
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	private void setupGridAdapter(){
		gridAdapter = new PhotoGridAdapter(this, imageItems, handler);
		// Every selection change reported by the adapter goes straight to updateSendCount, so the
		// label's number follows the adapter's count.
		gridAdapter.setOnSelectCountListener(new PhotoGridAdapter.OnSelectCountListener() {

			@Override
			public void onSelectCountChanged(int selectedCount) {
				updateSendCount(selectedCount);
			}
		});
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(scrollListener);
	}
	
	private void initGridView(){
		gridView = (GridView) findViewById(R.id.grid_image_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppUtils.isFastClick()) {
					return;
				}
				
				// The tap itself only redraws the grid; no selection is changed here.
				gridAdapter.notifyDataSetChanged();
			}
		});
		
		// Names longer than 12 characters are cut to their first 11 plus "...". A 15-character
		// name becomes 11 characters and an ellipsis, while one of exactly 12 is kept whole.
		if(albumName.length() > 12){
			albumName = albumName.substring(0, 11) + "...";
		}
		
		//set the title of the Activity as the album name

		showSubtitle(albumName);
		
		countText = (TextView)findViewById(R.id.grid_image_countTxt);
		previewText = (TextView)findViewById(R.id.grid_image_PreviewTxt);
		
		countText.setOnClickListener(this);
		previewText.setOnClickListener(this);
		
	}

	/**
	 * Decodes the file at the item's path, scales it with ImageUtils.compressBitmap and saves it
	 * as JPEG. Any exception along the way is logged and null is returned, which the send button
	 * treats as skip this image.
	 */
	private File compressImage(PhotoItem2 photoItem2){
		File compressedFile = null;
		try {
			Bitmap bmpSrc = BitmapFactory.decodeFile(photoItem2.getPath());
			Bitmap bmpCompressed = ImageUtils.compressBitmap(bmpSrc, this, true);
			compressedFile = ImageUtils.saveBitmapToFile(bmpCompressed, Bitmap.CompressFormat.JPEG);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return compressedFile;
	}
	
	/**
	 * Makes the adapter match selectedItems: each position currently selected in the adapter stays
	 * selected only if the new map also holds it, then the adapter's map and count are replaced by
	 * the new map and its size. With null, every current position is deselected and the count
	 * becomes zero. Positions found only in the new map are not passed to setItemSelected.
	 */
	public static void updateSelection(Map<Integer, PhotoItem2> selectedItems){
		Iterator<Integer> iterator = null;
		if(gridAdapter.getSelectedItems() != null){
			iterator = gridAdapter.getSelectedItems().keySet().iterator();
		}
		//Go through the selection in gridAdapter
		if(selectedItems != null){
			while(iterator != null && iterator.hasNext()){
				int position = iterator.next();
				if(selectedItems.containsKey(position)){
					gridAdapter.setItemSelected(position, true);
				}else{
					gridAdapter.setItemSelected(position, false);
				}
			}
			gridAdapter.setSelectedItems(selectedItems);
			gridAdapter.setSelectedCount(selectedItems.size());
		}else{
			while(iterator != null && iterator.hasNext()){
				int position = iterator.next();
				gridAdapter.setItemSelected(position, false);
			}
			gridAdapter.setSelectedItems(null);
			gridAdapter.setSelectedCount(0);
		}

		gridAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			//resume image loading
			gridAdapter.resumeImageLoading();
		}
		// Returning false lets the touch go on to the view's normal handling after loading
		// resumes.
		return false;
	}

	/**
	 * For example, a count of 3 shows 選擇(3), and a count of 0 shows the bare label.
	 */
	public static void updateSendCount(int count){
		if(count == 0){
			countText.setText("選擇");
		}else{
			countText.setText("選擇(" + count + ")");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.banner_text:
			if (AppUtils.isFastClick()) {
				return;
			}
			// Return drops the adapter's selection before closing; the notice-frame close below
			// finishes without doing so.
			gridAdapter.setSelectedItems(null);
			finish();
			break;
		case R.id.notice_frame:
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
			break;
		case R.id.grid_image_PreviewTxt:
			if (AppUtils.isFastClick()) {
				return;
			}

			// Preview opens only when at least one image is selected, using request code 3.
			if(gridAdapter.getSelectedItems().size() > 0){
				Intent previewIntent = new Intent(this, PreviewActivity.class);
				startActivityForResult(previewIntent, 3);
			}else{
				Toast.makeText(this, "請選擇圖片~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.grid_image_countTxt:
			if (AppUtils.isFastClick()) {
				return;
			}

			AppLog.logDebug("pic#click send image btn");
			// Each selected image is compressed, and its item's path is rewritten to the
			// compressed file, so the caller receives the new files. An image whose compression
			// fails is left out, so the returned list can be shorter than the selection, or even
			// empty.
			if(gridAdapter.getSelectedItems().size() > 0){
				List<PhotoItem2> selectedImageList = new ArrayList<PhotoItem2>();
				Iterator<Integer> iterator = gridAdapter.getSelectedItems().keySet().iterator();
				while(iterator.hasNext()) {
					int key = iterator.next();
					PhotoItem2 selectedItem = gridAdapter.getSelectedItems().get(key);
					
					//compress selected image
					File compressedFile = compressImage(selectedItem);
					if(compressedFile != null){
						selectedItem.setPath(compressedFile.getAbsolutePath());
						selectedImageList.add(selectedItem);
						//notify media scanner to scan the file
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(Uri.fromFile(compressedFile));
						// The media-scanner broadcast asks the system to index each new file.
						sendBroadcast(mediaScanIntent);
					}
				}
				// The static label is reset before the result is returned and the screen closes.
				updateSendCount(0);
				Intent selectIntent = new Intent();
				selectIntent.putExtra("EXTRA_IMAGE_LIST_SELECT", (Serializable) selectedImageList);
				setResult(RESULT_OK, selectIntent);
				finish();
			}else{
				Toast.makeText(this, "請選擇圖片~", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_grid_image, rootView);
		applyDefaultStatusBarColor();
		showNoticeImage(R.drawable.close);
		showBannerText(getResources().getString(R.string.app_00280));
		noticeFrame.setOnClickListener(this);
		bannerText.setOnClickListener(this);
		albumManager = ImageManager.getInstance(this);
		albumImages = albumManager.getAlbumList(true);
		
		albumName = (String)getIntent().getSerializableExtra("name");
		
		//get the image list position from the intent
		int imageListPosition = getIntent().getIntExtra("imagelist", -1);
		// A missing extra, which gives -1, or an index past the end of the album list closes the
		// screen without setting a result.
		if(imageListPosition != -1 && albumImages.size() > imageListPosition){
			//get the image item to be shown
			imageItems = albumImages.get(imageListPosition).imageList;
			
			//init the grid view
			initGridView();
			
			//setup the grid adapter
			setupGridAdapter();
		}else{
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		if (gridAdapter != null) {
			updateSelection(null);
		}
		if (gridView != null && gridView.getAdapter() == gridAdapter) {
			gridAdapter = null;
			countText = null;
		}
		super.onDestroy();
	}
	
	
}

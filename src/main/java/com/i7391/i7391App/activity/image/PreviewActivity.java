/*
 * Stacks the photos currently selected in ImageGridActivity's grid in a vertical list, and hands
 * their paths back as the screen's result.
 */
package com.i7391.i7391App.activity.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.BitmapUtils;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.base.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the photos selected in ImageGridActivity's grid, one under the other, and returns their
 * paths ("paths") to the grid.
 */
public class PreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (redirectToSplash(savedInstanceState))
			return;

		LayoutInflater.from(this).inflate(R.layout.activity_preview, rootView, true);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.app_name));

		LinearLayout list = (LinearLayout) findViewById(R.id.preview_list);
		ArrayList<String> paths = new ArrayList<String>();
		// Photos appear in the iteration order of the selected-items map's values. Each one is
		// decoded at once, on the main thread, inside onCreate.
		for (PhotoItem2 item : ImageGridActivity.getGridAdapter().getSelectedItems().values()) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(BitmapUtils.loadScaledBitmap(item.getPath(), this));
			list.addView(image);
			paths.add(item.getPath());
		}
		// The result is set up front, so it reaches the caller with RESULT_OK however the screen
		// is left.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
	}
}

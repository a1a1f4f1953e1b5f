/*
 * Shows the account-security menu as a vertical RecyclerView of seven fixed entries built from
 * string resources. onCreate stops early when redirectToSplash asks it to, or when no user info is
 * loaded. It then fills the entry list before creating the adapter that binds it. Each row click
 * is ignored during a fast repeat and needs the network to be available. Entry 3 opens
 * RetrievePaymentPasswordActivity1. Each other entry shows a "function not open" error dialog when
 * its isOpen is false. The header notice frame acts as a back button that finishes the activity.
 */
package com.i7391.i7391App.activity.me;

import com.i7391.i7391App.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.reset.RetrievePaymentPasswordActivity1;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.HelpToolsEntity;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerAdapter;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AccountSaveActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private RecyclerAdapter<HelpToolsEntity> adapter;
	private List<HelpToolsEntity> items;

	private void setupAdapter() {
		adapter = new RecyclerAdapter<HelpToolsEntity>(this, R.layout.activity_fund_management_item) {

			@Override
			protected void convert(RecyclerViewHolder viewHolder, final HelpToolsEntity item) {
				// The divider above a row is hidden only for the first row.
				viewHolder.setVisible(R.id.view_row_top_line, (viewHolder.getPosition() != 0));
				viewHolder.setVisible(R.id.iv_arrow, true);
				viewHolder.setVisible(R.id.iv_row_badge, false);
				viewHolder.setText(R.id.tv_row_name, item.getNameStr());
				viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtils.isFastClick()) {
							return;
						}
						// Dispatches on the entry id set in loadItems. Ids 0 to 2 and 4 to 6 only
						// show the not-open dialog when isOpen is false. Id 3 navigates without
						// checking isOpen.
						switch (item.getiID()) {
						case 0:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(R.string.function_not_open));
							}
							break;
						case 1:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(R.string.function_not_open));
							}
							break;
						case 2:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(R.string.function_not_open));
							}
							break;
						case 3:
							if (checkNetworkAvailable()) {
								Intent intent = new Intent(AccountSaveActivity.this, RetrievePaymentPasswordActivity1.class);
								startActivity(intent);
							}
							break;
						case 4:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(R.string.function_not_open));
							}
							break;
						case 5:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(R.string.function_not_open));
							}
							break;
						case 6:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(R.string.function_not_open));
							}
							break;
						}

					}
				});
			}
		};

		// The adapter is attached first, then given the already-filled list and redrawn.
		recyclerView.setAdapter(adapter);
		adapter.setData(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reuses the list if it exists and clears it, so calling this again rebuilds exactly seven
	 * entries instead of appending. Only entry 3 gets true as its fourth constructor argument.
	 */
	private void loadItems() {
		if (items == null)
			items = new ArrayList<>();
		if (items.size() > 0)
			items.clear();
		items.add(new HelpToolsEntity(0, getResources().getString(R.string.account_safe_item_0), 0, false));
		items.add(new HelpToolsEntity(1, getResources().getString(R.string.account_safe_item_1), 0, false));
		items.add(new HelpToolsEntity(2, getResources().getString(R.string.account_safe_item_2), 0, false));
		items.add(new HelpToolsEntity(3, getResources().getString(R.string.account_safe_item_3), 0, true));
		items.add(new HelpToolsEntity(4, getResources().getString(R.string.account_safe_item_4), 0, false));
		items.add(new HelpToolsEntity(5, getResources().getString(R.string.account_safe_item_5), 0, false));
		items.add(new HelpToolsEntity(6, getResources().getString(R.string.account_safe_item_6), 0, false));
	}

	@Override
	public void onClick(View v) {
		// Only the notice frame is handled; fast repeated taps are ignored so the activity is not
		// finished twice.
		if (v.getId() == R.id.notice_frame) {
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns right after super.onCreate when a redirect happens, so no layout or list is
		// built.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(R.layout.activity_for_recyclerview, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(R.string.account_safe_title));
		showNoticeImage(R.drawable.ic_header_back);
		noticeFrame.setOnClickListener(this);
		// Without loaded user info the screen closes before any list setup.
		if (ShopApplication.loadUserInfor() == null) {
			finish();
			return;
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setFocusable(false);
		// Entries must exist before setupAdapter hands the list to the adapter.
		loadItems();
		setupAdapter();

	}

}

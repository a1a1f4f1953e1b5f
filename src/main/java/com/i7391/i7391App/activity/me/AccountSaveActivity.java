package com.i7391.i7391App.activity.me;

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

/**
 * Lists account-security entries; only entry 3 opens a screen, the others show an error dialog
 * while they are not open.
 */
public class AccountSaveActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private RecyclerAdapter<HelpToolsEntity> adapter;
	private List<HelpToolsEntity> items;

	private void setupAdapter() {
		adapter = new RecyclerAdapter<HelpToolsEntity>(this, 2131427404) {

			@Override
			protected void convert(RecyclerViewHolder viewHolder, final HelpToolsEntity item) {
				// Hides this view on the first row only.
				viewHolder.setVisible(2131297507, (viewHolder.getPosition() != 0));
				viewHolder.setVisible(2131296678, true);
				viewHolder.setVisible(2131296348, false);
				viewHolder.setText(2131297351, item.getNameStr());
				viewHolder.setOnClickListener(2131296793, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Throttles repeated taps so one screen or dialog opens per tap.
						if (AppUtils.isFastClick()) {
							return;
						}
						// Cases match the ids given in loadItems; an unknown id does nothing.
						switch (item.getiID()) {
						case 0:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(2131624480));
							}
							break;
						case 1:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(2131624480));
							}
							break;
						case 2:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(2131624480));
							}
							break;
						case 3:
							if (checkNetworkAvailable()) {
								// Entry 3 is the only one built with the open flag true, and it
								// starts the payment-password recovery flow.
								Intent intent = new Intent(AccountSaveActivity.this, RetrievePaymentPasswordActivity1.class);
								startActivity(intent);
							}
							break;
						case 4:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(2131624480));
							}
							break;
						case 5:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(2131624480));
							}
							break;
						case 6:
							if (checkNetworkAvailable()) {
								if (!item.isOpen())
									showErrorDialog(getResources().getString(2131624480));
							}
							break;
						}

					}
				});
			}
		};

		recyclerView.setAdapter(adapter);
		adapter.setData(items);
		adapter.notifyDataSetChanged();
	}

	private void loadItems() {
		if (items == null)
			items = new ArrayList<>();
		// Clears before refilling so calling this again does not duplicate rows.
		if (items.size() > 0)
			items.clear();
		items.add(new HelpToolsEntity(0, getResources().getString(2131624712), 0, false));
		items.add(new HelpToolsEntity(1, getResources().getString(2131624713), 0, false));
		items.add(new HelpToolsEntity(2, getResources().getString(2131624714), 0, false));
		items.add(new HelpToolsEntity(3, getResources().getString(2131624715), 0, true));
		items.add(new HelpToolsEntity(4, getResources().getString(2131624719), 0, false));
		items.add(new HelpToolsEntity(5, getResources().getString(2131624720), 0, false));
		items.add(new HelpToolsEntity(6, getResources().getString(2131624721), 0, false));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 2131297191) {
			if (AppUtils.isFastClick()) {
				return;
			}
			finish();
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops setup when redirectToSplash returns true, before any view is touched.
		if (redirectToSplash(savedInstanceState)) {
			return;
		}
		LayoutInflater.from(this).inflate(2131427403, rootView);
		applyDefaultStatusBarColor();
		showSubtitle(getResources().getString(2131624710));
		showNoticeImage(2131231452);
		noticeFrame.setOnClickListener(this);
		// Without loaded user info the screen closes before the list is built.
		if (ShopApplication.loadUserInfor() == null) {
			finish();
			return;
		}

		recyclerView = (RecyclerView) findViewById(2131297038);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setFocusable(false);
		// Items must exist before setupAdapter hands them to the adapter.
		loadItems();
		setupAdapter();

	}

}

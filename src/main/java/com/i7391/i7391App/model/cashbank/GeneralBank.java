/*
 * Groups the CashBank entries that share one route id, so the group itself can be a picker choice
 * whose label comes from the route id.
 */
package com.i7391.i7391App.model.cashbank;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import java.io.Serializable;
import java.util.List;

public class GeneralBank implements Serializable, PickerViewItem {
	private int				iBankRouteId;
	private List<CashBank>	data;

	public GeneralBank() {
		super();
	}

	public List<CashBank> getData() {
		return data;
	}

	/**
	 * Maps route ids 1 to 5 to fixed labels, for example 2 gives "郵局"; any other id, including the
	 * default 0 from the no-argument constructor, returns an empty string rather than null.
	 */
	@Override
	public String getPickerViewText() {
		String desc = "";
		switch (iBankRouteId) {
		case 1:
			desc = "銀行";
			break;

		case 2:
			desc = "郵局";
			break;

		case 3:
			desc = "信用合作社";
			break;
		case 4:
			desc = "農會";
			break;

		case 5:
			desc = "漁會";
			break;
		}
		return desc;
	}

	public int getiBankRouteId() {
		return iBankRouteId;
	}

	public void setData(List<CashBank> data) {
		this.data = data;
	}

	public void setiBankRouteId(int iBankRouteId) {
		this.iBankRouteId = iBankRouteId;
	}

	public GeneralBank(int iBankRouteId, List<CashBank> data) {
		super();
		this.iBankRouteId = iBankRouteId;
		this.data = data;
	}

}

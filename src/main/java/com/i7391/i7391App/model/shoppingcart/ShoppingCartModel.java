/*
 * Wraps one page of shopping-cart results in a BaseModel: a Pagination together with the list of
 * ShoppingCartItem entries for that page.
 */
package com.i7391.i7391App.model.shoppingcart;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class ShoppingCartModel extends BaseModel {

	private Pagination pagination;
	private List<ShoppingCartItem> data;

	/**
	 * Both references are stored as passed, not copied, so later changes to the caller's list show
	 * through getData.
	 */
	public ShoppingCartModel(Pagination pagination,
			List<ShoppingCartItem> data) {
		super();
		this.pagination = pagination;
		this.data = data;
	}

	public List<ShoppingCartItem> getData() {
		return data;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setData(List<ShoppingCartItem> data) {
		this.data = data;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}

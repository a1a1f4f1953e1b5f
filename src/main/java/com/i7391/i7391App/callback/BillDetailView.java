/*
 * One callback hands over the bill detail model; onApiResult comes from ApiCallback.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.fundmanagement.BillDetailModel;

/**
 * 子账单详情
 */

public interface BillDetailView extends ApiCallback {
    void showBillDetail(BillDetailModel billDetailModel);
}

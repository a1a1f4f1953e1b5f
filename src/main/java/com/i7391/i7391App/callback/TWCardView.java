/*
 * One callback passing the filtered card model, plus inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.TWCardModel;

/**
 * 根据类型筛选卡片 通用
 */

public interface TWCardView extends ApiCallback {

    void showTWCard(TWCardModel twCardModel);
}

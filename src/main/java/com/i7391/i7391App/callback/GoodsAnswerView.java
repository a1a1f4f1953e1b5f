/*
 * Both callbacks take a model marked @Nullable, so implementers must handle null for a single
 * answer and for the full list.
 */
package com.i7391.i7391App.callback;

import android.support.annotation.Nullable;

import com.i7391.i7391App.model.goodsmsg.GoodsDetailAllAnswerModel;
import com.i7391.i7391App.model.goodsmsg.GoodsDetailAnswerModel;

public interface GoodsAnswerView extends ApiCallback {
    // 展示该问题单个回复信息
    void showAnswer(@Nullable GoodsDetailAnswerModel model);

    // 展示该问题所有回复信息
    void showAllAnswers(@Nullable GoodsDetailAllAnswerModel model);
}

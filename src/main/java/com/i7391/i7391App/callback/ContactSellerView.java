package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.ContactSellerModel;
import com.i7391.i7391App.model.FixedQuestionListModel;

/**
 * 联系卖家 对话框里
 */

public interface ContactSellerView extends ApiCallback {
    // 展示商品分类
    void showContactSeller(ContactSellerModel sellerModel);

    // 点击按钮 回复消息
    void showContactMessage(String s);

    // 固定问题
    void showFixedQuestions(FixedQuestionListModel questionListModel);
}

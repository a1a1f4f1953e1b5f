/*
 * Each of the six callbacks takes a typed model: list, detail, thumb-up, apply, mine and
 * can-apply, rather than a raw String and success flag. The implementer also provides onApiResult
 * from ApiCallback, whose message and code carry the server info text or a local failure text.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.promotion.PromotionApplyModel;
import com.i7391.i7391App.model.promotion.PromotionCanApplyModel;
import com.i7391.i7391App.model.promotion.PromotionDetailModel;
import com.i7391.i7391App.model.promotion.PromotionListModel;
import com.i7391.i7391App.model.promotion.PromotionMineModel;
import com.i7391.i7391App.model.promotion.PromotionThumbUpModel;

public interface PromotionView extends ApiCallback {
    // 活动列表
    void showPromotionList(PromotionListModel promotionListModel);

    // 活动详情
    void showPromotionDetail(PromotionDetailModel detailModel);

    // 点赞
    void showPromotionThumbUp(PromotionThumbUpModel thumbUpModel);

    // 申请资格
    void showPromotionApply(PromotionApplyModel applyModel);

    // 我已申请的活动
    void showMyPromotions(PromotionMineModel mineModel);

    // 可申请的活动
    void showPromotionCanApply(PromotionCanApplyModel canApplyModel);
}

package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.goodsmsg.GoodsLeaveMessageDetailModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageListModel;
import com.i7391.i7391App.model.goodsmsg.MyGoodsLeaveMessageModel;

/**
 * Leave-message screens. showNotAnswerUpdated and showQaHidden pass the reply to setting a question
 * aside as not answered yet and to hiding it; showLeaveMessage and showAnswerSent pass the reply to
 * posting a question and an answer.
 */
public interface LeaveMessageView extends ApiCallback {

    // 固定问题
    void showLeaveFixedQuestions(FixedQuestionListModel questionListModel);

    // 留言 消息
    void showLeaveMessage(String s);

    // 回复留言的结果
    void showAnswerSent(String s);

    // 查看留言单条内容
    void showLeaveMessageDetail(GoodsLeaveMessageDetailModel detailModel);

    // 设为暂不回答
    void showNotAnswerUpdated(String s, boolean success);

    // 隐藏问答
    void showQaHidden(String s, boolean success);

    // 留言列表中 我的留言
    void showMyLeaveMessages(MyGoodsLeaveMessageListModel messageListModel);

    // 我的留言列表中 我的留言回复
    void showMyLeaveMessage(MyGoodsLeaveMessageModel messageModel);
}

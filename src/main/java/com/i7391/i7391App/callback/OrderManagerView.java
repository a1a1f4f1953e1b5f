package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.OrderManagerLastPriceModel;

/**
 * 后台订单管理
 */

public interface OrderManagerView {
    // 新增订单
    void showManagerA(String s, int errCode, boolean success);

    // 购买类型
    void showManagerB(String s, int errCode);

    // 售卖类型
    void showManagerC(String s, int errCode);

    // 修改售价
    void showManagerD(String s, int errCode, boolean success);

    // 编辑订单
    void showManagerE(String s, int errCode, boolean success);

    // 取消订单
    void showManagerF(String s, int errCode, boolean success);

    // 修改需求信息
    void showManagerG(String s, int errCode, boolean success);

    // 管理拒绝审核
    void showManagerH(String s, int errCode, boolean success);

    // 可编辑 标志
    void showManagerFlag(String s, boolean success);

    // 修改卖家购买价格
    void showManagerI(String s, int errCode, boolean success);

    // 商品审核界面-修改二级密码
    void showManagerJ(String s, int errCode);

    // 上次售价
    void showLastPrice(OrderManagerLastPriceModel lastPriceModel);

    // 管理审核通过
    void showManagerK(String s, int errCode, boolean success);
}

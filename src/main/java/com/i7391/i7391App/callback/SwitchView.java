package com.i7391.i7391App.callback;

/**
 * Switch results. A is the backpack style and B is the point-sell option.
 */
public interface SwitchView extends ApiCallback {
    // 改变背包样式
    void showSwitchA(String s, boolean success);

    // 是否显示出售游戏点的选项
    void showSwitchB(String s, boolean success);
}

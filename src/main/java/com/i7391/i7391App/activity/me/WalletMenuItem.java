/*
 * Immutable wallet menu entry: type selects the click action in WalletActivity, icon is a drawable
 * resource id and title is the text shown on the row.
 */
package com.i7391.i7391App.activity.me;

/**
 * 我的帐户菜单项
 */

public class WalletMenuItem {
    // 类型
    private int type;
    // 图标
    private int icon;
    // 标题
    private String title;

    public WalletMenuItem(int type, int icon, String title, int weight) {
        this.type = type;
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}

package com.i7391.i7391App.activity.message.msgcenter;

import com.i7391.i7391App.activity.WebViewActivity;

/**
 * 在线客服：在 WebView 中打开传入的客服聊天页（KEY_WEBVIEW_LOADURL）
 */
public class CustomerServiceActivity extends WebViewActivity {
}

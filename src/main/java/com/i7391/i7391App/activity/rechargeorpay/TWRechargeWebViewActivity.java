/*
 * Hosts the Taiwan top-up or payment web page. onCreate reads a mode string and a
 * PayOrRechargeWebView from the launching Intent and sets the title. initViews then POSTs a form
 * built from that object to its action URL in a WebView. The WebViewClient shows a progress bar
 * while pages load. When the fixed return page finishes loading, it forwards the same mode string
 * and payment object to TWPayOrRechargeResultActivity and closes this screen. payOrChaoshang must
 * be set before initViews runs, because loading the page reads it.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.PayOrRechargeWebView;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;

public class TWRechargeWebViewActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares it; onCreate overwrites it on each launch,
     * and onPageFinished forwards whatever value it holds at that moment.
     */
    private static String payType;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Payment data from the Intent; it supplies the form action URL and every form field, and is
     * passed unchanged to the result screen.
     */
    private PayOrRechargeWebView payOrChaoshang;

    /**
     * Looks up the views and wires the back icon, then posts the form only when the network check
     * passes; otherwise the WebView stays empty. BaseActivity.onCreate calls it first, before the
     * layout and payOrChaoshang are set: that call builds the base views only.
     */
    public void initViews() {
        if (rootView == null) {
            super.initViews();
            return;
        }
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bindBackButton();
        if (checkNetworkAvailable()) {
            loadPayPage(payOrChaoshang.getAction());
        }
    }

    /**
     * Builds the POST body as name=value pairs joined with '&' in a fixed order. Each value is
     * appended exactly as its getter returns it, so a null result becomes the text "null".
     * ReturnURL and CustomerURL are fixed to the same page that onPageFinished watches for, which
     * is how the end of payment is detected.
     */
    @NonNull
    private String buildPayParams() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MerchantID=" + payOrChaoshang.getMerchantID());
        buffer.append("&RespondType=" + payOrChaoshang.getRespondType());
        buffer.append("&CheckValue=" + payOrChaoshang.getCheckValue());
        buffer.append("&TimeStamp=" + payOrChaoshang.getTimeStamp());
        buffer.append("&Version=" + payOrChaoshang.getVersion());
        buffer.append("&LangType=" + payOrChaoshang.getLangType());
        buffer.append("&MerchantOrderNo=" + payOrChaoshang.getMerchantOrderNo());
        buffer.append("&Amt=" + payOrChaoshang.getAmt());
        buffer.append("&ItemDesc=" + payOrChaoshang.getItemDesc());
        buffer.append("&ExpireDate=" + payOrChaoshang.getExpireDate());
        buffer.append("&ReturnURL=https://app.api.shop.example/api/charge/onlinecharge/pay2gocustomapp.aspx");
        buffer.append("&NotifyURL=" + payOrChaoshang.getNotifyURL());
        buffer.append("&CustomerURL=https://app.api.shop.example/api/charge/onlinecharge/pay2gocustomapp.aspx");
        buffer.append("&ClientBackURL=" + payOrChaoshang.getClientBackURL());
        buffer.append("&Email=" + payOrChaoshang.getEmail());
        buffer.append("&EmailModify=" + payOrChaoshang.getEmailModify());
        buffer.append("&LoginType=" + payOrChaoshang.getLoginType());
        buffer.append("&OrderComment=" + payOrChaoshang.getOrderComment());
        buffer.append("&CREDIT=" + payOrChaoshang.getCREDIT());
        buffer.append("&InstFlag=" + payOrChaoshang.getInstFlag());
        buffer.append("&UNIONPAY=" + payOrChaoshang.getUNIONPAY());
        buffer.append("&WEBATM=" + payOrChaoshang.getWEBATM());
        buffer.append("&VACC=" + payOrChaoshang.getVACC());
        buffer.append("&CVS=" + payOrChaoshang.getCVS());
        buffer.append("&BARCODE=" + payOrChaoshang.getBARCODE());
        buffer.append("&ALIPAY=" + payOrChaoshang.getALIPAY());
        buffer.append("&TENPAY=" + payOrChaoshang.getTENPAY());
        buffer.append("&CUSTOM=" + payOrChaoshang.getCUSTOM());
        return buffer.toString();
    }

    /**
     * The back icon closes the screen; a tap is ignored when AppUtils.isFastClick returns true.
     */
    private void bindBackButton() {
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops all setup when redirectToSplash reports a redirect, so no layout or Intent data is
        // touched in that case.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_tw_recharge_webview, rootView);
        applyDefaultStatusBarColor();
        Intent intent = getIntent();
        payType = intent.getStringExtra("TW_RECHARGE_OR_PAY_atm_OR_chaoshang");
        String atm = "atm";
        // Only the exact value "atm" gives the ATM title; any other value, including null, gives
        // the other title.
        String outputText = atm.equals(payType) ? getResources().getString(R.string.tw_atm_pay) : getResources().getString(R.string.tw_pay2go);
        showSubtitle(outputText);
        showNoticeImage(R.drawable.orderdeail_back);
        // Must be read before initViews, because loadPayPage and buildPayParams dereference it.
        payOrChaoshang = (PayOrRechargeWebView) intent.getSerializableExtra("OrderPayChaoShangWebView");
        ShopApplication.loadUserInfor();
        initViews();
    }

    /**
     * Installs the page and JavaScript callbacks before posting the form, so the very first load
     * already reports progress and page events to them.
     */
    private void loadPayPage(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // URLs under the mall host prefix are only logged here; loading continues either
                // way.
                if (url.startsWith("http://m.mall.example") || url.startsWith("https://m.mall.example")) {
                    AppLog.logError(url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (checkNetworkAvailable()) {
                    // Only the exact fixed return page triggers the hand-off; the length check
                    // just skips short URLs before the string comparison. After startActivity,
                    // finish removes this page, so Back does not return to the completed form.
                    if (url.length() >= 70) {
                        if (url.equals("https://app.api.shop.example/api/charge/onlinecharge/pay2gocustomapp.aspx")) {
                            Intent intent = new Intent(TWRechargeWebViewActivity.this, TWPayOrRechargeResultActivity.class);
                            intent.putExtra("TW_RECHARGE_OR_PAY_atm_OR_chaoshang", payType);
                            intent.putExtra("OrderPayChaoShangWebView", payOrChaoshang);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning false lets WebView load the link itself, so every link clicked inside the
            // page (bank pages, the return page) is followed; URLs under the mall host prefix are
            // also logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://m.mall.example") || url.startsWith("https://m.mall.example")) {
                    AppLog.logError(view.toString());
                    return false;
                }
                return false;
            }
        });
        // JavaScript dialogs get the default handling; load progress (0 to 100) drives the
        // progress bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // JavaScript is switched on before postUrl so the posted payment page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        String postData = buildPayParams();
        webView.postUrl(url, postData.getBytes());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}

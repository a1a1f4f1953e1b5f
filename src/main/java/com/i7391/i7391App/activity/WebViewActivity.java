/*
 * Shows a web page in a WebView for the URL passed as "KEY_WEBVIEW_LOADURL". onCreate sets up the
 * view and back icon, and configures and loads the page only when the network is available. Links
 * load inside the view with a Referer, except store links, which go to the Google Play app. Each
 * finished page gets its images scaled by injected JavaScript, while the progress bar and subtitle
 * follow the page. Back walks the page history before closing, and onPause releases the WebView
 * once finishing.
 */
package com.i7391.i7391App.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {

    /**
     * Assigned in onCreate even when offline, so the back handlers and onPause and onResume can
     * use it when initWebView never ran.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    public void onBackPressed() {
        // Back steps through page history first; the activity closes only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void injectImageScaling() {
        //遍历页面中的全部HTML节点type=img的标签
        //将其style设置为宽占据100%,高自适应.
        //以此达到图片自适应屏幕.
        //注意:在上次加载完成前调用此代码无效
        String jsCode="javascript:(function(){var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{var img = objs[i];       " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}})()";
        // Runs the script in the current page through a javascript: URL; every img is capped at
        // the page width, with height following its aspect ratio.
        webView.loadUrl(jsCode);
    }
    
    private void initBackButton(){
        // noticeIcon comes from BaseActivity, and onCreate sets its image before this listener is
        // attached. A tap mirrors onBackPressed unless AppUtils.isFastClick returns true.
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
    
    private void initWebView(String url) {
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(url);

        //设置UA
        String userAgentString=webView.getSettings().getUserAgentString()+";i7391APP_Android_"+AppUtils.getAppVersionName(this);
        webView.getSettings().setUserAgentString(userAgentString);

        //适配5.0不允许http和https混合使用情况
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        //是否允许在WebView中访问本地文件
        webView.getSettings().setAllowFileAccess(true);
        //是否允许在WebView使用缓存
        webView.getSettings().setAppCacheEnabled(true);
        //是否显示Webview缩放按钮
        webView.getSettings().setBuiltInZoomControls(true);

        //打开本地DOM存储.开启HTML5 DOM存储功能,saving larger amounts of data,像session storage和local storage类似的东东
        webView.getSettings().setDomStorageEnabled(true);
        //是否支持通过JS打开新的窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //是否支持JS
        webView.getSettings().setJavaScriptEnabled(true);

        /**
         * 设置布局方式：
         * LayoutAlgorithm.NARROW_COLUMNS： 适应内容大小
         * LayoutAlgorithm.SINGLE_COLUMN： 适应屏幕
         */
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置初次加载时是否支持全屏显示
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置是否使用WebView推荐的"viewport"
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //设置此方法可禁用图像加载.
        //在布局完成前设置为true可以实现两段式加载的效果.
        //先加载无图页面,完成之后设置为false再次加载网页可以加载全部图片
        webView.getSettings().setBlockNetworkImage(false);
        //设置此方法可让WebView支持自动加载图片功能.
        webView.getSettings().setLoadsImagesAutomatically(true);
        //设置是否支持缩放
        webView.getSettings().setSupportZoom(true);

        //WebViewClient就是帮助WebView处理各种通知&请求事件的
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Scaling runs after each page finishes, when the injected script can see that
                // page's images.
                injectImageScaling();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The method returns true in every case, so the WebView never follows a link on
                // its own; an empty URL is ignored.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("market://details?id=") ||
                            url.startsWith("market://dev?id=") ||
                            url.startsWith("market://search?q=") ||
                            url.startsWith("market://apps/collection/") ||
                            url.startsWith("https://play.google.com/store/")) {

                        //打开Google Play
                        try{
                            Uri urlMarket=Uri.parse(url);
                            Intent launchIntent = new Intent(Intent.ACTION_VIEW,urlMarket);
                            // Pinning the Play Store package makes startActivity throw when that
                            // app is absent, which the catch turns into a three-second notice.
                            launchIntent.setPackage("com.android.vending");
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebViewActivity.this.startActivity(launchIntent);
                        }catch(Exception e){
                            showTimedDialog("請您安裝Google Play應用市場後再嘗試打開",3000,false);
                        }
                    } else {

                        //加载链接时带上当前页面作为referer
                        HashMap<String, String> header = new HashMap<>();
                        // The page being left supplies the Referer; no header is added when the
                        // view has no URL yet.
                        if (view.getUrl() != null) {
                            header.put("Referer", view.getUrl());
                        }
                        view.loadUrl(url, header);
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            //设置进度条百分比
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100 and is scaled by 100, e.g. 42 becomes 4200, measured
                // against the bar's maximum.
                progressBar.setProgress(newProgress * 100);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page's title becomes the activity subtitle.
                showSubtitle(title);
                super.onReceivedTitle(view, title);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_webview,rootView);

        applyDefaultStatusBarColor();
        showNoticeImage(R.mipmap.back_icon);
        url=getIntent().getStringExtra("KEY_WEBVIEW_LOADURL");
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        initBackButton();
        // When offline or finishing, nothing is configured or loaded and the view stays blank.
        if(checkNetworkAvailable() && !isFinishing()){
            initWebView(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
        // resumes them.
        webView.pauseTimers();
        if (isFinishing()){
            // When finishing, the page is blanked and the WebView detached by replacing the
            // content view before destroy is called on it.
            webView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
    }
}

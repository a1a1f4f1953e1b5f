/*
 * Builds and sends OkGo requests for the app, adding shared query parameters to each URL before
 * the call. get and post apply the same URL rules. With a token, the access token is joined with
 * "&" or "?" depending on whether the URL already has a query, followed by channel, platform and
 * device id. Without a token, only channel and platform are added. Cache mode, cache lifetime and
 * a cancel tag are set per request, and cancelRequests drops the requests sent under a given tag.
 * loadImage and getBitmap fetch images with none of these parameters.
 */
package com.i7391.i7391App.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.i7391.i7391App.ShopApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

/**
 * 网络层封装
 */

public class HttpHelper {
    //access_token串中为&access_token=???，请求链接中已经存在?
    protected static String tokenParam="&access_token=";
    //access_token串中为?access_token=???，请求链接中不存在?
    protected static String tokenQueryParam="?access_token=";


    //取消指定标签的请求
    public static void cancelRequests(Object tag){
        // The presenters pass their Context as the tag, so calling this with that same Context
        // cancels every request they sent with it.
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * Example with a token: ".../api/usercenter" becomes ".../api/usercenter?access_token=T", then
     * "&appver=C&ostype=P&machinecode=U" is added, where T, C, P and U come from ShopApplication.
     */
    public static void get(String apiUrl, Callback<String> callback,boolean shouldCache,Object allowValue,boolean isAccessToken){
        if (isAccessToken){
            //需要token參數
            if(apiUrl.contains("?")){
                apiUrl+=tokenParam+ShopApplication.getAccessToken();
            }
            else {
                apiUrl+=tokenQueryParam+ShopApplication.getAccessToken();
            }
            // The shared values are added only when none of the three keys is already present, so
            // a URL that already carries them is not given them twice.
            if (!apiUrl.contains("&appver=") && !apiUrl.contains("&ostype=") && !apiUrl.contains("&machinecode=") ){
                apiUrl+="&appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform()+"&machinecode="+ ShopApplication.getOpenUdid();
            }
        }
        else {
            //不需要access_token
            if (apiUrl.contains("?")){
                // The URL already has "?", so channel and platform are joined with "&".
                if (!apiUrl.contains("&appver=") && !apiUrl.contains("&ostype=")){
                    apiUrl+="&appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform();
                }

            }else {
                // With no query yet, "?appver=" starts one and "&ostype=" follows it.
                if (!apiUrl.contains("?appver=") && !apiUrl.contains("&ostype=") ){
                    apiUrl+="?appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform();
                }
            }
        }
        // When callback is null, the URL is built but no request is sent.
        if (callback!=null)
        {
            if (allowValue!=null)
            {   //支持根据标签取消
                // FIRST_CACHE_THEN_REQUEST hands any cached copy to the callback first and then
                // asks the network. cacheTime 5*60*1000 = 300000 ms, so entries live for five
                // minutes.
                OkGo.<String>get(apiUrl).tag(allowValue).cacheMode(shouldCache? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).cacheTime(5*60*1000).execute(callback);
            }
            else
            {   //不需要标签取消
                OkGo.<String>get(apiUrl).cacheMode(shouldCache? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).cacheTime(5*60*1000).execute(callback);
            }
        }
    }

    public static void loadImage(String apiUrl, final ImageView imageView, final int errBitmap) {
        OkGo.<Bitmap>get(apiUrl)
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Response<Bitmap> response) {
                        // errBitmap is a drawable resource id, shown in place of the image when
                        // loading fails.
                        imageView.setImageResource(errBitmap);
                    }

                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        imageView.setImageBitmap(response.body());
                    }
                });
    }

    public static void getBitmap(String apiUrl, BitmapCallback callback, boolean shouldCache){
        // IF_NONE_CACHE_REQUEST answers from the cache and goes to the network only when no entry
        // exists. No cacheTime is set for bitmaps.
        OkGo.<Bitmap>get(apiUrl).cacheMode(shouldCache? CacheMode.IF_NONE_CACHE_REQUEST : CacheMode.NO_CACHE).execute(callback);
    }

    public static void post(String apiUrl, Map<String,String> params, Callback<String> callback,boolean shouldCache,Object allowValue,boolean isAccessToken){
        if (isAccessToken){
            //需要token參數
            if(apiUrl.contains("?")){
                apiUrl+=tokenParam+ShopApplication.getAccessToken();
            }
            else {
                apiUrl+=tokenQueryParam+ShopApplication.getAccessToken();
            }
            if (!apiUrl.contains("&appver=") && !apiUrl.contains("&ostype=") && !apiUrl.contains("&machinecode=")  ){
                apiUrl+="&appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform()+"&machinecode="+ ShopApplication.getOpenUdid();
            }
        }
        else {
            //不需要access_token
            if (apiUrl.contains("?")){
                if (!apiUrl.contains("&appver=") && !apiUrl.contains("&ostype=")){
                    apiUrl+="&appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform();
                }

            }else {
                if (!apiUrl.contains("?appver=") && !apiUrl.contains("&ostype=")){
                    apiUrl+="?appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform();
                }
            }
        }

        // Unlike get, the tag is set to allowValue whatever it holds, and the request goes out
        // without a null check on callback. params travel in the POST body, while the token and
        // shared values stay in the URL.
        OkGo.<String>post(apiUrl).tag(allowValue).params(params).cacheMode(shouldCache? CacheMode.FIRST_CACHE_THEN_REQUEST : CacheMode.NO_CACHE).cacheTime(5*60*1000).execute(callback);
    }
}

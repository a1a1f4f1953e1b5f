/*
 * Turns a deep-link URI into an activity launch. The scheme must be one of two accepted values,
 * the host picks the destination, and query parameters become intent extras. The hosts home,
 * search, goods and promotion are handled; any other host, or a null URI, does nothing. The parsed
 * parts are kept in static fields that each call overwrites.
 */
package com.i7391.i7391App.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.activity.promotion.PromotionActivity;
import com.i7391.i7391App.base.ActivityStack;

public class UriRouter {
	private static String testScheme = "i7391apptest";
	private static String appScheme = "i7391app";
    private static String host;
    private static String scheme;
    private static String searchType;
    private static String queryValue;
    
	public static void route(Activity activity, Uri data, boolean hasNavigations) {
		if (data == null) {
        	return;
        }
		try
        {
        	host = data.getHost();
        	scheme = data.getScheme();

            // Only the i7391apptest and i7391app schemes pass, and the host must be non-empty.
            if (host == null || "".equals(host) || (!testScheme.equals(scheme) && !appScheme.equals(scheme))) {
                return;
            }

            if ("home".equals(host)) { // home界面

                // For home, nothing happens when hasNavigations is true. Otherwise whatfragment is
                // set to 0 before MainActivity starts, and then ActivityStack.finishAll is called.
                if (!hasNavigations) { // 如果启动就是首页
    				PrefsHelper.put(activity, "whatfragment", 0);
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);

                    ActivityStack.finishAll();
                }
            } else if ("search".equals(host)) { // 搜索

                // The type selects key, game or card; a missing or other type returns without
                // launching anything.
                searchType = data.getQueryParameter("type");

                if ("key".equals(searchType)) { // 按关键字搜索
                	queryValue = data.getQueryParameter("q");

                    Intent showlist = new Intent(activity, GoodsListActivity.class);
                    showlist.putExtra("GOODS_SEARCH_KEY", queryValue);
                    showlist.putExtra("KEY_GOODSTYPE_SHOW_LIST", "unknown");// 根据不同的id显示列表。
                    activity.startActivity(showlist);

                } else if ("game".equals(searchType)) { // 按游戏搜索
                	// A missing or non-numeric id makes parseInt throw; the outer catch prints it
                	// and no activity starts. For example, type game with id 12 opens
                	// GoodsListActivity with id 12 and list type game.
                	queryValue = data.getQueryParameter("id");

                    Intent showlist = new Intent(activity, GoodsListActivity.class);
                    showlist.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", Integer.parseInt(queryValue));
                    showlist.putExtra("KEY_GOODSTYPE_SHOW_LIST", "game"); // 按游戏
                	activity.startActivity(showlist);

                } else if ("card".equals(searchType)) { // 按点卡搜索
                	queryValue = data.getQueryParameter("id");

                    Intent showlist = new Intent(activity, GoodsListActivity.class);
                    showlist.putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", Integer.parseInt(queryValue));
                    showlist.putExtra("KEY_GOODSTYPE_SHOW_LIST", "card"); // 按点卡
            		activity.startActivity(showlist);
                } else {
                	return;
                }
            } else if ("goods".equals(host)) { // 商品详情
            	queryValue = data.getQueryParameter("gn");// 商品编号

                Intent goodsdetail = new Intent(activity, GoodsDetailFragmentActivity.class);
                // When gn is absent, a null extra is passed.
                goodsdetail.putExtra("KEY_GOODS_NO", queryValue);
                activity.startActivity(goodsdetail);

            } else if ("promotion".equals(host)) { // 首页 的 促销活动
            	queryValue = data.getQueryParameter("id");

                Intent promotion = new Intent(activity, PromotionActivity.class);
                promotion.putExtra("KEY_PROMOTION_ACTIVITY_ID", Integer.parseInt(queryValue));
        		activity.startActivity(promotion);
            } else {
            	return;
            }

        } catch (Exception e) {
        	// Exceptions from routing are printed here and not passed to the caller.
        	e.printStackTrace();
        }
	}
}

/*
 * Loads three JSON asset files (a city list, a list of application reasons and a list of default
 * complaint titles) and turns each into an in-memory list. The constructor runs each load step
 * before its parse step, because each parse reads the JSONObject that its load left in a static
 * field. All state lives in static fields, so the static getters return null until an instance has
 * been built, normally through getInstance. The city and reason lists hold SiteItem entries, and
 * the title list holds ComplaintType entries built from each JSON element.
 */
package com.i7391.i7391App.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
	
	/**
	 * Set only by getInstance; the public constructor fills the same static fields without
	 * touching this one.
	 */
	private static ConfigLoader instance;
	private static List<SiteItem> cityList;
	private static JSONObject cityJson;
	/**
	 * Overwritten by every construction and used by the load methods to reach the asset manager.
	 */
	private static Context context;
	private static List<SiteItem> applyReasonList;
	private static JSONObject applyReasonJson;	
	private static List<ComplaintType> defaultTitleItems;
	private static JSONObject defaultTitleJson;

	/**
	 * Each load must come before its parse. A second construction appends the parsed entries again
	 * to the existing lists, because the parse methods create a list only when it is null.
	 */
	public ConfigLoader(Context context){
		ConfigLoader.context = context;
		loadCityJson();
		parseCities();
		
		loadApplyReasonJson();
		parseApplyReasons();
		
		loadDefaultTitleJson();
		parseDefaultTitles();
	}
	
	public static List<ComplaintType> getDefaultTitles(){
		return defaultTitleItems;
	}
	
	public static List<SiteItem> getApplyReasons(){
		return applyReasonList;
	}
	
	/**
	 * Each getter returns null before any construction, or when its top-level array key is
	 * missing. It returns an empty list when an element fails to parse.
	 */
	public static List<SiteItem> getCities(){
		return cityList;
	}
	
	
	
	/**
	 * Returns the first instance built here; the context passed on later calls is ignored.
	 */
	public static ConfigLoader getInstance(Context context) {
        if (instance == null) {
        	instance = new ConfigLoader(context);
        }
        return instance;
    }
	
	private void parseDefaultTitles(){
		try{
			// Requires loadDefaultTitleJson to have set defaultTitleJson; the catch below handles
			// only JSONException.
			JSONArray defaultTitles = defaultTitleJson.getJSONArray("defaultTitleList");
			if(null == defaultTitleItems){
				defaultTitleItems = new ArrayList<ComplaintType>();
			}
			int len = defaultTitles.length();
			for(int i = 0; i < len ; i++){
				JSONObject title = defaultTitles.getJSONObject(i);
				ComplaintType complaintType = new ComplaintType(title);
				defaultTitleItems.add(complaintType);
			}
		}catch(JSONException e){
			e.printStackTrace();
			// On any JSON error, the cached JSON is dropped and the list is emptied rather than
			// left partly filled.
			defaultTitleJson = null;
			if(null != defaultTitleItems){
				defaultTitleItems.clear();
			}
		}
	}
	
	/**
	 * Reads appeal_default_title.json from the app assets into defaultTitleJson. Every locale
	 * branch opens the same file, so the locale only shows up in the log lines. I/O or JSON errors
	 * are printed and leave the field as it was.
	 */
	private void loadDefaultTitleJson(){
		try{
			StringBuffer jsonBuf = new StringBuffer();
			InputStream in = null;
			
			Locale locale = Locale.getDefault();
    		AppLog.logInfoWithTag("recent#null recentInfo -> Language %s", locale.getLanguage()+"");
    		AppLog.logInfoWithTag("recent#null recentInfo -> Country %s", locale.getCountry()+"");
    		if("zh".equals(locale.getLanguage())){
    			if("CN".equals(locale.getCountry())){
    				in = context.getAssets().open("appeal_default_title.json"); //暂无简体中文配置文件，这里只能访问繁体的。
    			}else{ //zh TW  zh HK
    				in = context.getAssets().open("appeal_default_title.json");
    			}
    		}else{	//EN
    			in = context.getAssets().open("appeal_default_title.json"); //暂无英语配置文件，这里只能访问繁体的。
    		}
			
			// The buffer is sized from available(). Each chunk read is decoded as UTF-8 and
			// appended until read returns -1.
			byte[] buffer = new byte[in.available()];
			int currentBufferLen = 0;
			while((currentBufferLen = in.read(buffer)) != -1){
				jsonBuf.append(new String(buffer, 0, currentBufferLen, "utf8"));
			}
			in.close();
			String json = jsonBuf.toString();
			defaultTitleJson = new JSONObject(json);
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as parseDefaultTitles, reading the applyreason array into SiteItem entries.
	 */
	private void parseApplyReasons(){
		try{
			JSONArray reasons = applyReasonJson.getJSONArray("applyreason");
			if(null == applyReasonList){
				applyReasonList = new ArrayList<SiteItem>();
			}
			int len = reasons.length();
			for(int i = 0; i < len ; i++){
				JSONObject reason = reasons.getJSONObject(i);
				// Throws JSONException when an element lacks name or siteid, which empties the
				// whole list.
				SiteItem reasonItem = new SiteItem(reason);
				applyReasonList.add(reasonItem);
			}
		}catch(JSONException e){
			e.printStackTrace();
			applyReasonJson = null;
			if(null != applyReasonList){
				applyReasonList.clear();
			}
		}
	}
	
	/**
	 * Same steps as loadDefaultTitleJson for tw_applyreason.json, stored in applyReasonJson.
	 */
	private void loadApplyReasonJson(){
		try{
			StringBuffer jsonBuf = new StringBuffer();
			InputStream in = null;
			
			Locale locale = Locale.getDefault();
    		AppLog.logInfoWithTag("recent#null recentInfo -> Language %s", locale.getLanguage()+"");
    		AppLog.logInfoWithTag("recent#null recentInfo -> Country %s", locale.getCountry()+"");
    		if("zh".equals(locale.getLanguage())){
    			if("CN".equals(locale.getCountry())){
    				in = context.getAssets().open("tw_applyreason.json"); //暂无简体中文配置文件，这里只能访问繁体的。
    			}else{ //zh TW  zh HK
    				in = context.getAssets().open("tw_applyreason.json");
    			}
    		}else{	//EN
    			in = context.getAssets().open("tw_applyreason.json");
    		}
			
			byte[] buffer = new byte[in.available()];
			int currentBufferLen = 0;
			while((currentBufferLen = in.read(buffer)) != -1){
				jsonBuf.append(new String(buffer, 0, currentBufferLen, "utf8"));
			}
			in.close();
			String json = jsonBuf.toString();
			applyReasonJson = new JSONObject(json);
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same steps as parseDefaultTitles for the citylist array.
	 */
	private void parseCities(){
		try{
			JSONArray citys = cityJson.getJSONArray("citylist");
			if(null == cityList){
				cityList = new ArrayList<SiteItem>();
			}
			int len = citys.length();
			for(int i = 0; i < len ; i++){
				JSONObject city = citys.getJSONObject(i);
				SiteItem site = new SiteItem(city);
				cityList.add(site);
			}
		}catch(JSONException e){
			e.printStackTrace();
			cityJson = null;
			if(null != cityList){
				cityList.clear();
			}
		}
	}
	
	/**
	 * Same steps as loadDefaultTitleJson for tw_city.json, stored in cityJson.
	 */
	private void loadCityJson(){
		try{
			StringBuffer jsonBuf = new StringBuffer();
			InputStream in = null;
			
			Locale locale = Locale.getDefault();
    		AppLog.logInfoWithTag("recent#null recentInfo -> Language %s", locale.getLanguage()+"");
    		AppLog.logInfoWithTag("recent#null recentInfo -> Country %s", locale.getCountry()+"");
    		if("zh".equals(locale.getLanguage())){
    			if("CN".equals(locale.getCountry())){
    				in = context.getAssets().open("tw_city.json"); //暂无简体中文配置文件，这里只能访问繁体的。
    			}else{ //zh TW  zh HK
    				in = context.getAssets().open("tw_city.json");
    			}
    		}else{	//EN
    			in = context.getAssets().open("tw_city.json"); //暂无英语配置文件，这里只能访问繁体的。
    		}
			
			byte[] buffer = new byte[in.available()];
			int currentBufferLen = 0;
			while((currentBufferLen = in.read(buffer)) != -1){
				jsonBuf.append(new String(buffer, 0, currentBufferLen, "utf8"));
			}
			in.close();
			String json = jsonBuf.toString();
			cityJson = new JSONObject(json);
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}

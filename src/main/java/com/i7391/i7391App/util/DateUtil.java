/*
 * Parses a timestamp in the pattern yyyy/MM/dd HH:mm:ss into a Calendar.
 */
package com.i7391.i7391App.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/** yyyy/MM/dd HH:mm:ss */
	public static Calendar parse(String date){
		Calendar result = null;
		Date parsedDate = null;
		if(null != date){
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The Calendar is created before parsing, so unparsable text returns the current time;
			// only null input yields null.
			result = Calendar.getInstance();
			try {
				parsedDate = format.parse(date);
				result.setTime(parsedDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}

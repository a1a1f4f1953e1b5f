package com.i7391.i7391App.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads the server's deadline times, written "yyyy-MM-dd HH:mm:ss" in the device's time zone.
 */
public class DateUtils {

    /** Epoch milliseconds of the time, or 0 when the text is not in that form. */
    public static long toMillis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            AppLog.logError(e.getMessage());
            return 0;
        }
    }
}

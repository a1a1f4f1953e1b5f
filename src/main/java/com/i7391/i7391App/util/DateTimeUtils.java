/*
 * Formats millisecond timestamps as text, mainly as short Chinese relative times.
 * formatFriendlyTime compares the target with the current moment in the default calendar and
 * passes the chosen pattern to formatTime, formatDate or formatHourMinute, each of which builds a
 * new SimpleDateFormat per call; formatWith and formatNow use a format supplied by the caller.
 */
package com.i7391.i7391App.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    static String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};


    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatNow(SimpleDateFormat format) {
        return formatWith(currentTimeMillis(), format);
    }

    /**
     * 获取短时间（HH:mm）
     */
    public static String formatHourMinute(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));

    }

    /**
     * 根据具体的时间转化为指定格式
     */
    public static String formatFriendlyTime(long time) {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(time);
        String amOrPm = "";
        // The period word comes from the 24-hour value and sits inside the pattern, where its
        // Chinese characters pass through as literal text: 13:05 gives 下午13:05, with the hour
        // still in 24-hour form.
        int hour = targetCalendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 00 && hour < 6) {
            amOrPm = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            amOrPm = "早上";
        } else if (hour == 12) {
            amOrPm = "中午";
        } else if (hour > 12 && hour < 18) {
            amOrPm = "下午";
        } else if (hour >= 18) {
            amOrPm = "晚上";
        }
        String dateFormatStr = "M月d日 " + amOrPm + "HH:mm";
        String dateFormatStrSub = "yyyy年M月d日 " + amOrPm + "HH:mm";
        boolean isSameYear = nowCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR);
        if (!isSameYear) {
            return formatDate(time, dateFormatStrSub);
        }
        boolean isSameMonth = isSameYear && nowCalendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH);
        if (!isSameMonth) {
            return formatTime(time, dateFormatStr);
        }

        int dayOfNow = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int dayOfTarget = targetCalendar.get(Calendar.DAY_OF_MONTH);
        // Days are compared only within the same month and year, so yesterday in the previous
        // month shows its date rather than 昨天, and a later day this month gives a negative
        // difference that also falls to the date form.
        int daysBetween = dayOfNow - dayOfTarget;
        switch (daysBetween) {
            case 0:
                return formatHourMinute(time);

            case 1:
                return "昨天 " + formatHourMinute(time);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                int weekOfMonthNow = nowCalendar.get(Calendar.WEEK_OF_MONTH);
                int weekOfMonthTarget = targetCalendar.get(Calendar.WEEK_OF_MONTH);
                // Two to six days back gets a weekday name only in the same week of the month and
                // not on Sunday: with today Friday the 15th, Wednesday the 13th at 09:30 gives
                // 周三09:30.
                boolean isSameWeek = weekOfMonthTarget == weekOfMonthNow;
                if (!isSameWeek) {
                    return formatTime(time, dateFormatStr);
                }

                String weekName = "";
                int todayWeek = targetCalendar.get(Calendar.DAY_OF_WEEK);
                if (todayWeek == 1) {
                    return formatTime(time, dateFormatStr);
                } else {
                    weekName = weekNames[todayWeek - 1];
                }
                return weekName + formatHourMinute(time);
            default:
                break;
        }

        return formatTime(time, dateFormatStr);

    }


    public static String formatTime(long time, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    public static String formatWith(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    public static String formatDate(long time, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }
}

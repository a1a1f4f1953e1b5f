/*
 * Checks an identity number string in four stages that isValidIdCard runs in order: the overall
 * shape by regex, the two-digit prefix against a fixed code list, the embedded birth date against
 * the current year, and a weighted mod-11 check character. The later stages slice fixed substrings
 * and parse them as integers. They depend on the regex having already fixed the length at 15 or 18
 * and the content to digits, with an optional final uppercase X. A 15-digit number is widened to
 * 18 characters before the check character step.
 */
package com.i7391.i7391App.util;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdCardValidator {
    /**
     * 省ID及其对应的值
     */
    private static int[] provinceCodes = new int[] {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82};

    /**
     * 身份证前17位的系数
     */
    private static int[] weights = new int[] {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 前17位对应的校验位值
     */
    private static char[] checkChars = new char[] {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};


    /**
     功能：验证身份证信息是否合法
     @param idCard 身份证
     @return 是否合法
     */
    public static boolean isValidIdCard( String idCard) {
        // Null or empty input is rejected before any substring work; equals is called on the
        // literal, so a null argument returns false here instead of throwing.
        if (("").equals(idCard) || idCard == null) {
            return false;
        }

        //1、验证号码的格式
        if(!isFormatValid(idCard)) {
            return false;
        }

        //2、验证省份
        if(!isValidProvince(idCard)) {
            return false;
        }

        //3、验证出生日期
        if(!isValidBirthDate(idCard)) {
            return false;
        }

        //4、验证校验位
        if(!isValidCheckDigit(idCard)) {
            return false;
        }
        return true;
    }

    private static boolean isFormatValid(String idCard) {
        // Accepts exactly 15 digits, or 17 digits followed by a digit or an uppercase X; a
        // lowercase x fails here.
        Pattern r = Pattern.compile("^(\\d{15}|\\d{17}[\\dX])$");
        Matcher m = r.matcher(idCard);
        return m.matches();
    }

    private static boolean isValidProvince(String idCard) {
        // The first two characters are known to be digits from the earlier format check, so
        // parseInt cannot throw here.
        int code = Integer.parseInt(idCard.substring(0, 2));//获取省份的ID
        for(int i = 0; i < provinceCodes.length; i++) {
            if (code == provinceCodes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 功能：验证身份证的出生日期是否合法
     *
     * @param idCard
     * 身份证
     */
    private static boolean isValidBirthDate(String idCard) {
        // A 15-digit number holds a two-digit year at 6–8, read as 1900 plus its value; an
        // 18-digit number holds a four-digit year at 6–10, and the month and day follow the year.
        if (idCard.length() == 15) {
            //本来就要出生日期也是 year-1900
            return isValidDate(Integer.parseInt(idCard.substring(6, 8)) + 1900, Integer.parseInt(idCard.substring(8, 10)) + 0, Integer.parseInt(idCard.substring(10, 12)) + 0);
            //连续的转型默认是int不是Integer，所以不用自动拆箱
        } else {
            return isValidDate(Integer.parseInt(idCard.substring(6, 10)) + 0, Integer.parseInt(idCard.substring(10, 12)) + 0, Integer.parseInt(idCard.substring(12, 14)) + 0);
        }
    }


    /**
     * 功能：验证身份证的校验位是否合法
     *
     * @param idCard
     * 身份证
     */
    private static boolean isValidCheckDigit(String idCard) {
        // For a 15-digit input the check character is computed from the same digits by
        // convertTo18, so this step cannot reject it; only 18-digit inputs are really tested.
        idCard = convertTo18(idCard);
        //如果身份证不是18位，则不合法
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += Integer.parseInt(idCard.substring(i, i + 1)) * weights[i];
            }

            // The weighted sum of the first 17 digits, mod 11, indexes checkChars; a remainder of
            // 2, for example, selects 'X', so the last character must be that uppercase letter.
            String valnum = String.valueOf(checkChars[sum % 11]);

            AppLog.logError("valnum:" + valnum);
            AppLog.logError("idcard:" + idCard.substring(17,18));
            if (!idCard.substring(17, 18).equals(valnum)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能：将15位身份证转换为18位身份证
     *
     * @param idCard
     * 身份证
     */
    private static String convertTo18(String idCard) {

        if (idCard.length() == 15) {
            // Inserts "19" before the two-digit year so the digits line up with the 18-digit
            // layout, then computes a check character with the same weights.
            final String idCard17 = idCard.substring(0, 6) + "19" + idCard.substring(6);
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += Integer.parseInt(idCard17.substring(i, i + 1)) * weights[i];
            }
            idCard = idCard17 + checkChars[sum % 11];
        }
        return idCard;
    }

    /**
     * 功能：判断出生日期是否合法
     *
     * @param year
     * @param month
     * @param day
     */
    private static boolean isValidDate(int year, int month, int day) {

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        final int nowYear = calendar.get(Calendar.YEAR);
        final int nowMonth = calendar.get(Calendar.MONTH);
        final int nowDay = calendar.get(Calendar.DATE);
        final int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int nowMinute = calendar.get(Calendar.MINUTE);
        final int nowSecond = calendar.get(Calendar.SECOND);

        // Age is counted in whole calendar years only; a birth year 3 to 100 years before the
        // current year passes, whatever the month and day.
        int yearAdd = nowYear - year;
        //如果ID上的出生日期至少三年且不超过100年
        if (yearAdd >= 3 && yearAdd <= 100) {
            //大月判断
            if(month == 1 || month == 3 || month == 5 || month == 7
                    || month == 8 || month == 10 || month == 12){
                if(day > 31 || day < 1) return false;
                //小月判断
            }else if(month == 4 || month == 6 || month == 9
                    || month == 11){
                if(day > 30 || day < 0) return false;
            }else if(month == 2){
                // Gregorian leap rule: a year divisible by 4 but not by 100, or divisible by 400,
                // allows a 29th day in month 2.
                if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)){
                    if(day > 29 || day < 0) return false;
                } else {
                    if(day > 28 || day < 0) return false;
                }
            }else return false;
        }else return false;
        return true;
    }


}

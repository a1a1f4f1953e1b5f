/*
 * Checks strings against fixed patterns for names, ID cards, passwords and phone numbers, and
 * every method needs the whole string to match. Only matchesPattern accepts null or empty input,
 * returning false; the other methods hand their argument straight to a matcher, where null throws.
 */
package com.i7391.i7391App.util;

import java.util.regex.Pattern;

public class RegexValidator {

    public static boolean matchesPattern(String pattern, String value) {
        if (pattern == null || "".equals(pattern) || value == null || "".equals(value))
            return false;

        return Pattern.matches(pattern, value);
    }


    /**
     * 	判断字符是否为字母
     */
    public static boolean isLetters(String s) {
        // Matches exactly one letter, so "ab" returns false.
        String regex = "[a-zA-Z]";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 判断是否是中文字串
     */
    public static boolean isChineseName(String s) {
        String regex = "^[\\u4E00-\\u9FA5]+$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 判断香港身份证
     */
    public static boolean isHkIdCard(String s) {
        String regex = "^[A-Za-z0-9][0-9]{6}[A-Za-z0-9]$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 判断密码 6-16个字符数，不能全数字，不能全大写或全小写（字母） 或全符号
     */
    public static boolean isValidPassword(String s) {
        // The lookaheads reject strings made only of uppercase letters, only lowercase, only
        // digits or only symbols, and whitespace is not allowed: "abcdef" fails, "abc123" passes.
        String regex = "^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,16}$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 判断台湾身份证
     */
    public static boolean isTaiwanIdCard(String s) {
        String regex = "^[A-Za-z][12][0-9]{8}$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 判断是否为数字
     */
    public static boolean isNumber(String s) {
        String regex = "^[0-9]+$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 判断手机号码：09开头10位
     */
    public static boolean isMobileNumber(String s) {
        String regex = "^[0][9][0-9]{8}$";
        return Pattern.compile(regex).matcher(s).matches();
    }

}

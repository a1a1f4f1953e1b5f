/*
 * Computes an MD5 digest of a string and renders it as 32 lowercase hex characters; null input
 * returns null, and any failure is rethrown as RuntimeException.
 */
package com.i7391.i7391App.util;

import java.security.MessageDigest;

public class Md5Utils {
    private static final char[] HEX_DIGITS = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};


    protected static char[] toHexChars(byte[] ary) {
        int len = ary.length;
        char[] chs = new char[len + len];
        int k = 0;
        for (int i = 0; i < len; i++) {
            // Masking before the shift keeps a negative byte from sign-extending: 0xC3 yields 'c'
            // then '3'.
            chs[k++] = HEX_DIGITS[((ary[i] & 0xF0) >>> 4)];
            chs[k++] = HEX_DIGITS[((ary[i] & 0x0F))];
        }

        return chs;
    }

    public static String md5(String data) {
        if (data == null)
            return null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());
            return new String(toHexChars(digest.digest()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

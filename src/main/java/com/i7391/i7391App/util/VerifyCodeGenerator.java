/*
 * Builds a four-digit numeric code from SecureRandom in which a first draw of 0 becomes 1, so
 * codes run from 1000 to 9999: draws 0, 5, 3, 9 give "1539".
 */
package com.i7391.i7391App.util;

import java.security.SecureRandom;
import java.util.Random;

public class VerifyCodeGenerator {
    /**
     * 生成验证码
     */
    public static String generateVerifyCode() {
        Random random = new SecureRandom();
        String code = "";

        for (int i = 0; i < 4; i++) {
            int r = random.nextInt(10);
            if (code == null || "".equals(code)) {
                if (r == 0)
                    code = "1";
                else
                    code = r + "";
            } else {
                code += r;
            }
        }
        return code;
    }
}

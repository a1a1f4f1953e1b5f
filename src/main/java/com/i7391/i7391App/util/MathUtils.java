package com.i7391.i7391App.util;

import java.math.BigDecimal;

/**
 * Money arithmetic without binary floating-point drift: each operation goes through BigDecimal
 * built from the decimal text of the operands, so 0.1 + 0.2 gives 0.3.
 */
public class MathUtils {

    /** Scale used by divide when the caller gives none. */
    private static final int DEFAULT_SCALE = 10;

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /** Product rounded half-up to scale decimals. */
    public static double multiply(double v1, double v2, int scale) {
        return round(multiply(v1, v2), scale);
    }

    public static double divide(double v1, double v2) {
        return divide(v1, v2, DEFAULT_SCALE);
    }

    /** Quotient rounded half-up to scale decimals. */
    public static double divide(double v1, double v2, int scale) {
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** Rounds half-up to scale decimals: 4.565 gives 4.57. */
    public static double round(double v, int scale) {
        return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}

/*
 * Subtracts and divides doubles through BigDecimal.valueOf, which works from each double's
 * shortest decimal string, so sub(0.3, 0.1) gives 0.2 instead of 0.19999999999999998.
 */
package com.calbevik.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices and revenue.
 */
public class ArithmeticUtils {
    /**
     * Division keeps ten decimal places, rounding half up: div(1, 3) gives 0.3333333333. A divisor
     * of 0 makes BigDecimal throw ArithmeticException.
     */
    private static final int DEF_DIV_SCALE = 10;

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double div(double v1, double v2) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}

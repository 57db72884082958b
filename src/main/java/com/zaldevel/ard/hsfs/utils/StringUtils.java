/*
 * A null-safe text helper plus number formatting through BigDecimal.
 */
package com.zaldevel.ard.hsfs.utils;

import java.math.BigDecimal;

/**
 * 文本工具
 */
public class StringUtils {

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * 去掉小数末尾的0，如 "12.50" 得 "12.5"，"3.00" 得 "3"
     */
    public static String stripTrailingZeros(String number) {
        // Non-numeric text throws NumberFormatException. toPlainString keeps "100" as "100"
        // instead of the "1E+2" form stripTrailingZeros produces.
        return new BigDecimal(number).stripTrailingZeros().toPlainString();
    }
}

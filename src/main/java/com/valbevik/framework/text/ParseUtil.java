/*
 * Converts text to numbers and returns 0 instead of throwing when the text cannot be parsed.
 */
package com.valbevik.framework.text;

import java.math.BigDecimal;

/**
 * Des: 数字转换（null 或 "" 按 0 处理）
 */
public class ParseUtil {

    /**
     * 保留两位小数，如 "5" 得 "5.00"
     */
    public static String format(String str) {
        // BigDecimal.valueOf starts from the double's shortest decimal form, so "2.345" rounds
        // half-up to "2.35".
        return BigDecimal.valueOf(parseDouble(str)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static double parseDouble(String str) {
        if (StringUtil.isEmpty(str)) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String str) {
        if (StringUtil.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            // Decimal text falls back to parseDouble and is truncated toward zero, e.g. "3.7"
            // gives 3 and "-3.7" gives -3.
            return (int) parseDouble(str);
        }
    }
}

/*
 * Formats counts in units of ten thousand, and rounds floats to two decimals through BigDecimal.
 */
package com.evrovex.library.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化工具类
 */
public class NumberUtils {

    /**
     * 一万以下原样显示；一万及以上以万为单位，保留一位小数（舍去），如 12345 -> "1.2万"，20000 -> "2万"
     *
     * @param wan 本地化的"万"
     */
    public static String formatWan(int num, String wan) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Calling toPlainString after stripTrailingZeros keeps 200000 as "20万" rather than the
        // exponent form "2E+1".
        return new BigDecimal(num).divide(new BigDecimal(10000), 1, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString() + wan;
    }

    /**
     * 四舍五入保留两位小数，如 1.666f -> 1.67f
     */
    public static float keepTwoRadixPoint(float value) {
        // Going through Float.toString rounds the decimal that the float prints as, not its binary
        // value, so 1.005f gives 1.01.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}

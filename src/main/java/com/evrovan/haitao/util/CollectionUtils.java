package com.evrovan.haitao.util;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Null-safe collection checks, phone check and number parsing.
 */
public class CollectionUtils {
    // 大陆手机号: 1 开头的 11 位数字
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isValidPhone(String phone) {
        return PHONE.matcher(phone).matches();
    }

    /**
     * Parses a number such as "12.5"; null or text that is not a number gives 0.
     */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}

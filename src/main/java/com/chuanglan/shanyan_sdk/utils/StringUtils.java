/*
 * Emptiness checks that accept null; whitespace such as " " counts as not empty.
 */
package com.chuanglan.shanyan_sdk.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}

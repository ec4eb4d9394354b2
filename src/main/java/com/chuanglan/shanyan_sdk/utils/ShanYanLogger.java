/*
 * Thin wrappers over android.util.Log. logTask and logNetwork both write at info level and differ
 * only in name.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.util.Log;

/**
 * 日志输出：标签加上各个值，以空格连接
 */
public class ShanYanLogger {

    public static void debug(String tag, Object... values) {
        Log.d(tag, join(values));
    }

    public static void error(String tag, Object... values) {
        Log.e(tag, join(values));
    }

    public static void logTask(String tag, Object... values) {
        Log.i(tag, join(values));
    }

    public static void logNetwork(String tag, Object... values) {
        Log.i(tag, join(values));
    }

    private static String join(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            // Every value is followed by one space and trim removes the last one, so
            // join("bound=", true) gives "bound= true". A null value prints as null.
            builder.append(value).append(' ');
        }
        return builder.toString().trim();
    }
}

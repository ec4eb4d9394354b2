/*
 * Keeps strings in one static map for the life of the process; the map is private, so these two
 * methods are its sole readers and writers.
 */
package com.chuanglan.shanyan_sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存
 */
public class CacheUtils {

    /**
     * ConcurrentHashMap lets threads share the map without locks, but it rejects null, so a null
     * key or value throws NullPointerException.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    public static String getString(String key, String defValue) {
        String value = cache.get(key);
        return null == value ? defValue : value;
    }

    public static void putString(String key, String value) {
        cache.put(key, value);
    }
}

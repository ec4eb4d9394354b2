/*
 * Blanks two cached values in the shared preferences file by writing empty strings, so the keys
 * stay present but hold nothing.
 */
package com.sdk.base.api;

import android.content.Context;

import com.chuanglan.shanyan_sdk.utils.SpUtils;

/**
 * 联通 accessCode 只能使用一次：用后清除联通预取号缓存
 */
public class ToolUtils {

    public static void clearCache(Context context) {
        SpUtils.putString(context, "cucc_fakeMobile", "");
        SpUtils.putString(context, "cucc_accessCode", "");
    }
}

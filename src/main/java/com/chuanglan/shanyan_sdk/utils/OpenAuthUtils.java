/*
 * Rate-limits opening the authorization page by time on the uptime clock.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.ShanYanSdk;

public class OpenAuthUtils {

    // 两次拉起授权页的最小间隔
    public static final long MIN_INTERVAL = 1000L;

    /**
     * @return 距上次拉起授权页已超过最小间隔
     */
    public static boolean isAllowed(Context context) {
        // Zero means no open has been recorded. Otherwise a last open at 5000 blocks at 5999 and
        // allows from 6000.
        return 0 == ShanYanSdk.openLoginAuthUptime
                || SystemClock.uptimeMillis() - ShanYanSdk.openLoginAuthUptime >= MIN_INTERVAL;
    }
}

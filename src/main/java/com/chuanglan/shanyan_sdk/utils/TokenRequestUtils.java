/*
 * Keeps at most one pending token timeout. startTimeout replaces any earlier one and cancelTimeout
 * removes it. If neither happens in time, the callback receives failure 1019 on the main looper.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.LoginAuthCallbacks;

/**
 * 获取token超时控制：到时仍无结果则回调超时失败
 */
public class TokenRequestUtils {

    public static final int TIMEOUT_CODE = 1019;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread schedules
     * it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable timeoutTask;

    public static synchronized void startTimeout(final String operator, int delayMillis, final LoginAuthCallbacks callback,
                                                 final long start, final long startLogin, final long onClick) {
        // Cancelling first stops a second start from leaving the first timer armed. Both methods
        // synchronize on the class, which guards timeoutTask across threads.
        cancelTimeout();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                ShanYanLogger.error("ExceptionShanYanTask", "getToken timeout", operator);
                callback.getTokenFailed(TIMEOUT_CODE, TIMEOUT_CODE, "获取token超时", "获取token超时", operator, start, startLogin, onClick);
            }
        };
        handler.postDelayed(timeoutTask, delayMillis);
    }

    public static synchronized void cancelTimeout() {
        if (null != timeoutTask) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }
}

/*
 * Starts the authorization page and reports the outcome to the global open-page callback, with
 * elapsed time measured from the uptime the caller passes in. On success the callback gets code
 * 1000. If starting the activity throws, the SDK is marked idle again and the callback gets 1014
 * with the exception's class name.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.ShanYanSdk;
import com.chuanglan.shanyan_sdk.common.SdkGlobal;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import org.json.JSONObject;

public class LoginAuthUtils {

    public static String getErrorDesc(JSONObject jsonObject) {
        // A null object yields an empty string, and optString also returns an empty string when
        // desc is absent.
        return null == jsonObject ? "" : jsonObject.optString("desc");
    }

    /**
     * 拉起授权页，并通知 SdkGlobal.openLoginAuthCallbaks
     */
    public static void openAuthPage(Context context, String operator, String accessCode, String number, String gwAuth,
                                    boolean isFinish, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
        try {
            Intent intent = new Intent(context, AuthPageActivity.class);
            // The flag is needed because context may not be an Activity, and starting an activity
            // from another kind of context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only operator, number, isFinish and the two start times travel in the intent.
            // AuthPageActivity reads these same keys, and treats a missing isFinish as true.
            intent.putExtra("operator", operator);
            intent.putExtra("number", number);
            intent.putExtra("isFinish", isFinish);
            intent.putExtra("sdkStartUptime", sdkStartUptime);
            intent.putExtra("sdkStartTime", sdkStartTime);
            context.startActivity(intent);
            if (null != SdkGlobal.openLoginAuthCallbaks) {
                // The last argument is the time since sdkStartUptime, in milliseconds on the
                // uptime clock.
                SdkGlobal.openLoginAuthCallbaks.openPageSuccessed(1000, 3,
                        CommonUtils.formatError(1000, "拉起授权页成功", "拉起授权页成功"), accessCode,
                        sdkStartTime, System.currentTimeMillis(), SystemClock.uptimeMillis() - sdkStartUptime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.error("ExceptionShanYanTask", "openAuthPage Exception_e=", e);
            // Resetting the idle flag lets a later open request go ahead after this failure.
            ShanYanSdk.openLoginAuthIdle.set(true);
            if (null != SdkGlobal.openLoginAuthCallbaks) {
                SdkGlobal.openLoginAuthCallbaks.openPageFailed(1014, 3,
                        CommonUtils.formatError(1014, e.getClass().getSimpleName(), "openAuthPage--Exception_e=" + e),
                        operator, e.getClass().getSimpleName(), sdkStartTime, System.currentTimeMillis(), SystemClock.uptimeMillis() - sdkStartUptime);
            }
        }
    }
}

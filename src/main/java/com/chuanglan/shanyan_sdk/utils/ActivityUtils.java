/*
 * Starts the built-in privacy page with the clause URL and title as extras; FLAG_ACTIVITY_NEW_TASK
 * is added because Android requires it when the context used to start an activity is not an
 * Activity.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.chuanglan.shanyan_sdk.view.PrivacyActivity;

public class ActivityUtils {

    /**
     * 打开内置协议页
     */
    public static void startPrivacyActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}

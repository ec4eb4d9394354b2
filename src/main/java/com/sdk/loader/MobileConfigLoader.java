/*
 * Constructors hand the Android context, the result callback and a new MobileConfig to the base
 * loader, which does the loading.
 */
package com.sdk.loader;

import android.content.Context;

import com.sdk.callback.ResultCallback;
import com.sdk.common.SdkSettings;
import com.sdk.core.BaseConfigLoader;
import com.sdk.mobile.config.MobileConfig;

import java.util.List;

public class MobileConfigLoader<T> extends BaseConfigLoader<T> {
    private static final String TAG = MobileConfigLoader.class.getSimpleName();
    /**
     * Copied once when the class loads, so later changes to the setting are not seen here.
     */
    private static final boolean debugEnabled = SdkSettings.debugEnabled;

    public MobileConfigLoader(Context context, ResultCallback<T> callback) {
        // Each loader gets its own MobileConfig instance.
        super(context, callback, new MobileConfig());
    }

    // The list is accepted but not used.
    public MobileConfigLoader(Context context, List<String> uploads, ResultCallback<T> callback) {
        super(context, callback, new MobileConfig());
    }
}

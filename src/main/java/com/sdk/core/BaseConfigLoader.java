package com.sdk.core;

import android.content.Context;

import com.sdk.callback.ResultCallback;
import com.sdk.mobile.config.MobileConfig;

/**
 * Keeps the context, the callback and the config of a loader.
 */
public abstract class BaseConfigLoader<T> {
    protected final Context context;
    protected final ResultCallback<T> callback;
    protected final MobileConfig config;

    protected BaseConfigLoader(Context context, ResultCallback<T> callback, MobileConfig config) {
        this.context = context;
        this.callback = callback;
        this.config = config;
    }
}

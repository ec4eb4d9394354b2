/*
 * Abstract contract for the environment pre-check: the check itself and the listener it reports
 * to.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;

/**
 * 环境预检任务
 */
public abstract class ShanYanTask {

    public abstract void checkEnvironment(Context context, Boolean isPre);

    public abstract void setListener(SoFileChecker.CheckListener listener);
}

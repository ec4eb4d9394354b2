/*
 * Coordinates the auth-page flow on the executor given at init. requestAccessCode detects the
 * operator when none is given and prefetches through TokenDispatcher; on resultCode 0 with type 3
 * it asks LoginAuthManager to open the page, and any other code becomes failure 1023. Failures and
 * reports both reach LoginAuthManager.notifyFailure. beforeOpenAuthPage copies the operator's
 * clause into SdkGlobal before the page opens, and afterGetToken wipes the cached access codes and
 * marks the page flow idle again.
 */
package com.chuanglan.shanyan_sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.ShanYanSdk;
import com.chuanglan.shanyan_sdk.ShanYanState;
import com.chuanglan.shanyan_sdk.common.SdkGlobal;
import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.tool.OperatorHelper;
import com.chuanglan.shanyan_sdk.tool.SimCardTool;
import com.chuanglan.shanyan_sdk.tool.TokenDispatcher;
import com.chuanglan.shanyan_sdk.utils.CommonUtils;
import com.chuanglan.shanyan_sdk.utils.LoginAuthUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 授权页流程管理：预取号、拉起授权页、结果上报
 */
public class ProcessManager {

    private static volatile ProcessManager instance = null;

    private Context context;
    private ExecutorService executor;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static ProcessManager getInstance() {
        if (instance == null) {
            synchronized (ProcessManager.class) {
                if (instance == null) {
                    instance = new ProcessManager();
                }
            }
        }
        return instance;
    }

    private ProcessManager() {
    }

    /**
     * Must run before requestAccessCode, which would otherwise call execute on a null executor; it
     * also gives TokenDispatcher its context.
     */
    public void init(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
        TokenDispatcher.getInstance().init(context);
    }

    /**
     * 识别运营商并预取号，type 为 3 时随后拉起授权页
     */
    public void requestAccessCode(final int type, final String operator, final long sdkStartUptime, final long sdkStartTime) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String operatorType = null == operator ? OperatorHelper.getInstance().getOperator(context) : operator;
                JSONObject result = TokenDispatcher.getInstance().prefetch(operatorType);
                // A missing resultCode counts as -1 and takes the failure path; a 0 with a type
                // other than 3 ends here, with the prefetch result already cached.
                int code = result.optInt("resultCode", -1);
                if (0 == code) {
                    if (3 == type) {
                        LoginAuthManager.getInstance().startOpenLoginAuth(executor, true, operatorType, sdkStartUptime, sdkStartTime);
                    }
                } else {
                    LoginAuthManager.getInstance().notifyFailure(1023, operatorType,
                            CommonUtils.formatError(code, LoginAuthUtils.getErrorDesc(result), "prefetch()" + result),
                            type, code + "", LoginAuthUtils.getErrorDesc(result),
                            SystemClock.uptimeMillis(), sdkStartUptime, sdkStartTime);
                }
            }
        });
    }

    /**
     * 上报结果，失败交给 LoginAuthManager 回调
     */
    public void report(int code, String operator, int type, String step, String status, String result, String time,
                       long sdkStartUptime, long sdkStartTime, String extendCode, String errorType, boolean isFinish, boolean upload) {
        ShanYanLogger.debug("ProcessShanYanLogger", "report", code, operator, type, result, time);
        // Every report, whatever its code, goes to notifyFailure, with the current uptime as the
        // time argument.
        LoginAuthManager.getInstance().notifyFailure(code, operator, result, type, extendCode, errorType,
                SystemClock.uptimeMillis(), sdkStartUptime, sdkStartTime);
    }

    /**
     * 拉起授权页前设置当前运营商的协议名称及地址
     */
    public void beforeOpenAuthPage() {
        // An operator other than CMCC, CUCC or CTCC gives empty strings for both fields;
        // currentOperator must be non-null, because the String switch in getOperatorPrivacy throws
        // on null.
        String[] privacy = SimCardTool.getOperatorPrivacy(ShanYanState.currentOperator);
        SdkGlobal.operatorPrivacyName = privacy[0];
        SdkGlobal.operatorPrivacyUrl = privacy[1];
    }

    public void finishAuthActivity() {
        // Does nothing when no auth page is held.
        Activity activity = AuthPageActivity.current.get();
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * 获取token后清除已使用的 accessCode，授权页流程恢复空闲
     */
    public void afterGetToken(Context context) {
        // Clears the access codes that TokenDispatcher.prefetch wrote, so a used code is not read
        // again.
        SpUtils.putString(context, "ctcc_accessCode", "");
        SpUtils.putString(context, "cucc_accessCode", "");
        SpUtils.putString(context, "cmcc_accessCode", "");
        SpUtils.putString(context, "last_accessCode", "");
        ShanYanSdk.openLoginAuthIdle.set(true);
    }
}

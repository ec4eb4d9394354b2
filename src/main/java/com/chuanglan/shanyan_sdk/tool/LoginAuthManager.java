/*
 * Drives the login authorization page and reports every outcome to one LoginCallback.
 * openLoginAuth runs a frequency check and tests the shared ShanYanSdk.openLoginAuthIdle flag,
 * then asks ProcessManager for an access code. startOpenLoginAuth claims that flag and, on an
 * executor thread, routes by operator string to one of three private paths. Two of those paths
 * open the page from codes already stored in SpUtils, or request a fresh code when the store is
 * incomplete. The third calls GenAuthnHelper.loginAuth and handles its JSON result asynchronously.
 * init must run first so that context and authHelper are set.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.ShanYanSdk;
import com.chuanglan.shanyan_sdk.core.ProcessManager;
import com.chuanglan.shanyan_sdk.utils.CacheUtils;
import com.chuanglan.shanyan_sdk.utils.CommonUtils;
import com.chuanglan.shanyan_sdk.utils.LoginAuthUtils;
import com.chuanglan.shanyan_sdk.utils.OpenAuthUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.chuanglan.shanyan_sdk.utils.StringUtils;
import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginClickListener;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class LoginAuthManager {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile LoginAuthManager instance = null;

    /**
     * Set by init and null until then; openLoginAuth treats null as not initialized.
     */
    private Context context;
    private GenAuthnHelper authHelper;
    private String appId;
    /**
     * One listener only. When it is null, every notify method drops its event.
     */
    private LoginCallback callback;

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * stops two racing threads from both constructing it.
     */
    public static LoginAuthManager getInstance() {
        if (instance == null) {
            synchronized (LoginAuthManager.class) {
                if (instance == null) {
                    instance = new LoginAuthManager();
                }
            }
        }
        return instance;
    }

    private LoginAuthManager() {
    }

    /**
     * Must run before openLoginAuth or startOpenLoginAuth. Calling it again replaces the values
     * for every user of the singleton.
     */
    public void init(Context context, GenAuthnHelper authHelper, String appId) {
        this.context = context;
        this.authHelper = authHelper;
        this.appId = appId;
    }

    /**
     * 拉起授权页
     */
    public void openLoginAuth() {
        if (null != context) {
            // uptimeMillis is monotonic and is used for measuring durations, while
            // currentTimeMillis gives wall time. Both are passed along the chain to the callback.
            long sdkStartUptime = SystemClock.uptimeMillis();
            long sdkStartTime = System.currentTimeMillis();
            try {
                ShanYanLogger.debug("ProcessShanYanLogger", "openLoginAuthMethod start ");
                // Both conditions must hold: OpenAuthUtils must allow the request, and no
                // startOpenLoginAuth run may hold the idle flag. If either fails, the request is
                // reported as 1031.
                if (OpenAuthUtils.isAllowed(context) && ShanYanSdk.openLoginAuthIdle.get()) {
                    ShanYanSdk.openLoginAuthUptime = SystemClock.uptimeMillis();
                    ShanYanSdk.openLoginAuthTime = System.currentTimeMillis();
                    // The start times are forwarded so that later stages measure from this call.
                    ProcessManager.getInstance().requestAccessCode(3, null, sdkStartUptime, sdkStartTime);
                    // Cleared only when requestAccessCode returns without throwing.
                    ShanYanSdk.openLoginAuthFlag = false;
                } else {
                    // Reported with authType 3, so notifyFailure leaves the idle flag as it is.
                    notifyFailure(1031,
                            OperatorHelper.getInstance().getOperator(context),
                            CommonUtils.formatError(1031,
                                    "拉起授权页请求频繁",
                                    "拉起授权页请求频繁"),
                            3,
                            "1031",
                            "拉起授权页请求频繁",
                            SystemClock.uptimeMillis(),
                            sdkStartUptime, sdkStartTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShanYanLogger.error("ExceptionShanYanTask", "openLoginAuthMethod Exception_e=", e);
                // Any exception becomes result 1014, with the exception's simple class name as the
                // error type. It also uses authType 3, so the flag is not touched.
                notifyFailure(1014,
                        OperatorHelper.getInstance().getOperator(context),
                        CommonUtils.formatError(1014,
                                e.getClass().getSimpleName(),
                                "openLoginAuthMethod--Exception_e=" + e.toString()),
                        3,
                        "1014",
                        e.getClass().getSimpleName(),
                        SystemClock.uptimeMillis(),
                        sdkStartUptime, sdkStartTime);
            }
        } else {
            // With no context the operator cannot be looked up, so code 1014 goes straight to
            // ProcessManager.report with zero timings and bypasses the callback.
            ProcessManager.getInstance().report(1014, "Unknown_Operator", 3, "1",
                    "0", CommonUtils.formatError(1014, "未初始化", "未初始化"),
                    System.currentTimeMillis() + "", 0L, 0L,
                    "1014",
                    "未初始化", true, true);
        }
    }

    /**
     * 拉起授权页子线程
     */
    public void startOpenLoginAuth(ExecutorService threadPoolExecutor,
                                   boolean isFinish,
                                   String operator,
                                   long sdkStartUptime,
                                   long sdkStartTime) {
        // getAndSet(false) claims the flag atomically, so only the caller that saw true schedules
        // work. Any other concurrent or repeated call returns silently, with no callback.
        if (ShanYanSdk.openLoginAuthIdle.getAndSet(false)) {
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Taken on the worker thread, so it marks when execution begins, not when the
                    // task was queued.
                    ShanYanSdk.startOpenLoginAuthUptime = SystemClock.uptimeMillis();
                    long halfwayUptime = SystemClock.uptimeMillis();
                    try {
                        ShanYanLogger.debug("ProcessShanYanLogger", "startOpenLoginAuth isFinish", isFinish);
                        // onStart fires before dispatch, so the callback sees a start even when
                        // the chosen path later fails.
                        notifyStart();
                        // Any string other than "CUCC" or "CTCC" takes the loginCmcc path. A null
                        // operator makes the switch throw, and that ends up in the catch below.
                        switch (operator) {
                            case "CUCC": {
                                loginCucc(operator, isFinish, halfwayUptime, sdkStartUptime, sdkStartTime);
                                break;
                            }
                            case "CTCC": {
                                loginCtcc(operator, isFinish, halfwayUptime, sdkStartUptime, sdkStartTime);
                                break;
                            }
                            default: {
                                loginCmcc(operator, isFinish, halfwayUptime, sdkStartUptime, sdkStartTime);
                                break;
                            }

                        }
                    } catch (Exception e) {
                        // The flag is released here because this failure uses authType 3, which
                        // notifyFailure does not release.
                        ShanYanSdk.openLoginAuthIdle.getAndSet(true);
                        e.printStackTrace();
                        ShanYanLogger.error("ExceptionShanYanTask", "startOpenLoginAuth Exception_e=", e);
                        notifyFailure(1014,
                                operator,
                                CommonUtils.formatError(1014,
                                        e.getClass().getSimpleName(),
                                        "startOpenLoginAuth--Exception_e=" + e.toString()),
                                3,
                                "1014",
                                e.getClass().getSimpleName(),
                                halfwayUptime,
                                sdkStartUptime, sdkStartTime);
                    }
                }
            });
        }
    }

    /**
     * 电信拉起授权页
     */
    private void loginCtcc(String operator, boolean isFinish, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
        // Missing keys read as empty strings. All three values must be non-empty before the page
        // is opened.
        String ctccNumber = SpUtils.getString(context, "ctcc_number", "");
        String ctccAccessCode = SpUtils.getString(context, "ctcc_accessCode", "");
        String ctccGwAuth = SpUtils.getString(context, "ctcc_gwAuth", "");
        if (StringUtils.isNotEmpty(ctccNumber) && StringUtils.isNotEmpty(ctccAccessCode) && StringUtils.isNotEmpty(ctccGwAuth)) {
            // ProcessManager is told before the page opens, in the same order the other two paths
            // use.
            ProcessManager.getInstance().beforeOpenAuthPage();

            LoginAuthUtils.openAuthPage(context, operator, ctccAccessCode, ctccNumber, ctccGwAuth, isFinish,
                    halfwayUptime, sdkStartUptime, sdkStartTime);
        } else {
            // When the cache is incomplete, a new code is requested for "CTCC" instead; this code
            // does not release the idle flag.
            ProcessManager.getInstance().requestAccessCode(3, "CTCC", sdkStartUptime, sdkStartTime);
        }
    }

    /**
     * 联通拉起授权页
     */
    private void loginCucc(String operator, boolean isFinish, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
        String cuccFakeMobile = SpUtils.getString(context, "cucc_fakeMobile", "");
        String cuccAccessCode = SpUtils.getString(context, "cucc_accessCode", "");
        if (StringUtils.isNotEmpty(cuccFakeMobile) && StringUtils.isNotEmpty(cuccAccessCode)) {
            ProcessManager.getInstance().beforeOpenAuthPage();
            // This path stores no gateway value, so an empty string takes its place.
            LoginAuthUtils.openAuthPage(context, operator, cuccAccessCode, cuccFakeMobile, "", isFinish,
                    halfwayUptime, sdkStartUptime, sdkStartTime);
        } else {
            // Same fallback as the "CTCC" path: if either value is empty, a fresh "CUCC" code is
            // requested.
            ProcessManager.getInstance().requestAccessCode(3, "CUCC", sdkStartUptime, sdkStartTime);
        }
    }

    /**
     * 移动拉起授权页
     */
    private void loginCmcc(String operator, boolean isFinish, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
        // The timeout is stored in seconds with a default of 4. setOverTime takes milliseconds, so
        // 4 becomes 4000.
        int openLoginAuthTimeOut = SpUtils.getInt(context, "openLoginAuthTimeOut", 4);
        authHelper.setOverTime(openLoginAuthTimeOut * 1000);
        final String cmAppId = SpUtils.getString(context, "cmccAppid", "");
        final String cmAppKey = SpUtils.getString(context, "cmccAppkey", "");
        // A fresh theme config is set on each call before loginAuth; both click hooks do nothing.
        authHelper.setAuthThemeConfig(new GenAuthThemeConfig.Builder()
                .setLogBtnClickListener(new GenLoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                    }
                })
                .build());
        // The result arrives later in onGetTokenComplete, and this method returns as soon as the
        // request is started.
        authHelper.loginAuth(cmAppId, cmAppKey, new GenTokenListener() {
            @Override
            public void onGetTokenComplete(int type, JSONObject obj) {
                try {
                    ShanYanLogger.debug("ProcessShanYanLogger", "onGetTokenComplete type", type);
                    if (null != obj) {
                        if (obj.has("resultCode")) {
                            // optInt yields 0 when the value cannot be read as a number, and 0
                            // then falls into the generic 1003 branch.
                            int code = obj.optInt("resultCode");
                            if (obj.has("token")
                                    && code == 103000) {
                                String token = obj.optString("token");
                                if (StringUtils.isNotEmpty(token)) {
                                    // The switch value, default 1, is prefixed to the token. For
                                    // example, switch 1 and token "abc" store "1abc", and
                                    // TokenFetcher later takes "1" as its type flag and "abc" as
                                    // the code.
                                    int mobileAuthSwitchByCategory = SpUtils.getInt(context, "cmccSwitch", 1);
                                    // The cached phone falls back to the literal string "null"
                                    // when absent.
                                    String selfSecurityPhone = CacheUtils.getString("securityphone", "null");
                                    ProcessManager.getInstance().beforeOpenAuthPage();
                                    SpUtils.putString(context, "cmcc_accessCode",
                                            mobileAuthSwitchByCategory + token);
                                    LoginAuthUtils.openAuthPage(context, operator, mobileAuthSwitchByCategory + token,
                                            selfSecurityPhone, "", isFinish, halfwayUptime, sdkStartUptime,
                                            sdkStartTime);
                                } else {
                                    // If the success code arrives but the token is empty, 1003 is
                                    // reported, with the operator's own code kept as
                                    // extendAuthCode.
                                    notifyFailure(1003,
                                            operator,
                                            CommonUtils.formatError(code,
                                                    LoginAuthUtils.getErrorDesc(obj),
                                                    "loginAuth()" + obj.toString()),
                                            4,
                                            code + "",
                                            LoginAuthUtils.getErrorDesc(obj),
                                            halfwayUptime,
                                            sdkStartUptime, sdkStartTime);
                                }
                            } else if (code == 102101 || code == 102102 || code == 102103 || code == 200025 || code == 102507) {
                                // These five operator codes map to 1007. Failures in this callback
                                // all use authType 4, so they free the idle flag.
                                notifyFailure(1007,
                                        operator,
                                        CommonUtils.formatError(code,
                                                LoginAuthUtils.getErrorDesc(obj),
                                                "loginAuth()" + obj.toString()),
                                        4,
                                        code + "",
                                        LoginAuthUtils.getErrorDesc(obj),
                                        halfwayUptime,
                                        sdkStartUptime, sdkStartTime);
                            } else if (code != 200020) {
                                // Every remaining code maps to 1003, except 200020, which passes
                                // through without any notification.
                                notifyFailure(1003,
                                        operator,
                                        CommonUtils.formatError(code,
                                                LoginAuthUtils.getErrorDesc(obj),
                                                "loginAuth()" + obj.toString()),
                                        4,
                                        code + "",
                                        LoginAuthUtils.getErrorDesc(obj),
                                        halfwayUptime,
                                        sdkStartUptime, sdkStartTime);
                            }
                        } else {
                            // The result object has no resultCode at all.
                            notifyFailure(1003,
                                    operator,
                                    CommonUtils.formatError(1003,
                                            LoginAuthUtils.getErrorDesc(obj),
                                            "loginAuth()" + obj.toString()),
                                    4, "1003",
                                    LoginAuthUtils.getErrorDesc(obj),
                                    halfwayUptime,
                                    sdkStartUptime, sdkStartTime);
                        }
                    } else {
                        // The helper delivered a null result.
                        notifyFailure(1003,
                                operator,
                                CommonUtils.formatError(1003,
                                        "SDK获取token失败",
                                        "SDK获取token失败"),
                                4, "1003",
                                "SDK获取token失败",
                                halfwayUptime,
                                sdkStartUptime, sdkStartTime);
                    }
                    // Runs after every branch that did not throw, including the success branch
                    // that opened the page.
                    if (null != authHelper) {
                        authHelper.quitAuthActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.error("ExceptionShanYanTask", "mCMCCLoginMethod--Exception_e=" + e.toString());
                    // authType 4 here as well, so the idle flag is released even when the handler
                    // itself throws.
                    notifyFailure(1014,
                            operator,
                            CommonUtils.formatError(1014,
                                    e.getClass().getSimpleName(),
                                    "mCMCCLoginMethod--Exception_e=" + e.toString()),
                            4, "1014",
                            e.getClass().getSimpleName(),
                            halfwayUptime,
                            sdkStartUptime, sdkStartTime);
                    if (null != authHelper) {
                        authHelper.quitAuthActivity();
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier callback. Passing null turns delivery off but does not stop the flag
     * handling in notifyFailure.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    private void notifyStart() {
        if (null != callback) {
            callback.onStart();
        }
    }

    /**
     * Only authType 4 sets openLoginAuthIdle back to true, and it does so even without a callback.
     * For example, loginCmcc failures pass 4 and free the flag, while the 1031 and 1014 reports
     * from openLoginAuth pass 3 and leave it alone.
     */
    public void notifyFailure(int resultCode, String operator, String ex, int authType,
                              String extendAuthCode, String errorType, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
        if (4 == authType) {
            ShanYanSdk.openLoginAuthIdle.set(true);
        }
        if (null != callback) {
            callback.onFailure(resultCode, operator, ex, authType, extendAuthCode, errorType, halfwayUptime, sdkStartUptime, sdkStartTime);
        }
    }

    /**
     * Pure pass-through with no flag change. TokenFetcher calls it with code 1000.
     */
    public void notifyResult(int resultCode, String operator, String data, String token, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
        if (null != callback) {
            callback.onResult(resultCode, operator, data, token, halfwayUptime, sdkStartUptime, sdkStartTime);
        }
    }

    /**
     * onFailure carries the internal result code, the operator's raw code as extendAuthCode, and
     * all three timing values.
     */
    public interface LoginCallback {
        void onStart();

        void onResult(int resultCode, String operator, String data, String token, long halfwayUptime, long sdkStartUptime, long sdkStartTime);

        void onFailure(int resultCode, String operator, String ex, int authType,
                       String extendAuthCode, String errorType, long halfwayUptime, long sdkStartUptime, long sdkStartTime);
    }

}

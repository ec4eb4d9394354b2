/*
 * Obtains a login token through carrier SDKs and reports the outcome to a callback. init must run
 * first to set the context, key source, executor and mobile-carrier helper. fetchToken then runs a
 * background task that works out the operator, arms a timeout and branches on the pre-fetch
 * status: to TokenDispatcher, to a cached access code, or to the mobile-carrier auth flow. The
 * cached path and the mobile listener both end in buildTokenResult, which encrypts a JSON payload
 * and wraps it in the final token string. The timing values for the mobile flow live in instance
 * fields because the listener reads them later, so a second startCmccLogin call before the
 * listener fires overwrites them.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.ShanYanState;
import com.chuanglan.shanyan_sdk.callback.DefaultAuthCallbacks;
import com.chuanglan.shanyan_sdk.listener.LoginAuthCallbacks;
import com.chuanglan.shanyan_sdk.utils.CryptoUtils;
import com.chuanglan.shanyan_sdk.utils.LoginAuthUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.chuanglan.shanyan_sdk.utils.StringUtils;
import com.chuanglan.shanyan_sdk.utils.TokenRequestUtils;
import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.sdk.base.api.ToolUtils;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Token获取管理器（单例），负责获取各运营商token
 */
public class LoginTokenManager {

    // ==================== 字段 ====================

    private static volatile LoginTokenManager instance = null;

    private Context context;
    /**
     * Holds the appId given to init; its only use is as the input to CryptoUtils.generateKey when
     * building the payload key.
     */
    private String encryptKey;
    private ExecutorService executor;
    /**
     * Replaced with a new DefaultAuthCallbacks on every fetchToken call, and every success or
     * failure path in this class reports through it.
     */
    private LoginAuthCallbacks callback;
    private GenAuthnHelper authHelper;

    // 移动认证监听器
    private CmccTokenListener tokenListener;

    // 暂存参数，供 CmccTokenListener 回调时使用
    private long start;
    /**
     * These copies exist because the mobile SDK listener only receives a type and a JSON object,
     * so it reads the timings and operator from here.
     */
    private long startLogin;
    private long onClick;
    private String operatorName;

    // ==================== 单例 ====================

    public static LoginTokenManager getInstance() {
        // Double-checked locking: volatile on the field keeps other threads from seeing a
        // half-built instance, and the second null check stops two racing threads from both
        // creating one.
        if (instance == null) {
            synchronized (LoginTokenManager.class) {
                if (instance == null) {
                    instance = new LoginTokenManager();
                }
            }
        }
        return instance;
    }

    private LoginTokenManager() {
    }

    // ==================== 初始化 ====================

    public void init(Context context, String appId, ExecutorService executor) {
        this.context = context;
        this.encryptKey = appId;
        // The mobile-carrier helper comes from the context, so startCmccLogin only works after
        // init has supplied a context.
        this.authHelper = GenAuthnHelper.getInstance(context);
        this.executor = executor;
    }

    // ==================== Token获取入口 ====================

    /**
     * 运营商识别 + Token获取核心入口
     */
    public void fetchToken(final int tokenType, final long start, final long startLogin, final long onClick) {
        // 使用 DefaultAuthCallbacks 作为回调
        this.callback = new DefaultAuthCallbacks(context);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored operator is used only if it is not the "Unknown_Operator"
                    // sentinel or empty; otherwise OperatorHelper detects it from the context.
                    String operatorType = SpUtils.getString(context, "telecom", "Unknown_Operator");

                    // 运营商识别
                    if ("Unknown_Operator".equals(operatorType) || StringUtils.isEmpty(operatorType)) {
                        OperatorHelper operatorHelper = OperatorHelper.getInstance();
                        operatorType = operatorHelper.getOperator(context);
                    }

                    // 从 SharedPreferences 读取超时
                    int openLoginAuthTimeOut = SpUtils.getInt(context, "openLoginAuthTimeOut", 4);

                    // The timeout is stored in seconds, with a default of 4, so it becomes 4000 ms
                    // here. It is armed before any branch, so every path below runs under it.
                    TokenRequestUtils.startTimeout(operatorType,
                            openLoginAuthTimeOut * 1000,
                            callback, start, startLogin, onClick);

                    ShanYanLogger.debug("ProcessShanYanLogger", "startGetToken operator", operatorType, "delay",
                            openLoginAuthTimeOut, "PREINFO_STATUS", ShanYanState.preInfoStatus.get());

                    // A preInfoStatus of 0 hands the request to the dispatcher with no operator;
                    // any other value picks an operator-specific route.
                    switch (ShanYanState.preInfoStatus.get()) {
                        case 0:
                            TokenDispatcher.getInstance().requestToken(tokenType, null, start, startLogin, onClick);
                            break;
                        default:
                            // 非电信/联通走移动一键登录
                            if (!"CTCC".equals(operatorType) && !"CUCC".equals(operatorType)) {
                                startCmccLogin(operatorType, start, startLogin, onClick);
                                break;
                            }
                            String cachedAccessCode = SpUtils.getString(context, "last_accessCode", "");
                            long cacheDelay = SpUtils.getLong(context, "timeend", 1L);
                            // A cached access code is used only while the current time is before
                            // "timeend". The default of 1 ms is always in the past, so a missing
                            // expiry never uses the cache. buildTokenResult resets timeend to 0
                            // after use.
                            if (System.currentTimeMillis() < cacheDelay && StringUtils.isNotEmpty(cachedAccessCode)) {
                                // 使用缓存的accessCode获取Token
                                getTokenWithOperator(cachedAccessCode, operatorType, start, startLogin, onClick);
                                break;
                            }
                            // 重新调用Token接口
                            TokenDispatcher.getInstance().requestTokenWithOperator(tokenType, operatorType, start, startLogin, onClick);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ShanYanLogger.error("ExceptionShanYanTask", "startGetToken Exception", e);
                    // A failure inside the task is reported as 1014 with the operator shown as
                    // "Unknown_Operator", whatever was detected.
                    callback.getTokenFailed(1014, 1014, "startGetToken--Exception_e=" + e.toString(), e.getClass().getSimpleName(), "Unknown_Operator", start, startLogin, onClick);
                }
            }
        };

        // This check runs when fetchToken is called, so a missing init is reported at once on the
        // caller's thread and nothing is queued.
        if (null == context || null == executor) {
            ShanYanLogger.error("ExceptionShanYanTask", "startGetToken context", context, executor);
            callback.getTokenFailed(1014, 1014, "startGetToken()未初始化", "未初始化", "Unknown_Operator", start, startLogin, onClick);
        } else {
            // getAndSet marks the state running and returns the previous value in one atomic step.
            // The task is queued only if it was not already running; a concurrent call just logs
            // and gets no callback.
            if (ShanYanState.stateRunning != ShanYanState.getTokenState.getAndSet(ShanYanState.stateRunning)) {
                executor.execute(task);
            } else {
                ShanYanLogger.error("ExceptionShanYanTask", "startGetToken is in progress");
            }
        }
    }

    // ==================== CTCC 专用方法 ====================

    /**
     * 使用缓存的accessCode获取电信/联通Token
     */
    private void getTokenWithOperator(String accessCode, String operatorType, long start, long startLogin, long onClick) {
        try {
            if (StringUtils.isNotEmpty(accessCode)) {
                // The first character of the access code is the token type and the rest is the
                // token itself. For example, "2abc" gives type "2" and token "abc". A
                // one-character code gives an empty token.
                String type = accessCode.substring(0, 1);
                String accessToken = accessCode.substring(1);

                String gwAuth = "";
                // Only CTCC sends the stored gateway auth value. CUCC sends an empty one after
                // clearing the ToolUtils cache.
                if ("CTCC".equals(operatorType)) {
                    gwAuth = SpUtils.getString(context, "ctcc_gwAuth", "");
                } else {
                    // CUCC 清理缓存
                    ToolUtils.clearCache(context);
                }
                // The result is tagged with ShanYanState.currentOperator, not the operatorType
                // passed in, so failures from buildTokenResult report that value.
                buildTokenResult(type, ShanYanState.currentOperator, accessToken, gwAuth, start, startLogin, onClick);
            } else {
                callback.getTokenFailed(1014, 1014, "accessToken为空", "accessToken为空", operatorType, start, startLogin, onClick);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.error("ExceptionShanYanTask", "onclickLoginButton Exception", e);
            callback.getTokenFailed(1014, 1014,
                    "setOnClickListener--Exception_e=" + e.toString(), e.getClass().getSimpleName(), operatorType, start, startLogin, onClick);
        }
    }

    // ==================== 移动一键登录 ====================

    /**
     * 启动移动一键登录认证
     */
    public void startCmccLogin(String operatorName, long start, long startLogin, long onClick) {
        // These values are stored so that CmccTokenListener can pass them on when the SDK calls
        // back.
        this.start = start;
        this.startLogin = startLogin;
        this.onClick = onClick;
        this.operatorName = operatorName;

        // 创建授权主题配置
        authHelper.setAuthThemeConfig(
                new GenAuthThemeConfig.Builder()
                        .setLogBtnClickListener(new GenLoginClickListener() {
                            @Override
                            public void onLoginClickStart(Context context, JSONObject jsonObject) {
                            }

                            @Override
                            public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                            }
                        })
                        .build()
        );

        // 设置超时时间
        int overTime = SpUtils.getInt(context, "openLoginAuthTimeOut", 4);
        // This uses the same stored timeout as fetchToken, converted from seconds to milliseconds.
        authHelper.setOverTime(overTime * 1000);

        // 获取移动appId/appKey进行认证
        String cmAppid = SpUtils.getString(context, "cmccAppid", "");
        String cmAppKey = SpUtils.getString(context, "cmccAppkey", "");
        // The listener is created once and reused on later logins, and it reads whatever values
        // the latest call stored.
        if (null == tokenListener) {
            tokenListener = new CmccTokenListener();
        }
        // The result comes back asynchronously in CmccTokenListener.onGetTokenComplete, not
        // through a return value.
        authHelper.loginAuth(cmAppid, cmAppKey, tokenListener);
    }

    // ==================== Token结果构建 ====================

    /**
     * 构建Token结果并回调
     */
    public void buildTokenResult(String type, String operator, String accessToken, String gwAuth,
                                 long start, long startLogin, long onClick) {
        try {
            // A type of "-1" is treated as a missing access code and reported as a 1014 failure.
            if (!"-1".equals(type)) {
                // Clearing "number" and setting "timeend" to 0 expires the cached access code, so
                // fetchToken will not reuse it.
                SpUtils.putString(context, "number", "");
                SpUtils.putLong(context, "timeend", 0L);

                String loginAppId = SpUtils.getString(context, "appId", "");
                String accountFlag = SpUtils.getString(context, "accountFlag", "");

                // 构建请求JSON
                JSONObject send = new JSONObject();
                send.put("ap", loginAppId);
                send.put("tk", accessToken);
                send.put("au", gwAuth);
                send.put("dd", SpUtils.getString(context, "DID", ""));
                send.put("ud", SpUtils.getString(context, "uuid", ""));
                send.put("vs", "2.4.4.3");
                send.put("tp", "0");

                // Type "2" codes add the extra "nlt" flag to the payload.
                if ("2".equals(type)) {
                    send.put("nlt", "1");
                }

                // 前16位为密钥，其余为IV
                String aesKeyMaterial = CryptoUtils.generateKey(encryptKey);
                String aesKey = aesKeyMaterial.substring(0, 16);
                String aesIV = aesKeyMaterial.substring(16);
                byte[] rawSrc = CryptoUtils.encrypt(send.toString().getBytes("UTF-8"), aesKey, aesIV);

                // URL-safe Base64 with no padding or line breaks keeps the ciphertext in a
                // single-line, URL-safe form.
                String enc = Base64.encodeToString(rawSrc, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

                JSONObject token = new JSONObject();
                String finalResult = "";
                // With accountFlag "1" the appId sits between the type and the dash. For example,
                // type "1" and appId "X" give "A1X-<enc>"; otherwise the result is "A1-<enc>".
                if (StringUtils.isNotEmpty(accountFlag) && "1".equals(accountFlag)) {
                    finalResult = "A" + type + loginAppId + "-" + enc;
                } else {
                    finalResult = "A" + type + "-" + enc;
                }
                // The caller receives JSON of the form {"token":"A..."} as the success payload.
                token.put("token", finalResult);

                // Token成功回调
                callback.getTokenSuccessed(1000, 1000, token.toString(), "获取token成功", start, startLogin, onClick);
            } else {
                ShanYanLogger.debug("ExceptionShanYanTask", "accessCode is empty");
                callback.getTokenFailed(1014, 1014, "accessCode is empty", "accessCode is empty", operator, start, startLogin, onClick);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.error("ExceptionShanYanTask", "getMobileNum Exception", e);
            callback.getTokenFailed(1014, 1014, "getMobileNum--Exception_e=" + e.toString(), e.getClass().getSimpleName(), operator, start, startLogin, onClick);
        }
    }

    // ==================== Token监听器 ====================

    /**
     * 中国移动Token监听器
     * 移动认证需要特殊的返回值处理，因此自定义 TokenListener
     */
    private class CmccTokenListener implements GenTokenListener {

        /**
         * Success needs resultCode 103000, a "token" key and a non-empty token. cmccSwitch, which
         * defaults to 1, picks type "1"; any other value picks type "5".
         */
        @Override
        public void onGetTokenComplete(int type, JSONObject jObj) {
            try {
                ShanYanLogger.debug("ProcessShanYanLogger", "onGetTokenComplete type", type);
                if (null != jObj) {
                    if (jObj.has("resultCode")) {
                        int resultCode = jObj.optInt("resultCode");
                        if (jObj.has("token") && resultCode == 103000) {
                            // 成功
                            String token = jObj.optString("token");
                            if (StringUtils.isNotEmpty(token)) {
                                int cmccSwitch = SpUtils.getInt(context, "cmccSwitch", 1);
                                if (1 == cmccSwitch) {
                                    buildTokenResult("1", ShanYanState.currentOperator, token, "", start, startLogin, onClick);
                                } else {
                                    buildTokenResult("5", ShanYanState.currentOperator, token, "", start, startLogin, onClick);
                                }
                            } else {
                                // A success code with an empty token is still reported as a 1003
                                // failure, with the SDK's resultCode as the detail.
                                callback.getTokenFailed(1003, resultCode, "loginAuth()" + jObj.toString(), LoginAuthUtils.getErrorDesc(jObj), operatorName, start, startLogin, onClick);
                            }
                        } else {
                            // 失败
                            switch (resultCode) {
                                // These SDK codes map to 1007 and other codes map to 1003, while
                                // 200020 produces no callback at all.
                                case 102101:
                                case 102102:
                                case 102103:
                                case 200025:
                                case 102507:
                                    callback.getTokenFailed(1007, resultCode, "loginAuth()" + jObj.toString(), LoginAuthUtils.getErrorDesc(jObj), operatorName, start, startLogin, onClick);
                                    break;
                                case 200020: // 此返回码不回调失败
                                    break;
                                default:
                                    callback.getTokenFailed(1003, resultCode, "loginAuth()" + jObj.toString(), LoginAuthUtils.getErrorDesc(jObj), operatorName, start, startLogin, onClick);
                                    break;
                            }
                        }
                    } else {
                        // A response with no resultCode is reported with 1003 as both codes.
                        callback.getTokenFailed(1003, 1003, "loginAuth()" + jObj.toString(), LoginAuthUtils.getErrorDesc(jObj), operatorName, start, startLogin, onClick);
                    }
                } else {
                    callback.getTokenFailed(1003, 1003, "jObj isEmpty", "jObj isEmpty", operatorName, start, startLogin, onClick);
                }
                // The auth screen is closed after every handled response, and also in the catch
                // block below, so it stays open only if closing it fails.
                authHelper.quitAuthActivity();
            } catch (Exception e) {
                e.printStackTrace();
                ShanYanLogger.error("ExceptionShanYanTask", "mCMCCLoginMethod onGetTokenComplete Exception", e);
                callback.getTokenFailed(1014, 1014, "mCMCCLoginMethod onGetTokenComplete Exception=" + e.toString(), e.getClass().getSimpleName(), operatorName, start, startLogin, onClick);
                authHelper.quitAuthActivity();
            }
        }
    }
}

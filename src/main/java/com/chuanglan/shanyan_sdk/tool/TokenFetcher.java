/*
 * Turns a stored operator access code into the final login token. getToken chooses the stored code
 * by operator string, splits off its first character as a type flag and passes the rest to
 * buildAccessToken. buildAccessToken packs the code and stored ids into JSON, encrypts it with a
 * key and IV derived from the secret given to init, and Base64-encodes the result. Success and
 * failure are both delivered through LoginAuthManager's callback.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.core.ProcessManager;
import com.chuanglan.shanyan_sdk.utils.CommonUtils;
import com.chuanglan.shanyan_sdk.utils.CryptoUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.chuanglan.shanyan_sdk.utils.StringUtils;
import com.sdk.base.api.ToolUtils;

import org.json.JSONObject;

public class TokenFetcher {

    /**
     * volatile for the same double-checked locking as LoginAuthManager.
     */
    private static volatile TokenFetcher instance = null;

    private Context context;
    /**
     * The input to CryptoUtils.generateKey, whose output supplies both the key and the IV.
     */
    private String secret;

    public static TokenFetcher getInstance() {
        if (instance == null) {
            synchronized (TokenFetcher.class) {
                if (instance == null) {
                    instance = new TokenFetcher();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String secret) {
        this.context = context;
        this.secret = secret;
    }

    public void getToken(String operator, boolean isFinish, long sdkStartUptime, long sdkStartTime) {
        ShanYanLogger.debug("ProcessShanYanLogger", "getToken", operator, isFinish);
        String accessCode = "";
        String ctccGwAuth = "";
        // These match the operator strings LoginAuthManager dispatches on; any other value reads
        // cmcc_accessCode.
        if ("CTCC".equals(operator)) {
            accessCode = SpUtils.getString(context, "ctcc_accessCode", "");
            ctccGwAuth = SpUtils.getString(context, "ctcc_gwAuth", "");
        } else if ("CUCC".equals(operator)) {
            accessCode = SpUtils.getString(context, "cucc_accessCode", "");
            // For "CUCC", the ToolUtils cache is cleared after the code is read and before the
            // token is built.
            ToolUtils.clearCache(context);
        } else {
            accessCode = SpUtils.getString(context, "cmcc_accessCode", "");
        }

        // The first character is the type flag and the rest is the operator code, so "1abc" gives
        // type "1" and code "abc". A one-character value leaves an empty code.
        if (StringUtils.isNotEmpty(accessCode)) {
            buildAccessToken(accessCode.substring(0, 1),
                    operator, accessCode.substring(1), ctccGwAuth, isFinish, sdkStartUptime, sdkStartTime);
        } else {
            // Reported with authType 3, so this failure does not release LoginAuthManager's idle
            // flag.
            LoginAuthManager.getInstance().notifyFailure(1014,
                    operator,
                    CommonUtils.formatError(1014,
                            "accessToken为空",
                            "getOneKeyLoginStatus--accessToken为空"),
                    3, "1014",
                    "accessToken为空",
                    SystemClock.uptimeMillis(),
                    sdkStartUptime, sdkStartTime);
        }
    }

    /**
     * 获取token
     *
     * @param type            accessCode的首位标志
     * @param operator        运营商
     * @param accessCode      运营商返回的AccessCode
     * @param ctccGwAuth      电信返回的ctccGwAuth
     * @param sdkStartUptime  内部耗时使用
     * @param sdkStartTime    内部耗时使用
     */
    private void buildAccessToken(final String type,
                                  final String operator,
                                  final String accessCode,
                                  final String ctccGwAuth,
                                  final boolean isFinish,
                                  long sdkStartUptime,
                                  long sdkStartTime) {
        // Marks when token building starts, for the timing values in the callback.
        long halfwayUptime = SystemClock.uptimeMillis();
        try {
            String appId = SpUtils.getString(context, "appId", "");
            String accountFlagKey = SpUtils.getString(context, "accountFlag", "");

            JSONObject jobject = new JSONObject();
            jobject.put("ap", appId);
            jobject.put("tk", accessCode);
            jobject.put("au", ctccGwAuth);
            jobject.put("dd", SpUtils.getString(context, "DID", ""));
            jobject.put("ud", SpUtils.getString(context, "uuid", ""));
            jobject.put("vs", "2.3.4.1");
            jobject.put("tp", "0");
            // Only type "2" adds the nlt field; every other flag leaves it out.
            if ("2".equals(type)) {
                jobject.put("nlt", "1");
            }

            // 加密秘钥、偏移量
            String secretAes = CryptoUtils.generateKey(secret);
            // The first 16 characters become the key and the rest the IV. A generated key shorter
            // than 16 characters throws here and is reported as 1014.
            String key = secretAes.substring(0, 16);
            String iv = secretAes.substring(16);

            //加密
            byte[] encryptJobject = CryptoUtils.encrypt(jobject.toString().getBytes("utf-8"),
                    key, iv);

            //base64编码
            String encodedJObject = Base64.encodeToString(encryptJobject, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

            // 拼接标志位
            JSONObject jsonObject = new JSONObject();
            String accessToken = "";
            // Only an accountFlag of exactly "1" embeds the appId. For example, type "1" and appId
            // "app1" give "A1app1-<payload>", and otherwise "A1-<payload>".
            if (StringUtils.isNotEmpty(accountFlagKey) && ("1".equals(accountFlagKey))) {
                accessToken = "A" + type + appId + "-" + encodedJObject;
            } else {
                accessToken = "A" + type + "-" + encodedJObject;
            }
            jsonObject.put("token", accessToken);
            // When isFinish is set, the auth activity is closed before the callback, both here and
            // in the catch block.
            if (isFinish) {
                ProcessManager.getInstance().finishAuthActivity();
            }
            // The stored timeend is reset to 0 before ProcessManager.afterGetToken runs.
            SpUtils.putLong(context, "timeend", 0L);
            ProcessManager.getInstance().afterGetToken(context);
            // data is the JSON {"token": accessToken}, and the token argument is the operator code
            // with its type flag removed.
            LoginAuthManager.getInstance().notifyResult(1000,
                    operator,
                    jsonObject.toString(),
                    accessCode,
                    halfwayUptime,
                    sdkStartUptime, sdkStartTime);
        } catch (Exception e) {
            e.printStackTrace();
            if (isFinish) {
                ProcessManager.getInstance().finishAuthActivity();
            }
            ShanYanLogger.error("ExceptionShanYanTask", "getMobileNum Exception_e=", e);
            // Reported with authType 3, like the empty-code failure, so the idle flag stays as it
            // is.
            LoginAuthManager.getInstance().notifyFailure(1014,
                    operator,
                    CommonUtils.formatError(1014,
                            e.getClass().getSimpleName(),
                            "getMobileNum--Exception_e=" + e.toString()),
                    3, "1014",
                    e.getClass().getSimpleName(),
                    halfwayUptime,
                    sdkStartUptime, sdkStartTime);
        }
    }

}

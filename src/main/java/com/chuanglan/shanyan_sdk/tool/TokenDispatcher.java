/*
 * Runs the operator gateway prefetch and routes token requests by operator. prefetch asks
 * OperatorGateway for a masked number and an access code, caches them under operator-specific
 * keys, and records the operator and prefetch status in ShanYanState. requestTokenWithOperator
 * sends anything other than CTCC or CUCC straight to LoginTokenManager.startCmccLogin. For CTCC
 * and CUCC it prefetches again, splits the cached access code and hands it to
 * LoginTokenManager.buildTokenResult. init must set the context first, since every step reads it.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;

import com.chuanglan.shanyan_sdk.ShanYanState;
import com.chuanglan.shanyan_sdk.utils.CacheUtils;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.chuanglan.shanyan_sdk.utils.StringUtils;
import com.sdk.base.api.ToolUtils;
import com.sdk.gateway.OperatorGateway;

import org.json.JSONObject;

/**
 * 预取号及无授权页获取token的分发
 */
public class TokenDispatcher {

    private static volatile TokenDispatcher instance = null;

    private Context context;

    public static TokenDispatcher getInstance() {
        if (instance == null) {
            synchronized (TokenDispatcher.class) {
                if (instance == null) {
                    instance = new TokenDispatcher();
                }
            }
        }
        return instance;
    }

    private TokenDispatcher() {
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 运营商为空时先识别运营商
     */
    public void requestToken(int tokenType, String operator, long start, long startLogin, long onClick) {
        // A null operator is resolved from the SIM, and OperatorHelper never returns null, so
        // requestTokenWithOperator always gets an operator.
        if (null == operator) {
            operator = OperatorHelper.getInstance().getOperator(context);
        }
        requestTokenWithOperator(tokenType, operator, start, startLogin, onClick);
    }

    public void requestTokenWithOperator(int tokenType, String operator, long start, long startLogin, long onClick) {
        ShanYanLogger.debug("ProcessShanYanLogger", "requestTokenWithOperator", tokenType, operator);
        // CMCC and Unknown_Operator both take this branch; currentOperator is set here because no
        // prefetch runs on this path to set it.
        if (!"CTCC".equals(operator) && !"CUCC".equals(operator)) {
            ShanYanState.currentOperator = operator;
            LoginTokenManager.getInstance().startCmccLogin(operator, start, startLogin, onClick);
            return;
        }
        // These defaults are sent when prefetch fails: type -1, with an empty code and an empty
        // gwAuth.
        String type = "-1";
        String accessCode = "";
        String gwAuth = "";
        if (0 == prefetch(operator).optInt("resultCode", -1)) {
            String lastAccessCode = SpUtils.getString(context, "last_accessCode", "");
            if (StringUtils.isNotEmpty(lastAccessCode)) {
                // prefetch stores the code with a leading 1, so the first character is the type
                // and the rest is the code: a gateway code abc is stored as 1abc and splits into
                // type 1 and abc, while an empty gateway code is stored as 1 and gives type 1 with
                // an empty code.
                type = lastAccessCode.substring(0, 1);
                accessCode = lastAccessCode.substring(1);
            }
            if ("CTCC".equals(operator)) {
                gwAuth = SpUtils.getString(context, "ctcc_gwAuth", "");
            } else {
                ToolUtils.clearCache(context);
            }
        }
        LoginTokenManager.getInstance().buildTokenResult(type, operator, accessCode, gwAuth, start, startLogin, onClick);
    }

    /**
     * 预取号：向运营商网关获取掩码号码、accessCode（电信另有gwAuth），成功后缓存
     *
     * @return 网关应答，resultCode 为 0 表示成功
     */
    public JSONObject prefetch(String operator) {
        JSONObject result;
        try {
            result = OperatorGateway.requestNumber(context, operator);
            // Only a resultCode of 0 caches anything; any other result is returned unchanged.
            if (0 == result.optInt("resultCode", -1)) {
                String number = result.optString("number");
                String accessCode = "1" + result.optString("accessCode");
                if ("CTCC".equals(operator)) {
                    SpUtils.putString(context, "ctcc_number", number);
                    SpUtils.putString(context, "ctcc_accessCode", accessCode);
                    SpUtils.putString(context, "ctcc_gwAuth", result.optString("gwAuth"));
                } else if ("CUCC".equals(operator)) {
                    SpUtils.putString(context, "cucc_fakeMobile", number);
                    SpUtils.putString(context, "cucc_accessCode", accessCode);
                } else {
                    // Anything that is not CTCC or CUCC, Unknown_Operator included, keeps its
                    // number through CacheUtils instead of SpUtils.
                    CacheUtils.putString("securityphone", number);
                }
                // CMCC leaves last_accessCode and timeend as they were; a missing expiresAt stores
                // 0.
                if (!"CMCC".equals(operator)) {
                    SpUtils.putString(context, "last_accessCode", accessCode);
                    SpUtils.putLong(context, "timeend", result.optLong("expiresAt"));
                }
                ShanYanState.currentOperator = operator;
                ShanYanState.preInfoStatus.set(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.error("ExceptionShanYanTask", "prefetch Exception_e=", e);
            result = new JSONObject();
        }
        ShanYanLogger.debug("ProcessShanYanLogger", "prefetch", operator, result);
        return result;
    }
}

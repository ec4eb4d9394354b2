/*
 * Stand-in for the operators' number gateway (outside servers that cannot be reached here).
 * From the SIM it sees (operator, line number) it answers a masked number, a fresh access code,
 * a gwAuth for CTCC and an expiry; with no ready SIM or no line number it answers a failure.
 */
package com.sdk.gateway;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.UUID;

public class OperatorGateway {

    public static final int CODE_NO_SIM = 1001;
    public static final int CODE_NO_NUMBER = 1002;
    public static final int CODE_NOT_SUPPORTED = 1003;
    private static final long VALID_MILLIS = 60 * 60 * 1000L;

    public static JSONObject requestNumber(Context context, String operator) throws Exception {
        JSONObject answer = new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        if (TelephonyManager.SIM_STATE_READY != tm.getSimState()) {
            return answer.put("resultCode", CODE_NO_SIM).put("desc", "no SIM");
        }
        if (!"CMCC".equals(operator) && !"CUCC".equals(operator) && !"CTCC".equals(operator)) {
            return answer.put("resultCode", CODE_NOT_SUPPORTED).put("desc", "operator not supported: " + operator);
        }
        String digits = null == number ? "" : number.replaceAll("\\D", "");
        if (digits.length() < 11) {
            return answer.put("resultCode", CODE_NO_NUMBER).put("desc", "no line number");
        }
        digits = digits.substring(digits.length() - 11);
        answer.put("resultCode", 0)
                .put("number", digits.substring(0, 3) + "****" + digits.substring(7))
                .put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                .put("expiresAt", System.currentTimeMillis() + VALID_MILLIS);
        if ("CTCC".equals(operator)) {
            answer.put("gwAuth", UUID.randomUUID().toString().replace("-", ""));
        }
        return answer;
    }
}

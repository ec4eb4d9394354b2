/*
 * Stand-in for China Mobile's one-click auth SDK (a sign-in service that cannot be had here).
 * loginAuth answers the listener on the SIM it sees: resultCode 103000 and a fresh token for a CMCC
 * SIM with a line number, 103111 otherwise.
 */
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

/**
 * Calls the listener at once with type 7000 and a result read only from the SIM; unlike the China
 * Mobile SDK, it shows no sign-in page and ignores the stored theme and overtime.
 */
public class GenAuthnHelper {

    private static GenAuthnHelper instance;

    private Context context;
    private GenAuthThemeConfig themeConfig;
    private long overTime;

    private GenAuthnHelper(Context context) {
        this.context = context;
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (null == instance) {
            instance = new GenAuthnHelper(context);
        }
        instance.context = context;
        return instance;
    }

    public void setAuthThemeConfig(GenAuthThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    public void loginAuth(String appId, String appKey, GenTokenListener listener) {
        JSONObject answer = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            boolean cmcc = Arrays.asList("46000", "46002", "46004", "46007", "46008").contains(tm.getSimOperator());
            if (TelephonyManager.SIM_STATE_READY == tm.getSimState() && cmcc && null != number && number.length() > 0) {
                answer.put("resultCode", 103000).put("desc", "success").put("token", "STsid" + UUID.randomUUID().toString().replace("-", ""));
            } else {
                answer.put("resultCode", 103111).put("desc", "not a CMCC SIM with a number");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onGetTokenComplete(7000, answer);
    }

    public void quitAuthActivity() {
    }
}

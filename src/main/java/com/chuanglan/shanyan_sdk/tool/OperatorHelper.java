/*
 * Maps the SIM's MCC+MNC string from TelephonyManager to CMCC, CUCC or CTCC, and returns
 * Unknown_Operator for a missing service, a null SIM operator or any code not listed. For example,
 * 46011 gives CTCC and 46001 gives CUCC. The single instance is built lazily with double-checked
 * locking.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 由SIM卡的 MCC+MNC 识别运营商
 */
public class OperatorHelper {

    private static volatile OperatorHelper instance = null;

    public static OperatorHelper getInstance() {
        if (instance == null) {
            synchronized (OperatorHelper.class) {
                if (instance == null) {
                    instance = new OperatorHelper();
                }
            }
        }
        return instance;
    }

    private OperatorHelper() {
    }

    public String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator is only called when the service exists, and a null result returns before
        // the switch, which would throw on null.
        String simOperator = null == telephonyManager ? null : telephonyManager.getSimOperator();
        if (null == simOperator) {
            return "Unknown_Operator";
        }
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                return "Unknown_Operator";
        }
    }
}

/*
 * Reports whether number authentication can run: the SIM must be in the ready state and the active
 * network must be connected and of mobile type, so Wi-Fi or no network gives false. Any exception,
 * such as one from a null system service, is logged and also gives false.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class AuthCheckUtils {

    /**
     * @return SIM卡就绪且当前为移动数据网络
     */
    public static boolean isAuthEnable(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()
                    && null != networkInfo && networkInfo.isConnected()
                    && ConnectivityManager.TYPE_MOBILE == networkInfo.getType();
        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.error("ExceptionShanYanTask", "isAuthEnable Exception_e=", e);
            return false;
        }
    }
}

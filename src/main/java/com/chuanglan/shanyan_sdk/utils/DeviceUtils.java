/*
 * Checks the preconditions for moving traffic onto the cellular network: the needed permissions
 * are granted and the platform offers ConnectivityManager network requests.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class DeviceUtils {

    // 切换网络所需权限
    private static final String[] NETWORK_PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE};

    /**
     * @param permissions 需检查的权限，为 null 时检查切换网络所需权限
     */
    public static boolean checkCondition(Context context, String[] permissions) {
        // Stops at the first denied permission, logs it and returns false. An empty array passes
        // with true.
        for (String permission : null == permissions ? NETWORK_PERMISSIONS : permissions) {
            if (PackageManager.PERMISSION_GRANTED != context.checkPermission(permission, Process.myPid(), Process.myUid())) {
                ShanYanLogger.logTask("ProcessShanYanLogger", "permission denied", permission);
                return false;
            }
        }
        return true;
    }

    /**
     * @return 设备可以切换到移动数据网络
     */
    public static boolean isSupported(Context context) {
        // Level 21 is where NetworkRequest and requestNetwork, which NetworkSwitcher uses, first
        // appear.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && null != context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}

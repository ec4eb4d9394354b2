/*
 * Decides whether to start a network-switch step for the SDK, and tells an optional listener how
 * it went. The work runs only when isPre is true and the stored "preResult" flag is false.
 * DeviceUtils must then report that the device meets its conditions and is supported, and the
 * installed APK must hold libShanYCore.so for one of the device's ABIs. hasSoFile opens the APK as
 * a zip, and findSoEntry probes each ABI from getSupportedAbis in order. If any gate fails, the
 * listener gets no callback at all.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.chuanglan.shanyan_sdk.ShanYanSdk;
import com.chuanglan.shanyan_sdk.utils.DeviceUtils;
import com.chuanglan.shanyan_sdk.utils.NetworkSwitcher;
import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;
import com.chuanglan.shanyan_sdk.utils.SpUtils;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SoFileChecker extends ShanYanTask{
   /**
    * Volatile so the double-checked locking in getInstance never hands another thread a partly
    * built object.
    */
   private static volatile SoFileChecker instance = null;
    private CheckListener listener;


    /**
     * The unlocked first check skips the lock once the instance exists, and the second check under
     * the lock stops two racing threads from each creating one.
     */
    public static ShanYanTask getInstance() {
        if (instance == null) {
            synchronized (SoFileChecker.class) {
                if (instance == null) {
                    instance = new SoFileChecker();
                }
            }
        }
        return instance;
    }

    @Override
    public void checkEnvironment(Context context, Boolean isPre) {

        try {
            // A missing flag reads as false, so a fresh install passes this gate when isPre is
            // true.
            boolean preResult = SpUtils.getBoolean(context, "preResult", false);
            if (!preResult && isPre) {
                if (DeviceUtils.checkCondition(context, null)) {

                    if (DeviceUtils.isSupported(context)) {
                        if (hasSoFile(context)) {

                            // The start time is recorded just before onCheckStart fires.
                            ShanYanSdk.checkStartTime = System.currentTimeMillis();


                            notifyCheckStart();
                            // The inner catch reports a switchNetwork failure once and stops it
                            // reaching the outer catch, so no second failure callback is sent.
                            try {
                                NetworkSwitcher.switchNetwork(context);
                                notifyCheckSuccess(1, "check_success");
                            } catch (Throwable throwable) {
                                ShanYanLogger.logTask("ExceptionShanYanTask", "switchNetworkTool Exception_e=", throwable);
                                notifyCheckFailed(0, "check_failed");
                            }

                        }
                    }
                }

            }

        } catch (Throwable throwable) {
            // Any throwable from the gate checks ends here and is reported with code 0.
            ShanYanLogger.logTask("ExceptionShanYanTask", "check_failed Exception_e=", throwable);
            notifyCheckFailed(0, "check_failed");
        }

    }


    /**
     * 判断 apk 中是否包含当前 ABI 的 libShanYCore.so
     *
     * @param context
     * @return true: 存在 false : 不存在或检查出错
     */
    public boolean hasSoFile(Context context) {
        // Stays false on a missing source path, a missing entry or any exception, so an error
        // reads the same as "no library".
        boolean isSo = false;

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (null != applicationInfo && null != applicationInfo.sourceDir) {
                // try-with-resources closes the zip even if findSoEntry throws.
                try (ZipFile zipFile = new ZipFile(applicationInfo.sourceDir)) {
                    ZipEntry zipEntry = findSoEntry(zipFile);
                    if (null != zipEntry) {
                        isSo = true;
                    } else {

                        ShanYanLogger.logNetwork("NetworkShanYanLogger", "not exist soFile");

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.logNetwork("NetworkShanYanLogger", "isExistSoFile Exception_e=", e);
        }

        return isSo;

    }



    private ZipEntry findSoEntry(ZipFile zipFile) {

        String cpuABI;

        // The first ABI with a match wins: on a device listing arm64-v8a before armeabi-v7a, an
        // APK holding both returns the arm64-v8a entry.
        String[] supportedAbis = getSupportedAbis();


        if (null != supportedAbis && supportedAbis.length > 0) {
            for (int index = 0; index < supportedAbis.length; index++) {

                cpuABI = supportedAbis[index];

                // Native libraries sit in an APK under lib/<abi>/, so this builds one path per
                // ABI.
                ZipEntry zipEntry = zipFile.getEntry("lib/" + cpuABI + "/libShanYCore.so");

                ShanYanLogger.logNetwork("NetworkShanYanLogger", "getZipEntry cpuABI=", cpuABI);

                if (null != zipEntry) {

                    ShanYanLogger.logNetwork("NetworkShanYanLogger", "getZipEntry ExistSoFile ABI=", cpuABI);

                    return zipEntry;

                }


            }
        }


        return null;

    }


    private String[] getSupportedAbis() {

        String[] supportedAbis;

        // SUPPORTED_ABIS is available from API 21 and is ordered by preference; older devices
        // expose only the primary and secondary ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            supportedAbis = Build.SUPPORTED_ABIS;

        } else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        return supportedAbis;

    }



    /**
     * With no listener set, every notify method does nothing.
     */
    private void notifyCheckStart() {
        if (listener != null) {
            listener.onCheckStart();
        }
    }

    private void notifyCheckFailed(int code, String msg) {
        if (listener != null) {
            listener.onCheckFailed(code, msg);
        }
    }

    private void notifyCheckSuccess(int code, String msg) {
        if (listener != null) {
            listener.onCheckSuccess(code, msg);
        }
    }



    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    @Override
    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Codes sent from this class are 1 with "check_success" and 0 with "check_failed".
     */
    public interface CheckListener {
        void onCheckStart();

        void onCheckFailed(int code, String msg);

        void onCheckSuccess(int code, String msg);
    }

}

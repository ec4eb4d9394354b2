package com.chuanglan.shanyan_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.chuanglan.shanyan_sdk.common.SdkGlobal;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthCallbaks;
import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.tool.UIConfigManager;
import com.chuanglan.shanyan_sdk.utils.CryptoUtils;
import com.chuanglan.shanyan_sdk.utils.SpUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Shared set-up for the Robolectric tests: a SIM, a fresh SDK state, and a recorder of the SDK's callbacks. */
public class SdkTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts a ready SIM of that MCC+MNC with that line number (null: no SIM) into the device. */
    public static void sim(String mccMnc, String number) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(null == mccMnc ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(null == mccMnc ? "" : mccMnc);
        shadowOf(tm).setLine1Number(number);
    }

    /** Clears the SDK's static state that earlier tests in the same sandbox left, then initialises it. */
    public static Recorder initSdk() {
        ShanYanSdk.openLoginAuthIdle.set(true);
        ShanYanSdk.openLoginAuthUptime = 0;
        ShanYanState.preInfoStatus.set(0);
        ShanYanState.getTokenState.set(ShanYanState.stateIdle);
        SdkGlobal.privacyStatusListener = null;
        SdkGlobal.authPageActionListener = null;
        SdkGlobal.privacyClickListener = null;
        UIConfigManager.getInstance().releaseViews();
        ShanYanSdk.init(app(), "appId1", "appKey1");
        Recorder recorder = new Recorder();
        LoginAuthManager.getInstance().setCallback(recorder);
        SdkGlobal.openLoginAuthCallbaks = recorder;
        return recorder;
    }

    /** Decrypts the body of an "A<type>-<base64>" token with the app key, as the app's server would. */
    public static JSONObject decryptToken(String token) throws Exception {
        return decryptToken(token, "appKey1");
    }

    /** The same with another secret: the no-page path (LoginTokenManager) encrypts with the app ID. */
    public static JSONObject decryptToken(String token, String secret) throws Exception {
        String keyMaterial = CryptoUtils.generateKey(secret);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyMaterial.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keyMaterial.substring(16).getBytes(StandardCharsets.UTF_8)));
        byte[] body = android.util.Base64.decode(token.substring(token.indexOf('-') + 1), android.util.Base64.URL_SAFE);
        return new JSONObject(new String(cipher.doFinal(body), StandardCharsets.UTF_8));
    }

    public static String pref(String key) {
        return SpUtils.getString(app(), key, "");
    }

    /** Records what the SDK tells the app, one line an event: "page 1000", "result 1000 {...}", "failure 1031 ...". */
    public static class Recorder implements LoginAuthManager.LoginCallback, OpenLoginAuthCallbaks {
        public final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        /** Waits for the next event, running the main looper meanwhile. */
        public String next() throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                String event = events.poll(50, TimeUnit.MILLISECONDS);
                if (null != event) {
                    return event;
                }
            }
            return null;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int resultCode, String operator, String data, String token, long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
            events.add("result " + resultCode + " " + operator + " " + data);
        }

        @Override
        public void onFailure(int resultCode, String operator, String ex, int authType, String extendAuthCode, String errorType,
                              long halfwayUptime, long sdkStartUptime, long sdkStartTime) {
            events.add("failure " + resultCode + " " + authType + " " + errorType + " " + ex);
        }

        @Override
        public void openPageSuccessed(int code, int requestCode, String result, String accessToken, long timeOne, long timeTwo, long interval) {
            events.add("page " + code);
        }

        @Override
        public void openPageFailed(int code, int requestCode, String result, String operatorType, String extraInfo, long timeOne, long timeTwo, long interval) {
            events.add("pageFailed " + code);
        }
    }
}

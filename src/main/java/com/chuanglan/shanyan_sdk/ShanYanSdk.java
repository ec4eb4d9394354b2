/*
 * Initialises the SDK's managers in a fixed order from the host's context and app credentials. The
 * app id is first saved through SpUtils. One single-thread executor is then handed to both
 * LoginTokenManager and ProcessManager, so the work they queue on it runs one task at a time on
 * that thread. ProcessManager.init also passes the context on to TokenDispatcher, which needs it
 * before any prefetch.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.core.ProcessManager;
import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.tool.LoginTokenManager;
import com.chuanglan.shanyan_sdk.tool.TokenFetcher;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.cmic.gen.sdk.auth.GenAuthnHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK入口：初始化各模块
 */
public class ShanYanSdk {

    // 授权页流程空闲时为 true
    public static AtomicBoolean openLoginAuthIdle = new AtomicBoolean(true);
    public static long openLoginAuthUptime;
    public static long openLoginAuthTime;
    public static long startOpenLoginAuthUptime;
    public static long checkStartTime;
    public static boolean openLoginAuthFlag;

    /**
     * Must run before ProcessManager.requestAccessCode, which calls execute on the executor set
     * here.
     */
    public static void init(Context context, String appId, String appKey) {
        SpUtils.putString(context, "appId", appId);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        LoginTokenManager.getInstance().init(context, appId, executor);
        LoginAuthManager.getInstance().init(context, GenAuthnHelper.getInstance(context), appId);
        TokenFetcher.getInstance().init(context, appKey);
        ProcessManager.getInstance().init(context, executor);
    }
}

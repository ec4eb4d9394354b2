/*
 * Static values shared across the SDK: the current operator's clause name and URL, which
 * ProcessManager.beforeOpenAuthPage fills in, and the listeners the app sets, each null until set.
 */
package com.chuanglan.shanyan_sdk.common;

import com.chuanglan.shanyan_sdk.listener.AuthPageActionListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthCallbaks;
import com.chuanglan.shanyan_sdk.listener.PrivacyClickListener;
import com.chuanglan.shanyan_sdk.listener.PrivacyStatusListener;

/**
 * SDK全局共享的值及应用设置的监听
 */
public class SdkGlobal {

    // 当前运营商协议名称及地址
    public static String operatorPrivacyName = "";
    public static String operatorPrivacyUrl = "";

    public static PrivacyStatusListener privacyStatusListener;
    public static AuthPageActionListener authPageActionListener;
    public static PrivacyClickListener privacyClickListener;
    public static OpenLoginAuthCallbaks openLoginAuthCallbaks;
}

/*
 * Callback for auth-page actions; SdkGlobal holds the app's instance.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface AuthPageActionListener {

    void setAuthPageActionListener(int type, int code, String message);
}

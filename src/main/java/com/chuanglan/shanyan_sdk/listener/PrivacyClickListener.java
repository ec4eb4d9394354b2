/*
 * Callback given a clause URL and name; SdkGlobal holds the app's instance.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface PrivacyClickListener {

    void onClick(String url, String name);
}

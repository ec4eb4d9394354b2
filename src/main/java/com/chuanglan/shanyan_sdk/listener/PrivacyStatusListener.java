/*
 * Callback given an index, a name and a page tag; SdkGlobal stores it.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface PrivacyStatusListener {

    void getOnClickPrivacyStatus(int index, String name, String authPageTag);
}

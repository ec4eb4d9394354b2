/*
 * The two outcomes of a token request; DefaultAuthCallbacks forwards whichever arrives first to
 * LoginAuthManager and drops the other.
 */
package com.chuanglan.shanyan_sdk.listener;

/**
 * 获取token结果回调
 */
public interface LoginAuthCallbacks {

    void getTokenSuccessed(int code, int innerCode, String result, String innerDesc, long start, long startLogin, long onClick);

    void getTokenFailed(int code, int innerCode, String result, String innerDesc, String operator, long start, long startLogin, long onClick);
}

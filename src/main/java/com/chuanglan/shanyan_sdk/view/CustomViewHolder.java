/*
 * Pairs a custom view with the click interface AuthPageActivity wires to it; AuthPageActivity
 * handles either field being null.
 */
package com.chuanglan.shanyan_sdk.view;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

/**
 * 授权页自定义控件及其点击回调
 */
public class CustomViewHolder {

    public View view;
    public ShanYanCustomInterface customInterface;
}

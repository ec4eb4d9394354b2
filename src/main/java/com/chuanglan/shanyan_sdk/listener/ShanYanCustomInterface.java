/*
 * Click callback paired with a view in ShanYanUIConfig's custom-view holders.
 */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/**
 * 授权页自定义控件点击回调
 */
public interface ShanYanCustomInterface {

    void onClick(Context context, View view);
}

/*
 * Pairs a view with its click callback for ShanYanUIConfig.Builder.addCLCustomView, which copies
 * getView() into the config's release list at the moment of adding, so setView must be called
 * first or null is recorded in its place.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

/**
 * 授权页自定义控件设置
 */
public class CLCustomViewSetting {

    private View view;
    private ShanYanCustomInterface shanYanCustomInterface;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public ShanYanCustomInterface getShanYanCustomInterface() {
        return shanYanCustomInterface;
    }

    public void setShanYanCustomInterface(ShanYanCustomInterface shanYanCustomInterface) {
        this.shanYanCustomInterface = shanYanCustomInterface;
    }
}

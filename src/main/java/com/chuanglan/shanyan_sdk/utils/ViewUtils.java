/*
 * Detaches a view so it can be attached elsewhere.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * 移除控件的点击监听并将其从父布局中移除
     */
    public static void releaseView(View view) {
        // A null view is ignored. Removing the view from its parent matters because adding a view
        // that still has a parent throws IllegalStateException.
        if (null != view) {
            view.setOnClickListener(null);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}

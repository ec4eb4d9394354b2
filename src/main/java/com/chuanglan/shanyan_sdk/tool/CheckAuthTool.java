/*
 * Thin instance wrappers: one asks AuthCheckUtils whether the current context allows fetching the
 * number, the other returns SimCardTool's SIM count.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;

import com.chuanglan.shanyan_sdk.utils.AuthCheckUtils;

/**
 * 判断SDK当前网络是否支持取号操作
 */
public class CheckAuthTool {

	public boolean checkAuthEnable( Context context) {
		return AuthCheckUtils.isAuthEnable(context);
	}
	
	/**
	 *
	 * @param context 上下文
	 * @return 当前SIM卡数量
	 */
    public int currentSimCounts( Context context) {
		return SimCardTool.getInstance().getSimCount(context);
	}
}

/*
 * Turns operator codes into display data and counts active SIMs. getOperatorName reads the
 * operator through OperatorHelper and returns its Chinese name, or an empty string for
 * Unknown_Operator. getOperatorPrivacy returns each operator's clause name and URL as a
 * two-element array, with two empty strings for any other code. getSimCount asks
 * SubscriptionManager for the count of active subscriptions.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.telephony.SubscriptionManager;

import com.chuanglan.shanyan_sdk.utils.ShanYanLogger;

/**
 * SIM卡信息：运营商名称、各运营商认证协议、SIM卡数量
 */
public class SimCardTool {

    private static volatile SimCardTool instance = null;

    public static SimCardTool getInstance() {
        if (instance == null) {
            synchronized (SimCardTool.class) {
                if (instance == null) {
                    instance = new SimCardTool();
                }
            }
        }
        return instance;
    }

    private SimCardTool() {
    }

    /**
     * @return 运营商的中文名称
     */
    public static String getOperatorName(Context context) {
        switch (OperatorHelper.getInstance().getOperator(context)) {
            case "CMCC":
                return "中国移动";
            case "CUCC":
                return "中国联通";
            case "CTCC":
                return "中国电信";
            default:
                return "";
        }
    }

    /**
     * @return 运营商认证服务协议的名称与地址
     */
    public static String[] getOperatorPrivacy(String operator) {
        // operator must not be null, because a String switch on null throws NullPointerException.
        switch (operator) {
            case "CMCC":
                return new String[]{"中国移动认证服务条款", "https://wap.cmpassport.com/resources/html/contract.html"};
            case "CUCC":
                return new String[]{"中国联通认证服务协议", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"};
            case "CTCC":
                return new String[]{"天翼账号服务与隐私协议", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"};
            default:
                return new String[]{"", ""};
        }
    }

    /**
     * @return 当前可用的SIM卡数量
     */
    public int getSimCount(Context context) {
        // Any exception, including a null service, is logged and gives 0 instead of propagating.
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return subscriptionManager.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            e.printStackTrace();
            ShanYanLogger.error("ExceptionShanYanTask", "getSimCount Exception_e=", e);
            return 0;
        }
    }
}

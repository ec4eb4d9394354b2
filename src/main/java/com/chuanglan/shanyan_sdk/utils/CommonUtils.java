/*
 * Builds the error JSON string that the login callbacks receive, as in
 * LoginAuthUtils.openAuthPage.
 */
package com.chuanglan.shanyan_sdk.utils;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * @return 错误信息 JSON：{"innerCode":..,"innerDesc":..,"innerMessage":..}
     */
    public static String formatError(int innerCode, String innerDesc, String innerMessage) {
        // A null desc or message leaves its key out, because JSONObject.put with a null value
        // removes the name. A failed put is only printed, and whatever was built is still
        // returned.
        JSONObject json = new JSONObject();
        try {
            json.put("innerCode", innerCode);
            json.put("innerDesc", innerDesc);
            json.put("innerMessage", innerMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

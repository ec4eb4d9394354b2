/*
 * Asks the system for an internet-capable cellular network and, once one is available, routes the
 * whole process through it.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class NetworkSwitcher {

    /**
     * 请求移动数据网络，可用时将进程绑定到该网络
     */
    public static void switchNetwork(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        // requestNetwork needs CHANGE_NETWORK_STATE, one of the permissions
        // DeviceUtils.checkCondition checks by default.
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // bindProcessToNetwork makes sockets opened afterwards anywhere in the process use
                // this network. A false result means binding failed, and it is only logged.
                boolean bound = connectivityManager.bindProcessToNetwork(network);
                ShanYanLogger.logNetwork("NetworkShanYanLogger", "switchNetwork onAvailable bound=", bound);
            }
        });
    }
}

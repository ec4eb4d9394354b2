/*
 * Reacts to a network becoming available: it opens a connection to the connector's URL over that
 * network and stores it on the connector, then starts a mobile probe for this callback's index
 * over the connector's list. On ping success the connector is reset and its HTTPS connection is
 * handed to its listener, while errors go to the connector's onException.
 */
package com.sdk.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.sdk.probe.MobileProber;

import java.net.HttpURLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class NetworkConnectorCallback extends ConnectivityManager.NetworkCallback {

    private final NetworkConnector connector;
    private final int index;

    public NetworkConnectorCallback(NetworkConnector connector, int index) {
        this.connector = connector;
        this.index = index;
    }

    @Override
    public void onAvailable(Network network) {
        try {
            // Bind the connection to the network that just became available, then probe
            if (network != null) {
                NetworkConnector.setConnection(connector, (HttpURLConnection) network.openConnection(NetworkConnector.getUrl(connector)));
            }
            List<Integer> list = connector.getList();
            MobileProber prober = new MobileProber();
            HttpURLConnection urlConnection = prober.probe(NetworkConnector.getContext(connector), index, list, new AbstractMobilePinger.PingListener() {
                @Override
                public void onSuccess(int subID) {
                    // Reset with the reported subID first, so the listener receives the connection
                    // the connector holds afterwards; if that is null, nothing is delivered.
                    connector.reset(subID);
                    HttpsURLConnection connection = connector.getConnection();
                    if (connection != null) {
                        connector.getListener().accept(connection);
                    }
                }

                @Override
                public void onException(Exception exception) {
                    connector.onException(exception);
                }
            });
            // Once probe returns, its connection replaces the one opened above.
            NetworkConnector.setConnection(connector, urlConnection);

        } catch (Exception e) {
            // Any failure here, including a failed cast or openConnection, goes to the connector's
            // error handler; this callback never throws.
            Log.d(NetworkConnector.TAG, "onAvailable: " + e);
            connector.onException(e);
        }

    }

}

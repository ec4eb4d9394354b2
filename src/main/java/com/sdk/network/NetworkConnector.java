/*
 * Ties an HTTPS connection to a cellular network request. start registers a
 * NetworkConnectorCallback for the given index, and reset records the chosen subscription id and
 * unregisters that callback. The static accessors take a connector as an argument and expose its
 * private context, URL and connection field to other classes. The listener and the id list are
 * held for later use and exposed through getters.
 */
package com.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens a connection to the URL over the cellular network of one subscription.
 */
public class NetworkConnector {
    public static final String TAG = "NetworkConnector";

    private final Context context;
    private final String url;
    private final List<Integer> list;
    private final Consumer<HttpsURLConnection> listener;
    private HttpURLConnection connection;
    private ConnectivityManager.NetworkCallback callback;
    /**
     * Stays -1 until reset stores a subscription id.
     */
    private int subID = -1;

    public NetworkConnector(Context context, String url, List<Integer> list, Consumer<HttpsURLConnection> listener) {
        this.context = context;
        this.url = url;
        this.list = list;
        this.listener = listener;
    }

    // Requests the cellular network; the callback probes the subscription at index once it is up.
    public void start(int index) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // Each start replaces the stored callback, so reset unregisters only the callback from the
        // latest start.
        callback = new NetworkConnectorCallback(this, index);
        manager.requestNetwork(request, callback);
    }

    public static Context getContext(NetworkConnector connector) {
        return connector.context;
    }

    public static URL getUrl(NetworkConnector connector) throws MalformedURLException {
        // A new URL is parsed on every call, so a malformed url string surfaces here as
        // MalformedURLException and not in the constructor.
        return new URL(connector.url);
    }

    public static void setConnection(NetworkConnector connector, HttpURLConnection connection) {
        connector.connection = connection;
    }

    public List<Integer> getList() {
        return list;
    }

    public HttpsURLConnection getConnection() {
        return connection instanceof HttpsURLConnection ? (HttpsURLConnection) connection : null;
    }

    public Consumer<HttpsURLConnection> getListener() {
        return listener;
    }

    // Records the chosen subscription and releases the network request; the stored connection stays.
    public void reset(int subID) {
        this.subID = subID;
        // The null check makes a second reset, or a reset before start, skip unregistering;
        // unregistering a callback twice would throw IllegalArgumentException.
        if (callback != null) {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    public void onException(Exception e) {
        // Only logs; the failure is not passed on to the listener.
        Log.e(TAG, "onException: " + e);
    }
}

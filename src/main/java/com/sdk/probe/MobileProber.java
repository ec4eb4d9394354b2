/*
 * Runs one HTTP GET against SdkSettings.probeUrl. It reports to the listener either the
 * subscription id picked by index or the exception, and returns the connection in both cases.
 */
package com.sdk.probe;

import android.content.Context;
import android.util.Log;

import com.sdk.common.SdkSettings;
import com.sdk.network.AbstractMobilePinger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Pings the probe address from SdkSettings for the subscription at the given index.
 */
public class MobileProber extends AbstractMobilePinger {
    private static final String TAG = "MobileProber";

    public HttpURLConnection probe(Context context, int index, List<Integer> subIds, PingListener listener) {
        HttpURLConnection connection = null;
        int subID;
        try {
            // An index outside subIds throws IndexOutOfBoundsException before any connection
            // opens, so the listener gets onException and null is returned.
            subID = subIds.get(index);
            // A short GET; only a 2xx answer counts as reachable
            connection = (HttpURLConnection) new URL(SdkSettings.probeUrl).openConnection();
            connection.setRequestMethod("GET");
            // Three-second connect and read limits bound how long getResponseCode can block.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int code = connection.getResponseCode();
            // Integer division maps 200 and 204 to 2, while 301 or 503 give 3 or 5 and become an
            // IOException.
            if (code / 100 != 2) {
                throw new IOException("probe answered " + code);
            }
        } catch (Exception e) {
            Log.d(TAG, "probe: " + e);
            listener.onException(e);
            return connection;
        }
        // onSuccess runs outside the try, so an exception thrown by the listener reaches the
        // caller instead of onException.
        listener.onSuccess(subID);
        return connection;
    }
}

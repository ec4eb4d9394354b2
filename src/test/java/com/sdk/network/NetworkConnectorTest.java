/*
 * Checks NetworkConnector, which requests a network for a subscription and, once that network is
 * available, sends a GET to SdkSettings.probeUrl. If the probe answers, it hands an
 * HttpsURLConnection for the target URL to its listener and releases the request. connectVia
 * points the probe at a local port and calls onAvailable on the single registered callback by
 * hand. The tests then answer the probe with a local HttpServer, leave the port closed, or give a
 * target that cannot be opened.
 */
package com.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sdk.common.SdkSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectorTest {
    private static final String URL = "https://auth.example.com/token";
    private final List<HttpsURLConnection> got = new ArrayList<>();
    /**
     * Set by connectVia so the tests can check afterwards whether the network callback is still
     * registered.
     */
    private ShadowConnectivityManager cm;

    // Starts a connector on the second subscription and brings the cellular network up.
    private void connectVia(int port) {
        Context context = RuntimeEnvironment.getApplication();
        // probeUrl is static, so it is set before the connector starts and applies to every
        // connector after it.
        SdkSettings.probeUrl = "http://127.0.0.1:" + port + "/ping";
        // start(1) selects the second entry of the list, 22.
        new NetworkConnector(context, URL, Arrays.asList(11, 22), got::add).start(1);
        cm = shadowOf(context.getSystemService(ConnectivityManager.class));
        assertEquals(1, cm.getNetworkCallbacks().size());
        // Robolectric makes no network available by itself, so onAvailable is called directly. The
        // asserts after it do not wait, so the probe and hand-over have finished by the time it
        // returns.
        cm.getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(5));
    }

    @Test
    public void probeAnsweredHandsOverConnectionAndReleasesRequest() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 1);
        List<String> paths = new ArrayList<>();
        server.createContext("/", ex -> {
            paths.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // Status 204 with length -1 sends a response with no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            connectVia(server.getAddress().getPort());
        } finally {
            // The server is stopped right after connectVia; the probe has already been answered by
            // then.
            server.stop(0);
        }
        assertEquals(Arrays.asList("GET /ping"), paths);
        assertEquals(1, got.size());
        assertEquals(URL, got.get(0).getURL().toString());
        // After a successful hand-over the network request is released, so no callback is left.
        assertTrue(cm.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void probeUnreachableTellsListenerNothing() throws Exception {
        int port;
        // Binding a ServerSocket and closing it gives a port with no listener, so the probe's
        // connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        connectVia(port);
        assertTrue(got.isEmpty());
        // When the probe fails, the request is not released and the listener gets nothing; only a
        // log line records the ConnectException.
        assertEquals(1, cm.getNetworkCallbacks().size());
        assertTrue(ShadowLog.getLogsForTag(NetworkConnector.TAG).get(0).msg.contains("ConnectException"));
    }

    @Test
    public void connectionThatCannotOpenReachesOnException() {
        Context context = RuntimeEnvironment.getApplication();
        List<Exception> errors = new ArrayList<>();
        // A target without a scheme cannot be turned into a URL. The MalformedURLException reaches
        // the overridden onException, and the listener gets nothing.
        new NetworkConnector(context, "auth.example.com/token", Arrays.asList(11), got::add) {
            @Override
            public void onException(Exception e) {
                errors.add(e);
            }
        }.start(0);
        shadowOf(context.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(5));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof MalformedURLException);
        assertTrue(got.isEmpty());
    }
}

/*
 * Walks the SDK through eight host-app jobs inside one Robolectric test, all on the same
 * Application returned by SdkTestSupport.app(). The first two jobs set a simulated SIM and then
 * run SDK init again, so the flows that follow read that SIM's operator: OperatorHelper maps 46011
 * to CTCC and 46001 to CUCC. Later jobs build UI config and privacy text by hand, query network
 * and SIM state, run the library-file check, open a cellular connection against a loopback HTTP
 * server, and build a config loader, printing each outcome to standard output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.SdkTestSupport;
import com.chuanglan.shanyan_sdk.tool.CheckAuthTool;
import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.tool.LoginTokenManager;
import com.chuanglan.shanyan_sdk.tool.PrivacyTextBuilder;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.tool.SoFileChecker;
import com.chuanglan.shanyan_sdk.tool.UIConfigManager;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;
import com.sdk.common.SdkSettings;
import com.sdk.loader.MobileConfigLoader;
import com.sdk.network.NetworkConnector;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** Plays the host app under Robolectric: initialises the SDK, runs each job on input it makes, prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Application app = SdkTestSupport.app();
        // 1. auth page and token on a China Telecom SIM (SdkTestSupport.initSdk calls ShanYanSdk.init)
        SdkTestSupport.sim("46011", "18912345678");
        // Init runs after sim() so the SIM values are in place before the managers start; the
        // returned recorder is read with next() after each call that reports back.
        SdkTestSupport.Recorder recorder = SdkTestSupport.initSdk();
        LoginAuthManager.getInstance().openLoginAuth();
        System.out.println("1. open auth page: " + recorder.next());
        // The page is not built directly: the intent is taken from the activity start recorded by
        // the shadowed Application, then that activity is built and taken through its full setup
        // cycle.
        Intent pageIntent = shadowOf(app).getNextStartedActivity();
        AuthPageActivity page = Robolectric.buildActivity(AuthPageActivity.class, pageIntent).setup().get();
        System.out.println("1. page shows " + page.numberView.getText() + " / " + page.privacyView.getText());
        page.loginButton.performClick();
        System.out.println("1. login tapped: " + recorder.next());

        // 2. token without the page on a China Unicom SIM
        SdkTestSupport.sim("46001", "13012345678");
        // Init runs again after switching the SIM to 46001, which OperatorHelper reads as CUCC.
        recorder = SdkTestSupport.initSdk();
        LoginTokenManager.getInstance().fetchToken(1, 0L, 0L, 0L);
        System.out.println("2. fetchToken: " + recorder.next());

        // 3. privacy line with two clauses of the app's own
        ShanYanUIConfig config = new ShanYanUIConfig.Builder().setAppPrivacyOne("用户协议", "https://example.com/user")
                .setAppPrivacyTwo("隐私政策", "https://example.com/privacy").build();
        RelativeLayout layout = new RelativeLayout(app);
        TextView line = new TextView(app);
        layout.addView(line);
        // The app's clause names and URLs come back through the config getters, so the two set on
        // the builder above reach the text, while the operator clause name and URL are passed as
        // literals.
        PrivacyTextBuilder.applyPrivacyText(config, app, line, "联通统一认证服务条款", config.getClauseName(), config.getClauseNameTwo(),
                null, "https://example.com/op", config.getClauseUrl(), config.getClauseUrlTwo(), null, 0xff326de3, 0xff666666, line, -1, 30, -1, "example");
        System.out.println("3. privacy line: " + line.getText());

        // 4. UI configs kept, then released
        Button custom = new Button(app);
        layout.addView(custom);
        // addCustomView also records the button in the config's layout list, and that list is what
        // removeUiConfigView walks to detach views from this RelativeLayout.
        UIConfigManager.getInstance().setUiConfig(new ShanYanUIConfig.Builder().addCustomView(custom, (c, v) -> { }).build());
        System.out.println("4. current config set: " + (UIConfigManager.getInstance().getCurrentConfig() != null));
        UIConfigManager.getInstance().releaseViews();
        System.out.println("4. after release: config " + UIConfigManager.getInstance().getCurrentConfig() + ", custom view listener " + custom.hasOnClickListeners());

        // 5. can this network get the number (Robolectric's default network is mobile data)
        System.out.println("5. checkAuthEnable: " + new CheckAuthTool().checkAuthEnable(app) + ", SIMs: " + new CheckAuthTool().currentSimCounts(app));

        // 6. environment pre-check: this APK ships no libShanYCore.so, so nothing is heard
        StringBuilder heard = new StringBuilder();
        // The listener only appends to the shared StringBuilder, so the printed text shows the
        // callbacks in the order they fired, and empty brackets mean none fired.
        SoFileChecker.getInstance().setListener(new SoFileChecker.CheckListener() {
            public void onCheckStart() { heard.append("start "); }
            public void onCheckFailed(int code, String msg) { heard.append(msg); }
            public void onCheckSuccess(int code, String msg) { heard.append(msg); }
        });
        SoFileChecker.getInstance().checkEnvironment(app, true);
        System.out.println("6. hasSoFile: " + ((SoFileChecker) SoFileChecker.getInstance()).hasSoFile(app) + ", heard: [" + heard + "]");

        // 7. a connection over the cellular network, probed against a server on this machine
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 1);
        // Answers every path with 204 and a length of -1, which HttpServer treats as no response
        // body, then closes the exchange.
        server.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        server.start();
        // probeUrl is set before the connector starts so the probe reaches this server's actual
        // port.
        SdkSettings.probeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
        new NetworkConnector(app, "https://auth.example.com/token", Arrays.asList(1), c -> System.out.println("7. connection for " + c.getURL())).start(0);
        // start(0) must have registered a network callback before this line: the first registered
        // callback is taken and told a network is available, and with none registered next()
        // throws NoSuchElementException.
        shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        // The server stops right after the callback returns, with no wait for pending exchanges.
        server.stop(0);

        // 8. the mobile config loader
        System.out.println("8. loader: " + new MobileConfigLoader<String>(app, new com.sdk.callback.ResultCallback<String>() { }).getClass().getSimpleName());
    }
}

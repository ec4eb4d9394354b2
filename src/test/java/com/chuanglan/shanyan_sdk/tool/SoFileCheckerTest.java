/*
 * Checks SoFileChecker, which looks in the app's APK for the core library of the device's first
 * ABI and, when every gate allows it, requests a cellular network and binds the process to it. It
 * reports start, success or failure to a CheckListener, here the test class itself. apk writes a
 * temporary zip as the APK and grants the network permissions. comesUp feeds capabilities to the
 * shadow ConnectivityManager and reads back the network the process is bound to. The second test
 * runs under a shadow whose requestNetwork throws, to reach the gates that keep the check silent
 * and the failure report.
 */
package com.chuanglan.shanyan_sdk.tool;

import static android.Manifest.permission.*;
import static android.net.NetworkCapabilities.*;
import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.os.Build;

import com.chuanglan.shanyan_sdk.ShanYanSdk;
import com.chuanglan.shanyan_sdk.utils.SpUtils;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class SoFileCheckerTest implements SoFileChecker.CheckListener {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> heard = new ArrayList<>();
    /**
     * The cast reaches hasSoFile, setListener and checkEnvironment on the instance getInstance
     * returns.
     */
    private final SoFileChecker task = (SoFileChecker) SoFileChecker.getInstance();
    /**
     * The path uses Build.SUPPORTED_ABIS[0], so hasSoFile finds it on the test device. The second
     * test uses an ABI folder that matches nothing.
     */
    private static final String SO = "lib/" + Build.SUPPORTED_ABIS[0] + "/libShanYCore.so";

    /**
     * requestNetwork always throws here, so a check that gets past every gate ends in failed 0
     * check_failed.
     */
    @Implements(ConnectivityManager.class)
    public static class RefusingConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            throw new SecurityException("refused");
        }
    }

    public void onCheckStart() { heard.add("start"); }

    public void onCheckFailed(int code, String msg) { heard.add("failed " + code + " " + msg); }

    public void onCheckSuccess(int code, String msg) { heard.add("success " + code + " " + msg); }

    /** The app's APK: a zip holding that entry; the switching permissions held. */
    private void apk(String entry) throws Exception {
        // Each apk call resets the SDK first, so a second call in one test starts again from an
        // initialised SDK.
        initSdk();
        String path = tmp.newFile().getPath();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            zip.putNextEntry(new ZipEntry(entry));
        }
        // Pointing sourceDir at the zip makes it the APK the checker reads.
        app().getApplicationInfo().sourceDir = path;
        shadowOf(app()).grantPermissions(ACCESS_NETWORK_STATE, CHANGE_NETWORK_STATE);
        task.setListener(this);
    }

    /** A network of that transport comes up; gives the network the process is bound to. */
    private static Network comesUp(Network network, int transport) {
        NetworkCapabilities caps = new NetworkCapabilities.Builder().addTransportType(transport).addCapability(NET_CAPABILITY_INTERNET)
                .addCapability(NET_CAPABILITY_NOT_VCN_MANAGED).addCapability(ShadowNetworkCapabilities.NET_CAPABILITY_NOT_BANDWIDTH_CONSTRAINED).build();
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        // Idling the main looper delivers the capability change to the registered callback before
        // the bound network is read.
        ShadowLooper.idleMainLooper();
        return cm.getBoundNetworkForProcess();
    }

    @Test
    public void apkWithCoreSoSwitchesProcessToCellular() throws Exception {
        apk(SO);
        long before = System.currentTimeMillis();
        task.checkEnvironment(app(), true);
        assertEquals("[start, success 1 check_success]", heard.toString());
        assertTrue(ShanYanSdk.checkStartTime >= before);

        // A Wi-Fi network coming up leaves the process unbound; only the cellular network is
        // bound.
        assertNull(comesUp(ShadowNetwork.newInstance(5), TRANSPORT_WIFI));
        Network cellular = ShadowNetwork.newInstance(6);
        assertSame(cellular, comesUp(cellular, TRANSPORT_CELLULAR));
    }

    @Test
    @Config(shadows = RefusingConnectivityManager.class)
    public void gatesSilenceTheCheckAndARefusedSwitchFails() throws Exception {
        apk("lib/no-such-abi/libShanYCore.so");
        // With no entry for the device ABI, hasSoFile is false and the check that follows tells
        // the listener nothing.
        assertFalse(task.hasSoFile(app()));
        task.checkEnvironment(app(), true);

        apk(SO);
        assertTrue(task.hasSoFile(app()));
        // The false argument also keeps the check from reaching the listener, even with the
        // library present.
        task.checkEnvironment(app(), false);
        shadowOf(app()).denyPermissions(CHANGE_NETWORK_STATE);
        task.checkEnvironment(app(), true);
        shadowOf(app()).grantPermissions(CHANGE_NETWORK_STATE);
        var sp = app().getSharedPreferences(SpUtils.FILE_NAME, Context.MODE_PRIVATE);
        // A stored preResult of true is the last gate. After all four gates, heard is still empty.
        sp.edit().putBoolean("preResult", true).commit();
        task.checkEnvironment(app(), true);
        assertEquals("[]", heard.toString());

        sp.edit().putBoolean("preResult", false).commit();
        // With every gate open, the refusing requestNetwork makes the check report start, then
        // failed 0 check_failed.
        task.checkEnvironment(app(), true);
        assertEquals("[start, failed 0 check_failed]", heard.toString());
    }
}

/*
 * Checks the two device probes of CheckAuthTool under Robolectric. checkAuthEnable must be true
 * for a ready SIM on Robolectric's default active network, and false with no SIM or with Wi-Fi as
 * the active network. currentSimCounts must follow whatever list of active subscriptions the
 * shadow SubscriptionManager holds.
 */
package com.chuanglan.shanyan_sdk.tool;

import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CheckAuthToolTest {

    private final CheckAuthTool tool = new CheckAuthTool();

    /**
     * Makes count active subscriptions with ids 1..count in slots 0..count-1. Each call replaces
     * the whole list, so sims(2) after sims(1) gives 2, not 3.
     */
    private static void sims(int count) {
        SubscriptionInfo[] infos = new SubscriptionInfo[count];
        for (int i = 0; i < count; i++) {
            infos[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i).buildSubscriptionInfo();
        }
        shadowOf((SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(infos);
    }

    @Test
    public void readySimOnMobileDataCanGetTheNumber() {
        sim("46000", "13812345678");
        initSdk();
        sims(1);
        assertTrue(tool.checkAuthEnable(app()));
        assertEquals(1, tool.currentSimCounts(app()));
        sims(2);
        assertEquals(2, tool.currentSimCounts(app()));
    }

    @Test
    public void noSimOrWifiOnlyCannot() {
        sim(null, null);
        initSdk();
        sims(0);
        assertFalse(tool.checkAuthEnable(app()));
        assertEquals(0, tool.currentSimCounts(app()));

        // The SIM is made ready again, so the Wi-Fi network set below is the only thing left that
        // can make checkAuthEnable false.
        sim("46000", "13812345678");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(tool.checkAuthEnable(app()));
    }
}

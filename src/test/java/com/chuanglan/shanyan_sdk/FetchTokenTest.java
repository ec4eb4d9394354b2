/*
 * Robolectric tests of token fetching. For each SIM setup they fetch a token, read the recorded
 * callback event, decrypt the token and compare its access code with what the preferences hold.
 * They also cover reuse of a prefetched access code, the cmccSwitch setting, refusal before init
 * and while a fetch runs, and the main-looper timeout from TokenRequestUtils.
 */
package com.chuanglan.shanyan_sdk;

import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chuanglan.shanyan_sdk.callback.DefaultAuthCallbacks;
import com.chuanglan.shanyan_sdk.tool.LoginTokenManager;
import com.chuanglan.shanyan_sdk.tool.TokenDispatcher;
import com.chuanglan.shanyan_sdk.utils.SpUtils;
import com.chuanglan.shanyan_sdk.utils.TokenRequestUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FetchTokenTest {

    /**
     * Collects callback events as strings; initSdk returns a fresh one for each setup.
     */
    private Recorder recorder;

    private String fetch() throws Exception {
        // Every fetch in this class passes the same four numbers; the result is the next event the
        // recorder holds.
        LoginTokenManager.getInstance().fetchToken(1, 1, 2, 3);
        return recorder.next();
    }

    /** Fetches a token, checks code, operator and type, and gives the access code ("tk") its body carries. */
    private String fetchTk(String operator, String type) throws Exception {
        // Successful events read "result 1000 <operator> " followed by a JSON body, so the prefix
        // is cut off before parsing.
        String result = fetch(), head = "result 1000 " + operator + " ";
        assertTrue(result, result.startsWith(head));
        String token = new JSONObject(result.substring(head.length())).getString("token");
        // The token must begin with the expected type and a dash, for example A1-.
        assertTrue(token, token.startsWith(type + "-"));
        return decryptToken(token, "appId1").getString("tk");
    }

    @Test
    public void ctccAndCuccTokenWithoutPrefetch() throws Exception {
        // Each row pairs a SIM code with the operator name the events should carry.
        for (String[] s : new String[][]{{"46011", "CTCC"}, {"46001", "CUCC"}}) {
            sim(s[0], "18912345678");
            recorder = initSdk();
            String tk = fetchTk(s[1], "A1");
            // The test drops the first character of the stored last_accessCode before comparing.
            assertEquals(pref("last_accessCode").substring(1), tk);
        }
    }

    @Test
    public void cachedAccessCodeIsUsedOnce() throws Exception {
        for (String[] s : new String[][]{{"46011", "CTCC"}, {"46001", "CUCC"}}) {
            sim(s[0], "18912345678");
            recorder = initSdk();
            // Prefetch stores an access code before the first fetch, and that fetch must return
            // it.
            TokenDispatcher.getInstance().prefetch(s[1]);
            String code = pref("last_accessCode").substring(1);
            assertEquals(code, fetchTk(s[1], "A1"));
            // The cached cucc_accessCode reads empty after the first fetch. The second fetch must
            // then return a different code, and last_accessCode must match that new code.
            assertEquals("", pref("cucc_accessCode"));
            String next = fetchTk(s[1], "A1");
            assertNotEquals(code, next);
            assertEquals(pref("last_accessCode").substring(1), next);
        }
    }

    @Test
    public void cmccTokenThroughStandIn() throws Exception {
        sim("46000", "13812345678");
        recorder = initSdk();
        assertNotEquals("", fetchTk("CMCC", "A1"));
        // commit writes synchronously, so the next fetch sees cmccSwitch as 0, and the token
        // prefix changes from A1 to A5.
        app().getSharedPreferences(SpUtils.FILE_NAME, 0).edit().putInt("cmccSwitch", 0).commit();
        assertNotEquals("", fetchTk("CMCC", "A5"));
        // With no number on the SIM, the fetch fails with 1003 and 2 as the next field.
        sim("46000", null);
        String failure = fetch();
        assertTrue(failure, failure.startsWith("failure 1003 2 "));
    }

    @Test
    public void refusedBeforeInitAndWhileRunning() throws Exception {
        sim("46011", "18912345678");
        recorder = initSdk();
        // Clearing these private fields through reflection makes the manager report 未初始化 without
        // resetting the rest of the SDK.
        for (String name : new String[]{"context", "executor"}) {
            Field field = LoginTokenManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(LoginTokenManager.getInstance(), null);
        }
        String failure = fetch();
        assertTrue(failure, failure.startsWith("failure 1014 2 未初始化 ") && failure.contains("startGetToken()未初始化"));
        recorder = initSdk();
        // With the state forced to running, a new fetch is refused silently: no event arrives
        // within one second.
        ShanYanState.getTokenState.set(ShanYanState.stateRunning);
        LoginTokenManager.getInstance().fetchToken(1, 1, 2, 3);
        assertNull(recorder.events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void timeoutFailsOnceThenLateResultDropped() throws Exception {
        sim("46011", "18912345678");
        recorder = initSdk();
        ShanYanState.getTokenState.set(ShanYanState.stateRunning);
        DefaultAuthCallbacks callbacks = new DefaultAuthCallbacks(app());
        // A 4000 ms timeout on the main looper: advancing 3999 ms must not fire it, and advancing
        // further fires it exactly once.
        TokenRequestUtils.startTimeout("CTCC", 4000, callbacks, 1, 2, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertTrue(recorder.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(recorder.events.poll().startsWith("failure " + TokenRequestUtils.TIMEOUT_CODE + " 2 "));
        assertTrue(recorder.events.isEmpty());
        // A success arriving after the timeout records nothing, and a fresh fetch afterwards still
        // succeeds.
        callbacks.getTokenSuccessed(1000, 1000, "{}", "late", 1, 2, 3);
        assertTrue(recorder.events.isEmpty());
        fetchTk("CTCC", "A1");
    }
}

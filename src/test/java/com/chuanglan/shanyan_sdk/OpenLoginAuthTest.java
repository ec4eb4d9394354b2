/*
 * Robolectric tests of the authorization page flow: open the page, build AuthPageActivity from the
 * intent Robolectric captured, check the masked number, tap login and match the decrypted token's
 * access code against the preferences. They also check that a second tap after a CUCC login fails,
 * the 1031 refusal and its interval from OpenAuthUtils, a CMCC failure that returns the SDK to
 * idle, and refusal before init.
 */
package com.chuanglan.shanyan_sdk;

import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.utils.OpenAuthUtils;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class OpenLoginAuthTest {

    @Test
    public void ctccPageShowsNumberAndLoginGivesToken() throws Exception {
        sim("46011", "18912345678");
        Recorder recorder = initSdk();
        LoginAuthManager.getInstance().openLoginAuth();
        // The open succeeds with 1000 before any page exists; the page is built only when the
        // captured intent is run through setup.
        assertEquals("page 1000", recorder.next());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // setup drives the activity through create, start and resume, so onCreate has already
        // filled numberView.
        ActivityController<AuthPageActivity> page = Robolectric.buildActivity(AuthPageActivity.class, intent).setup();
        assertEquals("189****5678", page.get().numberView.getText().toString());
        // The first character of the stored value is dropped before comparing.
        String accessCode = pref("ctcc_accessCode").substring(1);

        page.get().loginButton.performClick();
        String result = recorder.next();
        assertTrue(result, result.startsWith("result 1000 CTCC "));
        String token = new JSONObject(result.substring("result 1000 CTCC ".length())).getString("token");
        assertTrue(token.startsWith("A1-"));
        assertEquals(accessCode, decryptToken(token).getString("tk"));
        // isFinishing shows that the page closes itself after a successful login.
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void cuccLoginSpendsAccessCodeAndPageOpensAgain() throws Exception {
        sim("46001", "18612345678");
        Recorder recorder = initSdk();
        LoginAuthManager.getInstance().openLoginAuth();
        assertEquals("page 1000", recorder.next());
        AuthPageActivity page = page();
        assertEquals("186****5678", page.numberView.getText().toString());
        assertEquals(pref("cucc_accessCode").substring(1), tapLogin(recorder, page, "CUCC"));
        assertTrue(page.isFinishing());

        // A second tap on the same page reports 1014 with accessToken为空, the CUCC code having been
        // spent by the first login.
        page.loginButton.performClick();
        assertTrue(recorder.next().startsWith("failure 1014 3 accessToken为空 "));
        LoginAuthManager.getInstance().openLoginAuth();
        // Opening again at once is refused with 1031. Once uptime advances by MIN_INTERVAL, the
        // difference in OpenAuthUtils.isAllowed reaches 1000 and the page opens.
        assertTrue(recorder.next().startsWith("failure 1031 "));
        ShadowSystemClock.advanceBy(Duration.ofMillis(OpenAuthUtils.MIN_INTERVAL));
        LoginAuthManager.getInstance().openLoginAuth();
        assertEquals("page 1000", recorder.next());
    }

    @Test
    public void cmccLoginGoesThroughChinaMobileAndFailureFreesSdk() throws Exception {
        sim("46000", "13812345678");
        Recorder recorder = initSdk();
        LoginAuthManager.getInstance().openLoginAuth();
        assertEquals("page 1000", recorder.next());
        AuthPageActivity page = page();
        assertEquals("138****5678", page.numberView.getText().toString());
        assertEquals(pref("cmcc_accessCode").substring(1), tapLogin(recorder, page, "CMCC"));

        sim("46000", null);
        // A fresh single-thread executor runs the open for CMCC with a SIM that has no number. The
        // failure carries 1003 and 4, and the idle flag must be true again afterwards.
        LoginAuthManager.getInstance().startOpenLoginAuth(Executors.newSingleThreadExecutor(), true, "CMCC", 0L, 0L);
        assertTrue(recorder.next().startsWith("failure 1003 4 "));
        assertTrue(ShanYanSdk.openLoginAuthIdle.get());
    }

    @Test
    public void openBeforeInitOrWhilePageIsUpFails() throws Exception {
        Recorder recorder = initSdk();
        Field context = LoginAuthManager.class.getDeclaredField("context");
        context.setAccessible(true);
        // Clearing the private context makes the open fail as uninitialised, with 1014 and 3.
        context.set(LoginAuthManager.getInstance(), null);
        LoginAuthManager.getInstance().openLoginAuth();
        assertTrue(recorder.next().startsWith("failure 1014 3 未初始化 "));

        sim("46011", "18912345678");
        recorder = initSdk();
        LoginAuthManager.getInstance().openLoginAuth();
        assertEquals("page 1000", recorder.next());
        // Here the first page is never built or finished, and the second open still fails with
        // 1031 and 拉起授权页请求频繁 after the full interval.
        ShadowSystemClock.advanceBy(Duration.ofMillis(OpenAuthUtils.MIN_INTERVAL));
        LoginAuthManager.getInstance().openLoginAuth();
        assertTrue(recorder.next().startsWith("failure 1031 3 拉起授权页请求频繁 "));
    }

    private static AuthPageActivity page() {
        // Builds and sets up the activity from the next intent the app started.
        return Robolectric.buildActivity(AuthPageActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    /** Taps the page's login button and returns the access code carried in the token it gives. */
    private static String tapLogin(Recorder recorder, AuthPageActivity page, String operator) throws Exception {
        page.loginButton.performClick();
        String result = recorder.next();
        assertTrue(result, result.startsWith("result 1000 " + operator + " "));
        // Cutting at the first { skips the operator prefix whatever its length.
        String token = new JSONObject(result.substring(result.indexOf('{'))).getString("token");
        assertTrue(token.startsWith("A1-"));
        return decryptToken(token).getString("tk");
    }
}

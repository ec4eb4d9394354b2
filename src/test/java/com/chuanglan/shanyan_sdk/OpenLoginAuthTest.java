package com.chuanglan.shanyan_sdk;

import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.chuanglan.shanyan_sdk.tool.LoginAuthManager;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenLoginAuthTest {

    @Test
    public void ctccPageShowsNumberAndLoginGivesToken() throws Exception {
        sim("46011", "18912345678");
        Recorder recorder = initSdk();
        LoginAuthManager.getInstance().openLoginAuth();
        assertEquals("page 1000", recorder.next());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ActivityController<AuthPageActivity> page = Robolectric.buildActivity(AuthPageActivity.class, intent).setup();
        assertEquals("189****5678", page.get().numberView.getText().toString());
        String accessCode = pref("ctcc_accessCode").substring(1);

        page.get().loginButton.performClick();
        String result = recorder.next();
        assertTrue(result, result.startsWith("result 1000 CTCC "));
        String token = new JSONObject(result.substring("result 1000 CTCC ".length())).getString("token");
        assertTrue(token.startsWith("A1-"));
        assertEquals(accessCode, decryptToken(token).getString("tk"));
        assertTrue(page.get().isFinishing());
    }
}

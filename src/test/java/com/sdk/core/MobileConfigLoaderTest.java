/*
 * Checks that both MobileConfigLoader constructors, with and without a list, keep the context and
 * callback as given and give each loader a config object of its own. The test sits in com.sdk.core
 * so it can read BaseConfigLoader's context, callback and config fields directly.
 */
package com.sdk.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.sdk.callback.ResultCallback;
import com.sdk.loader.MobileConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MobileConfigLoaderTest {
    @Test
    public void bothConstructorsGiveEachLoaderItsOwnConfig() {
        Context context = RuntimeEnvironment.getApplication();
        ResultCallback<String> callback = new ResultCallback<String>() { };
        BaseConfigLoader<String> a = new MobileConfigLoader<>(context, callback);
        BaseConfigLoader<String> b = new MobileConfigLoader<>(context, Collections.singletonList("x"), callback);
        for (BaseConfigLoader<String> loader : Arrays.asList(a, b)) {
            assertSame(context, loader.context);
            assertSame(callback, loader.callback);
            assertNotNull(loader.config);
        }
        // The two loaders must not share one config object.
        assertNotSame(a.config, b.config);
    }
}

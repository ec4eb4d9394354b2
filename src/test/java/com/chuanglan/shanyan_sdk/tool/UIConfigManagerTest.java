/*
 * Checks that UIConfigManager gives configs to the auth page and that releaseViews lets go of
 * every custom view they hold. After release, listeners are removed, views are detached, lists are
 * emptied, holders and settings are cleared, and the current and land configs are null. The first
 * test shows a real AuthPageActivity with one custom view, taps it and destroys the page. The
 * second fills three configs through config() and calls releaseViews directly.
 */
package com.chuanglan.shanyan_sdk.tool;

import static com.chuanglan.shanyan_sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;
import com.chuanglan.shanyan_sdk.view.CustomViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIConfigManagerTest {

    /**
     * taps gets the context and then the view of each ShanYanCustomInterface call, so one tap adds
     * two entries.
     */
    private final List<Object> taps = new ArrayList<>();
    private final ShanYanCustomInterface tap = new ShanYanCustomInterface() {
        @Override
        public void onClick(Context context, View view) {
            taps.add(context);
            taps.add(view);
        }
    };
    /**
     * Collects every view config() makes, three per call; three calls give the nine checked after
     * release.
     */
    private final List<View> views = new ArrayList<>();

    /** A config with one view of each kind, each in a layout with a click listener, as a shown page leaves them. */
    private ShanYanUIConfig config() {
        FrameLayout parent = new FrameLayout(app());
        for (int i = 0; i < 3; i++) {
            View view = new View(app());
            parent.addView(view);
            // Each view gets a parent and a click listener so that release has both to undo.
            view.setOnClickListener(v -> { });
            views.add(view);
        }
        CLCustomViewSetting setting = new CLCustomViewSetting();
        setting.setView(views.get(views.size() - 2));
        setting.setShanYanCustomInterface(tap);
        // Of the three views just made, the first becomes the custom view, the second the CL
        // custom view's, and the third the relative custom view.
        return new ShanYanUIConfig.Builder().addCustomView(views.get(views.size() - 3), tap).addCLCustomView(setting)
                .setRelativeCustomView(views.get(views.size() - 1), tap).build();
    }

    @Test
    public void authPageShowsTapsAndReleasesCustomViews() {
        initSdk();
        View custom = new View(app());
        ShanYanUIConfig config = new ShanYanUIConfig.Builder().addCustomView(custom, tap).build();
        UIConfigManager.getInstance().setUiConfig(config);
        Intent intent = new Intent(app(), AuthPageActivity.class).putExtra("operator", "CTCC").putExtra("number", "189****5678");
        ActivityController<AuthPageActivity> page = Robolectric.buildActivity(AuthPageActivity.class, intent).setup();
        // setup() runs the page through its start, after which the config's custom view is in the
        // window.
        assertTrue(custom.isAttachedToWindow());

        custom.performClick();
        assertEquals(2, taps.size());
        // The callback receives the activity as its context, not the application.
        assertSame(page.get(), taps.get(0));
        assertSame(custom, taps.get(1));

        // Destroying the page releases the views. The asserts below check the removed listener,
        // the missing parent, the emptied list and the null current config.
        page.destroy();
        assertFalse(custom.hasOnClickListeners());
        assertNull(custom.getParent());
        assertTrue(config.getCustomViews().isEmpty());
        assertNull(UIConfigManager.getInstance().getCurrentConfig());
    }

    @Test
    public void portraitWinsAndReleaseClearsEveryConfig() {
        initSdk();
        UIConfigManager manager = UIConfigManager.getInstance();
        ShanYanUIConfig portrait = config(), land = config(), dflt = config();
        manager.setUiConfig(dflt);
        assertSame(dflt, manager.getCurrentConfig());
        // setConfigs takes portrait, land and default configs. The portrait one becomes current,
        // replacing the default set before.
        manager.setConfigs(portrait, land, dflt);
        assertSame(portrait, manager.getCurrentConfig());
        assertSame(land, manager.getLandConfig());

        // Holders and settings are kept before release, because release empties the lists they are
        // read from.
        List<Object> kept = new ArrayList<>();
        for (ShanYanUIConfig c : new ShanYanUIConfig[]{portrait, land, dflt}) {
            kept.add(c.getCustomViews().get(0));
            kept.add(c.getCLCustomViews().get(0));
        }
        manager.releaseViews();
        for (View view : views.subList(0, 9)) {
            assertFalse(view.hasOnClickListeners());
            assertNull(view.getParent());
        }
        for (ShanYanUIConfig c : new ShanYanUIConfig[]{portrait, land, dflt}) {
            assertTrue(c.getCustomViews().isEmpty() && c.getCLCustomViews().isEmpty());
            assertNull(c.getRelativeCustomView());
        }
        // kept alternates holder and setting, so stepping by two pairs them for each config.
        for (int i = 0; i < 6; i += 2) {
            CustomViewHolder holder = (CustomViewHolder) kept.get(i);
            CLCustomViewSetting setting = (CLCustomViewSetting) kept.get(i + 1);
            assertTrue(null == holder.view && null == holder.customInterface);
            assertTrue(null == setting.getView() && null == setting.getShanYanCustomInterface());
        }
        assertNull(manager.getCurrentConfig());
        assertNull(manager.getLandConfig());
        // A second release, with no configs left, must run without throwing.
        manager.releaseViews();
    }
}

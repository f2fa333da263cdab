/*
 * Smoke test of a start through AppDriver against the local backend: the config is fetched, has
 * mobile app id 624, and the main screen shows its tabs.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;

import net.fluidstream.radiokisskiss.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void splashFetchesConfigAndOpensMainScreen() throws Exception {
        ActivityController<MainActivity> main = AppDriver.start();
        assertNotNull(RadioTelveniaApplication.getRadioResult());
        assertEquals("624", RadioTelveniaApplication.getRadioResult().info.mobileAppId);
        TabLayout tabs = main.get().findViewById(R.id.tbl);
        // Five tabs, as the phone layout builds them for this config.
        assertEquals(5, tabs.getTabCount());
    }
}

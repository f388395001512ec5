package com.pelbenor.demo_im;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorLoginModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/**
 * Phased start-up: a login opens user, PK and IM, then the optional modules; a logout closes
 * them all and the next login runs the phases again.
 */
@RunWith(RobolectricTestRunner.class)
public class PhasesTest {
    private final Demo demo = Demo.start();

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    private void loginRunsPhases() throws Exception {
        demo.events.clear();
        CoreSteps.login(demo, "13800002001");
        // Bank is 2, pay 3, share 6; cohabit has no number of its own (-1).
        demo.waitForEvent("notifyPluginOpen -1");
        assertEquals("notifyPhaseComplete 1", demo.events.get(0));
        assertEquals(new HashSet<>(Arrays.asList("notifyPluginOpen 0", "notifyPluginOpen 1", "notifyPluginOpen 4")),
                new HashSet<>(demo.events.subList(1, 4)));
        assertEquals(Arrays.asList("notifyPhaseComplete 2", "notifyPluginOpen 2", "notifyPluginOpen 3",
                "notifyPluginOpen 6", "notifyPluginOpen -1"),
                demo.events.subList(4, demo.events.size()));
    }

    @Test
    public void loginOpensPhasesLogoutClosesEveryPluginAndNextLoginRunsThemAgain() throws Exception {
        loginRunsPhases();

        demo.events.clear();
        demo.<RNPelbenorLoginModule>module("RNPelbenorLogin").Logout(new Demo.Answer());
        assertEquals(Arrays.asList("notifyPluginClose 1", "notifyPluginClose 0", "notifyPluginClose 4",
                "notifyPluginClose 2", "notifyPluginClose 3", "notifyPluginClose 6", "notifyPluginClose -1"),
                demo.events);

        loginRunsPhases();
    }
}

/*
 * Starts the demo and checks that the React root view sits inside the host's view and that host
 * lifecycle calls, logged under MainActivity.TAG, read "[onResume]" at start and add onActive once
 * the RNPelbenor module's onActiveRender is called.
 */
package com.pelbenor.demo_im;

import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric's captured log messages for that tag, in logged order.
     */
    static List<String> hostCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startShowsReactAppAndRenderActivatesHost() {
        Demo demo = Demo.start();
        assertNotNull(demo.rootView());
        assertSame(demo.activity.getPelbenor().getPelbenorView(), demo.rootView().getParent());
        assertEquals("[onResume]", hostCalls().toString());

        demo.<RNPelbenorModule>module("RNPelbenor").onActiveRender();

        assertEquals("[onResume, onActive]", hostCalls().toString());
        demo.controller.pause().stop().destroy();
    }
}

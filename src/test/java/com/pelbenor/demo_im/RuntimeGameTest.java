/*
 * Opens two runtime games through the demo and checks that the Egret runtime is downloaded,
 * unpacked and installed into the app's files once, then reused for the second game. An
 * EgretNativeAndroid game hook records each engine start with its URL and each call from the
 * engine into a shared list. waitFor polls that list for up to ten seconds, calling Demo.idle
 * between polls.
 */
package com.pelbenor.demo_im;

import com.pelbenor.resources.R;
import com.pelbenor.server.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Egret runtime games through the demo. The runtime player keeps its runtime manager for the
 * process, so only this test opens runtime games.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeGameTest {
    private Demo demo;
    /**
     * Written from the game hook and read by waitFor and the assertions.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        demo = Demo.start();
    }

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    private void waitFor(String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains(call)) {
            assertTrue("waited for " + call + " in " + calls, System.currentTimeMillis() < end);
            Demo.idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void runtimeIsInstalledOnceAndStartsEachGame() throws Exception {
        // A one-element array lets the anonymous hook hand the started engine back to the test.
        final EgretNativeAndroid[] engine = new EgretNativeAndroid[1];
        EgretNativeAndroid.setGame(new EgretNativeAndroid.Game() {
            @Override
            public void onStart(EgretNativeAndroid started, String url) {
                engine[0] = started;
                calls.add("start " + url);
            }

            @Override
            public void onCall(String name, String data) {
                calls.add(name);
            }
        });
        String first = H5GameTest.openGame(demo, 0, true);
        waitFor("start " + first);

        // The unpacked runtime sits in the cache under pelbenor/.runtime, named after its archive.
        File cache = new File(demo.activity.getCacheDir(), "pelbenor/.runtime/runtime_1.8.zip");
        assertTrue(new File(cache, "armeabi-v7a/libegret.so").isFile());
        File files = demo.activity.getFilesDir();
        assertEquals("placeholder runtime classes\n", PreloadTest.read(new File(files, "runtime-dex.jar")));
        assertEquals("placeholder runtime library\n", PreloadTest.read(new File(files, "lib/libegret.so")));
        assertEquals("runtime_1.8.zip", PreloadTest.read(new File(files, "EgretRuntimeVersion")));
        List<GameServer.Received> log = GameServer.log();
        // The runtime download was the last request; the count is kept to show the second game
        // fetches nothing.
        assertEquals("downloads.example/apks/runtime_1.8.zip", log.get(log.size() - 1).endpoint);
        int requests = log.size();
        // The game's startGame call removes the loading title from the view.
        assertTrue(engine[0].callFromGame("startGame", ""));
        Demo.idle();
        assertNull(demo.activity.getPelbenor().getPelbenorView().findViewById(R.id.loading_title));

        // Back press reaches the game as onCallJsLeaveGame rather than closing it, so closeGame is
        // called explicitly.
        demo.activity.onBackPressed();
        assertEquals("[start " + first + ", onCallJsLeaveGame]", calls.toString());
        demo.activity.getPelbenor().closeGame();
        Demo.idle();
        String second = H5GameTest.openGame(demo, 1, true);
        assertEquals("[start " + first + ", onCallJsLeaveGame, start " + second + "]", calls.toString());
        // No new requests: the installed runtime served the second game.
        assertEquals(requests, log.size());
    }
}

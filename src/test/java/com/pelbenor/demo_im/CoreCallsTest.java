/*
 * Exercises the main bridge module in a fresh demo per test. It checks the game list's cache
 * against the server's request log, the key-value cache on disk, and setters whose values later
 * calls or server requests carry. CoreSteps.call turns each callback into a return value, and
 * fetches counts api/getGameLists requests, so a cached answer can be told apart from a new fetch.
 */
package com.pelbenor.demo_im;

import android.content.Context;

import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
import com.pelbenor.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static com.pelbenor.demo_im.CoreSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * RNPelbenor's game list, cache and small calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreCallsTest {
    private final Demo demo = Demo.start();
    private final RNPelbenorModule rn = demo.module("RNPelbenor");

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    /**
     * The log grows across calls, so tests compare against a count taken first.
     */
    private static long fetches() {
        return GameServer.log().stream().filter(r -> r.endpoint.equals("api/getGameLists")).count();
    }

    @Test
    public void gameListIsCachedUntilForcedAndAGameOutsideItIsRefused() throws Exception {
        long before = fetches();
        String list = (String) call(a -> rn.getGameList(false, a));
        assertEquals(3, new JSONObject(list).getJSONArray("data").length());
        // An unforced repeat answers the same text with no fetch; forcing fetches again, giving
        // before + 1, then before + 2.
        assertEquals(list, call(a -> rn.getGameList(false, a)));
        assertEquals(before + 1, fetches());
        assertEquals(list, call(a -> rn.getGameList(true, a)));
        assertEquals(before + 2, fetches());

        String url = "http://games.example/golf/index.html";
        // A URL not in the list is refused with GAME_NOT_FOUND, and the app's root view stays in
        // the SDK view.
        rn.openGame(url, false);
        Demo.idle();
        List<String> calls = StartTest.hostCalls();
        assertEquals("onOpenGameFailed GAME_NOT_FOUND " + url, calls.get(calls.size() - 1));
        assertSame(demo.activity.getPelbenor().getPelbenorView(), demo.rootView().getParent());
    }

    @Test
    public void anEmptyCachedGameListIsFetchedAgain() throws Exception {
        // Puts an empty game list into the SDK's cache through its private context field; the
        // unforced call must still fetch once and answer three games.
        Field context = Pelbenor.class.getDeclaredField("mPelbenorContext");
        context.setAccessible(true);
        ((PelbenorContext) context.get(demo.activity.getPelbenor())).getSDKData().setGameList(new String(""));
        long before = fetches();
        String list = (String) call(a -> rn.getGameList(false, a));
        assertEquals(3, new JSONObject(list).getJSONArray("data").length());
        assertEquals(before + 1, fetches());
    }

    @Test
    public void cacheKeepsDataUnderTheCachePathUntilDeleted() {
        File dir = new File(demo.activity.getCacheDir(), "pelbenor");
        assertEquals(true, call(a -> rn.setCacheData("scores", "{\"best\":42}", a)));
        assertEquals("{\"best\":42}", call(a -> rn.getCacheData("scores", a)));
        // 11 is the length of the stored text {"best":42}.
        assertEquals(11L, call(a -> rn.cacheSize(a)));
        assertTrue(new File(dir, "journal").exists());

        // After delCache the directory is empty, and the key reads as an empty string.
        assertEquals(true, call(a -> rn.delCache(a)));
        assertEquals(0, dir.list().length);
        assertEquals("", call(a -> rn.getCacheData("scores", a)));
    }

    private JSONObject feedback(String content) throws Exception {
        return new JSONObject((String) call(a -> rn.feedbackSubmit(content, a)));
    }

    @Test
    public void smallCallsStoreWhatLaterCallsRead() throws Exception {
        // A locale_override in the react-native preferences wins over the default en-US.
        assertEquals("en-US", call(a -> rn.getLanguage(a)));
        demo.react().getSharedPreferences("react-native", Context.MODE_PRIVATE).edit()
                .putString("locale_override", "zh-CN").commit();
        assertEquals("zh-CN", call(a -> rn.getLanguage(a)));

        // The app has resumed, so the PK plugin's first open asks to resume the stored user's room.
        rn.setUserInfos(501, "Ann", "ann.png");
        rn.setRoomID("room9");
        int uid = CoreSteps.login(demo, "13800006001").getInt("uid");
        demo.waitForEvent("notifyPhaseComplete 2");
        CoreSteps.waitUntil("resume request", () -> "{room_id=room9, u_id=501}".equals("" + GameServer.last("1101")));
        // A uid set after login replaces the user id that the matching request 1023 carries.
        rn.setUid(502);
        assertEquals(0, call(a -> rn.MatchingSingleRequest(a)));
        CoreSteps.waitUntil("matching request", () -> "{u_id=502}".equals("" + GameServer.last("1023")));

        JSONObject accepted = feedback("too slow");
        assertEquals(0, accepted.getInt("code"));
        assertEquals("too slow", accepted.getJSONObject("data").getString("content"));
        assertEquals(uid, accepted.getJSONObject("data").getInt("uid"));
        // Accepted feedback is answered with the logged-in uid; after setToken, the next submit
        // carries the new token and gets code 3.
        rn.setToken("tk-none");
        assertEquals(3, feedback("too slow").getInt("code"));
        assertEquals("tk-none", GameServer.last("Feedback.submit").get("token"));
    }
}

/*
 * Checks the PK socket's connection life. After a login the plugin fetches the socket address,
 * connects with the token and loginRandom, goes online and sends heartbeats. A second connect with
 * the same credentials from another socket makes it drop and reconnect, pause takes it offline,
 * and resume connects again. A stale loginRandom gets connects refused, leaving it offline and
 * retrying. Connects are counted in GameServer's log by matching the exact printed connect frame.
 */
package com.pelbenor.demo_im;

import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
import com.pelbenor.sdk.plugin.vsgogopkplugin.PKData;
import com.pelbenor.sdk.plugin.vsgogopkplugin.PelbenorPKPlugin;
import com.pelbenor.sdk.plugin.vsgogopkplugin.PelbenorWebsocketData;
import com.pelbenor.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The PK socket.
 */
@RunWith(RobolectricTestRunner.class)
public class PkConnectTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh demo and module.
     */
    private final Demo demo = Demo.start();
    private final RNPelbenorModule rn = demo.module("RNPelbenor");

    @Before
    public void shortenTimers() throws Exception {
        // The heartbeat and reconnect interval; the demo's is 5 s.
        Field context = Pelbenor.class.getDeclaredField("mPelbenorContext");
        context.setAccessible(true);
        // The PK module is reached through Pelbenor's private context field, and its private
        // PKData then gets a ReconnectTime of 300.
        Object pk = ((PelbenorContext) context.get(demo.activity.getPelbenor())).getModules().getPKModule();
        Field data = PelbenorPKPlugin.class.getDeclaredField("mPKData");
        data.setAccessible(true);
        ((PKData) data.get(pk)).ReconnectTime = 300;
    }

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    private boolean online() {
        // getOnlineStatus answers through a callback with a Boolean.
        return (Boolean) CoreSteps.call(a -> rn.getOnlineStatus(a));
    }

    private static long connects(String token, String loginRandom) {
        // e.g. "1001 {login_random=r, token=t}" for token t and random r.
        String frame = "1001 {login_random=" + loginRandom + ", token=" + token + "}";
        return GameServer.log().stream().filter(r -> r.toString().equals(frame)).count();
    }

    @Test
    public void connectsGoesOnlineBeatsComesBackAfterLossAndFollowsPauseResume() throws Exception {
        JSONObject login = CoreSteps.login(demo, "13800005001");
        final String token = login.getString("token");
        final String random = login.getString("loginRandom");
        demo.waitForEvent("notifyPhaseComplete 2");
        assertEquals("ws", GameServer.last("Pk.getWebsocketServer").get("httpType"));
        // Exactly one connect so far.
        assertEquals(1, connects(token, random));
        assertEquals(true, online());
        // The heartbeat frame carries the token.
        CoreSteps.waitUntil("heartbeat", () -> ("{token=" + token + "}").equals("" + GameServer.last("1003")));

        // The same user signing in elsewhere makes the server close the demo's socket.
        WebSocket elsewhere = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://"
                + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort") + "/").build(),
                new WebSocketListener() {
                });
        byte[] connect = PelbenorWebsocketData.ConnectRequest.newBuilder().setToken(token).setLoginRandom(random)
                .build().toByteArray();
        // Same framing as the plugin's: a 4-byte id, then the body.
        elsewhere.send(ByteString.of(ByteBuffer.allocate(4 + connect.length).putInt(1001).put(connect).array()));
        CoreSteps.waitUntil("offline", () -> !online());
        // Three connects: the first, the one sent here from elsewhere, and the plugin's reconnect.
        CoreSteps.waitUntil("online again", () -> online() && connects(token, random) == 3);
        elsewhere.cancel();

        demo.controller.pause();
        // Pausing drops the connection at once.
        assertFalse(online());
        demo.controller.resume();
        // Resume reconnects, making four.
        CoreSteps.waitUntil("online after resume", () -> online() && connects(token, random) == 4);
    }

    @Test
    public void refusedConnectStaysOffline() throws Exception {
        final String token = CoreSteps.login(demo, "13800005002").getString("token");
        demo.waitForEvent("notifyPhaseComplete 2");
        // The next connect sends this stale value.
        rn.setLoginRandom("stale");
        // Cleared so the check below sees only events from this resume on.
        demo.events.clear();
        demo.controller.pause().resume();

        // Refused, the plugin closes the socket and tries again later, refused again.
        CoreSteps.waitUntil("two refused connects", () -> connects(token, "stale") == 2);
        assertFalse(online());
        assertFalse(demo.events.contains("notifyPluginOpen 0"));
    }
}

package com.pelbenor.demo_im;

import com.pelbenor.sdk.leaderboard.LeaderboardEvent;
import com.pelbenor.server.GameServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The demo, and a phone login as JavaScript does it, for the tests of the modules that post to
 * the server.
 */
public abstract class ServerCalls {
    protected Demo demo;
    protected String token;
    protected int uid;

    @Before
    public void start() {
        demo = Demo.start();
    }

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
        for (GameServer.Received received : GameServer.log()) {
            // the signed calls; the PK socket's messages and the games' files come as the server names them
            assertTrue(received + " went over https", received.secure || !received.fields.containsKey("sign"));
        }
    }

    /**
     * The leaderboard tells its opening only on the event bus.
     */
    @Subscribe
    public void onLeaderboard(LeaderboardEvent event) {
        demo.events.add("LeaderboardEvent " + event.getIsOpen());
    }

    /**
     * Logs in and waits until every module is active: phase 2 (user, PK online, IM), then phase 3
     * (bank, pay, share, cohabit, leaderboard, opened in this order; cohabit has no number of its
     * own for JavaScript).
     */
    protected void logIn(String mobile) throws Exception {
        EventBus.getDefault().register(this);
        try {
            JSONObject data = CoreSteps.login(demo, mobile);
            token = data.getString("token");
            uid = data.getInt("uid");
            demo.waitForEvent("notifyPhaseComplete 2");
            demo.waitForEvent("notifyPluginOpen -1");
            demo.waitForEvent("LeaderboardEvent true");
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    static JSONObject json(Demo.Answer answer) throws Exception {
        return new JSONObject((String) answer.get());
    }

    /**
     * The fields of the latest request to endpoint, less those the signing adds.
     */
    static Map<String, String> sent(String endpoint) {
        Map<String, String> fields = new TreeMap<>(GameServer.last(endpoint));
        fields.keySet().removeAll(Arrays.asList("sign", "appId", "timestamp"));
        fields.remove("type", "open");
        return fields;
    }

    /**
     * The call reached endpoint with the user's token and its own fields ("key=value, ..." in key
     * order), and JavaScript got the server's answer: code 0 with those fields and the user's uid
     * (unless the call sends a uid of its own).
     */
    protected void assertServed(String endpoint, String fields, Demo.Answer answer) throws Exception {
        JSONObject answered = json(answer);
        Map<String, String> sent = sent(endpoint);
        assertEquals(endpoint, token, sent.remove("token"));
        assertEquals(endpoint, "{" + fields + "}", sent.toString());
        assertEquals(endpoint, 0, answered.getInt("code"));
        JSONObject data = answered.getJSONObject("data");
        Map<String, String> echoed = new TreeMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            echoed.put(key, data.getString(key));
        }
        if (!sent.containsKey("uid")) {
            assertEquals(endpoint, "" + uid, echoed.remove("uid"));
        }
        assertEquals(endpoint, sent, echoed);
    }
}

/*
 * Logs the demo user in, gives its uid to the RN module and waits for the PK plugin to open. It
 * then calls RNPelbenorModule's PK methods by name through reflection while a Peer, a second user
 * on a socket of its own, plays the other side. Most steps are checked three ways: the method's
 * numeric answer, the event JavaScript got, read in order through js, which advances seen, and the
 * server's last record for a message id. Other tests feed bad frames to the plugin's checkWSData,
 * and check which requests are refused with 1 and send no frames.
 */
package com.pelbenor.demo_im;

import com.google.protobuf.Message;
import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;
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
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PK battles: the demo's user plays JavaScript's PK requests against the stand-in server,
 * with a second user on a raw socket of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PkBattleTest {
    /**
     * Shared by the Peer's HTTP posts and its socket.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Demo demo;
    private RNPelbenorModule rn;
    /**
     * The demo user's uid, also set on the RN module and expected in the server's records as u_id.
     */
    private int uid;
    // The events JavaScript got that the test has taken.
    private int seen = 0;

    @Before
    public void loginAndWaitForPk() throws Exception {
        demo = Demo.start();
        rn = demo.module("RNPelbenor");
        uid = CoreSteps.login(demo, "13900000901").getInt("uid");
        rn.setUid(uid);
        // Tests start only after plugin-open event 0 reaches JavaScript, the event PkConnectTest
        // shows is withheld while the PK connect is refused.
        demo.waitForEvent("notifyPluginOpen 0");
    }

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    @Test
    public void requestsReachServerAndResponsesReachJs() throws Exception {
        // The constructor logs the peer in and blocks until its socket's connect is answered.
        Peer peer = new Peer("13900000902");

        // A match's responses carry the session of the room both players are to meet in.
        assertEquals(0, call("MatchingSingleRequest"));
        assertFalse(js("MatchingSingleResponse").getString("session_id").isEmpty());
        // Records print as a map's toString, so the expected text is built the same way: for uid
        // 10001, "{u_id=10001}".
        assertEquals("{u_id=" + uid + "}", "" + GameServer.last("1023"));
        assertEquals(0, call("SingleMatchLeaveRequest", uid));
        assertEquals(0, call("MatchingGameRequest", 7));
        String session = js("MatchingGameResponse").getString("session_id");
        assertEquals("{u_id=" + uid + "}", "" + GameServer.last("1047"));
        assertEquals("{game_id=7}", "" + GameServer.last("1051"));
        // The peer asks for the same game 7, which completes the match: JavaScript then gets a
        // start event with the session the match response carried.
        peer.send(1051, PelbenorWebsocketData.MatchingGameRequest.newBuilder().setGameId(7).build());
        assertEquals(session, js("MatchStartGameResponse").getString("session_id"));
        // expect consumes one frame with this id, so a later expect of the same id waits for a
        // fresh one.
        peer.expect(1026);

        assertEquals(0, call("PkRequest", peer.uid, 7));
        peer.expect(1030);
        assertEquals("{msg=7, type=3, u_id=" + peer.uid + "}", "" + GameServer.last("1017"));
        // The peer's reject reaches JavaScript as RejectPkResponse carrying a room.
        peer.send(1055, PelbenorWebsocketData.RejectPkRequest.newBuilder().setUId(uid).build());
        assertFalse(js("RejectPkResponse").getString("room_id").isEmpty());

        // JS answers an invite with the room it names.
        PelbenorWebsocketData.ChatUserToUserRequest invite = PelbenorWebsocketData.ChatUserToUserRequest.newBuilder()
                .setUId(uid).setType(3).setMsg("7").build();
        // Each invite delivered yields its own PkResponse; since js moves seen past the first, the
        // second invite's room below comes from a new event, not the old one read again.
        peer.send(1017, invite);
        String room = js("PkResponse").getString("room_id");
        // Rejecting sends the peer a frame, and the server's record holds game, room and the
        // peer's uid.
        assertEquals(0, call("RejectPkRequest", peer.uid, 7, room));
        peer.expect(1056);
        assertEquals("{game_id=7, room_id=" + room + ", u_id=" + peer.uid + "}", "" + GameServer.last("1055"));
        peer.send(1017, invite);
        room = js("PkResponse").getString("room_id");
        // Agreeing sends game name and label along with game and room; JavaScript gets the room
        // back.
        assertEquals(0, call("AgreePkRequest", peer.uid, 7, "tank", "Tanks", room));
        assertEquals(room, js("AgreePkResponse").getString("room_id"));
        peer.expect(1036);
        assertEquals("{game_id=7, game_label=Tanks, game_name=tank, room_id=" + room + ", u_id=" + peer.uid + "}",
                "" + GameServer.last("1035"));

        // Start-again runs both ways: the demo asks, the peer's request reaches JavaScript, and
        // the demo's agreement reaches the peer.
        assertEquals(0, call("StartAgainGameRequest", room));
        peer.expect(1032);
        assertEquals("{room_id=" + room + "}", "" + GameServer.last("1031"));
        peer.send(1031, PelbenorWebsocketData.StartAgainGameRequest.newBuilder().setRoomId(room).build());
        assertEquals(room, js("StartAgainGameResponse").getString("room_id"));
        assertEquals(0, call("AgreeStartAgainGameRequest", room));
        assertEquals(room, js("AgreeStartAgainGameResponse").getString("room_id"));
        peer.expect(1034);
        assertEquals("{room_id=" + room + "}", "" + GameServer.last("1033"));

        // The gift ids travel as JSON text in msg with type 4, e.g. gift 3 twice as
        // {"giftId":3,"giftNum":2}.
        assertEquals(0, call("GiftRequest", peer.uid, 3, 2));
        peer.expect(1018);
        assertEquals("{msg={\"giftId\":3,\"giftNum\":2}, type=4, u_id=" + peer.uid + "}", "" + GameServer.last("1017"));
        peer.send(1017, PelbenorWebsocketData.ChatUserToUserRequest.newBuilder().setUId(uid).setType(4).setMsg("{}").build());
        JSONObject gift = js("GiftResponse");
        // The peer's type-4 message reaches JavaScript as a gift naming the peer as u_id.
        assertEquals(peer.uid + " {} 4", gift.getInt("u_id") + " " + gift.getString("msg") + " " + gift.getInt("type"));

        // Back from the background, PK reopens and asks to resume the room JS set.
        rn.setRoomID(room);
        // With a room set, resume reopens PK and asks the server to resume that room for the demo
        // user.
        demo.controller.pause().resume();
        assertEquals(room, js("LckResponse").getString("session_id"));
        assertEquals("{room_id=" + room + ", u_id=" + uid + "}", "" + GameServer.last("1101"));
        // seen - 1 is the LckResponse just taken, so seen - 2 is the event right before it: a
        // GameToApp with empty data.
        assertEquals("GameToApp ", demo.events.get(seen - 2));

        assertEquals(0, call("LeaveRoomRequest", room));
        assertEquals(room, js("LeaveRoomResponse").getString("room_id"));
        peer.expect(1012);
        assertEquals("{room_id=" + room + "}", "" + GameServer.last("1011"));
        // Closes the peer's socket with the normal-closure code 1000.
        peer.socket.close(1000, null);
    }

    /**
     * A known message id whose body does not parse is dropped, as are the heartbeat answer and
     * unknown ids; the socket stays open.
     */
    @Test
    public void checkWSDataDropsWhatItCannotParse() throws Exception {
        PelbenorPKPlugin pk = pk();
        int events = demo.events.size();
        // The same short bytes are fed under each listed id.
        byte[] truncated = {0x0A, 0x05, 0x41};
        for (long id : new long[]{1024, 1026, 1052, 1022, 1032, 1034, 1030, 1018, 1036, 1012, 1056}) {
            pk.checkWSData(id, truncated);
        }
        pk.checkWSData(1004, new byte[0]);
        pk.checkWSData(1099, new byte[0]);
        // Only events emitted since the count taken before; the failure message lists them.
        String emitted = "" + demo.events.subList(events, demo.events.size());
        assertFalse(emitted, emitted.contains("Response") || emitted.contains("GameToApp"));

        // A normal request afterwards still gets its response.
        assertEquals(0, call("MatchingSingleRequest"));
        js("MatchingSingleResponse");
    }

    /**
     * Requests that answer 1 send nothing: a gift to a uid that is no number or to none, a custom
     * request of another type, and every request while PK is offline.
     */
    @Test
    public void refusedRequestsAnswerOneAndSendNothing() throws Exception {
        PelbenorPKPlugin pk = pk();
        HashMap<String, String> gift = new HashMap<>();
        gift.put("giftId", "3");
        gift.put("giftNum", "2");
        // No uid key: refused with 1.
        assertEquals(1, pk.CustomRequest(0, gift));
        gift.put("uid", "player");
        // A uid that is not a number is refused too.
        assertEquals(1, pk.CustomRequest(0, gift));
        gift.put("uid", "10001");
        // A numeric uid with type 1 instead of 0 is refused.
        assertEquals(1, pk.CustomRequest(1, gift));
        // Marks the log so only frames after the three refused gifts count; the matching request
        // after them must reach the log with no 1017 beside it.
        int sent = GameServer.log().size();
        assertEquals(0, call("MatchingSingleRequest"));
        js("MatchingSingleResponse");
        assertFalse(pkFramesSince(sent).contains("1017"));

        // Once paused, every PK request below answers 1 and no numeric frame reaches the server
        // log.
        demo.controller.pause();
        sent = GameServer.log().size();
        List<Object> answers = new ArrayList<>();
        answers.add(call("MatchingSingleRequest"));
        answers.add(call("MatchingGameRequest", 7));
        answers.add(call("SingleMatchLeaveRequest", uid));
        answers.add(call("StartAgainGameRequest", "duel"));
        answers.add(call("AgreeStartAgainGameRequest", "duel"));
        answers.add(call("LeaveRoomRequest", "duel"));
        answers.add(call("PkRequest", 10002, 7));
        answers.add(call("GiftRequest", 10002, 3, 2));
        answers.add(call("AgreePkRequest", 10002, 7, "tank", "Tanks", "duel"));
        answers.add(call("RejectPkRequest", 10002, 7, "duel"));
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1), answers);
        assertEquals("", pkFramesSince(sent));
    }

    /**
     * Waits until JavaScript has got the event after the one taken last, and takes it; its data.
     */
    private JSONObject js(final String name) throws Exception {
        // Polls until a matching event appears at or after seen, then moves seen past it.
        CoreSteps.waitUntil(name, () -> next(name) >= 0);
        seen = next(name) + 1;
        // Events read as "Name {json}", so the name and one space are cut: "PkResponse
        // {"room_id":"r1"}" gives {"room_id":"r1"}.
        return new JSONObject(demo.events.get(seen - 1).substring(name.length() + 1));
    }

    private int next(String name) {
        for (int i = seen; i < demo.events.size(); i++) {
            // Matching on name plus " {" keeps e.g. "PkResponse" from taking an "AgreePkResponse"
            // event.
            if (demo.events.get(i).startsWith(name + " {")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calls an RNPelbenor method as JavaScript does, with a callback last; its answer.
     */
    private Object call(String method, Object... args) throws Exception {
        // Copies the arguments with one extra slot at the end for the callback.
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        Demo.Answer answer = new Demo.Answer();
        withCallback[args.length] = answer;
        // Methods are matched by name and argument count only, and each match is invoked; boxed
        // Integer arguments unbox to int parameters through Method.invoke.
        for (Method m : RNPelbenorModule.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == withCallback.length) {
                m.invoke(rn, withCallback);
            }
        }
        // The value the callback got, e.g. 0 when accepted and 1 when refused.
        return answer.get();
    }

    /**
     * The message ids of the PK frames the server got since the log entry, as "1023 1003 ".
     */
    private static String pkFramesSince(int from) {
        StringBuilder ids = new StringBuilder();
        for (GameServer.Received received : GameServer.log().subList(from, GameServer.log().size())) {
            // Socket frames are logged under numeric message ids, while HTTP calls carry names
            // such as Login.check, so only digits pass.
            if (received.endpoint.matches("[0-9]+")) {
                ids.append(received.endpoint).append(' ');
            }
        }
        return ids.toString();
    }

    private PelbenorPKPlugin pk() throws Exception {
        // The PK plugin is reached through Pelbenor's private context field.
        Field context = Pelbenor.class.getDeclaredField("mPelbenorContext");
        context.setAccessible(true);
        return (PelbenorPKPlugin) ((PelbenorContext) context.get(demo.activity.getPelbenor())).getModules().getPKModule();
    }

    private static JSONObject post(String url, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields come as name and value pairs; an odd count would index past the array.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try (Response response = HTTP.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // Returns the response's data object; try-with-resources closes the response.
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    /**
     * A second user: logged in through the server's endpoints, on a PK socket of its own; keeps
     * the message ids it receives.
     */
    private static class Peer extends WebSocketListener {
        /**
         * onMessage adds from OkHttp's reader thread while expect removes on the test thread, so
         * the list is safe to share across them.
         */
        final List<Integer> got = new CopyOnWriteArrayList<>();
        final int uid;
        final WebSocket socket;

        Peer(String mobile) throws Exception {
            post("http://test.wan.gamecenter.example/User.getVerify", "mobile", mobile);
            JSONObject login = post("http://test.wan.gamecenter.example/Login.mobile", "mobile", mobile,
                    "verify", new StringBuilder(mobile.substring(7)).reverse().toString());
            uid = login.getInt("uid");
            // Asks for the PK socket's host and port, which the URL below is built from.
            JSONObject address = post("http://test.pk.example/Pk.getWebsocketServer", "httpType", "ws");
            socket = HTTP.newWebSocket(new Request.Builder()
                    .url("ws://" + address.getString("host") + ":" + address.getString("port") + "/").build(), this);
            // Connects with the peer's token and loginRandom and waits for the reply frame.
            send(1001, PelbenorWebsocketData.ConnectRequest.newBuilder().setToken(login.getString("token"))
                    .setLoginRandom(login.getString("loginRandom")).build());
            expect(1002);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Every frame starts with a 4-byte big-endian id; only that id is kept.
            got.add(bytes.asByteBuffer().getInt());
        }

        void send(int id, Message body) {
            byte[] bytes = body.toByteArray();
            // Frames are a 4-byte id then the protobuf body, in ByteBuffer's default big-endian
            // order: id 1051 with a 2-byte body makes 6 bytes.
            socket.send(ByteString.of(ByteBuffer.allocate(4 + bytes.length).putInt(id).put(bytes).array()));
        }

        /**
         * Waits, for at most 10 s, until a message with the id has come, and takes it.
         */
        void expect(int id) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // The cast makes remove take the object, not an index, and it removes only one
            // occurrence.
            while (!got.remove((Integer) id)) {
                assertTrue("waited 10 s for " + id, System.currentTimeMillis() < end);
                // Lets main-looper work run while waiting.
                Demo.idle();
                Thread.sleep(5);
            }
        }
    }
}

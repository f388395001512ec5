/*
 * Runs RNPelbenorIMModule over the IM service after a phone login in the demo. Each test logs in
 * an IM user, then sends, receives, queries, flags or deletes messages and compares flat text
 * lines. Device events whose name starts with "observe" are flattened by line() into events, and
 * received messages are also kept whole in received. Promise answers land in Answer objects and
 * are read after Demo.idle(). line() swaps the cache dir for "~", the external im dir for "^" and
 * any 36-character id for "F", so lines match from run to run.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.alvivan.imsdk.YIMService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.pelbenor.demo_im.Demo;
import com.pelbenor.sdk.plugin.vsgogoimplugin.MessageObject;
import com.pelbenor.sdk.plugin.vsgogoimplugin.util.FileUtil;

import com.pelbenor.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNPelbenorIMTest {
    /**
     * Starts as "none" so that a promise never settled differs from one resolved with null; a
     * rejection stores "rejected".
     */
    static class Answer implements Promise {
        Object value = "none";

        @Override
        public void resolve(Object v) {
            value = v;
        }

        @Override
        public void reject(String code, String message) {
            value = "rejected";
        }
    }

    Demo demo;
    RNPelbenorIMModule im;
    String dir;
    String rev;
    final List<String> events = new ArrayList<>();
    /**
     * Raw received message maps in arrival order, for checks on fields that line() leaves out.
     */
    final List<Map<String, Object>> received = new ArrayList<>();

    @Before
    public void start() {
        demo = Demo.start();
        // a phone login opens phase 2 (user, PK, IM)
        demo.login("13800001234", "4321");
        // Module calls wait until phase 2 is reported complete.
        demo.waitForEvent("notifyPhaseComplete 2");
        im = demo.module("RNPelbenorIM");
        dir = demo.activity.getCacheDir().getPath();
        // Received files land under this external dir, which line() shows as "^".
        rev = new File(Environment.getExternalStorageDirectory(), "pelbenor/im").getPath();
        demo.react().addDeviceEventListener(new ReactContext.DeviceEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDeviceEvent(String name, Object data) {
                if (name.startsWith("observe")) {
                    List<Object> items = ((ReadableArray) data).toArrayList();
                    // An empty batch still leaves one "name []" line, so it shows in the sequence.
                    if (items.isEmpty()) {
                        events.add(name + " []");
                    }
                    for (Object item : items) {
                        events.add(name + " " + line((Map<String, Object>) item));
                        if (name.equals("observeReceiveMessage")) {
                            received.add((Map<String, Object>) item);
                        }
                    }
                }
            }
        });
    }

    @After
    public void stop() {
        demo.controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    String line(Map<String, Object> m) {
        Object extend = m.get("extend");
        return (m.get("msgId") + " " + m.get("msgType") + " " + m.get("status") + " " + m.get("isOutgoing") + " "
                + ((Map<String, Object>) m.get("fromUser")).get("_id") + ">" + m.get("sessionId") + " "
                + (extend == null ? m.get("text") : new TreeMap<>((Map<String, Object>) extend)))
                .replace(dir, "~").replace(rev, "^").replaceAll("[0-9a-f-]{36}", "F");
    }

    @SuppressWarnings("unchecked")
    String rows(Object list) {
        // Answers that are not arrays, such as "" or a code, come back as their string.
        if (!(list instanceof ReadableArray)) {
            return String.valueOf(list);
        }
        StringBuilder out = new StringBuilder();
        for (Object item : ((ReadableArray) list).toArrayList()) {
            Map<String, Object> m = (Map<String, Object>) item;
            // Rows with an id are contacts, shown as id, last message type and unread count; the
            // rest are messages, shown with their read flag.
            out.append(m.containsKey("id") ? m.get("id") + " " + m.get("s_message_type") + " " + m.get("i_not_read_msg_num")
                    : line(m) + " read=" + m.get("isMessageRead")).append('\n');
        }
        return out.toString();
    }

    static Object answer(Answer a) {
        // Idles first so the promise is settled before its value is read.
        Demo.idle();
        return a.value;
    }

    void login(String user) {
        im.login(user, "pw", user + ".png", new Answer());
        Demo.idle();
    }

    String query(String msgId) {
        Answer a = new Answer();
        // Asks for up to 20 messages from the given id. "" starts at the beginning, and "4" gives
        // only the rows before 4, as the history test shows.
        im.queryMessageListEx(msgId, 20, a);
        return rows(answer(a));
    }

    String fromServer(String user) {
        Answer a = new Answer();
        // The time window runs from 0 to one minute past now, in seconds, returning the first 20
        // rows.
        im.querySessionHistoryMsgFromServer(user, "0", "" + (System.currentTimeMillis() / 1000 + 60), 0, 20, a);
        return rows(answer(a));
    }

    String file(String name, String text) throws Exception {
        File file = new File(dir, name);
        FileUtil.saveString(text, file.getPath());
        return file.getPath();
    }

    String png(String name, int w, int h) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void loginResolvesTheUserAndLogoutZero() {
        Answer login = new Answer();
        im.login("alice", "pw", "alice.png", login);
        assertEquals("alice", answer(login));
        im.login("alice", "pw", "alice.png", login = new Answer());
        // Logging in again as the same user resolves the user id again.
        assertEquals("alice", answer(login));
        Answer logout = new Answer();
        im.logout(logout);
        assertEquals(0, answer(logout));
        // a refused login (another password, no user id) resolves "" rather than never
        im.login("alice", "other", "alice.png", login = new Answer());
        // A wrong password and an empty user id each resolve an empty string.
        assertEquals("", answer(login));
        im.login("", "pw", "alice.png", login = new Answer());
        assertEquals("", answer(login));
    }

    @Test
    public void sentMessagesGoThenSucceed() throws Exception {
        login("alice");
        im.startSessionEx("bob", "0", "bob.png", "alice.png", new Answer());
        // A 2000 by 500 PNG; its thumbnail comes out halved to 1000 by 250, keeping the 4 to 1
        // ratio.
        String pic = png("pic.png", 2000, 500);
        String voice = file("voice.amr", "amr");
        im.sendTextMessage("hi", null, new Answer());
        im.sendImageMessage(pic, "pic", new Answer());
        String info = FileUtil.readString(pic + "_imageInfo.dat");
        new File(pic).delete();
        // The source file is deleted before a second send of the same path, which still reports
        // the same size and thumbnail.
        im.sendImageMessage(pic, "pic", new Answer());
        im.sendAudioMessage(voice, "3", new Answer());
        im.sendGameMessage("http://g", "G", "http://g.png", new Answer());
        im.sendYueGameMessage("http://y", "Y", "http://y.png", new Answer());
        // The event sent into message 6 shows once, as receive_event, between the going and
        // succeeded runs.
        im.sendEventToMessage("6", "game_accept", "{}", new Answer());
        Demo.idle();

        String image = "image send_going 0 alice>bob {displayName=pic, imageHeight=250, imageWidth=1000, "
                + "path=~/pic.png_thumbnail.png, thumbPath=~/pic.png_thumbnail.png, url=null}";
        List<String> going = List.of("1 text send_going 0 alice>bob hi", "2 " + image, "3 " + image,
                "4 voice send_going 0 alice>bob {duration=3, path=~/voice.amr, thumbPath=null, url=null}",
                "5 game send_going 0 alice>bob {icon=http://g.png, name=G, url=http://g}",
                "6 yuegame send_going 0 alice>bob {icon=http://y.png, name=Y, url=http://y}");
        List<String> expected = new ArrayList<>();
        for (String message : going) {
            expected.add("observeMsgStatus " + message);
        }
        expected.add("observeMsgStatus 6 receive_event receive_event 0 alice>bob {eventData={}, eventType=game_accept}");
        for (String message : going) {
            expected.add("observeMsgStatus " + message.replace("send_going", "send_succed"));
        }
        // All six sends report send_going first, then comes the event, then each send_succed in
        // the same order.
        assertEquals(expected, events);
        // The info file beside the image records the thumbnail size and path as JSON.
        assertEquals("{\"width\":1000,\"height\":250,\"thumbnail\":\"" + pic + "_thumbnail.png\"}", info);
        Bitmap thumbnail = BitmapFactory.decodeFile(pic + "_thumbnail.png");
        assertEquals(1000 + "x" + 250, thumbnail.getWidth() + "x" + thumbnail.getHeight());
    }

    @Test
    public void callsWithoutAResultStillResolve() throws Exception {
        login("alice");
        List<Answer> answers = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            answers.add(new Answer());
        }
        im.startSession("bob", "0", "bob.png", answers.get(0));
        im.startSessionEx("bob", "0", "bob.png", "alice.png", answers.get(1));
        im.sendTextMessage("hi", null, answers.get(2));
        im.sendImageMessage(png("pic.png", 30, 20), "pic", answers.get(3));
        im.sendGameMessage("http://g", "G", "http://g.png", answers.get(4));
        im.sendAudioMessage(file("voice.amr", "amr"), "3", answers.get(5));
        im.sendYueGameMessage("http://y", "Y", "http://y.png", answers.get(6));
        im.sendEventToMessage("1", "game_accept", "{}", answers.get(7));
        im.deleteHistoryMessageByID("1", answers.get(8));
        im.stopSession(answers.get(9));
        Demo.idle();
        for (Answer a : answers) {
            // Each call resolves null, so no promise is left unsettled; Answer's "none" would
            // reveal one that was.
            assertNull(a.value);
        }
    }

    // alice sends bob four messages while bob is away; bob comes back to them
    void aliceSendsBobMessages() throws Exception {
        login("alice");
        im.startSessionEx("bob", "0", "bob.png", "alice.png", new Answer());
        im.sendTextMessage("hi", null, new Answer());
        im.sendGameMessage("http://g", "G", "http://g.png", new Answer());
        im.sendAudioMessage(file("voice.amr", "amr"), "3", new Answer());
        im.sendImageMessage(png("pic.png", 300, 200), "pic", new Answer());
        // Alice logs out and the events so far are cleared. Bob's session with alice is opened
        // before bob logs in, after which alice's messages arrive.
        im.logout(new Answer());
        Demo.idle();
        events.clear();
        im.startSessionEx("alice", "0", "alice.png", "bob.png", new Answer());
        login("bob");
    }

    @Test
    public void receivedMessagesReachJsFilesDownloadedFirst() throws Exception {
        aliceSendsBobMessages();

        // Received messages arrive with outgoing flag 1 and succeeded status; the voice file,
        // saved under "^", has duration 0.
        assertEquals(List.of("observeReceiveMessage 1 text send_succed 1 alice>bob hi",
                "observeReceiveMessage 2 game send_succed 1 alice>bob {icon=http://g.png, name=G, url=http://g}",
                "observeReceiveMessage 3 voice send_succed 1 alice>bob {duration=0, path=^/F, thumbPath=null, url=null}",
                "observeReceiveMessage 4 image send_succed 1 alice>bob {displayName=null, imageHeight=200, imageWidth=300, "
                        + "path=^/F_thumbnail.png, thumbPath=^/F_thumbnail.png, url=null}"), events);
        assertEquals("alice.png", ((Map<?, ?>) received.get(0).get("fromUser")).get("avatar"));
        assertEquals("amr", FileUtil.readString((String) ((Map<?, ?>) received.get(2).get("extend")).get("path")));
        // The received voice file holds the sent text, and the image keeps its 300-pixel width.
        assertEquals(300, BitmapFactory.decodeFile((String) ((Map<?, ?>) received.get(3).get("extend")).get("path")).getWidth());
    }

    @Test
    public void historyContactsAndFlagsChangeWhatQueriesReturn() throws Exception {
        aliceSendsBobMessages();
        // Format slots: the read flag of message 1, then the played and read flags of voice 3,
        // then the read flag of image 4.
        String three = "3 voice send_succed 1 alice>bob {duration=0, isplayed=%s, path=^/F, thumbPath=null, url=null} read=%s\n";
        String four = "4 image send_succed 1 alice>bob {displayName=null, imageHeight=200, imageWidth=300, "
                + "path=^/F_thumbnail.png, thumbPath=^/F_thumbnail.png, url=null} read=%s\n";
        String all = "1 text send_succed 1 alice>bob hi read=%s\n" + three + four;

        assertEquals(String.format(all, "0", "0", "0", "0"), query(""));
        // A query marks what it returns as read, so the second one shows read=1 while the voice
        // stays unplayed.
        assertEquals(String.format(all, "1", "0", "1", "1"), query(""));
        Answer a = new Answer();
        im.setMessageRead("1", false, a);
        assertEquals(0, answer(a));
        im.setVoicMsgPlayed("3", true, a = new Answer());
        assertEquals(0, answer(a));
        assertEquals(String.format(all, "0", "1", "1", "1"), query(""));
        im.setAllMessageRead("alice", false, a = new Answer());
        assertEquals(0, answer(a));
        im.queryContactList(a = new Answer());
        // The contact row is alice, with last message type unknown_file and 4 unread after all
        // were set unread.
        assertEquals("alice unknown_file 4\n", rows(answer(a)));
        assertEquals(String.format(all, "0", "1", "0", "0"), query(""));
        assertEquals(String.format(all.replace(four, ""), "1", "1", "1"), query("4"));

        String server = fromServer("alice");
        // The game message 2 shows in neither history list, and the server list keeps 1, 3 and 4.
        assertEquals("1 text,3 voice,4 image,", server.replaceAll(" send_succed.*?\n", ","));
        im.deleteHistoryMessageByID("1", new Answer());
        assertEquals(String.format(three + four, "1", "1", "1"), query(""));
        im.deleteSpecifiedHistoryMessage("alice", a = new Answer());
        assertEquals(0, answer(a));
        assertEquals("", query(""));
        im.queryContactList(a = new Answer());
        assertEquals("", answer(a));
        // Deleting locally, whether one message or the whole session, leaves the server history
        // unchanged.
        assertEquals(server, fromServer("alice"));

        Demo.Answer cleared = new Demo.Answer();
        im.clearMsgDetail(10002, cleared);
        assertEquals(0, new JSONObject((String) cleared.get()).getInt("code"));
        // The request carries the token built from the login phone and the fuid passed in.
        assertEquals("tk13800001234 10002", GameServer.last("Message.clearMsgDetail").get("token") + " "
                + GameServer.last("Message.clearMsgDetail").get("fuid"));
    }

    @Test
    public void mistakesAnswerTheirCodes() {
        login("alice");
        im.startSession("bob", "0", "bob.png", new Answer());
        Answer a;
        im.setMessageRead("x", true, a = new Answer());
        // A message id that is not a number answers 10000.
        assertEquals(10000, answer(a));
        im.setVoicMsgPlayed("x", true, a = new Answer());
        assertEquals(10000, answer(a));
        im.querySessionHistoryMsgFromServer("bob", "x", "1", 0, 20, a = new Answer());
        assertEquals(10000, answer(a));
        im.setMessageRead("9", true, a = new Answer());
        // An unknown numeric id answers 1.
        assertEquals(1, answer(a));
        im.logout(new Answer());
        Demo.idle();
        im.querySessionHistoryMsgFromServer("bob", "0", "1", 0, 20, a = new Answer());
        // After logout the server query answers 2 as a number, while the delete answers "2" as a
        // string.
        assertEquals(2, answer(a));
        im.deleteSpecifiedHistoryMessage("bob", a = new Answer());
        assertEquals("2", answer(a));
        im.sendTextMessage("late", null, new Answer());
        Demo.idle();
        assertEquals(List.of("observeMsgStatus 1 text send_going 0 alice>bob late",
                "observeMsgStatus 1 text send_failed 0 alice>bob late"), events);
        assertNull(MessageObject.createSuccedMsg(1, 0));
    }

    @Test
    public void historyListsMapEachKindOfFile() throws Exception {
        login("alice");
        im.startSession("bob", "0", "bob.png", new Answer());
        String voice = file("voice.amr", "amr");
        String bad = file("bad.amr", "bad");
        // The voice file reports 2500 ms, which shows as duration 3; the bad file's metadata
        // lookup throws.
        ShadowMediaMetadataRetriever.addMetadata(voice, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        im.sendTextMessage("t", null, new Answer());
        im.sendAudioMessage(voice, "9", new Answer());
        im.sendAudioMessage(bad, "1", new Answer());
        // A file sent straight through the IM service takes id 4 and lists locally as
        // unknown_file.
        YIMService.getInstance().sendFile("bob", 1, file("notes.doc", "doc"), "doc", 0);
        im.sendImageMessage(png("pic.png", 30, 20), "pic", new Answer());
        im.sendGameMessage("http://g", "G", "http://g.png", new Answer());
        Demo.idle();

        String image = "~/pic.png_thumbnail.png_thumbnail.png";
        assertEquals("1 text send_succed 0 alice>bob t read=0\n"
                + "2 voice send_succed 0 alice>bob {duration=3, isplayed=0, path=~/voice.amr, thumbPath=null, url=null} read=0\n"
                + "4 unknown_file send_succed 0 alice>bob {path=~/notes.doc} read=0\n"
                + "5 image send_succed 0 alice>bob {displayName=null, imageHeight=20, imageWidth=30, path=" + image
                + ", thumbPath=" + image + ", url=null} read=0\n", query(""));
        // On the server, message 4 lists as voice and the bad voice 3 is present though missing
        // locally; the game message 6 is on neither list.
        assertEquals("1 text,2 voice,3 voice,4 voice,5 image,", fromServer("bob").replaceAll(" send_succed.*?\n", ","));
        Answer first = new Answer();
        im.queryMessageListEx("", 20, first);
        assertTrue(query("").startsWith("1 text"));
        // Of two back-to-back queries from the start, the first resolves "" and the later one
        // returns the rows.
        assertEquals("", first.value);
    }

    @Test
    public void receivedCustomMessagesTakeTheirTypeFromTheirJson() {
        login("alice");
        im.startSession("alice", "0", "alice.png", new Answer());
        byte[] gift = "{\"msgType\":\"gift\",\"count\":\"2\"}".getBytes();
        // A custom message whose JSON names msgType "gift" takes that type, with its other keys
        // becoming extend; bytes that are not JSON give only empty batches.
        YIMService.getInstance().sendCustomMessage("alice", 1, gift, gift.length);
        YIMService.getInstance().sendCustomMessage("alice", 1, "not json".getBytes(), 8);
        im.sendGameMessage("http://g", "G", null, new Answer());
        Demo.idle();
        // A session with oneself yields the game message twice, once as status and once as
        // received; a null icon leaves icon out of extend.
        assertEquals(List.of("observeMsgStatus 3 game send_going 0 alice>alice {name=G, url=http://g}",
                "observeMsgStatus []",
                "observeReceiveMessage 1 gift send_succed 1 alice>alice {count=2}",
                "observeMsgStatus []",
                "observeReceiveMessage []",
                "observeMsgStatus 3 game send_succed 0 alice>alice {name=G, url=http://g}",
                "observeReceiveMessage 3 game send_succed 1 alice>alice {name=G, url=http://g}"), events);
    }
}

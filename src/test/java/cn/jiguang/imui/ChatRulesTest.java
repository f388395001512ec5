/*
 * Robolectric tests for the chat models. They cover how an RCTYueGame invite derives its state,
 * result and countdown from its win code, remaining time and received events, and how an RCTGift
 * changes read state. They also cover how StringUtil shortens names, and how RCTMessage.fromMap
 * picks a type from a message map while MsgListAdapter routes receive_event messages to earlier
 * messages instead of listing them. Countdowns run on the main looper, which the tests advance by
 * hand with idleFor, so timings are exact.
 */
package cn.jiguang.imui;

import android.os.Looper;

import cn.jiguang.imui.commons.models.IGift;
import cn.jiguang.imui.commons.models.IMessage.MessageType;
import cn.jiguang.imui.commons.models.IReceiveEvent;
import cn.jiguang.imui.commons.models.IReceiveEvent.ReceiveEventType;
import cn.jiguang.imui.commons.models.IYueGame;
import cn.jiguang.imui.commons.models.IYueGame.YueGameResult;
import cn.jiguang.imui.commons.models.IYueGame.YueGameState;
import cn.jiguang.imui.messagelist.module.RCTGift;
import cn.jiguang.imui.messagelist.module.RCTMessage;
import cn.jiguang.imui.messagelist.module.RCTYueGame;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.utils.StringUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * Only the win code and the remaining time vary between invites; a null remaining time leaves
     * the default wait.
     */
    private static RCTYueGame invite(String win, String remainingTime) {
        return new RCTYueGame("url", "Chess", "icon", null, win, "amy", remainingTime, null);
    }

    /**
     * Records each tick as whole seconds and each state change as the state's name, in arrival
     * order, so one list shows the whole sequence to compare.
     */
    private static List<String> listen(final IYueGame game) {
        final List<String> heard = new ArrayList<>();
        game.startCountDown(new IYueGame.IYueGameListener() {
            @Override
            public void onCounterTick(long millis) {
                heard.add("" + millis / 1000);
            }

            @Override
            public void onStateChanged() {
                heard.add(game.getState().name());
            }
        });
        return heard;
    }

    /**
     * Advances the paused main looper by millis, running every callback due in that span.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A message map of amy's chat with bob as IMReactCache builds it; extend is key, value, ... */
    static WritableMap map(String msgId, String msgType, String isOutgoing, String... extend) {
        WritableMap map = Arguments.createMap();
        map.putString("msgId", msgId);
        map.putString("msgType", msgType);
        map.putString("sessionId", "bob");
        map.putString("isOutgoing", isOutgoing);
        WritableMap from = Arguments.createMap();
        // The sender follows the direction: "0" gives amy, any other value bob, and the name
        // repeats the id.
        from.putString("_id", "0".equals(isOutgoing) ? "amy" : "bob");
        from.putString("name", from.getString("_id"));
        map.putMap("fromUser", from);
        WritableMap ext = Arguments.createMap();
        for (int i = 0; i < extend.length; i += 2) {
            ext.putString(extend[i], extend[i + 1]);
        }
        map.putMap("extend", ext);
        return map;
    }

    @Test
    public void yueGameStateFollowsWinCodeEventsAndCountdown() {
        // Win code -1 is a live invite; remaining time "0" or code 3 time it out, code 4 is a
        // refusal, and codes 0, 1 and 2 are results lost, win and tie. Without a remaining time
        // the wait is 30000 ms.
        assertEquals(YueGameState.YUE_GAME_STATE_WAIT_COUNT, invite("-1", null).getState());
        assertEquals(30000, invite("-1", null).getCountMillitime());
        assertEquals(YueGameState.YUE_GAME_STATE_TIMEOUT, invite("-1", "0").getState());
        assertEquals(YueGameState.YUE_GAME_STATE_TIMEOUT, invite("3", null).getState());
        assertEquals(YueGameState.YUE_GAME_STATE_REFUSE, invite("4", null).getState());
        String[] codes = {"0", "1", "2"};
        YueGameResult[] results = {YueGameResult.LOST, YueGameResult.WIN, YueGameResult.TIE};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(YueGameState.YUE_GAME_STATE_RESULT, invite(codes[i], null).getState());
            assertEquals(results[i], invite(codes[i], null).getWin());
        }

        RCTYueGame waiting = invite("-1", "3");
        List<String> heard = listen(waiting);
        // After 3 s the listener has heard ticks 4, 3 and 2 in whole seconds, then the change to
        // TIMEOUT.
        idleFor(3000);
        assertEquals("[4, 3, 2, YUE_GAME_STATE_TIMEOUT]", heard.toString());
        // with no time left no countdown starts, neither a new one nor the one that ran out
        heard = listen(waiting);
        // An invite that already holds a result still switches to REFUSE on a refuse event, and
        // its listener hears that change.
        RCTYueGame over = invite("1", null);
        List<String> overHeard = listen(over);
        over.processEvent(ReceiveEventType.REFUSE_FIGHT_INVITE, "{}");
        idleFor(2000);
        assertEquals("[]", heard.toString());
        assertEquals("[YUE_GAME_STATE_REFUSE]", overHeard.toString());

        // accepted in time: the wait running out changes nothing; a result without "win" keeps it
        RCTYueGame accepted = invite("-1", "2");
        heard = listen(accepted);
        // The first accept moves the invite to READY_GAME; the second adds nothing to what is
        // heard.
        accepted.processEvent(ReceiveEventType.ACCEPT_FIGHT_INVITE, "{}");
        accepted.processEvent(ReceiveEventType.ACCEPT_FIGHT_INVITE, "{}");
        // Ticks keep coming after the accept: with 2 s left they report 3 and 2.
        idleFor(3000);
        assertEquals("[YUE_GAME_STATE_READY_GAME, 3, 2]", heard.toString());
        // Win "2" maps to TIE, as code 2 does at creation.
        accepted.processEvent(ReceiveEventType.FIGHT_RESULT, "{\"win\":\"2\"}");
        accepted.processEvent(ReceiveEventType.FIGHT_RESULT, "{}");
        assertEquals(YueGameState.YUE_GAME_STATE_RESULT, accepted.getState());
        assertEquals(YueGameResult.TIE, accepted.getWin());
        // A refuse after the result still changes the state: the latest such event decides it.
        accepted.processEvent(ReceiveEventType.REFUSE_FIGHT_INVITE, "{}");
        assertEquals(YueGameState.YUE_GAME_STATE_REFUSE, accepted.getState());
    }

    @Test
    public void giftTurnsReadOnlyOnAReadStateEventWithReaded() {
        RCTGift gift = new RCTGift("A rose", IGift.UNREAD, "7", null);
        final List<String> heard = new ArrayList<>();
        gift.addListener(new IGift.IGiftListener() {
            @Override
            public void onReadedChanged() {
                heard.add("changed");
            }
        });
        // Data that is not JSON, JSON without readed, and a readed value under another event type
        // all leave the gift unread.
        gift.processEvent(ReceiveEventType.READ_STATE_CHANGED, "not json");
        gift.processEvent(ReceiveEventType.READ_STATE_CHANGED, "{}");
        gift.processEvent(ReceiveEventType.FIGHT_RESULT, "{\"readed\":\"1\"}");
        assertEquals(IGift.UNREAD, gift.getReaded());
        // Only READ_STATE_CHANGED with readed "1" marks it read, and that fires the listener once.
        gift.processEvent(ReceiveEventType.READ_STATE_CHANGED, "{\"readed\":\"1\"}");
        assertEquals(IGift.READED, gift.getReaded());
        // After removeListener the later event with readed "0" is not heard; the list holds only
        // the earlier call.
        gift.removeListener();
        gift.processEvent(ReceiveEventType.READ_STATE_CHANGED, "{\"readed\":\"0\"}");
        assertEquals("[changed]", heard.toString());
    }

    @Test
    public void shortenWithEllipsisCutsLongNamesOnly() {
        // Names up to the limit of 5 come back unchanged; a longer one keeps its first 4
        // characters plus "...", so Alexander becomes Alex....
        assertEquals("amy", StringUtil.shortenWithEllipsis("amy", 5));
        assertEquals("Alice", StringUtil.shortenWithEllipsis("Alice", 5));
        assertEquals("Alex...", StringUtil.shortenWithEllipsis("Alexander", 5));
    }

    @Test
    public void messageMapsPickTheCardAndTheListRoutesEvents() {
        // Each row holds the msgType string, then the expected type name for isOutgoing "0" and
        // for "1".
        String[][] kinds = {{"game", "SEND_GAME", "RECEIVE_GAME"}, {"gift", "SEND_GIFT", "RECEIVE_GIFT"},
                {"first_card", "SEND_FIRST_CARD", "RECEIVE_FIRST_CARD"}, {"yuegame", "SEND_YUE_GAME", "RECEIVE_YUE_GAME"}};
        for (String[] kind : kinds) {
            assertEquals(kind[1], RCTMessage.fromMap(map("1", kind[0], "0", "userSex", "male")).getType().name());
            assertEquals(kind[2], RCTMessage.fromMap(map("1", kind[0], "1", "userSex", "male")).getType().name());
        }
        // A msgType outside these kinds, such as text, gives no message at all.
        assertNull(RCTMessage.fromMap(map("1", "text", "1")));

        // an invite as the IM plugin sends it: the receiver is the session's, "me" follows the direction
        IYueGame sent = (IYueGame) RCTMessage.fromMap(map("1", "yuegame", "0", "url", "u")).getExtend();
        IYueGame received = (IYueGame) RCTMessage.fromMap(map("1", "yuegame", "1", "url", "u")).getExtend();
        // Outgoing gives me amy and incoming gives me bob; the target is bob either way.
        assertEquals("amy bob", sent.getMeUid() + " " + sent.getTargetUser().getId());
        assertEquals("bob bob", received.getMeUid() + " " + received.getTargetUser().getId());
        assertEquals(YueGameState.YUE_GAME_STATE_WAIT_COUNT, sent.getState());

        RCTMessage gift = RCTMessage.fromMap(map("2", "gift", "1", "readed", "0", "giftId", "7",
                "targetUser", "{\"_id\":\"amy\",\"name\":\"Amy\",\"avatar\":\"a.png\"}"));
        // The targetUser JSON string in extend comes back out of toWritableMap as a nested map.
        assertEquals("{_id=amy, name=Amy, avatar=a.png}", gift.toWritableMap().getMap("extend").getMap("targetUser").toString());
        // An eventType string that is not recognised, here opened, gives UNKNOW.
        assertEquals(ReceiveEventType.UNKNOW, ((IReceiveEvent) RCTMessage.fromMap(
                map("2", "receive_event", "0", "eventType", "opened", "eventData", "{}")).getExtend()).getEventType());

        MsgListAdapter<RCTMessage> list = new MsgListAdapter<>(RuntimeEnvironment.getApplication(), null);
        list.addToEnd(RCTMessage.fromMap(map("1", "game", "0")));
        list.addToEnd(gift);
        list.addToEnd(RCTMessage.fromMap(map("2", "gift", "1", "readed", "1")));
        list.addToEnd(RCTMessage.fromMap(map("1", "receive_event", "0", "eventType", "read_state_changed", "eventData", "{\"readed\":\"1\"}")));
        list.addToEnd(RCTMessage.fromMap(map("9", "receive_event", "0", "eventType", "read_state_changed", "eventData", "{\"readed\":\"1\"}")));
        // Two items remain: the second gift with msgId 2 was not added beside the first, and
        // neither receive event was listed. Neither changed the gift, since one names msgId 1, the
        // game, and the other names 9, which no message has.
        assertEquals(2, list.getItemCount());
        assertEquals(IGift.UNREAD, ((IGift) gift.getExtend()).getReaded());
        // A read event naming msgId 2 reaches the first gift object and marks it read.
        list.addToEnd(RCTMessage.fromMap(map("2", "receive_event", "0", "eventType", "read_state_changed", "eventData", "{\"readed\":\"1\"}")));
        assertEquals(IGift.READED, ((IGift) gift.getExtend()).getReaded());
    }
}

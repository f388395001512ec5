/*
 * Drives the chat UI in a Robolectric-run demo the way the JavaScript side does. Views come from
 * the bridge's view managers, props are set by invoking their @ReactProp setters reflectively, and
 * what the views send back is read from the demo's recorded device events. Helpers also write PNGs
 * and step the main looper's clock, so countdowns are checked without real waiting. The tests
 * cover the input bar's buttons, pages and emoji picker, and message cards fed through the IM
 * module with their invites, gifts and count alert. They also check that rebinding rows or hiding
 * the alert early neither repeats nor loses a timeout.
 */
package cn.jiguang.imui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import brivazo.com.emoji.emoji.EmojiAdapter;
import cn.jiguang.imui.chatinput.ChatInputView_new;
import cn.jiguang.imui.messages.YueGameCountAlert;

import com.alvivan.imsdk.YIMService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.pelbenor.demo_im.Demo;
import com.pelbenor.resources.R;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorIMModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat UI as JavaScript uses it: views made by the view managers, props set through their
 * setters, events heard as device events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatUiTest {
    /**
     * Each test sets it; a test that destroys the activity itself sets it back to null, so stop()
     * skips the teardown.
     */
    private Demo demo;

    @After
    public void stop() {
        if (demo != null) {
            demo.controller.pause().stop().destroy();
        }
    }
    /**
     * Drops both results, for IM calls whose answers are not read; their effects are checked
     * through events and views instead.
     */
    private static final Promise NONE = new Promise() {
        @Override
        public void resolve(Object value) {
        }

        @Override
        public void reject(String code, String message) {
        }
    };

    /**
     * Creates the view as the bridge does and adds it to the demo's root view at full width and a
     * fixed 4000 px height, tall enough for every list row the tests look up by adapter position;
     * T is whatever the caller assigns to, so a wrong type fails at the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T render(Demo demo, String component) {
        ViewManager manager = demo.react().getViewManager(component);
        T view = (T) manager.createView(new ThemedReactContext((ReactApplicationContext) demo.react(), demo.activity));
        demo.rootView().addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 4000));
        Demo.idle();
        return view;
    }

    private static void prop(Demo demo, String component, View view, String name, Object value) throws Exception {
        ViewManager manager = demo.react().getViewManager(component);
        for (Method setter : manager.getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                setter.invoke(manager, view, value);
            }
        }
        Demo.idle();
    }

    /**
     * Measures at exactly 1080 px wide with unbounded height and draws over white into a PNG; the
     * path's directory must already exist.
     */
    private static void screenshot(View view, String path) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(1080, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A 64 by 64 PNG of one colour in the cache directory, answered as an absolute path; since the
     * file is one colour, any pixel of a loaded copy tells which file it is.
     */
    private static String png(Demo demo, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(demo.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Advances the main looper's clock, running every task due within that time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String lastEvent(Demo demo) {
        return demo.events.get(demo.events.size() - 1);
    }

    @Test
    public void chatInputBarSendsItsEventsToJs() throws Exception {
        demo = Demo.start();
        ChatInputView_new bar = render(demo, "RCTChatInput");
        // isFriend false must show the add-friend row, and true must hide it.
        prop(demo, "RCTChatInput", bar, "isFriend", false);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.add_frient_container).getVisibility());
        // Expected to send no event: the final list starts with onAddFirend, from the next press.
        bar.findViewById(R.id.voice_btn).performClick();
        bar.findViewById(R.id.add_firend_btn).performClick();

        prop(demo, "RCTChatInput", bar, "isFriend", true);
        assertEquals(View.GONE, bar.findViewById(R.id.add_frient_container).getVisibility());
        EditText input = bar.findViewById(R.id.chat_input);
        input.setText("hello");
        bar.findViewById(R.id.send_button).performClick();
        // Send turns the text into onSendTextMessage and empties the input.
        assertEquals("", input.getText().toString());
        // Each tab press must leave only its own page visible; in the final list these presses are
        // showType 1 to 4 in this order (voice 1, emoji 2, pk 3, image 4), all at inputHeight 0
        // because no keyboard height has been reported yet.
        int[] buttons = {R.id.voice_btn, R.id.emoji_btn, R.id.pk_btn, R.id.image_btn};
        int[] pages = {R.id.page_voice, R.id.page_emoji_picker, R.id.page_pk, R.id.page_image};
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            for (int page : pages) {
                assertEquals(page == pages[i], bar.findViewById(page).getVisibility() == View.VISIBLE);
            }
        }
        // Gift is showType 5; camera and photo send onItemClick with their type instead.
        bar.findViewById(R.id.gift_btn).performClick();
        bar.findViewById(R.id.camera_button).performClick();
        bar.findViewById(R.id.photo_button).performClick();
        // In the final list, photo is followed by a KBShow item and a showType 0 feature view at
        // this height, 300, which the later emoji view keeps.
        bar.onKeyboardHeightChanged(300, Configuration.ORIENTATION_PORTRAIT);
        View voice = bar.findViewById(R.id.voice_func_button);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        bar.findViewById(R.id.emoji_btn).performClick();
        Demo.idle();
        ViewPager pager = (ViewPager) ((ViewGroup) bar.findViewById(R.id.page_emoji_picker)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        GridView first = (GridView) pager.getChildAt(0);
        assertTrue(first.getAdapter() instanceof EmojiAdapter);
        assertEquals(28, first.getAdapter().getCount());
        assertEquals(2, ((GridView) pager.getChildAt(1)).getAdapter().getCount());
        // The first, second and last cells of the first page, clicked on the input that send
        // emptied, must together leave only the one emoji asserted below.
        for (int cell : new int[]{0, 1, 27}) {
            first.performItemClick(first.getChildAt(cell), cell, first.getAdapter().getItemId(cell));
        }
        assertEquals("\uD83D\uDE00", input.getText().toString());
        input.setText("ab");
        // A reversed selection over both characters; the click must replace all of it rather than
        // insert at either end.
        input.setSelection(2, 0);
        first.performItemClick(first.getChildAt(0), 0, first.getAdapter().getItemId(0));
        assertEquals("\uD83D\uDE00", input.getText().toString());
        screenshot(bar, "target/chat-input.png");

        // The whole log in order, so actions expected to send nothing, like the first voice press,
        // are checked too.
        assertEquals(Arrays.asList("onAddFirend {}", "onSendTextMessage {text=hello}",
                "onFeatureView {inputHeight=0, showType=1}", "onFeatureView {inputHeight=0, showType=2}",
                "onFeatureView {inputHeight=0, showType=3}", "onFeatureView {inputHeight=0, showType=4}",
                "onFeatureView {inputHeight=0, showType=5}", "onItemClick {type=camera}", "onItemClick {type=photo}",
                "onItemClick {type=KBShow}", "onFeatureView {inputHeight=300, showType=0}",
                "onStartRecordVoice {}", "onFinishRecordVoice {}", "onFeatureView {inputHeight=300, showType=2}"),
                demo.events);
    }

    @Test
    public void messageCardsTakeTheImMapsAndSendTheirEventsToJs() throws Exception {
        demo = Demo.start();
        String amy = png(demo, "amy.png", 0xFFE53935);
        String bob = png(demo, "bob.png", 0xFF1E88E5);
        String icon = png(demo, "icon.png", 0xFF43A047);
        RNPelbenorIMModule im = demo.module("RNPelbenorIM");
        // bob invites amy twice; the server sends her a gift and bob's card
        im.login("bob", "", bob, NONE);
        Demo.idle();
        im.startSessionEx("amy", "0", amy, bob, NONE);
        im.sendYueGameMessage("http://game.example/chess", "Chess", icon, NONE);
        im.sendYueGameMessage("http://game.example/go", "Go", icon, NONE);
        // Unread (readed 0) with giftId 7, which returns as open_gift's custom value.
        String gift = "{\"msgType\":\"gift\",\"messageText\":\"A rose\",\"readed\":\"0\",\"giftId\":\"7\"}";
        // bob and g1 return as the custom values of the avatar tap and the recent-game tap.
        String card = "{\"msgType\":\"first_card\",\"userId\":\"bob\",\"userName\":\"Bob\",\"userAvatar\":\"" + bob
                + "\",\"userAge\":\"23\",\"userLocation\":\"Oslo\",\"userSex\":\"male\",\"gameId_1\":\"g1\","
                + "\"gameName_1\":\"Chess\",\"gameIcon_1\":\"" + icon + "\"}";
        for (String custom : new String[]{gift, card}) {
            YIMService.getInstance().sendCustomMessage("amy", 1, custom.getBytes(), custom.getBytes().length);
        }
        im.logout(NONE);
        Demo.idle();

        // amy's chat: JS hands the list every message map the IM module gives it
        final RecyclerView list = render(demo, "RCTMessageList");
        // Acts as JS: every event whose name starts with observe is appended as a batch of message
        // maps; a failing setter is rethrown unchecked, because the listener cannot throw checked
        // exceptions.
        demo.react().addDeviceEventListener(new ReactContext.DeviceEventListener() {
            @Override
            public void onDeviceEvent(String eventName, Object data) {
                if (eventName.startsWith("observe")) {
                    try {
                        prop(demo, "RCTMessageList", list, "appendMessages", data);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        im.startSessionEx("bob", "0", bob, amy, NONE);
        im.login("amy", "", amy, NONE);
        Demo.idle();
        im.sendGameMessage("http://game.example/snake", "Snake", icon, NONE);
        im.sendYueGameMessage("http://game.example/darts", "Darts", icon, NONE);
        WritableArray maps = Arguments.createArray();
        maps.pushMap(ChatRulesTest.map("90", "gift", "0", "messageText", "A cake", "readed", "1", "giftId", "8"));
        prop(demo, "RCTMessageList", list, "appendMessages", maps);
        Demo.idle();
        // Arrival order: bob's Chess and Go invites, his gift and card, amy's game and Darts
        // invite, then the appended gift; the first five are msgIds 1 to 5 in the events below.
        assertEquals(7, list.getAdapter().getItemCount());
        View chess = list.findViewHolderForAdapterPosition(0).itemView;
        View go = list.findViewHolderForAdapterPosition(1).itemView;
        View giftIn = list.findViewHolderForAdapterPosition(2).itemView;
        View firstCard = list.findViewHolderForAdapterPosition(3).itemView;
        View game = list.findViewHolderForAdapterPosition(4).itemView;
        View darts = list.findViewHolderForAdapterPosition(5).itemView;
        View giftOut = list.findViewHolderForAdapterPosition(6).itemView;
        demo.events.clear();

        // the game card counts down, then tells JS; a tap hands JS the message; invites wait 30 s
        assertEquals("3", text(game, R.id.counter_tv));
        assertEquals("30", text(darts, R.id.counter_ctv));
        // Four seconds: the game count goes from 3 to 0, and both invites go from 30 to 26, since
        // all of them count on the same clock.
        idleFor(4000);
        assertEquals("0", text(game, R.id.counter_tv));
        assertEquals("onMsgEvent {msgId=5, eventType=game_ready_count_over}", lastEvent(demo));
        game.findViewById(R.id.aurora_iv_msgitem_photo).performClick();
        assertTrue(lastEvent(demo).startsWith("onMsgClick {msgId=5, msgType=game, isOutgoing=0"));
        assertEquals("26", text(darts, R.id.counter_ctv));
        assertEquals("26", text(chess, R.id.counter_ctv));

        // gifts: the received one opens on a tap, and JS's read event turns it read
        assertEquals("A cake", text(giftOut, R.id.message_display));
        // The received gift shows a fixed prompt instead of its text until JS reports it read.
        assertEquals("点击领取礼物", text(giftIn, R.id.message_display));
        giftIn.findViewById(R.id.message_body).performClick();
        assertEquals("onMsgEvent {custom=7, msgId=3, eventType=open_gift}", lastEvent(demo));
        im.sendEventToMessage("3", "read_state_changed", "{\"readed\":\"1\"}", NONE);
        assertEquals("A rose", text(giftIn, R.id.message_display));

        // first-contact card
        assertEquals("Bob", text(firstCard, R.id.user_name));
        firstCard.findViewById(R.id.avatar_civ).performClick();
        assertEquals("onMsgEvent {custom=bob, msgId=4, eventType=game_first_card_aratar_click}", lastEvent(demo));
        firstCard.findViewById(R.id.recent_game_1).performClick();
        assertEquals("onMsgEvent {custom=g1, msgId=4, eventType=game_vs_game}", lastEvent(demo));

        // she refuses Go
        go.findViewById(R.id.refuse_tv).performClick();
        // The tap only reports to JS; the row's text is checked after JS answers with
        // refuse_fight_invite.
        assertEquals("onMsgEvent {msgId=2, eventType=game_refuse_invite}", lastEvent(demo));
        im.sendEventToMessage("2", "refuse_fight_invite", "{}", NONE);
        Demo.idle();
        assertEquals("约战邀约已拒绝", text(go, R.id.info_tv));

        // she accepts Chess: the countdown alert, the game, then bob wins
        chess.findViewById(R.id.accept_tv).performClick();
        // Acceptance works the same way; after JS's answer, the shared count alert shows with bob
        // on the left and amy on the right.
        assertEquals("onMsgEvent {msgId=1, eventType=game_accept_invite}", lastEvent(demo));
        im.sendEventToMessage("1", "accept_fight_invite", "{}", NONE);
        Demo.idle();
        assertEquals("已接受", text(chess, R.id.info_tv));
        AlertDialog alert = YueGameCountAlert.getInstance().getCountDialog();
        assertTrue(alert.isShowing());
        assertEquals("bob", text(alert.getWindow().getDecorView(), R.id.player_name_l_tv));
        assertEquals("amy", text(alert.getWindow().getDecorView(), R.id.player_name_r_tv));
        // 3.1 s ends the alert's count: it sends game_enter_game for msgId 1 and closes.
        idleFor(3100);
        assertEquals("onMsgEvent {msgId=1, eventType=game_enter_game}", lastEvent(demo));
        assertFalse(alert.isShowing());
        // win 0 shows the result avatar; its image loads asynchronously, so the loop waits up to
        // 500 rounds of 10 ms for a BitmapDrawable.
        im.sendEventToMessage("1", "fight_result", "{\"win\":\"0\"}", NONE);
        Demo.idle();
        assertEquals(View.VISIBLE, chess.findViewById(R.id.avatar_layout).getVisibility());
        ImageView winner = chess.findViewById(R.id.avatar_civ);
        for (int i = 0; i < 500 && !(winner.getDrawable() instanceof BitmapDrawable); i++) {
            Demo.idle();
            Thread.sleep(10);
        }
        // (32, 32) is the file's centre, and bob's file is all 0xFF1E88E5, so a match means his
        // avatar is the one shown.
        assertEquals(0xFF1E88E5, ((BitmapDrawable) winner.getDrawable()).getBitmap().getPixel(32, 32));
        // a result for Go that amy wins: the invite has no avatar for her, so none shows, not bob's
        ImageView goWinner = go.findViewById(R.id.avatar_civ);
        im.sendEventToMessage("2", "fight_result", "{\"win\":\"1\"}", NONE);
        Demo.idle();
        assertEquals(View.VISIBLE, goWinner.getVisibility());
        assertNull(goWinner.getDrawable());

        // bob lets amy's invite run out; Chess stays over
        idleFor(27000);
        // The 4 s, 3.1 s and 27 s steps make 34.1 s on the clock, past the darts invite's 30 s.
        assertEquals("对方未接受", text(darts, R.id.info_tv));
        assertEquals(View.VISIBLE, chess.findViewById(R.id.avatar_layout).getVisibility());
        screenshot(list, "target/message-list.png");
        assertNull(YueGameCountAlert.getInstance().getCountDialog());
    }

    @Test
    public void reboundCardsCountOnceAndEnterTheirOwnGameOnce() throws Exception {
        demo = Demo.start();
        RecyclerView list = render(demo, "RCTMessageList");
        WritableArray maps = Arguments.createArray();
        maps.pushMap(ChatRulesTest.map("1", "game", "1"));
        maps.pushMap(ChatRulesTest.map("2", "yuegame", "0"));
        maps.pushMap(ChatRulesTest.map("3", "yuegame", "0", "win", "4"));
        prop(demo, "RCTMessageList", list, "appendMessages", maps);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder invite = list.findViewHolderForAdapterPosition(1);
        demo.events.clear();

        // the game card is rebound in its countdown; bob accepts and the invite's row is reused
        // for another message while the alert counts
        adapter.bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        maps = Arguments.createArray();
        // The acceptance arrives as a receive_event map and opens the count alert for msgId 2.
        maps.pushMap(ChatRulesTest.map("2", "receive_event", "0", "eventType", "accept_fight_invite", "eventData", "{}"));
        prop(demo, "RCTMessageList", list, "appendMessages", maps);
        assertTrue(YueGameCountAlert.getInstance().getCountDialog().isShowing());
        // The invite's row now shows message 3 while message 2's alert counts.
        adapter.bindViewHolder(invite, 2);
        idleFor(4000);
        // the ready invite shown again opens no second alert
        adapter.bindViewHolder(invite, 1);
        idleFor(4000);
        // One game_enter_game for msgId 2 despite the reused row, and one count-over for msgId 1
        // despite the rebind mid-count.
        assertEquals(Arrays.asList("onMsgEvent {msgId=2, eventType=game_enter_game}",
                "onMsgEvent {msgId=1, eventType=game_ready_count_over}"), demo.events);
    }

    @Test
    public void countAlertHiddenEarlyNeitherTimesOutNorEmptiesTheNextOne() throws Exception {
        demo = Demo.start();
        render(demo, "RCTMessageList");
        YueGameCountAlert alert = YueGameCountAlert.getInstance();
        final int[] timeouts = {0};
        YueGameCountAlert.YueGameCountAlertListener listener = new YueGameCountAlert.YueGameCountAlertListener() {
            @Override
            public void nYueGameCountAlertTimeOut() {
                timeouts[0]++;
            }
        };
        // All three shows share one listener, so timeouts[0] counts every show's timeouts.
        alert.show("Chess", null, 3100, null, "amy", null, "bob", listener);
        Demo.idle();
        alert.hide();
        alert.show("Go", null, 3100, null, "amy", null, "bob", listener);
        Demo.idle();
        assertEquals("Go", text(alert.getCountDialog().getWindow().getDecorView(), R.id.game_name));
        alert.hide();
        // 4 s is past both 3100 counts; 0 means neither hidden alert timed out.
        idleFor(4000);
        assertEquals(0, timeouts[0]);

        // the SDK's end closes the alert and lets go of it and of the activity its views hold
        alert.show("Go", null, 3100, null, "amy", null, "bob", listener);
        AlertDialog dialog = alert.getCountDialog();
        // Clearing the field keeps @After from destroying the activity a second time.
        demo.controller.pause().stop().destroy();
        demo = null;
        assertFalse(dialog.isShowing());
        assertNotSame(alert, YueGameCountAlert.getInstance());
    }
}

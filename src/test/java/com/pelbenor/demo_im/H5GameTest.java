/*
 * Opens games from the server's list in a demo activity and plays the game side through the
 * reflective game() helper. It then checks the SDK's effects: fullscreen, loading progress and
 * title, the voice button, events sent to JS, host calls recorded by StartTest, and how the app's
 * root view leaves and returns to the SDK view. Games end by back presses, closeGame,
 * LeaveGameResult or the activity's destruction. Voice events are read from the talk manager's log
 * tag, newest first.
 */
package com.pelbenor.demo_im;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbenor.resources.R;
import com.pelbenor.sdk.m.vsgogogamebar.alvivan.android.AlviVanTalkManager;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5 games, closing them, the loading view and the game bar's voice chat over
 * them, through the demo; the game side calls the WebView's ExternalInterface object, the voice
 * engine's events are seen as its talk manager logs them.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameTest {
    /**
     * Null after a test destroys the activity itself, so stop() skips it.
     */
    private Demo demo;
    private RNPelbenorModule rn;

    @Before
    public void start() {
        demo = Demo.start();
        rn = demo.module("RNPelbenor");
    }

    @After
    public void stop() {
        if (demo != null) {
            demo.controller.pause().stop().destroy();
        }
    }

    /**
     * The URL at index in an unforced, possibly cached, game list answer.
     */
    static String gameUrl(RNPelbenorModule rn, int index) throws Exception {
        Demo.Answer list = new Demo.Answer();
        rn.getGameList(false, list);
        return new JSONObject((String) list.get()).getJSONArray("data").getJSONObject(index).getString("url");
    }

    // As the user 10001 in room "room7".
    static String openGame(Demo demo, int index, boolean runtime) throws Exception {
        RNPelbenorModule rn = demo.module("RNPelbenor");
        String url = gameUrl(rn, index);
        rn.setUid(10001);
        rn.setRoomID("room7");
        rn.openGame(url, runtime);
        Demo.idle();
        return url;
    }

    /**
     * Depth-first, checking the view itself before its children in order; the first match wins,
     * and it answers null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Calls the ExternalInterface object's call(name, data) reflectively, with setAccessible so
     * the method's access level does not matter, then idles so the SDK's reaction runs.
     */
    static void game(WebView web, String name, String data) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("ExternalInterface");
        Method call = js.getClass().getDeclaredMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(js, name, data);
        Demo.idle();
    }

    /**
     * The SDK view that holds either the app's root view or a running game.
     */
    private ViewGroup root() {
        return demo.activity.getPelbenor().getPelbenorView();
    }

    private boolean fullScreen() {
        return (demo.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void h5GameLoadsJoinsStartsAndClosesOnBackAfterCrash() throws Exception {
        View app = demo.rootView();
        String url = openGame(demo, 0, false);

        // Opening goes fullscreen, takes the app's root view out and shows the loading view.
        assertTrue(fullScreen());
        assertNull(app.getParent());
        assertNotNull(root().findViewById(R.id.loading_title));
        WebView web = find(root(), WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("[onResume, onOpenGame " + url + "]", StartTest.hostCalls().toString());

        // The bar reads 100 plus the game's figure: loading 40 gives 140, just as loading 50 gives
        // 150 in the loading test.
        game(web, "loading", "40");
        game(web, "setLoadTitle", "jump");
        assertEquals(140, ((ProgressBar) root().findViewById(R.id.progressBar)).getProgress());
        assertEquals("jump", ((TextView) root().findViewById(R.id.loading_title)).getText().toString());
        // joinGame adds the voice button, and startGame removes the loading view.
        game(web, "joinGame", "");
        assertNotNull(root().findViewById(R.id.voice_img));
        game(web, "startGame", "");
        assertNull(root().findViewById(R.id.loading_title));

        // Game over, exit and errors reach JS as events of their names; the game stays.
        demo.events.clear();
        game(web, "onGameOver", "1");
        game(web, "exitGame", "");
        game(web, "@onError", "{\"error\":\"load\"}");
        game(web, "@onError", "{\"error\":\"script\"}");
        // @onError is told apart by its error field: load goes to JS as onGameLoadFaild and script
        // as onError; the other two carry an empty data part.
        assertEquals(Arrays.asList("onGameOver ", "exitGame ", "onGameLoadFaild {\"error\":\"load\"}",
                "onError {\"error\":\"script\"}"), demo.events);
        assertEquals(web, find(root(), WebView.class));

        // After this game over, back closes the game at once, whereas in the next test back after
        // only joinGame asks the game to leave.
        game(web, "onGameOver", "4");
        demo.activity.onBackPressed();
        Demo.idle();

        // Closing removes the WebView and the voice button, puts the app back, leaves fullscreen
        // and reports onCloseGame.
        assertNull(find(root(), WebView.class));
        assertNull(root().findViewById(R.id.voice_img));
        assertEquals(root(), app.getParent());
        assertFalse(fullScreen());
        assertEquals("[onResume, onOpenGame " + url + ", onCloseGame]", StartTest.hostCalls().toString());
    }

    @Test
    public void closeGameAndLeaveGameResultRemoveGameAndShowApp() throws Exception {
        View app = demo.rootView();
        // A device's window starts with the default stream; Robolectric's activity starts with -1,
        // which the SDK takes for "none kept".
        demo.activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        // Kept to check that closing restores the stream that joinGame replaced.
        int stream = demo.activity.getVolumeControlStream();
        String url = openGame(demo, 0, false);
        WebView web = find(root(), WebView.class);
        game(web, "joinGame", "");
        assertEquals(AudioManager.STREAM_MUSIC, demo.activity.getVolumeControlStream());

        // Back during play loads a JavaScript URL naming onCallJsLeaveGame and keeps the game.
        demo.activity.onBackPressed();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("'onCallJsLeaveGame'"));
        assertEquals(web, find(root(), WebView.class));

        demo.activity.getPelbenor().closeGame();
        Demo.idle();
        assertNull(find(root(), WebView.class));
        assertNull(root().findViewById(R.id.voice_img));
        assertEquals(stream, demo.activity.getVolumeControlStream());
        assertEquals(root(), app.getParent());

        String second = openGame(demo, 1, false);
        web = find(root(), WebView.class);
        game(web, "joinGame", "");
        // Animation frames come with the looper clock.
        ShadowChoreographer.setPaused(true);
        // The voice button goes at once, but the game view stays attached while it slides out.
        rn.LeaveGameResult();
        Demo.idle();
        assertNotNull(web.getParent().getParent());
        assertNull(root().findViewById(R.id.voice_img));
        // While the game slides out it is still active: another game is refused.
        rn.openGame(url, false);
        // Forty frame delays on the clock carry the slide-out past its end.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        assertNull(find(root(), WebView.class));
        assertEquals(root(), app.getParent());
        // The open during the slide-out failed with GAME_URL_FAILED; once the game is gone, the
        // same URL opens and takes the app out again.
        assertEquals("[onResume, onOpenGame " + url + ", onCloseGame, onOpenGame " + second + ", onCloseGame,"
                + " onOpenGameFailed GAME_URL_FAILED " + url + "]", StartTest.hostCalls().toString());

        rn.openGame(url, false);
        Demo.idle();
        assertNull(app.getParent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadingViewShowsSystemThenGameProgressOverTheGame() throws Exception {
        openGame(demo, 2, false);
        ProgressBar bar = root().findViewById(R.id.progressBar);
        // With no game progress, 3 s brings the bar to 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Demo.idle();
        assertEquals(30, bar.getProgress());

        // After the game reports 50, 3 more seconds leave the bar at 150 and the title at its
        // default.
        game(find(root(), WebView.class), "loading", "50");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Demo.idle();
        assertEquals(150, bar.getProgress());
        assertEquals("加载中...", ((TextView) root().findViewById(R.id.loading_title)).getText().toString());

        View screen = demo.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target may not exist yet, and FileOutputStream will not create it.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/loading-view.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Idles first so that posted work logs, then answers the newest OnEvent line under the talk
     * manager's tag, or null.
     */
    private String lastVoiceEvent() {
        Demo.idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AlviVanTalkManager.TAG);
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("OnEvent:")) {
                return logs.get(i).msg;
            }
        }
        return null;
    }

    /**
     * Drawables from the same resource share a ConstantState, so sameness shows the background
     * came from that resource.
     */
    private void assertIcon(int id, ImageView icon) {
        Demo.idle();
        assertSame(demo.activity.getDrawable(id).getConstantState(), icon.getBackground().getConstantState());
    }

    @Test
    public void gameBarJoinsRoomTogglesVoiceAndFollowsTheGame() throws Exception {
        openGame(demo, 0, false);
        game(find(root(), WebView.class), "joinGame", "");
        // channel room7 and param_10001 come from openGame's room and uid.
        assertEquals("OnEvent:event 2,error 0,channel room7,param_10001", lastVoiceEvent());
        ImageView voice = root().findViewById(R.id.voice_img);
        // The mic starts closed, and each click toggles it.
        assertIcon(R.mipmap.mic_close, voice);
        voice.performClick();
        assertIcon(R.mipmap.mic_phone, voice);
        voice.performClick();
        assertIcon(R.mipmap.mic_close, voice);

        // Pause, resume and closeGame each log their own event; after closing, the channel is
        // empty.
        demo.controller.pause();
        assertEquals("OnEvent:event 6,error 0,channel room7,param_10001", lastVoiceEvent());
        demo.controller.resume();
        assertEquals("OnEvent:event 7,error 0,channel room7,param_10001", lastVoiceEvent());
        demo.activity.getPelbenor().closeGame();
        assertEquals("OnEvent:event 5,error 0,channel ,param_10001", lastVoiceEvent());

        openGame(demo, 1, false);
        game(find(root(), WebView.class), "joinGame", "");
        assertEquals("OnEvent:event 2,error 0,channel room7,param_10001", lastVoiceEvent());
        // Destroying the activity logs the same event that closeGame did.
        demo.controller.pause().stop().destroy();
        demo = null;
        assertEquals("OnEvent:event 5,error 0,channel ,param_10001", lastVoiceEvent());
    }
}

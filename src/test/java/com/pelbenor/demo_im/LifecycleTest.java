/*
 * Drives the demo activity through a whole game session. It fetches the game list through the RN
 * module, opens the first game's URL, and checks that pause and resume, volume keys and back
 * presses reach the game's WebView while the game is shown. Once the page reports the game over, a
 * back press detaches and blanks the WebView, and volume keys are no longer consumed. A second
 * game opened and closed just before the activity is destroyed ends the test, whose last assertion
 * checks the full ordered list of host callbacks StartTest records.
 */
package com.pelbenor.demo_im;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorAppPlugin;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host lifecycle and keys, with an H5 game from the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Sends a key-down straight to the activity and returns whether it consumed the key; the test
     * shows volume keys are consumed only while a game is shown.
     */
    private static boolean key(Demo demo, int keyCode) {
        return demo.activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void pauseResumeBackAndVolumeKeysFollowTheGameAndDestroyTellsHost() throws Exception {
        Demo demo = Demo.start();
        RNPelbenorModule rn = demo.module("RNPelbenor");
        // getGameList answers through a callback, which CoreSteps.call supplies and whose value it
        // returns: here JSON text whose data array's first entry carries the game's url.
        String list = (String) CoreSteps.call(a -> rn.getGameList(false, a));
        String url = new JSONObject(list).getJSONArray("data").getJSONObject(0).getString("url");
        rn.openGame(url, false);
        // openGame's view changes only show up once the main looper has run its queued work.
        Demo.idle();
        // The app view has left; the game's frame holds the WebView.
        WebView game = (WebView) ((ViewGroup) demo.activity.getPelbenor().getPelbenorView().getChildAt(0)).getChildAt(0);
        ShadowWebView shadowGame = shadowOf(game);
        assertEquals(url, shadowGame.getLastLoadedUrl());

        // Cleared first, so the assertion after resume proves resume set it rather than an earlier
        // run.
        PelbenorAppPlugin.AppResumeStat = false;
        // The controller runs onPause then onResume, and each must reach the game's WebView.
        demo.controller.pause().resume();
        assertTrue(shadowGame.wasOnPauseCalled());
        assertTrue(shadowGame.wasOnResumeCalled());
        assertTrue(PelbenorAppPlugin.AppResumeStat);

        AudioManager audio = (AudioManager) demo.activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = 5;
        // Music and DTMF both start at 5, giving the later equality checks a known base.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        audio.setStreamVolume(AudioManager.STREAM_DTMF, volume, 0);
        // While the game is shown, volume up is consumed and raises the music stream above 5.
        assertTrue(key(demo, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // Volume down brings music back to exactly 5, while DTMF is still 5, so the keys moved
        // only the music stream.
        assertTrue(key(demo, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_DTMF));

        // With the game running, back does not leave; it makes the WebView load a javascript: URL
        // naming 'onCallJsLeaveGame', and the assertion prints that URL if it fails.
        demo.activity.onBackPressed();
        assertTrue(shadowGame.getLastLoadedUrl(), shadowGame.getLastLoadedUrl().startsWith("javascript:")
                && shadowGame.getLastLoadedUrl().contains("'onCallJsLeaveGame'"));

        // The page's bridge object is taken from the shadow and invoked by reflection, as the
        // page's script would call it; setAccessible lets the call through even if its class is
        // not public.
        Object external = shadowGame.getJavascriptInterface("ExternalInterface");
        Method call = external.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // After onGameOver, the next back press closes the game instead of asking the page.
        call.invoke(external, "onGameOver", "4");
        demo.activity.onBackPressed();
        Demo.idle();
        assertNull(game.getParent());
        assertEquals("about:blank", shadowGame.getLastLoadedUrl());

        // With no game shown, volume up is not consumed and music stays at 5.
        assertFalse(key(demo, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With no game, back goes to the host, recorded as invokeDefaultOnBackPressed.
        demo.activity.onBackPressed();

        // A game that starts and closes as the screen finishes: what they left queued finds the SDK
        // destroyed.
        rn.openGame(url, false);
        Demo.idle();
        game = (WebView) ((ViewGroup) demo.activity.getPelbenor().getPelbenorView().getChildAt(0)).getChildAt(0);
        external = shadowOf(game).getJavascriptInterface("ExternalInterface");
        // joinGame and startGame are queued by the page just before closeGame and the activity's
        // teardown, so their work runs in the idle below, after onDestroy.
        call.invoke(external, "joinGame", "");
        call.invoke(external, "startGame", "");
        demo.activity.getPelbenor().closeGame();
        demo.controller.pause().stop().destroy();
        Demo.idle();
        // Order: resume at start, first open, the pause and resume pair, close by back, the host's
        // default back, second open and close, then pause and destroy; stop adds no entry, and the
        // queued joinGame and startGame add nothing after destroy.
        assertEquals("[onResume, onOpenGame " + url + ", onPause, onResume, onCloseGame, invokeDefaultOnBackPressed,"
                + " onOpenGame " + url + ", onCloseGame, onPause, onDestroy]", StartTest.hostCalls().toString());
    }
}

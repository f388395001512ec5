/*
 * Stand-in for the Egret native runtime engine, which runs a game's JavaScript in its own native
 * library (the runtime-dex.jar and libegret.so RuntimeLoader installs in the app's files dir).
 * No script runs here: the game is whatever Game was set with setGame. initialize(url) checks the
 * installed runtime and starts that game with this engine; the game calls the native interfaces
 * registered with setExternalInterface through callFromGame (its ExternalInterface.call), and
 * callExternalInterface reaches the game's onCall.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.io.File;
import java.util.HashMap;

public class EgretNativeAndroid {

    /**
     * The game side: what the game's script would do in the engine.
     */
    public interface Game {
        // The engine has started the game at url.
        void onStart(EgretNativeAndroid engine, String url);

        // The native side called the game's callback name with data.
        void onCall(String name, String data);
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    private static Game game = null;

    public final Config config = new Config();

    private final Context context;
    private final FrameLayout rootFrameLayout;
    private final HashMap<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private Game runningGame = null;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        this.rootFrameLayout = new FrameLayout(context);
    }

    /**
     * Sets the game the next initialize starts.
     */
    public static void setGame(Game game) {
        EgretNativeAndroid.game = game;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (!new File(context.getFilesDir(), "runtime-dex.jar").exists()) {
            Log.e("EgretNativeAndroid", "runtime not installed");
            return false;
        }
        runningGame = game;
        if (runningGame != null) {
            runningGame.onStart(this, url);
        }
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String data) {
        if (runningGame != null) {
            runningGame.onCall(name, data);
        }
    }

    /**
     * The running game calls the native interface registered as name; false when there is none
     * or no game runs.
     */
    public boolean callFromGame(String name, String data) {
        INativePlayer.INativeInterface callback = externalInterfaces.get(name);
        if (runningGame == null || callback == null) {
            return false;
        }
        callback.callback(data);
        return true;
    }

    // No script runs here, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    public void exitGame() {
        runningGame = null;
        rootFrameLayout.removeAllViews();
    }
}

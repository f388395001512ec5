/*
 * The public entry point. It hosts an EgretNativeAndroid view inside a FrameLayout and routes the
 * game's lifecycle along one of two paths chosen by RuntimeConfig.preloadGameResource. With
 * preloading, GameManager downloads the resource zip and then calls startRuntime; otherwise the
 * shared RuntimeManager waits for the runtime download and then calls startGame. pause and resume
 * go through RuntimeManager, which forwards them to pauseRuntime and resumeRuntime only once the
 * game has started. Call initialize to begin and exitGame to stop.
 */
package com.pelbenor.sdk.game.runtime;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.egretnativeandroid.NativeFileLoader;
import org.egret.runtime.launcherInterface.INativePlayer;

public class RuntimePlayer {

    /**
     * Built by the first player with that player's context and shared by all later ones;
     * NativeFileLoader is initialized at the same moment.
     */
    private static RuntimeManager runtimeManager = null;

    private FrameLayout frameLayout;
    private EgretNativeAndroid nativeAndroid;
    private GameManager gameManager;
    private String gameUrl;
    private boolean gameRunning;

    public RuntimePlayer(Context context) {

        if (runtimeManager == null) {
            runtimeManager = new RuntimeManager(context);
            NativeFileLoader.init(context, RuntimeConfig.gameCacheDir);
        }

        this.gameManager = new GameManager(context, this);
        this.nativeAndroid = new EgretNativeAndroid(context);
        this.frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.frameLayout.setLayoutParams(layoutParams);
    }

    public boolean checkGlEsVersion() {
        return this.nativeAndroid.checkGlEsVersion();
    }

    public boolean initialize(String url) {

        this.gameUrl = url;
        if (RuntimeConfig.preloadGameResource) {
            this.gameManager.startGame(this.gameUrl);
        } else {
            runtimeManager.setPlayer(this);
        }
        return true;
    }

    /**
     * RuntimeManager calls this once the runtime is ready; without preloading it goes straight to
     * startRuntime.
     */
    public void startGame() {
        if (RuntimeConfig.preloadGameResource) {
            gameManager.startGame(gameUrl);
        } else {
            startRuntime();
        }
    }

    public void startRuntime() {
        // The runtime view is added only when initialization succeeds. gameRunning then gates
        // callExternalInterface and stopRuntime.
        boolean result = nativeAndroid.initialize(gameUrl);
        if (result) {
            gameRunning = true;
            frameLayout.addView(nativeAndroid.getRootFrameLayout());
        }
    }

    public void exitGame() {
        // Without preloading, the stop goes through RuntimeManager, which calls stopRuntime only
        // if it had started this player.
        if (RuntimeConfig.preloadGameResource) {
            stopRuntime();
        } else {
            runtimeManager.setPlayer(null);
        }
    }

    public void stopRuntime() {
        if (gameRunning) {
            nativeAndroid.exitGame();
            gameRunning = false;
        }
        // Always detaches this player from GameManager, so an unfinished zip download cannot start
        // the runtime afterwards.
        gameManager.onPlayerStop();
    }

    public void pause() {
        runtimeManager.onPlayerPause();
    }

    public void pauseRuntime() {
        nativeAndroid.pause();
    }

    public void resume() {
        runtimeManager.onPlayerResume();
    }

    public void resumeRuntime() {
        nativeAndroid.resume();
    }

    public void setShowFPS(boolean val) {
        this.nativeAndroid.config.showFPS = val;
    }

    public void setFPSLogTime(int val) {
        this.nativeAndroid.config.fpsLogTime = val;
    }

    public void setDisableNativeRender(boolean val) {
        this.nativeAndroid.config.disableNativeRender = val;
    }

    public void setClearCache(boolean val) {
        this.nativeAndroid.config.clearCache = val;
    }

    public void setHomePageTimeout(long val) {
        this.nativeAndroid.config.loadingTimeout = val;
    }

    public FrameLayout getRootFrameLayout() {
        return frameLayout;
    }

    //和HTML中js的外部接口进行通信
    public void setExternalInterface(String eventName, INativePlayer.INativeInterface eventFunc) {
        this.nativeAndroid.setExternalInterface(eventName, eventFunc);
    }

    public void callExternalInterface(String eventName, String eventData) {
        // Messages sent before the game starts or after it stops are dropped.
        if (gameRunning) {
            this.nativeAndroid.callExternalInterface(eventName, eventData);
        }
    }
}

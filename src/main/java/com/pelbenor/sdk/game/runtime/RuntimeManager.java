/*
 * A single instance shared by all RuntimePlayers. It makes sure the runtime named by
 * RuntimeConfig.runtimeUrl is installed, and starts the current player's game only once a player
 * is set and a runtime version is known. The constructor compares the installed version with the
 * archive name and downloads the runtime if they differ; the loader callback installs it and
 * starts the player on the UI thread. The started, paused and start-on-resume flags let a download
 * that finishes while the player is paused wait for onPlayerResume.
 */
package com.pelbenor.sdk.game.runtime;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.egret.egretnativeandroid.RuntimeLoader;

class RuntimeManager {

    /**
     * An empty string means no usable runtime yet; setPlayer and the loader callback test this
     * before starting a game.
     */
    private String currentRuntimeVersion;
    private boolean runtimePlayerStarted;
    private boolean runtimePlayerPaused;
    private boolean startRuntimeOnResume;
    private RuntimePlayer runtimePlayer;
    private WeakReference<Context> contextWeakReference;

    RuntimeManager(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        RuntimeLoader.initialize(RuntimeConfig.runtimeCacheDir);
        currentRuntimeVersion = RuntimeLoader.getRuntimeVersion(context);
        Log.d("RuntimeManager", "currentRuntimeVersion " + currentRuntimeVersion);
        // The expected version is the archive file name, for example runtime_1.8.zip. An empty or
        // different installed version is cleared and a download begins.
        String newRuntimeVersion = RuntimeConfig.runtimeUrl.substring(RuntimeConfig.runtimeUrl.lastIndexOf('/') + 1);
        if (currentRuntimeVersion.isEmpty() || !currentRuntimeVersion.equals(newRuntimeVersion)) {
            currentRuntimeVersion = "";
            RuntimeLoader.downloadRuntime(RuntimeConfig.runtimeUrl, callback);
        }
        runtimePlayerStarted = false;
        runtimePlayerPaused = false;
        startRuntimeOnResume = false;
    }

    /**
     * Null stops a started player and resets all flags. A new player starts right away only if the
     * runtime is ready; otherwise the loader callback starts it later.
     */
    void setPlayer(RuntimePlayer player) {
        if (player == null) {
            if (runtimePlayerStarted) {
                runtimePlayer.stopRuntime();
                runtimePlayerStarted = false;
                runtimePlayerPaused = false;
                startRuntimeOnResume = false;
            }
        } else {
            if (!currentRuntimeVersion.isEmpty()) {
                runtimePlayerStarted = true;
                player.startGame();
            }
        }
        runtimePlayer = player;
    }

    void onPlayerPause() {
        // The pause flag is set even before a start, so the download callback knows to defer.
        runtimePlayerPaused = true;
        if (runtimePlayerStarted) {
            runtimePlayer.pauseRuntime();
        }
    }

    void onPlayerResume() {
        // Either resumes a running game or performs a start deferred while paused.
        runtimePlayerPaused = false;
        if (runtimePlayerStarted) {
            runtimePlayer.resumeRuntime();
        } else if (startRuntimeOnResume) {
            runtimePlayerStarted = true;
            startRuntimeOnResume = false;
            runtimePlayer.startGame();
        }
    }

    /**
     * onError only logs, so currentRuntimeVersion stays empty and no game starts unless onStop
     * later installs a runtime.
     */
    private RuntimeLoader.RuntimeLoaderCallback callback = new RuntimeLoader.RuntimeLoaderCallback() {
        @Override
        public void onStart() {
            Log.d("RuntimeManager", "onStart");
        }

        @Override
        public void onProgress(int loaded, int total) {
            Log.d("RuntimeManager", "onProgress" + loaded + " " + total);
        }

        @Override
        public void onError(String err) {
            Log.d("RuntimeManager", "onError " + err);
        }

        @Override
        public void onStop() {
            Log.d("RuntimeManager", "onStop");
            // Installing needs a live Activity. If the context has been collected, the runtime is
            // neither copied nor started.
            Context context = contextWeakReference.get();
            if (context != null) {
                RuntimeLoader.copyRuntimeToAppDir(context, RuntimeConfig.runtimeUrl);
                currentRuntimeVersion = RuntimeLoader.getRuntimeVersion(context);
                Log.d("RuntimeManager", "currentRuntimeVersion " + currentRuntimeVersion);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setPlayer may have started it once the version was set.
                        if (runtimePlayer != null && !runtimePlayerStarted) {
                            // The player is paused, so the start waits for onPlayerResume.
                            if (runtimePlayerPaused) {
                                startRuntimeOnResume = true;
                                return;
                            }
                            runtimePlayerStarted = true;
                            runtimePlayer.startGame();
                        }
                    }
                });
            }
        }
    };
}

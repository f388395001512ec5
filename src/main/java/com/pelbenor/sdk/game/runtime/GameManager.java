/*
 * Downloads a game's resource zip before starting the RuntimePlayer. startGame works out the zip
 * address from the game URL. It starts the runtime at once if NativeFileLoader reports the zip as
 * loaded; otherwise it starts a ZipFileLoader whose listener starts the runtime on the UI thread
 * when the download stops without an error. onPlayerStop drops the player, so a download that
 * finishes later starts nothing.
 */
package com.pelbenor.sdk.game.runtime;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norvivik.preload.DownloadListener;
import com.norvivik.preload.ZipFileLoader;

import java.io.File;
import java.lang.ref.WeakReference;

import org.egret.egretnativeandroid.NativeFileLoader;

class GameManager {

    private String gameUrl;
    private String gameZip;
    /**
     * Held weakly so the manager does not keep the screen alive. onStop casts it to Activity, so
     * it must be one.
     */
    private WeakReference<Context> contextWeakReference;
    private RuntimePlayer runtimePlayer;
    private ZipFileLoader zipFileLoader;
    /**
     * Set by onError and reset before each new download. onStop checks it, so a failed download
     * never starts the runtime.
     */
    private boolean haveError;

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(File file, int load, int error, int total) {
            Log.d("GameManager", "onProgress " + load + " " + total);
        }

        @Override
        public void onStop() {
            Log.d("GameManager", "onStop");
            if (!haveError) {
                Context context = contextWeakReference.get();
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (runtimePlayer != null) {
                                runtimePlayer.startRuntime();
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onStart(int fileCount, int size) {
            Log.d("GameManager", "onStart " + fileCount + " " + size);
        }

        @Override
        public void onError(DownloadListener.ErrorCode errorCode, String err) {
            Log.d("GameManager", "onError " + err);
            haveError = true;
        }
    };

    public GameManager(Context context, RuntimePlayer player) {
        this.runtimePlayer = player;
        this.contextWeakReference = new WeakReference<>(context);
    }

    public void startGame(String url) {
        this.gameUrl = url;
        int searchIndex = gameUrl.indexOf("?");
        if (searchIndex != -1) {
            gameUrl = gameUrl.substring(0, searchIndex);
        }
        int fileIndex = gameUrl.lastIndexOf("/");
        gameZip = gameUrl.substring(0, fileIndex + 1) + RuntimeConfig.zipFileName;
        boolean loaded = NativeFileLoader.checkLoaded(gameZip);
        if (loaded) {
            runtimePlayer.startRuntime();
        } else {
            haveError = false;
            zipFileLoader = NativeFileLoader.createZipLoader(downloadListener, gameZip);
            zipFileLoader.start();
        }
    }

    public void onPlayerStop() {
        // Clearing the player makes a pending onStop do nothing. NativeFileLoader.clean runs only
        // if this manager created a loader.
        this.runtimePlayer = null;
        if (zipFileLoader != null) {
            NativeFileLoader.clean();
            zipFileLoader = null;
        }
    }

}

/*
 * Adapts the AlviVan voice engine to the IGameBar contract and owns at most one talk controller
 * view at a time. The constructor initializes the engine and keeps only a weak reference to the
 * context. open builds a fresh controller from that context. Once a user ID and room ID are set,
 * getLayout returns the controller's panel and starts the bar on its first call. close drops the
 * controller, and destroy also releases the engine.
 */
package com.pelbenor.sdk.m.vsgogogamebar.alvivan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.pelbenor.sdk.component.IGameBar;
import com.pelbenor.sdk.m.vsgogogamebar.alvivan.android.vsgogotalk.PelbenorTalkControllerView;
import com.alvivan.voiceengine.mgr.AlviVanManager;

import java.lang.ref.WeakReference;

public class PelbenorGameBar implements IGameBar {
    public final static String TAG = "PelbenorGameBar";
    private PelbenorTalkControllerView controllerView;
    /**
     * Weak, so holding the bar does not keep the context alive; open only logs an error once the
     * context has been collected.
     */
    private WeakReference<Context> wrf_context;
    private String mUid;
    private String mRoomID;

    /**
     * Guards startGameBar so repeated getLayout calls start the bar once per controller; open
     * resets it for each new controller.
     */
    private boolean isStartGame = false;

    public PelbenorGameBar(Context context) {
        AlviVanManager.Init(context);
        wrf_context = new WeakReference<Context>(context);
        isStartGame = false;
    }

    @Override
    public ViewGroup getLayout() {

        // Stays null on every failure path, so callers must handle a null layout.
        ViewGroup viewGroup = null;
        if (controllerView == null) {
            Log.e(TAG, "getLayout : controllerView is null. ");
        } else if (!TextUtils.isEmpty(mUid) && !TextUtils.isEmpty(mRoomID)) {
            try {
                // Reuses the existing panel when there is one and falls back to building the
                // simple layout.
                viewGroup = (ViewGroup) controllerView.getPelbenorTalkPanel();
                if (viewGroup == null) {
                    viewGroup = controllerView.initSimpleLayout();
                }

                // Starts only after a layout exists, and only on the first successful call since
                // open.
                if (!isStartGame && viewGroup != null) {
                    controllerView.startGameBar(mUid, mRoomID);
                    isStartGame = true;
                }
            } catch (Exception e) {
                // On any exception the controller is discarded, so getLayout returns null until
                // open is called again.
                viewGroup = null;
                close();
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "getLayout : need uId and roomId ");
        }

        return viewGroup;
    }

    @Override
    public void open() {
        // Any earlier controller is closed first, so at most one is live.
        if (controllerView != null) {
            controllerView.closeGameBar();
            controllerView = null;
        }
        if (wrf_context != null) {
            Context context = wrf_context.get();
            if (context != null) {
                isStartGame = false;
                controllerView = new PelbenorTalkControllerView(context);
                return;
            }
        }

        Log.e(TAG, "open : context is lost.");
    }

    @Override
    public void close() {
        if (controllerView != null) {
            controllerView.closeGameBar();
            controllerView = null;
        }
    }

    @Override
    public void destroy() {
        if (controllerView != null) {
            controllerView.closeGameBar();
        }
        // Pairs with AlviVanManager.Init in the constructor.
        AlviVanManager.Uninit();
    }

    @Override
    public void setUID(int uid) {
        // Stored as decimal text, e.g. 42 becomes "42", which is never empty and so always
        // satisfies the uid check in getLayout.
        this.mUid = uid + "";
    }

    @Override
    public void setRoomID(String roomID) {
        this.mRoomID = roomID;
    }

    @Override
    public void closeAudio() {

    }

    @Override
    public void pause() {
        // Before open or after close there is no controller, so pause and resume do nothing.
        if (controllerView != null) {
            controllerView.onPause();
        }
    }

    @Override
    public void resume() {
        if (controllerView != null) {
            controllerView.onResume();
        }
    }
}

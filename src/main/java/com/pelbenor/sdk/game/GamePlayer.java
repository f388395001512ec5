/*
 * Wraps one of two game players, chosen once in the constructor: the runtime player or a WebView
 * player. Only the chosen one is ever created, and every method delegates to whichever reference
 * is non-null. The runtime-only settings are ignored in WebView mode. addPackage turns each
 * module's callbacks into named external interfaces on that player, and callExternalInterface
 * sends calls the other way. After destroy both references are null, so the delegating methods
 * that null-check do nothing.
 */
package com.pelbenor.sdk.game;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.pelbenor.sdk.game.runtime.RuntimePlayer;

import java.util.List;

class GamePlayer {
    private RuntimePlayer mRuntimePlayer;
    private WebViewPlayer mWebViewPlayer;
    private boolean mIsRuntime = false; //该标记来确认是用runtime 还是用 H5
    private String mGameURL = "";   //当前游戏的地址
    private Context mContext = null;

    public GamePlayer(Context context,boolean isRuntime) {
        mIsRuntime = isRuntime;
        mContext = context;
        // The mode cannot change later; a different mode needs a new GamePlayer.
        if(mIsRuntime){
            mRuntimePlayer = new RuntimePlayer(mContext);
            // A failed OpenGL ES check is only logged, and construction continues with the runtime
            // player.
            if (!mRuntimePlayer.checkGlEsVersion()) {
                Log.e("Pelbenor", "This device does not support OpenGL ES 2.0.");
            }
        }else{
            mWebViewPlayer = new WebViewPlayer(mContext);
        }
    }

    public boolean getIsRuntime(){
        return mIsRuntime;
    }

    public String getCurrentGameURL(){
        return mGameURL;
    }

    public boolean initialize(String gameURL) {
        mGameURL = gameURL;
        // The URL is recorded before delegating, so getCurrentGameURL returns it even when
        // initialize reports failure.
        return mIsRuntime?mRuntimePlayer.initialize(mGameURL):mWebViewPlayer.initialize(mGameURL);
    }

    public void setShowFPS(boolean val) {
        // These setters act only on the runtime player; the WebView player has no equivalent, so
        // the values are dropped.
        if(mIsRuntime){
            mRuntimePlayer.setShowFPS(val);
        }
    }

    public void setFPSLogTime(int val) {
        if(mIsRuntime)mRuntimePlayer.setFPSLogTime(val);
    }

    public void setDisableNativeRender(boolean val) {
        if(mIsRuntime)mRuntimePlayer.setDisableNativeRender(val);
    }

    public void setClearCache(boolean val) {
        if(mIsRuntime)mRuntimePlayer.setClearCache(val);
    }

    public void setHomePageTimeout(long val) {
        if(mIsRuntime)mRuntimePlayer.setHomePageTimeout(val);
    }

    public FrameLayout getRootFrameLayout() {
        // The runtime player is checked first, then the WebView player. Null comes back when
        // neither exists, for example after destroy.
        return mRuntimePlayer!=null?mRuntimePlayer.getRootFrameLayout():(mWebViewPlayer!=null?mWebViewPlayer.getRootFrameLayout():null);
    }

    public void exitGame(){
        if(mRuntimePlayer!=null){
            mRuntimePlayer.exitGame();
        }else if(mWebViewPlayer!=null){
            mWebViewPlayer.exitGame();
        }
    }

    public void pause() {
        if(mRuntimePlayer!=null){
            mRuntimePlayer.pause();
        }else if(mWebViewPlayer!=null){
            mWebViewPlayer.pause();
        }
    }

    public void resume() {
        if(mRuntimePlayer!=null){
            mRuntimePlayer.resume();
        }else if(mWebViewPlayer!=null){
            mWebViewPlayer.resume();
        }
    }

    public void destroy() {
        // Only the WebView player has destroy called here; the runtime player reference is just
        // cleared.
        if(mWebViewPlayer != null){
            mWebViewPlayer.destroy();
        }
        mWebViewPlayer = null;
        mRuntimePlayer = null;
        mContext = null;
    }

    public void addPackage(PelbenorGamePackage pelbenorGamePackage) {
        // Returns early when neither player exists, so modules are not created after destroy.
        if(mRuntimePlayer==null && mWebViewPlayer == null)return;
        List<PelbenorGameModule> modules = pelbenorGamePackage.createNativeModules(this);
        for(PelbenorGameModule module : modules){
            List<PelbenorGameFunction> functionList = module.getCallbacks();
            for(PelbenorGameFunction func : functionList){
                // Each callback name is bound on the one active player; a name repeated across
                // modules is passed to setExternalInterface again.
                if(mRuntimePlayer!=null){
                    mRuntimePlayer.setExternalInterface(func.getName(),func.getCallback());
                }else if(mWebViewPlayer!=null){
                    mWebViewPlayer.setExternalInterface(func.getName(),func.getCallback());
                }
            }
        }
    }

    public void callExternalInterface(String name,String message){
        if(mRuntimePlayer!=null){
            mRuntimePlayer.callExternalInterface(name,message);
        }else if(mWebViewPlayer!=null){
            mWebViewPlayer.callExternalInterface(name,message);
        }
    }
}

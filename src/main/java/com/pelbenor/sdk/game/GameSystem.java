/*
 * Opens and closes one game at a time inside the SDK root layout. activeGame and closeGame only
 * record state and queue UI functions by name. The queued callbacks, registered in init, toggle
 * fullscreen and build or tear down a GamePlayer. mIsActive blocks a second activeGame until a
 * close without animation finishes. Game events reach the two static listeners, which
 * DefaultGameModule reads, so they are shared by every GameSystem instance.
 */
package com.pelbenor.sdk.game;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.pelbenor.sdk.UIServiceCallback;
import com.pelbenor.sdk.PelbenorContext;

public class GameSystem {
    private final String UIFunc_RTSystemActiveGame = "UIFunc_RTSystemActiveGame";
    private final String UIFunc_RTSystemCloseGame = "UIFunc_RTSystemCloseGame";

    private GamePlayer mGamePlayer;
    private String mGameURL = ""; //游戏的地址
    private boolean mIsRuntime = true; //该标记来确认是用runtime 还是用 H5
    private boolean mIsActive = false;
    private PelbenorContext mPelbenorContext = null;
    private int mGameFPSLogTime = 30;
    private boolean mGameClearCache = false;
    private boolean mGameDisableNativeRender = false;
    private Animation mCloseAnimation = null;


    public interface IGamePlayerListener{       //游戏状态
        void updateLoadingProgress(int progress);
        void updateLoadingMessage(String message);
        void joinGame();
        void startGame();
        void onGameCrash();
    }
    /**
     * Static, so the handlers in DefaultGameModule can reach the listener without a GameSystem
     * reference. The latest assignment from any instance wins.
     */
    public static IGamePlayerNotify GamePlayerNotify = null; //游戏状态代理
    public static IGamePlayerListener GameListener = null; //游戏状态


    public GameSystem(PelbenorContext ctx){
        mPelbenorContext = ctx;
        init();
    }

    private void init(){

        // The queued callback takes no arguments, so it reads mGameURL and mIsRuntime. activeGame
        // must set them before queueing. The context must be an AppCompatActivity, or the cast
        // throws.
        mPelbenorContext.getUIService().setUIFunc(UIFunc_RTSystemActiveGame, new UIServiceCallback() {
            @Override
            public void call() {
                ((AppCompatActivity) mPelbenorContext.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
                ui_ActiveGame(mGameURL,mIsRuntime);
            }
        });

        mPelbenorContext.getUIService().setUIFunc(UIFunc_RTSystemCloseGame, new UIServiceCallback() {
            @Override
            public void call() {
                //销毁游戏
                ((AppCompatActivity) mPelbenorContext.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示状态栏
                ui_CloseGame();
            }
        });
    }

    /**
     * 载入游戏
     * @param gameURL 准备加载的地址
     */
    public boolean activeGame(String gameURL,boolean runtime) {

        boolean bReturn = true;
        //如果游戏正在加载中
        if(mIsActive) {
            bReturn = false;
            return bReturn;
        }

        mIsActive = true;
        mGameURL = gameURL;
        mIsRuntime = runtime;
        mPelbenorContext.getUIService().callUIFunc(UIFunc_RTSystemActiveGame);

        return bReturn;
    }

    public void closeGame(){
        if(mIsActive) {
            mCloseAnimation = null;
            mPelbenorContext.getUIService().callUIFunc(UIFunc_RTSystemCloseGame);
        }
    }

    public void closeGame(Animation animation){
        if(mIsActive) {
            mCloseAnimation = animation;
            mPelbenorContext.getUIService().callUIFunc(UIFunc_RTSystemCloseGame);
        }
    }

    private void ui_ActiveGame(String gameURL,boolean runtime){
        Log.i("Pelbenor", "激活游戏: " + gameURL);

        // Settings and the callback package are applied to the player before initialize loads the
        // URL. FPS display follows the SDK debug flag.
        mGamePlayer = new GamePlayer(mPelbenorContext.getContext(),runtime);
        mGamePlayer.setShowFPS(mPelbenorContext.getSDKData().getDebug());
        mGamePlayer.setFPSLogTime(mGameFPSLogTime);
        mGamePlayer.setDisableNativeRender(mGameDisableNativeRender);
        mGamePlayer.setClearCache(mGameClearCache);
        mGamePlayer.setHomePageTimeout(0);
        mGamePlayer.addPackage(new DefaultPelbenorGamePackage(mPelbenorContext));

        // On failure nothing is attached, but activeGame already set mIsActive, so closeGame is
        // still needed before another activeGame is accepted.
        if (!mGamePlayer.initialize(gameURL)) {
            Log.e("Pelbenor", "Egret Runtime: Initialize native failed.");
        } else {
            mPelbenorContext.getRootLayout().addView(mGamePlayer.getRootFrameLayout());
            mPelbenorContext.configVolumControlToMusic();
        }
    }

    private void ui_CloseGame(){
        // Only a close without animation tears the game down and clears mIsActive. Either path
        // clears fullscreen first in the queued callback.
        if(mCloseAnimation == null){
            mCloseAnimation = null;
            if (mGamePlayer != null) {
                mGamePlayer.exitGame();
                if (mGamePlayer.getRootFrameLayout() != null){
                    mGamePlayer.getRootFrameLayout().removeAllViews();
                    mPelbenorContext.getRootLayout().removeView(mGamePlayer.getRootFrameLayout());
                }

                mGamePlayer = null;
            }
            //从游戏退回后软键盘有问题,所以设置软键盘弹出时不调整布局
            ((Activity) mPelbenorContext.getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            mIsActive = false;

            Log.d("Pelbenor","Kill GamePlayer");
        }else{
            // An animated close only starts the animation on the player's layout. The game stays
            // active until closeGame() without an animation runs.
            if (mGamePlayer != null && mGamePlayer.getRootFrameLayout() != null){
                mGamePlayer.getRootFrameLayout().startAnimation(mCloseAnimation);
            }


        }


    }

    /**
     * True only while the player's layout has a parent, that is after a successful initialize and
     * before teardown.
     */
    public boolean isGameing(){
        return mGamePlayer != null && mGamePlayer.getRootFrameLayout() != null && mGamePlayer.getRootFrameLayout().getParent() != null;
    }

    public void pause(){
        if(mGamePlayer != null) {
            mGamePlayer.pause();
        }
    }
    public void resume(){
        if(mGamePlayer != null) {
            mGamePlayer.resume();
        }
    }
    public void destroy(){
        // Only an active game is exited and detached here. The context is cleared afterwards, so
        // this instance can't be used again.
        if(mIsActive){
            mGamePlayer.exitGame();
            mPelbenorContext.getRootLayout().removeView(mGamePlayer.getRootFrameLayout());
            mGamePlayer.destroy();
        }

        mGamePlayer = null;
        mPelbenorContext = null;
    }

    public void onCallJsLeaveGame() {
        // Sends the named call with an empty message into the running game; nothing is sent when
        // no game is active.
        if (mIsActive) mGamePlayer.callExternalInterface("onCallJsLeaveGame","");
    }

    public void setGamePlayerNotify(IGamePlayerNotify notify){
        // The notify listener is stored only while a game is active, so it must be set after
        // activeGame. Earlier calls are ignored.
        if(mIsActive)GamePlayerNotify = notify;
    }
    public void setGamePlayerListener(IGamePlayerListener l){
        GameListener = l;
    }
}

/*
 * Gives a host app one entry object for the SDK, built by PelbenorBuilder, which hands every
 * setting to a single PelbenorContext created in the constructor. Each public method forwards to
 * that context: modules, the app system, the loading view and the game bar are set on it, and
 * active, pause, resume, back presses and game closing go through it as well. Volume keys are
 * handled here, and only while a game is running. The host sets things up and activates first, and
 * calls destroy last, because destroy drops the context.
 */
package com.pelbenor.sdk;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.pelbenor.sdk.app.PelbenorAppBase;
import com.pelbenor.sdk.component.IGameBar;
import com.pelbenor.sdk.component.IGameLoadingView;

/**
 * Pelbenor 角色.
 * 1.SDK 初始化.
 * 2.维护 Pelbenor 上下文.
 */
public class Pelbenor
{
    /**
     * Log tag, also used by SystemManager and UIService.
     */
    public final static String TAG = "Pelbenor";
    public final static int VERSION = 1;
    /**
     * JSON text holding code 99 and an empty msg field.
     */
    public final static String ERROR_RESPONSE = "{\n" +
            "\t\"code\": 99,\n" +
            "\t\"msg\": \"\"\n" +
            "}";


    /**
     * SDK 可用模块名称
     */
    public enum PelbenorModuleName
    {
        PK_MODULE,
        USER_MODULE,
        BANK_MODULE,
        PAY_MODULE,
        IM_MODULE,
        LOGIN_MODULE,
        SHARE_MODULE,
        COHABIT_MODULE,
        LEADERBOARD_MODULE
    }


    /**
     * 外部通过实现 IPelbenorListener 与内部交互数据.
     */
    public interface IPelbenorListener
    {
        // 打开游戏
        public void onOpenGame(String url);
        public void onOpenGameFailed(PelbenorErrorCode code, String message);
        public void onCloseGame();

        // 激活
        public void onActive();
        public void onActiveFailed(PelbenorErrorCode code, String message);

        // 清除 Pelbenor SDK.
        public void onDestroy();

        // onPause
        public void onPause();

        // onResume
        public void onResume();

        // 返回键的默认处理回调
        void invokeDefaultOnBackPressed();
    }

    public enum PelbenorErrorCode
    {
        MODULE_NOT_FOUND,   //模块没有添加
        MODULE_OPEN_FAILED, //模块打开失败
        GAME_URL_FAILED,    //游戏链接无效
        GAME_NOT_FOUND      //游戏没有找到
    }

    /**
     * The constructor always sets this and destroy nulls it, so it is null only after destroy.
     */
    private PelbenorContext mPelbenorContext = null;

    /**
     * 获取 builder
     */
    public static PelbenorBuilder builder() {
        return new PelbenorBuilder();
    }

    // 初始化
    Pelbenor(Context ctx, Application app, IPelbenorListener callback, boolean isDebug,
           String appID, String appKey, String cachePath, int appVersion)
    {
        // 创建 Pelbenor 上下文
        mPelbenorContext = new PelbenorContext(ctx, appID, appKey, isDebug, app, callback, cachePath, appVersion);
    }

    /**
     * 获取 View。
     * @return SDK 界面。
     */
    public FrameLayout getPelbenorView(){
        return mPelbenorContext.getRootLayout();
    }

    /**
     * 注入 SDK 模块
     * @param moduleName SDK 模块名称
     * @param moduleInstance SDK 模块实例
     * @return 注入是否成功
     */
    public boolean injectModule(PelbenorModuleName moduleName, PelbenorModuleBase moduleInstance)
    {
        boolean result;
        // True only after destroy; then nothing is injected and false is returned.
        if(mPelbenorContext == null){
            Log.d(TAG, "context is not ready" + moduleName);
            result = false;
        }else {
            Log.d(TAG, "inject system module: " + moduleName);
            result = mPelbenorContext.injectModule(moduleName, moduleInstance);
        }
        return result;
    }

    /**
     * 设置 App 管理器
     * @param appSystem App 管理器
     */
    public boolean setAppSystem(PelbenorAppBase appSystem)
    {
        return mPelbenorContext.setAppSystem(appSystem);
    }

    /**
     * 游戏 Loading Bar
     */
    public void setGameLoadingView(IGameLoadingView loadingView)
    {
        mPelbenorContext.setGameLoadingView(loadingView);
    }

    /**
     * 游戏顶部 Bar
     */
    public void setGameBar(IGameBar gameBar)
    {
        mPelbenorContext.setGameBar(gameBar);
    }

    /**
     * 激活 SDK
     */
    public void active()
    {
        mPelbenorContext.active();
    }

    public boolean onBackPressed() {
        return mPelbenorContext.onBackPressed();
    }

    /**
     * pause 接口
     */
    public void pause()
    {
        mPelbenorContext.pause();
    }

    /**
     * resume 接口
     */
    public void resume()
    {
        mPelbenorContext.resume();
    }

    public void closeGame(){
        // Passes no animation to the context's closeGame.
        mPelbenorContext.closeGame(null);
    }

    /**
     * Returns true when the key was used for volume, so the host should not handle it again.
     */
    public boolean onKeydown(int keyCode, KeyEvent event) {
        return volumeControl(keyCode, event);
    }

    private boolean volumeControl(int keyCode, KeyEvent event){

        // Outside a game this returns false, so volume keys keep their normal system behaviour.
        if(mPelbenorContext == null || !mPelbenorContext.isGameing()){
            return false;
        }

        AudioManager am = (AudioManager)mPelbenorContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raises the music stream with the system volume UI, then raises the DTMF stream
                // by one step with no UI, so both streams change together.
                am.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                );
                am.adjustStreamVolume(
                        AudioManager.STREAM_DTMF,
                        AudioManager.ADJUST_RAISE, 0
                );
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                );
                am.adjustStreamVolume(
                        AudioManager.STREAM_DTMF,
                        AudioManager.ADJUST_LOWER, 0
                );
                return true;
        }
        // Any key other than volume up or down is not consumed.
        return false;
    }

    public void destroy()
    {
        // After this, injectModule and onKeydown return false, and the other methods reach a null
        // field.
        mPelbenorContext.destroy();
        mPelbenorContext = null;
    }

}

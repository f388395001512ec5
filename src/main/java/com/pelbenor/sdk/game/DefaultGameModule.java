/*
 * Binds the game-side calls that a running game makes to the SDK's listeners. Each handler is
 * wrapped in a PelbenorGameFunction with a fixed name and handed to addCallback, and
 * GamePlayer.addPackage later binds those names on the active player. Handlers read the static
 * GameSystem.GamePlayerNotify and GameSystem.GameListener at call time, so they follow whatever
 * listener is set when the game calls in. Each handler checks its listener for null, so a call
 * that arrives with no listener set is dropped.
 */
package com.pelbenor.sdk.game;

import android.util.Log;

import com.pelbenor.sdk.Pelbenor;
import com.pelbenor.sdk.PelbenorContext;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultGameModule extends PelbenorGameModule{
    /**
     * These strings are the names the game calls; renaming one breaks that call without any error
     * on the Java side.
     */
    private static final String ON_ERROR = "@onError";
    private static final String ON_STATE = "@onState";
    private static final String JOIN_GAME = "joinGame";
    private static final String GAME_OVER = "onGameOver";
    private static final String START_GAME = "startGame";
    private static final String LOAD_GAME = "loading";
    private static final String SET_LOAD_TITLE = "setLoadTitle";
    private static final String EXIT_GAME = "exitGame";

    public DefaultGameModule(GamePlayer egretNativeAndroid, PelbenorContext ctx) {
        super(egretNativeAndroid);
        init();
    }

    private void init(){
        addCallback(new PelbenorGameFunction(EXIT_GAME,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String messsage) {
                Log.d("Pelbenor", "接受到退出游戏请求");
                // The exit request carries no data; only the notify listener hears it.
                if(GameSystem.GamePlayerNotify != null){
                    GameSystem.GamePlayerNotify.exitGame();
                }
            }
        }));

        addCallback(new PelbenorGameFunction(ON_ERROR,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String message) {
                try {
                    // A message such as {"error":"load"} goes to onGameLoadFaild with
                    // GAME_NOT_FOUND and the raw text. Any other error value goes to onError.
                    JSONObject jsonObject = new JSONObject(message);
                    if(jsonObject.getString("error").equals("load")){
                        if(GameSystem.GamePlayerNotify != null){
                            GameSystem.GamePlayerNotify.onGameLoadFaild(Pelbenor.PelbenorErrorCode.GAME_NOT_FOUND,message);
                        }
                    }else{
                        if(GameSystem.GamePlayerNotify != null){
                            GameSystem.GamePlayerNotify.onError(message);
                        }
                    }
                } catch (JSONException e) {
                    if(GameSystem.GamePlayerNotify != null){
                        GameSystem.GamePlayerNotify.onError(message);
                    }
                }
            }
        }));

        addCallback(new PelbenorGameFunction(ON_STATE,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String message) {
                // The state strings are compared verbatim, so any whitespace or key-order change
                // in the game's JSON falls to the last branch.
                if(message.equals("{\"state\":\"running\"}")){
                    //游戏开始运行
                }else if(message.equals("{\"state\":\"starting\"}")){
                    //游戏开始加载
                }else{
                }
            }
        }));

        addCallback(new PelbenorGameFunction(JOIN_GAME,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String messsage) {
                //游戏加入成功了
                if(GameSystem.GameListener != null){
                    GameSystem.GameListener.joinGame();
                }
            }
        }));

        addCallback(new PelbenorGameFunction(START_GAME,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String messsage) {
                //启动游戏
                if(GameSystem.GameListener != null){
                    GameSystem.GameListener.startGame();
                }
            }
        }));
        addCallback(new PelbenorGameFunction(LOAD_GAME,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String messsage) {
                try{
                    // "42" becomes updateLoadingProgress(42). Non-numeric text throws
                    // NumberFormatException, which is swallowed, so no progress update is sent.
                    int c = Integer.parseInt(messsage);
                    if(GameSystem.GameListener != null){
                        GameSystem.GameListener.updateLoadingProgress(c);
                    }
                }catch (Exception e){
                }
            }
        }));
        addCallback(new PelbenorGameFunction(SET_LOAD_TITLE,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String messsage) {
                if(GameSystem.GameListener != null){
                    GameSystem.GameListener.updateLoadingMessage(messsage);
                }
            }
        }));
        addCallback(new PelbenorGameFunction(GAME_OVER,new PelbenorGameFunction.IRuntimeExternalInterface() {
            @Override
            public void callback(String messsage) {
                //"4"表示游戏崩溃
                if (messsage.equals("4")){
                    if(GameSystem.GameListener != null){
                        GameSystem.GameListener.onGameCrash();
                    }
                }else{
                    if(GameSystem.GamePlayerNotify != null){
                        GameSystem.GamePlayerNotify.onGameOver();
                    }
                }
            }
        }));
    }

}

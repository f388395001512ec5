/*
 * Pairs an external-interface name with its handler. GamePlayer.addPackage passes both to the
 * active player's setExternalInterface, so the name is what the game calls to reach the handler.
 */
package com.pelbenor.sdk.game;

import org.egret.runtime.launcherInterface.INativePlayer;

public class PelbenorGameFunction{
    private String mName = "";
    private IRuntimeExternalInterface mFunc = null;

    public interface IRuntimeExternalInterface extends INativePlayer.INativeInterface {

    }

    public PelbenorGameFunction(String name,IRuntimeExternalInterface func){
        mName = name;
        mFunc = func;
    }
    public String getName(){
        return mName;
    }

    public IRuntimeExternalInterface getCallback(){
        return mFunc;
    }
}

/*
 * Supplies the modules that GamePlayer.addPackage binds. Each call returns a new list holding one
 * DefaultGameModule for the given player, so new callback objects are created every time.
 */
package com.pelbenor.sdk.game;

import com.pelbenor.sdk.PelbenorContext;

import java.util.ArrayList;
import java.util.List;

class DefaultPelbenorGamePackage extends PelbenorGamePackage {

    private PelbenorContext mPelbenorContext = null;

    public DefaultPelbenorGamePackage(PelbenorContext ctx){
        mPelbenorContext = ctx;
    }

    @Override
    public List<PelbenorGameModule> createNativeModules(GamePlayer egretNativeAndroid) {
        List<PelbenorGameModule> list = new ArrayList<>();
        list.add(new DefaultGameModule(egretNativeAndroid,mPelbenorContext));
        return list;
    }
}

/*
 * Exposes the SDK leaderboard's gift ranking to React Native as RNPelbenorLeaderboard, using a
 * callback rather than a promise. The leaderboard module is fetched from the PelbenorContext on
 * each call. When it is absent, the callback gets a JSON string with code 99 and an empty msg;
 * otherwise it gets whatever getAllUserGiftRank passes to its IResult.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.IResult;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.leaderboard.IPelbenorLeaderboard;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;

public class RNPelbenorLeaderboardModule extends PelbenorRNContextBaseJavaModule {
    public RNPelbenorLeaderboardModule(ReactApplicationContext reactContext, PelbenorContext pelbenorContext) {
        super(reactContext, pelbenorContext);
    }

    @Override
    public String getName() {
        return "RNPelbenorLeaderboard";
    }


    @ReactMethod
    public void getAllUserGiftRank(final Callback callback) {
        IPelbenorLeaderboard giftRank = getPelbenorContext().getModules().getLeaderboard();
        if(giftRank == null) {
            callback.invoke("{\n\t\"code\": 99,\n\t\"msg\": \"\"\n}");
            return;
        }
        giftRank.getAllUserGiftRank(new IResult() {
            @Override
            public void call(Object result) {
                callback.invoke(result);
            }
        });
    }
}

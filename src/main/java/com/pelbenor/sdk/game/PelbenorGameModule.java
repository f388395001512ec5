/*
 * Wraps a GamePlayer so that a module can forward named messages to it, and collects
 * PelbenorGameFunction callbacks in a list that is created on the first addCallback.
 */
package com.pelbenor.sdk.game;

import java.util.ArrayList;
import java.util.List;

public class PelbenorGameModule {

    protected GamePlayer mNativeAndroid;
    private List<PelbenorGameFunction> mCallbacks = null;

    public PelbenorGameModule(GamePlayer egretNativeAndroid) {
        mNativeAndroid = egretNativeAndroid;
    }

    public final void callExternalInterface(final String name, final String message) {
        mNativeAndroid.callExternalInterface(name, message);
    }

    public final void addCallback(final PelbenorGameFunction func) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(func);
    }

    /**
     * Returns null until addCallback has been called at least once, so callers must check for
     * null.
     */
    public final List<PelbenorGameFunction> getCallbacks() {
        return mCallbacks;
    }
}

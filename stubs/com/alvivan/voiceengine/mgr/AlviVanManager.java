/*
 * Stand-in for the YouMe voice engine: its set-up with the app's context. api answers its
 * events on this context's main thread, so api.init fails until Init has been called.
 */
package com.alvivan.voiceengine.mgr;

import android.content.Context;

public class AlviVanManager {
    private static Context sContext;

    public static void Init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void Uninit() {
        sContext = null;
    }

    public static Context getContext() {
        return sContext;
    }
}

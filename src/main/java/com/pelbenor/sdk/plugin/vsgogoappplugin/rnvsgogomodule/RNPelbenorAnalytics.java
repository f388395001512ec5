/*
 * Exposes event tracking to JavaScript as the RNPelbenorAnalytics module and sets up Tencent
 * analytics when the module is built. Both setup and tracking use the Android context held by the
 * Pelbenor context.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.PelbenorRNContextBaseJavaModule;
import com.pelbenor.sdk.plugin.vsgogoappplugin.analytics.TencentAnalytics;

public class RNPelbenorAnalytics extends PelbenorRNContextBaseJavaModule {

    public static final String TAG = "RNPelbenorAnalytics";

    /**
     * Setup is posted to the main looper rather than run inline, so it may not have run yet when
     * the constructor returns.
     */
    public RNPelbenorAnalytics(ReactApplicationContext reactContext, final PelbenorContext ctx) {
        super(reactContext, ctx);

        // initialize analytics on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TencentAnalytics.init(ctx.getContext());
            }
        });
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this string, so it must stay in step with the JS side.
        return "RNPelbenorAnalytics";
    }

    @ReactMethod
    public void trackEvent(String event_id, String params) {
        // Events are dropped silently when there is no Pelbenor context or it holds no Android
        // context. params is passed on as the raw string.
        if ((getPelbenorContext() != null) && (getPelbenorContext().getContext() != null)){
            TencentAnalytics.trackEvent(getPelbenorContext().getContext(), event_id, params);
        }
    }

}

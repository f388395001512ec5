/*
 * Wraps the Tencent MTA StatService so that custom events and page pause/resume reports are sent
 * only after the service has started. init reads the app key from StatConfig, starts the service
 * and records the outcome in a static flag. trackEvent, onPause and onResume each return silently
 * when that flag is false or the context is null, so init must run first. All state is static and
 * shared across the process.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.analytics;

import android.content.Context;
import android.util.Log;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

/**
 * 腾讯统计分析
 */

public class TencentAnalytics {

    public static final String TAG = "TencentAnalytics";

    /**
     * Written only by init: true after a successful start, and reset to false if a later init
     * fails, which turns the other methods into no-ops.
     */
    private static boolean isInitSuccess = false;

    private static String APP_KEY;
    private static final String DEFAULT_APP_KEY = "YOUR_MTA_APP_KEY";


    public static void init(Context context) {

        // A null key from StatConfig falls back to DEFAULT_APP_KEY.
        APP_KEY = StatConfig.getAppKey(context);
        if (APP_KEY == null) {
            APP_KEY = DEFAULT_APP_KEY;
        }
        try {
            // Any MtaSDkException here leaves the flag false, so later reports are skipped.
            StatService.startStatService(context, APP_KEY, "3.3.1");
            isInitSuccess = true;
        } catch (MtaSDkException e) {
            isInitSuccess = false;
            Log.e(TAG, "StatService.startStatService error");
            e.printStackTrace();
        }
    }


    /**
     * params is passed unchanged as the custom event's string argument.
     */
    public static void trackEvent(final Context context, final String event_id, final String params) {
        if(!isInitSuccess) {
            return;
        }
        if (context == null) {
            return;
        }

        StatService.trackCustomEvent(context, event_id, params);
    }


    public static void onPause(Context context) {
        if (context == null) {
            return;
        }
        if(!isInitSuccess) {
            return;
        }
        StatService.onPause(context);
    }


    public static void onResume(Context context) {
        if (context == null) {
            return;
        }
        if(!isInitSuccess) {
            return;
        }
        StatService.onResume(context);
    }
}

// Stand-in for Tencent MTA analytics: the service has no server here, so it keeps what the app
// reports, in order, for the host to read through getReports().
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
    private static final List<String> sReports = new CopyOnWriteArrayList<>();

    /**
     * Fails without an app key.
     */
    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("no app key");
        }
        sReports.add("start " + appKey + " " + sdkVersion);
    }

    public static void trackCustomEvent(Context context, String eventId, String params) {
        sReports.add("event " + eventId + " " + params);
    }

    public static void onPause(Context context) {
        sReports.add("pause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        sReports.add("resume " + context.getClass().getSimpleName());
    }

    /**
     * Every report so far, e.g. "start KEY 3.3.1", "event login {...}", "pause MainActivity".
     */
    public static List<String> getReports() {
        return new ArrayList<>(sReports);
    }
}

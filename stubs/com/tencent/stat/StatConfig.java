// Stand-in for Tencent MTA analytics: its configuration, read from the app's manifest.
package com.tencent.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class StatConfig {
    /**
     * The app key in the manifest's application meta-data "TA_APPKEY", or null.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("TA_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

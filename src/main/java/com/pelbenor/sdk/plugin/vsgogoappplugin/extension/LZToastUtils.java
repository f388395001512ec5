package com.pelbenor.sdk.plugin.vsgogoappplugin.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具
 */

public class LZToastUtils {

    /**
     * Shows msg and takes it down after one second (a short toast would stay two).
     */
    public static void showOneSecondToast(Context context, String msg) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1000);
    }
}

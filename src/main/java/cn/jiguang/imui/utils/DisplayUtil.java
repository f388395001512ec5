package cn.jiguang.imui.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * dip to pixels at the context's density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}

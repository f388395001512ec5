// Stand-in for ImageSelector's entry points: they start ImageSelectorActivity, which answers the
// caller's request code with the picked files' paths in "select_result".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelectorUtils {
    public static final String SELECT_RESULT = "select_result";

    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        activity.startActivityForResult(ImageSelectorActivity.intentOf(activity, isSingle, maxSelectCount, false), requestCode);
    }

    /**
     * One image, cropped to a square.
     */
    public static void openPhotoAndClip(Activity activity, int requestCode) {
        activity.startActivityForResult(ImageSelectorActivity.intentOf(activity, true, 1, true), requestCode);
    }
}

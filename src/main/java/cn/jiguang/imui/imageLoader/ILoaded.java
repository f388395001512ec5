/*
 * Receives image load callbacks: the placeholder when loading starts, then the decoded bitmap.
 */
package cn.jiguang.imui.imageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ILoaded {
    void onLoadStarted(Drawable placeholder);
    void onComplete(Bitmap resource);
}

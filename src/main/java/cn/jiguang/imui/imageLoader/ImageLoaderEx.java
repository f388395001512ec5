/*
 * Loads an image URL into a Bitmap with Glide and passes the results to an ILoaded callback,
 * returning an IDispose that stops later callbacks. Each call builds its own loader, so the
 * disposed flag belongs to one request. Disposing does not cancel the Glide request; it only stops
 * forwarding its results.
 */
package cn.jiguang.imui.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderEx {

    /**
     * Set by the returned handle and checked in each Glide callback before forwarding.
     */
    private boolean disposed = false;

    private IDispose _loadImage(Context content, String url, int holder, final ILoaded onComplete){
        SimpleTarget simpleTarget = new SimpleTarget(){
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if(!disposed)
                    onComplete.onLoadStarted(placeholder);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                if(!disposed)
                    onComplete.onComplete((Bitmap) resource);
            }
        };

        IDispose dispose = new IDispose() {
            @Override
            public void dispose() {
                disposed = true;
            }
        };

        // holder is a drawable resource id; asBitmap makes onResourceReady deliver a Bitmap, which
        // the cast there relies on.
        Glide.with(content).load(url).asBitmap().placeholder(holder).into(simpleTarget);

        return dispose;
    }

    public static IDispose loadImage(Context content, String url,int holder, final ILoaded onComplete){
        ImageLoaderEx loader = new ImageLoaderEx();
        return loader._loadImage(content,url,holder,onComplete);
    }

}

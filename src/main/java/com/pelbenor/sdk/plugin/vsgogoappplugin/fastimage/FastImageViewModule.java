package com.pelbenor.sdk.plugin.vsgogoappplugin.fastimage;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

/**
 * FastImage's module: preload fetches images into Glide's cache before any view shows them.
 */
public class FastImageViewModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "FastImageViewModule";

    public FastImageViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * sources: the same maps as the view's source prop. Glide starts loads on the main thread.
     */
    @ReactMethod
    public void preload(final ReadableArray sources) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < sources.size(); i++) {
                    Glide.with(getReactApplicationContext().getApplicationContext())
                            .load(FastImageViewManager.getGlideUrl(sources.getMap(i)))
                            .preload();
                }
            }
        });
    }
}

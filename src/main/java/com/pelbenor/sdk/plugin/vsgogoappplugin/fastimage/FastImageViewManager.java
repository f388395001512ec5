/*
 * Registers a React Native view type whose source prop drives Glide. setSrc either clears the view
 * or builds a GlideUrl with getGlideUrl, keeps it on the view and loads it. getGlideUrl is
 * package-visible, so FastImageViewModule's preload builds the same URL and headers, and the
 * preloaded image matches what the view later requests.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.fastimage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * The FastImage component: an ImageViewWithUrl that Glide loads the source's uri into, sending the
 * source's headers with the request.
 */
public class FastImageViewManager extends SimpleViewManager<ImageViewWithUrl> {

    /**
     * The name JavaScript uses to find this view type; getName returns it.
     */
    private static final String REACT_CLASS = "FastImageView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ImageViewWithUrl createViewInstance(ThemedReactContext reactContext) {
        return new ImageViewWithUrl(reactContext);
    }

    /**
     * source: { uri, headers: { name: value } }. Without a uri the view is cleared.
     */
    @ReactProp(name = "source")
    public void setSrc(ImageViewWithUrl view, ReadableMap source) {
        // A null map or one without uri takes the clear path: Glide.clear cancels any load still
        // aimed at this view before the drawable and the kept URL are dropped.
        if (source == null || !source.hasKey("uri")) {
            Glide.clear(view);
            view.glideUrl = null;
            view.setImageDrawable(null);
            return;
        }
        view.glideUrl = getGlideUrl(source);
        // Loads through the application context, so the request follows the app's lifecycle rather
        // than the themed React context's.
        Glide.with(view.getContext().getApplicationContext()).load(view.glideUrl).into(view);
    }

    static GlideUrl getGlideUrl(ReadableMap source) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (source.hasKey("headers")) {
            // Values arrive from toHashMap as Objects and are sent as their String.valueOf text,
            // so a null value goes out as "null".
            for (Map.Entry<String, Object> header : source.getMap("headers").toHashMap().entrySet()) {
                headers.addHeader(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        // A source without headers still gets an empty header set.
        return new GlideUrl(source.getString("uri"), headers.build());
    }
}

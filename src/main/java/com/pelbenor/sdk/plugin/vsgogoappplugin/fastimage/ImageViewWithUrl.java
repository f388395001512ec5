/*
 * An ImageView with a public field for a Glide URL; the view itself never reads or writes that
 * field.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin.fastimage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.model.GlideUrl;

class ImageViewWithUrl extends ImageView {

    public GlideUrl glideUrl;

    public ImageViewWithUrl(Context context) {
        super(context);
    }
}

package com.pelbenor.sdk.plugin.vsgogoappplugin;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.pelbenor.sdk.PelbenorContext;

/**
 * PelbenorRN 继承基类
 */
public abstract class PelbenorRNContextBaseJavaModule extends ReactContextBaseJavaModule
{
    /**
     * Fixed at construction; the module sees the same PelbenorContext for its whole life.
     */
    private final PelbenorContext mPelbenorContext;

    public PelbenorRNContextBaseJavaModule(ReactApplicationContext reactContext, PelbenorContext vc)
    {
        super(reactContext);
        mPelbenorContext = vc;
    }

    /**
     * Final, so subclasses cannot hand out a different context.
     */
    protected final PelbenorContext getPelbenorContext()
    {
        return mPelbenorContext;
    }
}

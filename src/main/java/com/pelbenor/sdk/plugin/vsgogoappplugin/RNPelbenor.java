/*
 * Supplies React Native with the SDK's native modules: the core module first, then one per class
 * in the external list, in list order, all sharing the same PelbenorContext. No view managers are
 * added.
 */
package com.pelbenor.sdk.plugin.vsgogoappplugin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelbenor.sdk.PelbenorContext;
import com.pelbenor.sdk.plugin.vsgogoappplugin.rnvsgogomodule.RNPelbenorModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's React package: RNPelbenorModule and one instance of each external module class, each
 * built through its (ReactApplicationContext, PelbenorContext) constructor.
 */
public class RNPelbenor implements ReactPackage {
    private final PelbenorContext mPelbenorContext;
    /**
     * Each class must be a NativeModule with a public (ReactApplicationContext, PelbenorContext)
     * constructor.
     */
    private final List<Class> mExternal;

    public RNPelbenor(PelbenorContext ctx, List<Class> external) {
        mPelbenorContext = ctx;
        mExternal = external;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNPelbenorModule(reactContext, mPelbenorContext));
        for (Class moduleClass : mExternal) {
            try {
                // A new instance is built for each React context; any reflective failure is
                // rethrown, so one bad class stops the whole package from loading.
                modules.add((NativeModule) moduleClass
                        .getConstructor(ReactApplicationContext.class, PelbenorContext.class)
                        .newInstance(reactContext, mPelbenorContext));
            } catch (ReflectiveOperationException e) {
                // A class without that constructor is a programming error.
                throw new RuntimeException("cannot create " + moduleClass.getName(), e);
            }
        }
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

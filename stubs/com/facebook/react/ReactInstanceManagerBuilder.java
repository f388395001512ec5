// Stand-in for React Native: collects what a React instance is built from.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> mPackages = new ArrayList<>();
    private Application mApplication;
    private String mJSBundle;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String assetName) {
        mJSBundle = "assets://" + assetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundle = jsBundleFile;
        return this;
    }

    /**
     * The entry a development server would bundle; there is none here.
     */
    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        // This stub drops the path; React Native keeps it for its development server.
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    /**
     * Unlike React Native, which fails without an application or, with developer support off,
     * without a bundle, this stub checks nothing.
     */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(mApplication, mJSBundle, mPackages, mUseDeveloperSupport, mInitialLifecycleState);
    }
}

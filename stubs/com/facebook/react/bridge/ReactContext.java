// Stand-in for React Native: the context native modules live in. No JS runs here, so the host
// plays the JS side through it: getNativeModule(name) finds a module by its getName(), and
// addDeviceEventListener hears every event the modules emit through RCTDeviceEventEmitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /**
     * What JS would receive from DeviceEventEmitter: every event name with its data.
     */
    public interface DeviceEventListener {
        void onDeviceEvent(String eventName, Object data);
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceEventListener> mDeviceEventListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity;

    // Events are handed to the listeners at once, on the emitting thread.
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    for (DeviceEventListener listener : mDeviceEventListeners) {
                        listener.onDeviceEvent(eventName, data);
                    }
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by the instance manager with what the packages made; a later name replaces an
     * earlier one.
     */
    public void initializeWithModules(List<NativeModule> modules, List<ViewManager> viewManagers) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getName(), module);
        }
        for (ViewManager viewManager : viewManagers) {
            mViewManagers.put(viewManager.getName(), viewManager);
        }
    }

    /**
     * The module JS knows by this name, or null.
     */
    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    /**
     * The view manager JS knows by this component name, or null.
     */
    public ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }

    public void addDeviceEventListener(DeviceEventListener listener) {
        mDeviceEventListeners.add(listener);
    }

    /**
     * The only JS module here is the device event emitter.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mDeviceEventEmitter);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}

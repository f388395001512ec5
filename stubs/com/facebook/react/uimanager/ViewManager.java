// Stand-in for React Native: makes the native view of a JS component. The host plays JS by
// calling createView and then the manager's @ReactProp setters as plain Java.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    /**
     * The component name JS renders.
     */
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}

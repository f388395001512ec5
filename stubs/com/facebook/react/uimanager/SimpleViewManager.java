// Stand-in for React Native: a view manager of a view with no children from JS.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}

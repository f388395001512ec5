// Stand-in for React Native: where the host activity is in its life.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    RESUMED,
}

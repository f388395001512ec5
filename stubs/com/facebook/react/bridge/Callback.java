// Stand-in for React Native: a JS callback; the host passes its own.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

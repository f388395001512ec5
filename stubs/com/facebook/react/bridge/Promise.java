// Stand-in for React Native: a JS promise; the host passes its own.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}

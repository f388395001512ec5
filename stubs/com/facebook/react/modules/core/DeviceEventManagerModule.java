// Stand-in for React Native: the emitter modules send device events to JS through; the
// context's getJSModule hands it out and ReactContext.addDeviceEventListener hears it.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}

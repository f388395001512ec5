/*
 * Base package whose createNativeModules builds no modules and returns null.
 */
package com.pelbenor.sdk.game;

import java.util.List;

public class PelbenorGamePackage {

    public PelbenorGamePackage() {

    }

    public List<PelbenorGameModule> createNativeModules(GamePlayer egretNativeAndroid) {
        return null;
    }
}

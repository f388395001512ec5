// Stand-in for React Native: a map passed between JS and native, here backed by a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    /** The entries as plain Java values, nested maps and arrays converted too. */
    HashMap<String, Object> toHashMap();
}

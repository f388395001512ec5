// Stand-in for React Native: an array passed between JS and native, here backed by a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    /** The items as plain Java values, nested maps and arrays converted too. */
    ArrayList<Object> toArrayList();
}

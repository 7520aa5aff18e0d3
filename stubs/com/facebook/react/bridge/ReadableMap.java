// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

/** A map that JavaScript passes in. */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    ReadableArray getArray(String name);
}

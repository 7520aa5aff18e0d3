// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

/** An array that JavaScript passes in. */
public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);
}

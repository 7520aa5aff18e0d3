// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

/** A map handed back to JavaScript. */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putArray(String key, ReadableArray value);
}

// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

/** A JavaScript function that native code calls back once. */
public interface Callback {
    void invoke(Object... args);
}

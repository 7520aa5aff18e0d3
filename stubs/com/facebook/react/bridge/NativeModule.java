// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

/** A native module; JavaScript finds it under its name. */
public interface NativeModule {
    String getName();
}

// Stand-in for React Native (its native libraries load only on a device): the members the app calls.
package com.facebook.react;

/** An application that owns a React host. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

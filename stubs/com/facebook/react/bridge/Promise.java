// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

/** A JavaScript promise that native code settles once. */
public interface Promise {
    void resolve(Object value);

    void reject(String code);

    void reject(String code, Throwable throwable);
}

// Stand-in for React Native (its native libraries load only on a device): the members the app calls.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** A set of native modules that an app hands to its React host. */
public interface ReactPackage {
    /**
     * The real interface also declares createViewManagers, which this stub leaves out.
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}

// Stand-in for React Native (its native libraries load only on a device): the members the app calls.
// It runs no JavaScript: it creates the packages' native modules and finds them by name.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's React host: holds the native modules of the packages that the app lists. */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private Map<String, NativeModule> mModules;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** Creates the native modules once, as React Native does when it loads the app. */
    public synchronized void createModules() {
        if (mModules != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        mModules = new HashMap<>();
        for (ReactPackage reactPackage : getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // A later module with the same name silently replaces an earlier one here, whereas
                // React Native throws unless the module allows overriding.
                mModules.put(module.getName(), module);
            }
        }
    }

    /** The module that JavaScript reaches under this name, or null before the app has loaded. */
    public synchronized NativeModule getNativeModule(String name) {
        return mModules == null ? null : mModules.get(name);
    }
}

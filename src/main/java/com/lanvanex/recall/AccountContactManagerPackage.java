/*
 * Gives the React host one package whose only native module is an AccountContactManagerModule
 * bound to the context React supplies.
 */
package com.lanvanex.recall;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands the React host the app's native module.
 */
public class AccountContactManagerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built on each call, tied to whichever context React passes in.
        return Collections.<NativeModule>singletonList(new AccountContactManagerModule(reactContext));
    }
}

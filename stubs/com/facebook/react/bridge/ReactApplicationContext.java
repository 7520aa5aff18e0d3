// Stand-in for React Native's bridge (its native libraries load only on a device): the members the app calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/** The context that native modules get: a wrapper around the application. */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}

// Stand-in for React Native (its native libraries load only on a device): the members the app calls.
// It runs no JavaScript and draws nothing.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/** The activity that hosts the React app: loading it creates the native modules. */
public abstract class ReactActivity extends Activity {
    /**
     * Unlike React Native, which starts the JavaScript app here, this stub only creates the host's
     * native modules.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().createModules();
    }

    /** The name of the JavaScript component that this activity shows. */
    protected abstract String getMainComponentName();
}

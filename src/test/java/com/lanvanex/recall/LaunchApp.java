/*
 * Starts the app in Robolectric the way the launcher would, using the manifest's launch intent and
 * a registered contacts provider. It then prints the application, activity, splash state and
 * module. It asserts nothing, so it only fails if starting throws.
 */
package com.lanvanex.recall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import com.android.contacts.DeviceContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app in Robolectric as the launcher would and prints what came up. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() {
        // Registered first, as in the tests, so contact calls made during start reach a provider.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName());
        System.out.println("splash:      " + (ShadowDialog.getLatestDialog().isShowing() ? "showing" : "not showing"));
        // Prints the module's toString, or "null" if the host has no module by that name.
        System.out.println("module:      AccountContactManager -> "
                + ((MainApplication) app).getReactNativeHost().getNativeModule("AccountContactManager"));
    }
}

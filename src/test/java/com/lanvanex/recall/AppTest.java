/*
 * Starts the app's Android entry points under Robolectric and checks how each hands off. The
 * launcher intent shows the splash dialog and makes the module available. The account
 * authenticator's addAccount answers with an intent to AuthenticatorActivity carrying the
 * response. AuthenticatorActivity cancels and opens MainActivity.
 */
package com.lanvanex.recall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsSplashAndLoadsModule() {
        // The intent comes from the manifest's launcher entry, so this also checks that
        // MainActivity is the launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash content's first child must carry exactly this ColorDrawable colour.
        assertEquals(0xFF1565C0, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertTrue(((MainApplication) app).getReactNativeHost().getNativeModule("AccountContactManager")
                instanceof AccountContactManagerModule);
    }

    @Test
    public void addAccountHandsOverToAuthenticatorActivity() throws Exception {
        // Binder calls into an account authenticator require the caller to hold ACCOUNT_MANAGER;
        // without it, addAccount throws a SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IBinder binder = Robolectric.buildService(AuthenticationService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // An array, so the anonymous response can store its result. The binder is local, so the
        // call runs in-process and result[0] is set before the next line.
        Bundle[] result = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { result[0] = value; }
            public void onRequestContinued() { }
            public void onError(int errorCode, String errorMessage) { }
        }, app.getPackageName(), null, null, new Bundle());

        // The answer must be an intent to open AuthenticatorActivity, not a finished account.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
    }

    @Test
    public void authenticatorActivityCancelsAndOpensApp() {
        // Only create() is run: the activity is expected to finish within onCreate, with the
        // result already set and MainActivity already started.
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

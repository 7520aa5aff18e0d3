/*
 * Bound service that builds one Authenticator when it starts and gives its binder to whoever
 * binds, which lets the account manager reach this app's authenticator.
 */
package com.lanvanex.recall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service {
    private String TAG = "ReCall AuthenticationService";
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "SyncAdapter Authentication service started");
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "SyncAdapter Authentication service stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "Returning the AccountAuthenticator binder for intent " + intent);
        // onCreate always runs before onBind, so mAuthenticator is already set here.
        return mAuthenticator.getIBinder();
    }
}

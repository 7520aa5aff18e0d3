/*
 * Activity started by the addAccount flow: it ends at once with a cancelled result, so no account
 * is added here, and opens the app's launcher screen instead.
 */
package com.lanvanex.recall;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    String TAG = "AuthenticatorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setResult(RESULT_CANCELED, new Intent());
        // finish() only schedules closing, so the lines after it still run.
        finish();
        //start the app instead:
        String thisPackage = getApplicationContext().getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(thisPackage);
        // The launch intent is null when the package declares no launcher activity.
        if (intent != null) startActivity(intent);
    }
}

/*
 * Answers the system account manager for this app's account type. Every request other than adding
 * an account logs and returns null. addAccount returns a bundle naming an activity to start rather
 * than an account result, and the caller's response object travels inside that intent so the
 * activity can report back to the account manager.
 */
package com.lanvanex.recall;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Account authenticator; only adding an account does anything,
 * by handing over to AuthenticatorActivity.
 */
class Authenticator extends AbstractAccountAuthenticator {
    private String TAG = "ReCall Authenticator";
    /**
     * Kept only to build the intent that addAccount returns.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
        Log.v(TAG, "Authenticator constructed");
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.v(TAG, "Authenticator getAuthTokenLabel "+authTokenType);
        // A null label means no auth token type gets a readable name.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)  {
        Log.v(TAG, "Authenticator confirmCreds");
        return null;
    }
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Log.v(TAG, "Authenticator updateCreds");
            return null;
    }
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)  {
        Log.v(TAG, "Authenticator getAuthToken");
        return null;
    }
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)  {
            Log.v(TAG, "Authenticator hasFeatures");
            return null;
    }
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)  {
        Log.v(TAG, "Authenticator editProperties");
        return null;
    }
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options){
        Log.v(TAG, "Authenticator addAccount");
        // Create an intent to launch the authentication activity.
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        // AccountAuthenticatorActivity reads this extra and, when it finishes without an account
        // result, reports a cancellation to the account manager through it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Create a bundle containing the intent and return it.
        final Bundle bundle = new Bundle();
        // KEY_INTENT is the key the account manager checks for an activity to start in place of a
        // result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        // The bundle carries only the intent, so the account manager starts AuthenticatorActivity
        // instead of receiving account details.
        return bundle;
    }


}

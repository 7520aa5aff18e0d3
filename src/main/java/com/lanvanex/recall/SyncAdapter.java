/*
 * Copies contacts from the account's own SQLite database into the device contacts as raw contacts
 * of that account. It then removes raw contacts of the app's account type that the device has
 * marked deleted. The database handle is static, so every instance shares it. dbAccessLock guards
 * closing that handle and also guards each insert together with its write-back. onDestroy closes
 * the handle and sets it to null, and onPerformSync checks for null so it can stop early. A
 * contact whose stored raw id still exists on the device is skipped. Any other contact is
 * inserted, and its new raw id is saved back.
 */
package com.lanvanex.recall;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.lanvanex.recall.model.Contact;

import java.util.HashMap;
import java.util.Map;

class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Reopened whenever dbUsername differs from the name of the account being synced.
     */
    private static DataAccess db;
    private static String dbUsername;
    private final static Object dbAccessLock = new Object();

    private Context mContext;
    private ContentResolver contentResolver;
    /**
     * Used as the account type when looking for deleted raw contacts.
     */
    private static String packageName;

    private String TAG = "ReCall SyncAdapter";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Log.i(TAG, "SyncAdapter Created");
        mContext = context;
        contentResolver = context.getContentResolver();
        packageName = context.getPackageName();
        db = null;
    }
    void onDestroy() {
        if(db!=null){
            synchronized (dbAccessLock){
                // Checked again inside the lock, because another thread may have changed db after
                // the first check.
                if(db.db!=null){
                    Log.i(TAG, "SyncAdapter Closing db");
                    db.db.close();
                }
                db = null;
            }
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "SyncAdapter called");
        String username = account.name;
        Log.i(TAG, "SyncAdapter username = " + username);
        // The handle opens lazily, named by the account name, and again when another account
        // syncs. If opening fails, db stays null and the sync returns without work.
        if (db == null || !username.equals(dbUsername)) {
            onDestroy();
            try {
                db = new DataAccess(mContext, username);
                dbUsername = username;
            } catch (SQLiteException e) {
                Log.d(TAG, "Can't open database" + db);
            }
        }
        DataAccess dataAccess = db;
        if (dataAccess == null) {
            return;
        }
        HashMap<Integer, Contact> contacts = dataAccess.getAllContacts();
        for (Map.Entry<Integer, Contact> entry : contacts.entrySet()) {
            // db is cleared by onDestroy while a sync may still be running
            if (db == null) {
                break;
            }
            Contact contact = entry.getValue();
            if (contact.getPhonenumbers().size() <= 0) {
                continue;
            }
            // A stored raw id leads to a new insert only if that raw contact no longer exists on
            // the device. A null raw id always leads to an insert.
            if (contact.getRawContactId() != null) {
                if (AccountContactManagerModule.doesAccountRawIdExist(contact.getRawContactId(), contentResolver)) {
                    continue;
                }
            } else {
                Log.d("SyncAdapter", "null raw id in reCall DB");
            }
            // The insert and the write-back share one lock, so onDestroy cannot close the handle
            // between them.
            synchronized (dbAccessLock) {
                if (db == null) {
                    break;
                }
                WritableMap result = AccountContactManagerModule.createNativeContact(account.name, account.type,
                        contact.toMap(), mContext);
                if (result == null || result.hasKey("error")) {
                    continue;
                }
                // With no rawContactId key nothing is saved, so the next sync sees a null raw id
                // and inserts this contact again.
                if (result.hasKey("rawContactId")) {
                    contact.setRawContactId(result.getString("rawContactId"));
                    db.updateContactRawId(contact);
                }
            }
        }

        // remove raw contacts of this account that were deleted on the device
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                "deleted = ? AND account_type = ?", new String[]{"1", packageName}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String rawId = cursor.getString(0);
                        if (rawId != null) {
                            Log.d("SyncAdapter", "Deleting raw cont " + rawId);
                            // Each row matched here is one the device flagged as deleted but has
                            // not yet removed.
                            deleteContact(rawId);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void deleteContact(String rawId) {
        try {
            // The sync-adapter query parameter makes the provider remove the row outright instead
            // of only flagging it deleted.
            Uri uri = addCallerIsSyncAdapterParameter(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, rawId),
                    true);
            if (mContext.getContentResolver().delete(uri, null, null) > 0) {
                Log.d("SyncAdapter", "Deleted raw cont " + rawId);
            }
        } catch (Exception e) {
            Log.d("SyncAdapter", "Delete exception " + e.getMessage());
        }
    }

    private Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
        return uri;
    }
}

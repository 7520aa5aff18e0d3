/*
 * Checks that SyncAdapter copies contacts from a per-account SQLite database into the contacts
 * provider. Before each test, the app is started and two databases are written, named after each
 * account, with identical rows. Syncing creates raw contacts under the account and records their
 * ids back into Contacts_copy.rawContactId. Later syncs use that stored id to avoid duplicates and
 * to remove raw contacts the user deleted.
 */
package com.lanvanex.recall;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.DeviceContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sync from the per-user database that the JavaScript side writes, once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final Account account = new Account(AccountContactManagerModuleTest.ACCOUNT, AccountContactManagerModuleTest.TYPE);
    /**
     * Same type but a different name, so it has its own database file and its own raw contacts.
     */
    private final Account secondAccount = new Account("bob@example.com", AccountContactManagerModuleTest.TYPE);

    @Before
    public void startAppWithUserDatabase() {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.buildActivity(MainActivity.class).setup();
        createUserDatabase(account);
        createUserDatabase(secondAccount);
    }

    private void createUserDatabase(Account owner) {
        // The database file is named after the account name, so each account reads its own copy.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(owner.name), null);
        db.execSQL("CREATE TABLE Contacts_copy (id INTEGER PRIMARY KEY, forename TEXT, surname TEXT, jobtitle TEXT, rawContactId TEXT)");
        db.execSQL("CREATE TABLE PhoneNumbers (contact_id INTEGER, number TEXT, label_id INTEGER)");
        db.execSQL("CREATE TABLE PhoneNumberLabels (id INTEGER PRIMARY KEY, text TEXT)");
        db.execSQL("INSERT INTO PhoneNumberLabels VALUES (1, 'Mobile')");
        // rawContactId starts NULL. Ann has two numbers and Bob has none, and the tests expect one
        // raw contact per account, so Bob gets none.
        db.execSQL("INSERT INTO Contacts_copy VALUES (1, 'Ann', 'Lee', 'Chef', NULL), (2, 'Bob', 'Ray', NULL, NULL)");
        db.execSQL("INSERT INTO PhoneNumbers VALUES (1, '5551234', 1), (1, '5555678', 1)");
        db.close();
    }

    @Test
    public void syncCreatesEachContactWithNumbersOnce() {
        sync();

        String rawId = storedRawId();
        assertEquals(Collections.singletonList(rawId), accountRawContactIds(account));
        // Both of Ann's numbers must land on her one raw contact.
        assertEquals(2, new ContactsProvider(resolver, app.getPackageName()).getContactByRawId(rawId)
                .getArray("phoneNumbers").size());
        // A second sync must reuse the stored rawContactId rather than create a second raw
        // contact.
        sync();
        assertEquals(Collections.singletonList(rawId), accountRawContactIds(account));
    }

    @Test
    public void oneAdapterSyncsEachAccountFromItsOwnDatabase() {
        // One adapter instance is used for both accounts, so it must pick the database from the
        // account passed in, not from anything it holds.
        SyncAdapter adapter = new SyncAdapter(app, true);
        adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        adapter.onPerformSync(secondAccount, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

        assertEquals(1, accountRawContactIds(account).size());
        assertEquals(1, accountRawContactIds(secondAccount).size());
    }

    @Test
    public void syncRemovesRawContactsMarkedDeleted() {
        sync();
        String rawId = storedRawId();
        // An ordinary delete without the sync-adapter flag, so the provider only marks the row
        // deleted.
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(rawId)), null, null);

        sync();

        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, RawContacts._ID + " = ?", new String[]{rawId}, null)) {
            // This query does not filter on deleted, so a count of 0 means the sync removed the
            // row itself.
            assertEquals(0, cursor.getCount());
        }
    }

    private void sync() {
        new SyncAdapter(app, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
    }

    private List<String> accountRawContactIds(Account owner) {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ?",
                new String[]{owner.type, owner.name}, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    private String storedRawId() {
        // Opened read-only on the first account's database only; row 1 is Ann.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(account.name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.stringForQuery(db, "SELECT rawContactId FROM Contacts_copy WHERE id = 1", null);
        } finally {
            db.close();
        }
    }
}

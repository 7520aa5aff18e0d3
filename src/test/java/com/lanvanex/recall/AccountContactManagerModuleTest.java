/*
 * Drives AccountContactManagerModule as JavaScript would, against a contacts provider registered
 * before each test. Each test checks both the maps the module hands back and the rows it leaves in
 * the provider. Promise methods answer through TestPromise, which is read straight after the call.
 * Callback methods go through call, which waits for the callback's argument array, error first and
 * then value. contact and create build the input, while dataColumn and rawContactExists read the
 * provider directly to see rows the returned maps do not show.
 */
package com.lanvanex.recall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.DeviceContactsProvider;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The module's jobs, called as JavaScript calls them on the module that the app's React host holds. */
@RunWith(RobolectricTestRunner.class)
public class AccountContactManagerModuleTest {
    /**
     * Package-private so SyncAdapterTest can build its Account from the same name and type.
     */
    static final String ACCOUNT = "ann@example.com";
    static final String TYPE = "com.lanvanex.recall";
    /**
     * Mimetypes of the app's own data rows; the tests read the data3 text of these rows.
     */
    private static final String MESSAGE = "vnd.android.cursor.item/com.lanvanex.recall.message";
    private static final String VOICE = "vnd.android.cursor.item/com.lanvanex.recall.voice";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private AccountContactManagerModule module;

    @Before
    public void startApp() {
        // Registered before the app starts, so resolver calls to the contacts authority reach a
        // provider instead of finding none.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Done before the lookup below, so the module is taken from the host of the running app.
        Robolectric.buildActivity(MainActivity.class).setup();
        module = (AccountContactManagerModule) ((MainApplication) app).getReactNativeHost()
                .getNativeModule("AccountContactManager");
    }

    @Test
    public void createContactWritesItsRowsAndPhoto() throws Exception {
        ReadableMap created = create("Ann", "5551234", null);

        assertEquals("Ann", created.getString("givenName"));
        assertEquals("Lee", created.getString("familyName"));
        assertEquals("Acme", created.getString("company"));
        assertEquals("Chef", created.getString("jobTitle"));
        ReadableMap phone = created.getArray("phoneNumbers").getMap(0);
        assertEquals("5551234", phone.getString("number"));
        // The label passed in is "Work"; the stored label is expected to come back with the app's
        // prefix.
        assertEquals("Re:Call - Work", phone.getString("label"));
        String rawId = created.getString("rawContactId");
        assertEquals("Message 5551234", dataColumn(rawId, MESSAGE, "data3"));
        assertEquals("Call 5551234", dataColumn(rawId, VOICE, "data3"));
        // The URI is raw_contacts/<id>/display_photo. A read() of -1 would mean an empty photo, so
        // at least one byte must have been written.
        Uri photo = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(rawId)),
                RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
        try (InputStream in = resolver.openInputStream(photo)) {
            assertTrue(in.read() >= 0);
        }

        // Capital "TRUE" is expected to count as inbound-only, like "true" later: a message row is
        // written but no voice row.
        String inboundId = create("Bob", "5559999", "TRUE").getString("rawContactId");
        assertEquals("Message 5559999", dataColumn(inboundId, MESSAGE, "data3"));
        assertNull(dataColumn(inboundId, VOICE, "data3"));
    }

    @Test
    public void updateContactReplacesNameAndNumbers() throws Exception {
        String rawId = create("Ann", "5551234", null).getString("rawContactId");
        WritableMap update = contact("Anna", "5550000");
        update.putString("rawContactId", rawId);

        // The callback gets (error, contact); a null first argument means success.
        Object[] result = call(callback -> module.updateContact(update, callback));

        assertNull(result[0]);
        ReadableMap updated = (ReadableMap) result[1];
        assertEquals("Anna", updated.getString("givenName"));
        // The old number 5551234 must be replaced, not kept next to the new one, so exactly one
        // number remains.
        assertEquals(1, updated.getArray("phoneNumbers").size());
        assertEquals("5550000", updated.getArray("phoneNumbers").getMap(0).getString("number"));
        // The voice row's text follows the new number, so updating rewrites the app's rows too.
        assertEquals("Call 5550000", dataColumn(rawId, VOICE, "data3"));

        String inboundId = create("Bob", "5559999", "true").getString("rawContactId");
        WritableMap inboundUpdate = contact("Bob", "5559999");
        inboundUpdate.putString("rawContactId", inboundId);
        inboundUpdate.putString("inboundOnly", "true");
        // The new phone list replaces the one built by contact with a single number that has no
        // label key.
        WritableMap unlabeled = Arguments.createMap();
        unlabeled.putString("number", "5558888");
        WritableArray phones = Arguments.createArray();
        phones.pushMap(unlabeled);
        inboundUpdate.putArray("phoneNumbers", phones);

        Object[] inbound = call(callback -> module.updateContact(inboundUpdate, callback));

        assertNull(inbound[0]);
        // With no label given, the stored label is the bare prefix with no " - " part.
        assertEquals("Re:Call", ((ReadableMap) inbound[1]).getArray("phoneNumbers").getMap(0).getString("label"));
        assertEquals("Message 5558888", dataColumn(inboundId, MESSAGE, "data3"));
        // An inbound-only contact must still have no voice row after the update.
        assertNull(dataColumn(inboundId, VOICE, "data3"));
    }

    @Test
    public void deleteContactMatchesTheAccountOnlyWhenAsked() throws Exception {
        String first = create("Ann", "5551234", null).getString("rawContactId");
        String second = create("Bob", "5559999", null).getString("rawContactId");

        // Resolves true even though nothing matched the "other" account, so the result alone does
        // not show a deletion happened.
        assertEquals(true, delete("other", first, true));
        // rawContactExists does not filter on deleted, so these checks need the row removed, not
        // just marked deleted.
        assertTrue(rawContactExists(first));
        assertEquals(true, delete(ACCOUNT, first, true));
        assertFalse(rawContactExists(first));
        // With matching turned off, the account name is ignored and the contact goes anyway.
        assertEquals(true, delete("other", second, false));
        assertFalse(rawContactExists(second));
    }

    @Test
    public void getContactByRawIdFindsTheContactOrSaysNotFound() throws Exception {
        String rawId = create("Ann", "5551234", null).getString("rawContactId");

        Object[] found = call(callback -> module.getContactByRawId(rawId, callback));
        assertNull(found[0]);
        assertEquals("Ann", ((ReadableMap) found[1]).getString("givenName"));
        // "999" is taken to be unused in a fresh provider. The error string arrives as the
        // callback's first argument.
        Object[] missing = call(callback -> module.getContactByRawId("999", callback));
        assertEquals("Contact not found", missing[0]);
    }

    @Test
    public void getAllNonAccountLeavesOutTheAppsAccount() throws Exception {
        create("Ann", "5551234", null);
        ContentValues other = new ContentValues();
        other.put(RawContacts.ACCOUNT_TYPE, "com.example.other");
        // Inserted straight into the provider under another account type, with no data rows; its
        // id is parsed from the returned URI.
        String otherId = String.valueOf(ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, other)));

        // getAll counts both raw contacts; the non-account query must drop the one created under
        // TYPE.
        assertEquals(2, ((ReadableArray) call(module::getAll)[1]).size());
        ReadableArray nonAccount = (ReadableArray) call(module::getAllNonAccount)[1];
        assertEquals(1, nonAccount.size());
        assertEquals(otherId, nonAccount.getMap(0).getString("rawContactId"));
    }

    @Test
    public void getContactsByPhoneNumberFindsTheNumbersContact() throws Exception {
        create("Ann", "5551234", null);
        create("Bob", "5559999", null);

        // Only Bob's exact number is searched, so Ann's row must not match.
        ReadableArray found = (ReadableArray) call(callback -> module.getContactsByPhoneNumber("5559999", callback))[1];

        assertEquals(1, found.size());
        assertEquals("Bob", found.getMap(0).getString("givenName"));
    }

    /** The Contacts app opens the app from a message row; JavaScript then asks for its contact. */
    @Test
    public void messageRowOpensAppAndLeadsToItsContact() throws Exception {
        String rawId = create("Ann", "5551234", null).getString("rawContactId");
        // The _ID column of the message row is the data id the Contacts app would put in its view
        // URI.
        int dataId = Integer.parseInt(dataColumn(rawId, MESSAGE, Data._ID));
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, dataId), MESSAGE);
        // The manifest must send ACTION_VIEW with the message mimetype to MainActivity; if nothing
        // resolves, this line throws and the test fails.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        ReadableArray ids = (ReadableArray) call(callback -> module.getRawContactIdByRawDataId(dataId, callback))[1];
        assertEquals(1, ids.size());
        assertEquals(rawId, ids.getString(0));
        // An unknown data id gives an empty array, not an error.
        assertEquals(0, ((ReadableArray) call(callback -> module.getRawContactIdByRawDataId(999, callback))[1]).size());
    }

    @Test
    public void doesAccountRawIdExistNeedsAMessageOrVoiceRow() throws Exception {
        String rawId = create("Ann", "5551234", null).getString("rawContactId");
        // A bare raw contact with no account and no data rows.
        String plainId = String.valueOf(ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues())));

        assertEquals(true, call(callback -> module.doesAccountRawIdExistRN(rawId, callback))[1]);
        // The answer is false for it, since it has neither a message row nor a voice row.
        assertEquals(false, call(callback -> module.doesAccountRawIdExistRN(plainId, callback))[1]);
    }

    /**
     * Builds a contact with a fixed family name, company and title and one "Work" number. It is
     * returned writable so callers can add rawContactId or inboundOnly.
     */
    private static WritableMap contact(String givenName, String number) {
        WritableMap contact = Arguments.createMap();
        contact.putString("givenName", givenName);
        contact.putString("familyName", "Lee");
        contact.putString("company", "Acme");
        contact.putString("jobTitle", "Chef");
        WritableMap phone = Arguments.createMap();
        phone.putString("number", number);
        phone.putString("label", "Work");
        WritableArray phones = Arguments.createArray();
        phones.pushMap(phone);
        contact.putArray("phoneNumbers", phones);
        return contact;
    }

    /**
     * With null, the inboundOnly key is left out entirely. promise.value is read right after the
     * call, so createContact must resolve before it returns, or this gives null.
     */
    private ReadableMap create(String givenName, String number, String inboundOnly) {
        WritableMap contact = contact(givenName, number);
        if (inboundOnly != null) {
            contact.putString("inboundOnly", inboundOnly);
        }
        TestPromise promise = new TestPromise();
        module.createContact(ACCOUNT, TYPE, contact, promise);
        return (ReadableMap) promise.value;
    }

    /**
     * Fails the test on any rejection and otherwise returns what deleteContact resolved with.
     */
    private Object delete(String accountName, String rawId, boolean onlyIfMatchingAccountInfo) {
        TestPromise promise = new TestPromise();
        module.deleteContact(accountName, TYPE, rawId, onlyIfMatchingAccountInfo, promise);
        assertNull(promise.rejected);
        return promise.value;
    }

    private boolean rawContactExists(String rawId) {
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, null, RawContacts._ID + " = ?",
                new String[]{rawId}, null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Gives the column from the first matching row, or null when there is none. A stored null
     * therefore looks the same as a missing row.
     */
    private String dataColumn(String rawId, String mimeType, String column) {
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{column},
                Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{rawId, mimeType}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Calls a method that answers through a callback, possibly from another thread, and waits. */
    static Object[] call(Consumer<Callback> method) throws InterruptedException {
        BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        method.accept(answers::add);
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", answer);
        return answer;
    }

    /**
     * Keeps the resolved value and the reject code; a rejection's throwable is dropped.
     */
    private static class TestPromise implements Promise {
        Object value;
        String rejected;

        public void resolve(Object value) { this.value = value; }
        public void reject(String code) { rejected = code; }
        public void reject(String code, Throwable throwable) { rejected = code; }
    }
}

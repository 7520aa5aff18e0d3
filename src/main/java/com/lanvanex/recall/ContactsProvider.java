/*
 * Reads raw contacts from the Contacts provider through the ContentResolver and turns them into
 * React maps. Each public query builds a selection on RawContacts or Data that returns only raw
 * contact ids in its first column. readContacts walks those ids and closes the cursor. For each
 * id, readContact runs a second Data query and sorts the rows by mimetype into name, organisation
 * and phone keys. The resolver and package name are the only shared state, set once in the
 * constructor.
 */
package com.lanvanex.recall;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Reads the device's contacts as the maps that JavaScript gets. A contact map has the keys that
 * createContact and updateContact read, so one that comes back can be passed to updateContact.
 * Raw contacts marked deleted are left out.
 */
public class ContactsProvider {
    /**
     * This fragment is ANDed into every selection, including the Data ones, so those queries need
     * a deleted column on data rows as well.
     */
    private static final String NOT_DELETED = ContactsContract.RawContacts.DELETED + " = 0";

    private final ContentResolver contentResolver;
    /**
     * Raw contacts whose ACCOUNT_TYPE equals this string are the ones getContacts(true) leaves
     * out.
     */
    private final String packageName;

    public ContactsProvider(ContentResolver contentResolver, String packageName) {
        this.contentResolver = contentResolver;
        this.packageName = packageName;
    }

    /** The raw contact's map, or null when there is none. */
    public WritableMap getContactByRawId(String rawContactId) {
        // The id is bound as an argument. An id that matches nothing, or a raw contact marked
        // deleted, gives an empty array and so null.
        WritableArray found = getContacts(ContactsContract.RawContacts._ID + " = ? AND " + NOT_DELETED,
                new String[]{rawContactId});
        // Raw ids are unique, so at most one map is found; the cast is needed because getMap is
        // typed as ReadableMap.
        return found.size() > 0 ? (WritableMap) found.getMap(0) : null;
    }

    /** Every raw contact; with limitToNonAccounts, only those outside this app's account type. */
    public WritableArray getContacts(boolean limitToNonAccounts) {
        if (!limitToNonAccounts) {
            return getContacts(NOT_DELETED, null);
        }
        // The IS NULL branch is needed because in SQL a NULL account type fails "!= ?". Without
        // it, local contacts with no account would drop out as well.
        String accountType = ContactsContract.RawContacts.ACCOUNT_TYPE;
        return getContacts(NOT_DELETED + " AND (" + accountType + " IS NULL OR " + accountType + " != ?)",
                new String[]{packageName});
    }

    /** The contacts that have a phone row of this number. */
    public WritableArray getContactsByPhoneNumber(String phoneNumber) {
        // The number must match as stored: "555-1234" does not find "5551234". A raw contact with
        // two rows of the same number is read, and listed, twice.
        return readContacts(contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ? AND " + NOT_DELETED,
                new String[]{Phone.CONTENT_ITEM_TYPE, phoneNumber}, null));
    }

    /** An array holding the raw contact id of this data row, empty when there is none. */
    public WritableArray getRawContactIdByRawDataId(Integer rawDataId) {
        WritableArray ids = Arguments.createArray();
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data._ID + " = ?", new String[]{String.valueOf(rawDataId)}, null);
        // With no cursor the answer is an empty array, the same as when no row exists.
        if (cursor == null) {
            return ids;
        }
        try {
            // Only the first row is read, since a data id names one row.
            if (cursor.moveToFirst()) {
                ids.pushString(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Only ids are projected; every other field comes from the per-id query in readContact.
     */
    private WritableArray getContacts(String selection, String[] selectionArgs) {
        return readContacts(contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, selection, selectionArgs, null));
    }

    /** The maps of the raw contacts whose ids are the cursor's first column; closes the cursor. */
    private WritableArray readContacts(Cursor cursor) {
        WritableArray contacts = Arguments.createArray();
        if (cursor == null) {
            return contacts;
        }
        try {
            // Each id costs one more Data query, so n contacts take n+1 queries in all.
            while (cursor.moveToNext()) {
                contacts.pushMap(readContact(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /** Builds the map of one raw contact from its name, organisation and phone rows. */
    private WritableMap readContact(String rawContactId) {
        WritableMap contact = Arguments.createMap();
        WritableArray phoneNumbers = Arguments.createArray();
        // The id goes in first, so a raw contact with no data rows still comes back as just its id
        // and an empty phoneNumbers array.
        contact.putString("rawContactId", rawContactId);
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4},
                ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{rawContactId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String mimeType = column(cursor, ContactsContract.Data.MIMETYPE);
                    // A second name or organisation row overwrites the first one's keys. Keys of a
                    // kind with no row are absent from the map rather than null.
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.putString("givenName", column(cursor, StructuredName.GIVEN_NAME));
                        contact.putString("familyName", column(cursor, StructuredName.FAMILY_NAME));
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.putString("company", column(cursor, Organization.COMPANY));
                        contact.putString("jobTitle", column(cursor, Organization.TITLE));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        WritableMap phoneNumber = Arguments.createMap();
                        phoneNumber.putString("number", column(cursor, Phone.NUMBER));
                        // LABEL holds only a custom label, so a number saved with a standard type
                        // and no custom label gives null here.
                        phoneNumber.putString("label", column(cursor, Phone.LABEL));
                        phoneNumbers.pushMap(phoneNumber);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // phoneNumbers is always present, possibly empty, so JavaScript never sees it missing.
        contact.putArray("phoneNumbers", phoneNumbers);
        return contact;
    }

    /**
     * Every column name read here is an alias of a projected column DATA1 to DATA4; for example,
     * GIVEN_NAME is data2 and TITLE is data4. A name outside the projection would give index -1,
     * and getString would fail.
     */
    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }
}

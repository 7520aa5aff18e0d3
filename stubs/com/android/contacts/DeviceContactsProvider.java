// Stand-in for the device's Contacts provider (authority com.android.contacts), which Robolectric
// lacks: raw contacts, their data rows and display photos in SQLite, for the calls the app makes.
// Tests and the start register it with Robolectric.setupContentProvider.
package com.android.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;

public class DeviceContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int DISPLAY_PHOTO = 3;
    private static final int DATA = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/display_photo", DISPLAY_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, aggregation_mode INTEGER, raw_contact_is_read_only INTEGER,"
                        + " display_name_source TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, is_read_only INTEGER)");
                // A data query also sees its raw contact's account and deleted flag.
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, account_name, account_type, deleted"
                        + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A raw_contacts/<id> URI queries here with only the selection given, ignoring the id in
        // the path; the Android Contacts provider limits the query to that raw contact.
        String table = match(uri) == DATA ? "data_view" : "raw_contacts";
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = match(uri) == DATA ? "data" : "raw_contacts";
        long id = helper.getWritableDatabase().insertOrThrow(table, "_id", values);
        return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, table), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = match(uri) == DATA ? "data" : "raw_contacts";
        // The id in a raw_contacts/<id> URI is ignored here as well, so only the selection limits
        // the rows; the Android Contacts provider updates only that raw contact.
        return helper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    /**
     * Data rows are removed. A raw contact is only marked deleted, unless the caller is a sync
     * adapter: then the row and its data go.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = match(uri);
        if (match == DATA) {
            return db.delete("data", selection, selectionArgs);
        }
        if (match == RAW_CONTACT) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)});
        }
        if (!"true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER))) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return db.update("raw_contacts", deleted, selection, selectionArgs);
        }
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")", selectionArgs);
        return db.delete("raw_contacts", selection, selectionArgs);
    }

    /** The raw contact's display photo, a file of its own. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != DISPLAY_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        File photo = new File(getContext().getFilesDir(), "display_photo_" + uri.getPathSegments().get(1));
        // Bytes written here are stored unchanged in a file, with no photo data row; the Android
        // Contacts provider scales the image and records it as the raw contact's photo row.
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the Android Contacts provider returns a MIME type for its
        // raw-contact and data URIs.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }
}

/*
 * Opens the SQLite database named after one account's username and reads or writes its contacts.
 * getAllContacts runs a join that returns one row per phone number and folds those rows into one
 * Contact per id. updateContactRawId writes back the device raw contact id that a Contact carries.
 * The public db handle is closed by the caller (SyncAdapter), not by this class.
 */
package com.lanvanex.recall;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvanex.recall.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;

public class DataAccess {
    private static final String TABLE_CONTACTS = "Contacts_copy";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";

    public SQLiteDatabase db = null;

    public DataAccess(Context context, String username) {
        // The file lives in the app's databases directory. Without the create flag, opening a file
        // that does not exist throws SQLiteException.
        String DBLoc = context.getDatabasePath(username).getAbsolutePath();
        Log.d("DataAccess", "DBLoc = " + DBLoc);
        this.db = SQLiteDatabase.openDatabase(DBLoc, null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        Log.d("DataAccess", "DB = " + db);
    }

    // Getting all Contacts
    public HashMap<Integer, Contact> getAllContacts() {
        // These are inner joins, so a contact with no phone number, or whose number's label id has
        // no match, yields no rows. Column 5, the label text, is selected but never read.
        String selectQuery = "select cc.id, forename, surname, jobtitle, number, text, rawContactId from Contacts_copy cc"
                + " join PhoneNumbers pn on pn.contact_id = cc.id"
                + " join PhoneNumberLabels pnl on pn.label_id = pnl.id";

        Cursor cursor = this.db.rawQuery(selectQuery, null);
        Log.d("DataAccess", "rawQuery = " + cursor);
        // looping through all rows; one entry per contact id, collecting its phone numbers
        HashMap<Integer, Contact> contacts = new HashMap<Integer, Contact>();

        if (cursor != null)
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Contact contact = null;
                        String id;
                        String forename;
                        String surname;
                        String jobtitle;
                        String number;
                        String rawId;

                        id = cursor.getString(0);
                        forename = cursor.getString(1);
                        surname = cursor.getString(2);
                        jobtitle = cursor.getString(3);
                        number = cursor.getString(4);
                        rawId = cursor.getString(6);
                        // A null or non-numeric id makes parseInt throw. The catch below then ends
                        // the loop, and the contacts gathered so far are returned.
                        contact = contacts.get(Integer.parseInt(id));
                        // The first row for an id builds the Contact from that row's names and raw
                        // id; later rows only add their number. For example, rows (7, 111) and (7,
                        // 222) give one Contact 7 with numbers [111, 222].
                        if (contact == null) {
                            ArrayList<String> phonenumbers = new ArrayList<>();
                            phonenumbers.add(number);

                            contact = new Contact(id, forename, surname, jobtitle, phonenumbers, rawId);
                            contacts.put(Integer.parseInt(id), contact);
                        } else {
                            ArrayList<String> phonenumbers = contact.getPhonenumbers();
                            phonenumbers.add(number);
                            contact.setPhonenumbers(phonenumbers);
                            contacts.put(Integer.parseInt(id), contact);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        // Returns an empty map when the cursor is null or the query returns no rows.
        return contacts;
    }

    public boolean updateContactRawId(Contact contact) {

        // The raw id and contact id are bound as ? arguments in that order.
        String updateQuery = "UPDATE " + TABLE_CONTACTS
                + " SET rawContactId = ?"
                + " WHERE id = ?";

        Cursor cursor = db.rawQuery(updateQuery, new String[]{
                contact.getRawContactId(), contact.getId()});
        Log.d("DataAccess", "rawQuery = " + cursor);
        if (cursor != null) {
            try {
                // the statement only runs once the cursor is stepped
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            // Returns true whenever a cursor came back, whether or not any row matched the id.
            return true;
        }

        return false;
    }

}

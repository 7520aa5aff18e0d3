/*
 * Bridges a React Native app to the Android contacts provider. JavaScript can create, update,
 * delete and look up raw contacts held under a caller-supplied account, and each phone number can
 * also get custom message and voice data rows. Writes collect ContentProviderOperation objects
 * into a list and apply them as one batch against the contacts authority, mostly through URIs that
 * carry the sync-adapter query flag. Contact maps returned after a write, and all lookups, come
 * from a ContactsProvider built each time from a content resolver and the package name. A static
 * context set by the constructor is shared with the static createNativeContact, and list and
 * lookup queries run on AsyncTask's serial executor and reply through callbacks.
 */
package com.lanvanex.recall;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AccountContactManagerModule extends ReactContextBaseJavaModule {

    /**
     * Static so the static createNativeContact can reach it; it holds whichever context the most
     * recently constructed instance received.
     */
    private static ReactApplicationContext reactContext;
    //application context
    AccountContactManagerModule(ReactApplicationContext context) {
        super(context);
        // Until this runs, reactContext is null, and createNativeContact returns an error map and
        // updateContact and deleteContact report an error instead of writing.
        reactContext = context;
    }

  /**
   * Custom data-row MIME types. They are written as DATA1..DATA3 rows next to each phone row,
   * removed and rewritten on update, and matched in doesAccountRawIdExist.
   */
  private static String MESSAGE_MIME_TYPE = "vnd.android.cursor.item/com.lanvanex.recall.message";
  private static String VOICE_MIME_TYPE = "vnd.android.cursor.item/com.lanvanex.recall.voice";

    /**
     * Builds one batch: the raw contact at index 0, then name, organization and per-number rows
     * that back-reference index 0 for their raw contact id. The id parsed from result[0] is used
     * to attach a launcher-image photo and to fetch the returned map. On a batch failure it
     * returns a map whose "error" key holds the exception text. Example: two numbers, no
     * isOutGoingBusinessContact key and inboundOnly false give 3 + 2 × 3 = 9 operations; with
     * inboundOnly "true" the count is 3 + 2 × 2 = 7.
     */
    public static WritableMap createNativeContact(String accountName, String accountType, ReadableMap contact, Context ctx) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      Log.w("Contact Module Create Contact", contact.toString());

        // Checked before any field is read, because the photo step and the final lookup below both
        // use reactContext.
        if (reactContext == null) {
            WritableMap errResults = Arguments.createMap();
            errResults.putString("error - reactContext ", null);
            return errResults;
        }

        String givenName = null;
        if (contact.hasKey("givenName")) {
            givenName = contact.getString("givenName");
        }
        String familyName = null;
        if (contact.hasKey("familyName")) {
            familyName = contact.getString("familyName");
        }
        String company = null;
        if (contact.hasKey("company")) {
            company = contact.getString("company");
        }
        String jobTitle = null;
        if (contact.hasKey("jobTitle")) {
            jobTitle = contact.getString("jobTitle");
        }      
      
        // The flag is read as a string and becomes true only when it equals "true" ignoring case,
        // so "TRUE" counts and "yes" or a missing key leave it false.
        String inboundOnlyStr = "false";
        if (contact.hasKey("inboundOnly")) {
          Log.w("Contact Module - hasKey = yes", "yes");
          inboundOnlyStr = contact.getString("inboundOnly");
        }
        boolean inboundOnly  = false;
        if ("true".equalsIgnoreCase(inboundOnlyStr)) 
          inboundOnly = true;
        Log.w("Contact Module - inboundOnlyStr = ", inboundOnlyStr);          

        ReadableArray phoneNumbers = null;
        if (contact.hasKey("phoneNumbers")) {
            phoneNumbers = contact.getArray("phoneNumbers");
        }

        // pNums stays null when no phoneNumbers key is present, and the later loop is guarded by
        // the same null check, so it is never read in that case.
        PhoneNumber[] pNums = null;
        int pmCount = 0;
        if (phoneNumbers != null) {
            pmCount = phoneNumbers.size();
            pNums = readPhoneNumbers(phoneNumbers);
        }


        // The raw-contact and data URIs both carry the sync-adapter flag and the invisible-local
        // directory parameter. The read-only columns set below are honored only for sync-adapter
        // callers.
        Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
          .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
          .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.LOCAL_INVISIBLE))
          .build();                

          Uri dataUri =
            ContactsContract.Data.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.LOCAL_INVISIBLE))
                    .build();

      // Must stay first: every later insert uses withValueBackReference(..., 0) to take this row's
      // new id, and result[0] is parsed for the id after the batch.
      ops.add(ContentProviderOperation
        .newInsert(rawContactUri)
        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
        .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
        .withValue(ContactsContract.RawContacts.RAW_CONTACT_IS_READ_ONLY,true)
        .withValue(ContactsContract.RawContacts.DISPLAY_NAME_SOURCE, "Re:Call")
        .build());


      // Given and family name may be null when the keys are absent; the row is inserted anyway, as
      // is the organization row below.
      ops.add(ContentProviderOperation.newInsert(dataUri)
              .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
              .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
              .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName)
              .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName)
              .withValue(ContactsContract.CommonDataKinds.StructuredName.IS_READ_ONLY,true)
              .build());

        ops.add(ContentProviderOperation.newInsert(dataUri)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle)
                .withValue(ContactsContract.CommonDataKinds.Organization.IS_READ_ONLY,true)
                .build());

        // Phone rows use TYPE_CUSTOM, so the label built by readPhoneNumbers is what is shown as
        // the number's type.
        if (phoneNumbers != null) {
            for (int pc = 0; pc < pmCount; pc++) {
                PhoneNumber tPhone = pNums[pc];
                ops.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tPhone.Number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, tPhone.Label)
                        .withValue(ContactsContract.CommonDataKinds.Phone.IS_READ_ONLY,true)
                        .build());

                // Only whether the key exists is checked, not its value, so any value, even false,
                // suppresses both the message and the voice rows.
                if (!contact.hasKey("isOutGoingBusinessContact")) {
                  // DATA1 holds the number, DATA2 the given name and DATA3 an action caption built
                  // from the number, for example "Message 555" for the number 555.
                  ops.add(ContentProviderOperation.newInsert(dataUri)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MESSAGE_MIME_TYPE)
                    .withValue(ContactsContract.Data.DATA1, tPhone.Number)
                    .withValue(ContactsContract.Data.DATA2, givenName)
                    .withValue(ContactsContract.Data.DATA3, "Message " + tPhone.Number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.IS_READ_ONLY,true)
                    .build());

                  // Inbound-only contacts get a message row but no voice row for each number.
                  if (!inboundOnly) {
                    ops.add(ContentProviderOperation.newInsert(dataUri)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, VOICE_MIME_TYPE)
                        .withValue(ContactsContract.Data.DATA1, tPhone.Number)
                        .withValue(ContactsContract.Data.DATA2, givenName)
                        .withValue(ContactsContract.Data.DATA3, "Call " + tPhone.Number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.IS_READ_ONLY,true)
                        .build());
                    }
                }
            }
        }

        // Stays empty when the batch returns no results, and then no photo is written.
        String newRawContactId = "";

        try {

            // applyBatch runs the operations in list order, which is why the back-references to
            // index 0 resolve to the raw contact inserted first.
            ContentProviderResult[] result = ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            if (result != null && result.length > 0) {
                // result[0] belongs to the raw-contact insert, and its URI ends in the new raw
                // contact id.
                newRawContactId = String.valueOf(ContentUris.parseId(result[0].uri));
                Log.v("Contact Module - adding contact rawContactId", newRawContactId);
            }


        } catch (Exception e) {
            Log.v("Contact Module - error adding contact", e.toString());
            WritableMap results = Arguments.createMap();
            results.putString("error", e.toString());
            return results;
        }

      if (newRawContactId != "") {
        if (newRawContactId!= "-1") {
          // getThumbnailBitmap tries the path as a file first and then as an asset; when both fail
          // it returns null and the photo step is skipped.
          Bitmap thumbnail = getThumbnailBitmap(reactContext,"images/ic_launcher.png");
          if (thumbnail != null) {
            byte[] newPhoto = toByteArray(thumbnail);

            // Targets the display-photo directory of the new raw contact, opened read-write, so
            // the PNG bytes are written straight into the contact's photo.
            Uri selectedRawContactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(newRawContactId)), ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);

            try {
              AssetFileDescriptor fd = reactContext.getContentResolver().openAssetFileDescriptor(selectedRawContactPhotoUri, "rw");

              OutputStream os = fd.createOutputStream();
              os.write(newPhoto);
              os.close();
              fd.close();
            } catch (IOException e) {
              // photo write failures are ignored
            }

          }
        }
      }
      // Built from ctx's resolver but reactContext's package name; the resulting map, or whatever
      // ContactsProvider returns for the id, is the method's result.
      ContentResolver cs = ctx.getContentResolver();
      String tPackage = reactContext.getPackageName();

      ContactsProvider cp = new ContactsProvider(cs, tPackage);
      return cp.getContactByRawId(newRawContactId);
   
    }

    @ReactMethod
    public void createContact(String accountName, String accountType, ReadableMap contact, Promise promise) {
      // The promise resolves with the returned map even when it holds an "error" key, so
      // JavaScript must check for that key itself.
      WritableMap results = createNativeContact(accountName, accountType, contact, reactContext);
      promise.resolve(results);
    }

    /**
     * Replies through the callback as (error) or (null, contact). Name and organization rows are
     * updated in place. Phone, message and voice rows are replaced only when a phoneNumbers key is
     * sent, and are left untouched otherwise.
     */
    @ReactMethod
    public void updateContact(ReadableMap contact, Callback callback) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Log.v("Contact Module Update Contact", contact.toString());

        if (reactContext == null) {
            callback.invoke("React Context is null");
            return;
        }

        // rawContactId is required; it is read again for each selection and insert below, not just
        // through this variable.
        String lookupKey = contact.getString("rawContactId");
        Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();

        Uri dataUri =
            ContactsContract.Data.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.LOCAL_INVISIBLE))
                    .build();

        String givenName = null;
        if (contact.hasKey("givenName")) {
            givenName = contact.getString("givenName");
        }
        String familyName = null;
        if (contact.hasKey("familyName")) {
            familyName = contact.getString("familyName");
        }
        String company = null;
        if (contact.hasKey("company")) {
            company = contact.getString("company");
        }
        String jobTitle = null;
        if (contact.hasKey("jobTitle")) {
            jobTitle = contact.getString("jobTitle");
        }
        // Same string rule as on create: true only for the text "true", ignoring case.
        boolean inboundOnly = contact.hasKey("inboundOnly") && "true".equalsIgnoreCase(contact.getString("inboundOnly"));

        ReadableArray phoneNumbers = null;
        if (contact.hasKey("phoneNumbers")) {
            phoneNumbers = contact.getArray("phoneNumbers");
        }

        PhoneNumber[] pNums = null;
        int pmCount = 0;
        if (phoneNumbers != null) {
            pmCount = phoneNumbers.size();
            pNums = readPhoneNumbers(phoneNumbers);
        }
       
        // Matches the row by raw contact id and MIME type, so an update changes nothing when no
        // such row exists; the update does not insert one.
        ops.add(ContentProviderOperation.newUpdate(dataUri)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID+ "=? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{ contact.getString("rawContactId"), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.IS_READ_ONLY,true)
                .build());

        ops.add(ContentProviderOperation.newUpdate(dataUri)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID+ "=? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{ contact.getString("rawContactId"), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})

                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle)
                .withValue(ContactsContract.CommonDataKinds.Organization.IS_READ_ONLY,true)
                .build());

        // The three deletes come before the inserts in the list, so the rows inserted for the new
        // numbers are not removed by them.
        if (phoneNumbers != null) {

            // Phone.MIMETYPE names the same "mimetype" column as Data.MIMETYPE, so each delete
            // removes every row of one MIME type for this raw contact.
            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact.getString("rawContactId")})
                    .build());

            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{ MESSAGE_MIME_TYPE, contact.getString("rawContactId")})
                    .build());

            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[]{VOICE_MIME_TYPE, contact.getString("rawContactId")})
                    .build());            


            for (int pc = 0; pc < pmCount; pc++) {
                PhoneNumber tPhone = pNums[pc];
                // The raw contact id is given as a plain value here, since it already exists and
                // there is no batch insert to back-reference.
                ops.add(ContentProviderOperation.newInsert(dataUri)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.getString("rawContactId"))
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tPhone.Number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, tPhone.Label)
                        .withValue(ContactsContract.CommonDataKinds.Phone.IS_READ_ONLY,true)
                        .build());


                // As on create, the voice row is left out when inboundOnly is "true".
                if (!contact.hasKey("isOutGoingBusinessContact")) {
                  ops.add(ContentProviderOperation.newInsert(dataUri)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.getString("rawContactId"))
                    .withValue(ContactsContract.Data.MIMETYPE, MESSAGE_MIME_TYPE)
                    .withValue(ContactsContract.Data.DATA1, tPhone.Number)
                    .withValue(ContactsContract.Data.DATA2, givenName)
                    .withValue(ContactsContract.Data.DATA3, "Message " + tPhone.Number)
                    .build());

                  if (!inboundOnly) {
                    ops.add(ContentProviderOperation.newInsert(dataUri)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, contact.getString("rawContactId"))
                      .withValue(ContactsContract.Data.MIMETYPE, VOICE_MIME_TYPE)
                      .withValue(ContactsContract.Data.DATA1, tPhone.Number)
                      .withValue(ContactsContract.Data.DATA2, givenName)
                      .withValue(ContactsContract.Data.DATA3, "Call " + tPhone.Number)
                      .build());
                  }


                }
            }
        }

        try {

            ContentResolver cs = reactContext.getContentResolver();
            // Runs every operation as one batch; any exception lands in the outer catch and
            // reaches the callback as its string.
            ContentProviderResult[] result = cs.applyBatch(ContactsContract.AUTHORITY, ops);

            // The map is fetched again after the write, so the callback gets the provider's
            // current state, not the input map.
            if (result != null && result.length > 0) {
                String tPackage = getReactApplicationContext().getPackageName();
              try {
                ContactsProvider cp = new ContactsProvider(cs, tPackage);
                callback.invoke(null, cp.getContactByRawId(contact.getString("rawContactId")));
              }
              catch(Exception e) {
                callback.invoke(e.toString());
                Log.v("Contact Module - error updating contact", e.toString());
              }
            } else {
                // Reached only when applyBatch returns an empty or null array.
                callback.invoke(null, null);
            }

        } catch (Exception e) {
            callback.invoke(e.toString());
            Log.v("Contact Module - error updating contact", e.toString());
        }

    }

    /**
     * Removes a raw contact by id. With onlyIfMatchingAccountInfo true, the account type and name
     * must match as well. Resolves true or false, or rejects with "Delete Contact Error" and the
     * cause.
     */
    @ReactMethod
    public void deleteContact(String accountName, String accountType, String recordID, boolean onlyIfMatchingAccountInfo, Promise promise) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Log.v("Contact Module Delete Contact", recordID);
        if (reactContext == null) {
            Log.v("React Context is null", null);
            promise.reject("Delete Contact Error");
            return;
        }

        // Sync-adapter URI used for the second delete. The first delete goes through the plain
        // URI, where the provider marks the row deleted; the sync-adapter delete then removes it.
        Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();

        //delete the contact
        String sel = "";
        String[] selArgs;
        // When the flag is true, the id must also match the account type and name. When it is
        // false, the id alone selects the row.
        if (onlyIfMatchingAccountInfo) {
            selArgs = new String[]{recordID, accountType, accountName};
            sel = ContactsContract.RawContacts._ID + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?";
        } else {
            selArgs = new String[]{recordID};
            sel = ContactsContract.RawContacts._ID + "=?";
        }


        ops.add(ContentProviderOperation
          .newDelete(ContactsContract.RawContacts.CONTENT_URI)
          .withSelection(sel, selArgs)
          .build());

        //delete again as sync adapter
        ops.add(ContentProviderOperation
          .newDelete(rawContactUri)
          .withSelection(sel, selArgs)
          .build());


        try {

            ContentProviderResult[] result = reactContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            // applyBatch returns one result per operation, so the length tracks the two operations
            // rather than how many rows matched; per-operation row counts are in each result's
            // count.
            if (result != null && result.length > 0) {
                promise.resolve(true);
            } else {
                promise.resolve(false);

            }


        } catch (Exception e) {
            promise.reject("Delete Contact Error", e);
            Log.v("Contact Module - error adding contact", e.toString());
        }


    }

    /**
     * Encodes as PNG. PNG is lossless, so the quality argument of 100 has no effect on the output.
     */
    public static byte[] toByteArray(Bitmap bitmap) {

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      return baos.toByteArray();
    }
      /**
       * Returns null when filePath is neither a readable file nor an asset; an asset read error is
       * printed and swallowed.
       */
      private static Bitmap getThumbnailBitmap(Context ctx, String filePath) {
        // A relative path such as "images/ic_launcher.png" usually fails here as a file, so the
        // asset lookup below is the path that finds it.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
        try {
            AssetManager assetManager = ctx.getAssets();
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
      }

    /**
     * Returns a copy of uri with the sync-adapter flag set to "true" when isSyncOperation is true,
     * and the same uri otherwise.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }
    /**
     * Runs on the calling thread, not on an AsyncTask. A null lookup result becomes the error
     * "Contact not found", and any exception becomes its string as the only callback argument.
     */
    @ReactMethod
    public void getContactByRawId(String rawContactId, Callback callback) {
      try {
        ContentResolver cs = getReactApplicationContext().getContentResolver();
        String tPackage = getReactApplicationContext().getPackageName();
        ContactsProvider cp = new ContactsProvider(cs, tPackage);
        WritableMap cRequested = cp.getContactByRawId(rawContactId);
        if ( cRequested == null) {
            callback.invoke("Contact not found", null);
        } else {
            callback.invoke(null, cRequested);
        }
      }
      catch(Exception e) {
        callback.invoke(e.toString());
      }


    }
    /**
     * Passes false to getAllContacts, so ContactsProvider.getContacts is asked without the
     * non-account limit.
     */
    @ReactMethod
    public void getAll(Callback callback) {


        getAllContacts(false, callback);


    }
    /**
     * Passes true, so ContactsProvider.getContacts is asked for the non-account subset.
     */
    @ReactMethod
    public void getAllNonAccount(Callback callback) {


        getAllContacts(true, callback);


    }
    /**
     * The query runs in doInBackground and the callback is invoked from that background thread
     * with (null, contacts). There is no catch, so a query exception does not reach the callback.
     */
    private void getAllContacts(boolean limitToNonAccounts, Callback callback) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ContentResolver cs = getReactApplicationContext().getContentResolver();
                String tPackage = getReactApplicationContext().getPackageName();

                ContactsProvider cp = new ContactsProvider(cs, tPackage);

                WritableArray contacts = cp.getContacts(limitToNonAccounts);

                callback.invoke(null, contacts);

                return null;
            }
        };

        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this call, the
        // phone-number lookup, the data-id lookup and the existence check all queue behind one
        // another.
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
    /**
     * Looks up contacts through ContactsProvider.getContactsByPhoneNumber on the serial executor
     * and replies with (null, array).
     */
    @ReactMethod
    public void getContactsByPhoneNumber(String phoneNumber, Callback callback) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ContentResolver cs = getReactApplicationContext().getContentResolver();
                String tPackage = getReactApplicationContext().getPackageName();
                ContactsProvider cp = new ContactsProvider(cs, tPackage);
                WritableArray contacts = cp.getContactsByPhoneNumber(phoneNumber);

                callback.invoke(null, contacts);
                return null;
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }


    /**
     * Maps a data-row id to raw contact ids through ContactsProvider on the serial executor,
     * replying with (null, array).
     */
    @ReactMethod
    public void getRawContactIdByRawDataId(Integer rawDataId, Callback callback) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ContentResolver cs = getReactApplicationContext().getContentResolver();
                String tPackage = getReactApplicationContext().getPackageName();
                ContactsProvider cp = new ContactsProvider(cs, tPackage);
                WritableArray rawContactIds = cp.getRawContactIdByRawDataId(rawDataId);
                callback.invoke(null, rawContactIds);
                return null;
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }


  /**
   * Wraps the static existence check for JavaScript and runs it on the serial executor, replying
   * with (null, boolean).
   */
  @ReactMethod
  public void doesAccountRawIdExistRN(String rawId, Callback callback) {

    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        ContentResolver cs = getReactApplicationContext().getContentResolver();
        boolean exists = AccountContactManagerModule.doesAccountRawIdExist(rawId, cs);
        callback.invoke(null, exists);
        return null;
      }
    };

    asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

  }

  /**
   * True when the raw contact has at least one message or voice data row. A raw contact with only
   * name or phone rows counts as absent. The query uses the plain data URI, without the
   * sync-adapter flag.
   */
  static public boolean doesAccountRawIdExist(String rawId, ContentResolver cs) {
    Uri dataUri = ContactsContract.Data.CONTENT_URI;
    String[] lphoneColumns = new String[] {
      ContactsContract.Data.RAW_CONTACT_ID,
      ContactsContract.Data.MIMETYPE,
      ContactsContract.Data.DATA1};

    Cursor cursorPhone = null;
    try {
      // The raw id is bound as an argument. The two MIME types are module constants placed in the
      // selection as quoted literals.
      cursorPhone = cs.query(
        dataUri,
        lphoneColumns,
        "raw_contact_id = ? AND (mimetype = '" + VOICE_MIME_TYPE + "' OR mimetype = '" + MESSAGE_MIME_TYPE + "')",
        new String[]{rawId},
        null);

      // moveToNext on a fresh cursor is true only when at least one row matched; a null cursor
      // counts as no match.
      return (cursorPhone != null && cursorPhone.moveToNext());
    } finally {
      if (cursorPhone != null) {
        cursorPhone.close();
      }
    }
  }        



    /**
     * JavaScript reaches this module under this name in NativeModules.
     */
    @Override
    public String getName() {
        return "AccountContactManager";
    }


    /**
     * One PhoneNumber per entry. Each entry must carry a number. The array order is kept, so
     * pNums[i] matches phoneNumbers[i].
     */
    private static PhoneNumber[] readPhoneNumbers(ReadableArray phoneNumbers) {
        // The array is sized from the input, so an empty phoneNumbers array gives an empty result,
        // and the callers then add no phone rows.
        PhoneNumber[] pNums = new PhoneNumber[phoneNumbers.size()];
        for (int pc = 0; pc < pNums.length; pc++) {
            String tNum = phoneNumbers.getMap(pc).getString("number");
            if (phoneNumbers.getMap(pc).hasKey("label")) {
                String tLabel = phoneNumbers.getMap(pc).getString("label");
                // With a label, the prefix ends in " - ", so a label "Work" becomes the prefix, a
                // dash, and "Work".
                pNums[pc] = new PhoneNumber(tLabel, tNum,"Re:Call - ");
            } else {
                // Without a label, the empty label and the bare prefix make the stored label just
                // the prefix.
                pNums[pc] = new PhoneNumber("", tNum,"Re:Call");
            }
        }
        return pNums;
    }

    /**
     * Holds one number and its display label ready for a Phone row; Number and Label are read
     * directly by the batch builders.
     */
    private static class PhoneNumber {
        String Number;
        String Label;

        public PhoneNumber(String label, String number,String phoneLabelPrefix) {
            this.Number = number;
            // A null, empty or whitespace-only prefix leaves the label as given; any other prefix
            // is put in front of it, for example prefix "A - " with label "Home" gives "A - Home".
            if (phoneLabelPrefix==null || phoneLabelPrefix=="" || phoneLabelPrefix.trim().isEmpty()) {
              this.Label = label;
            } else {
              this.Label = phoneLabelPrefix.concat(label);
            }
            
        }
    }

}

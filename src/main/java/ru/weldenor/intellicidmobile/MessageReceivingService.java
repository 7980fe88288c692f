/*
 * Turns an incoming-call lookup result into a temporary phone contact and a history row.
 * processIncomingBundle parses the "incoming" JSON from broadcast extras and builds a display name
 * from brand and region. It clears earlier contacts tagged with the service email and adds a new
 * one through addContact, stores the text under IncomingMessage, and appends a row to
 * HistoryTable. The static prefs field is set only in onCreate, so bundles that arrive before the
 * service has been created are ignored. On the first launch, onCreate also starts RegistrationTask
 * and clears the first-launch flag.
 */
package ru.weldenor.intellicidmobile;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceivingService extends Service {

    static final String TAG = MessageReceivingService.class.getSimpleName();
    com.google.android.gms.gcm.b gcmManager;
    /**
     * Static so the static processing methods can use it. It is the same DefFinderSettings file
     * where ServicePushReceiver reads IncomingMessage and addContact.
     */
    static SharedPreferences prefs;

    protected static void processIncomingBundle(Bundle extras) {
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            for (String key : extras.keySet()) {

                // Keys other than "incoming" are ignored.
                switch (key) {

                    case "incoming":

                        try {
                            // A malformed payload, or one missing brand, region or phoneNumber,
                            // throws JSONException. The whole entry is then skipped: no contact,
                            // preference or history row is written.
                            JSONObject jsonObject = new JSONObject(extras.getString("incoming"));

                            Log.w(TAG, jsonObject.toString());

                            // String.valueOf plus removing double quotes turns any JSON value into
                            // plain text. phoneNumber keeps its brackets and quotes here because
                            // addContact strips them itself.
                            String brand = String.valueOf(jsonObject.get("brand")).replaceAll("\"", "");
                            String region = String.valueOf(jsonObject.get("region")).replaceAll("\"", "");
                            String phoneNumber = String.valueOf(jsonObject.get("phoneNumber"));

                            String name = brand + ", " + region;

                            addContact(name, phoneNumber);

                            // Written before the history insert. ServicePushReceiver.getResponse
                            // reads this key, and its IDLE branch removes it.
                            editor.putString("IncomingMessage", brand + "\n" + region);
                            editor.apply();

                            // The phone number is stored exactly as it came in the JSON, including
                            // any brackets and quotes.
                            saveHistory(brand, region, phoneNumber);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    private static void addContact(String displayName, String number) {

        // A JSON array such as ["79001234567", "79007654321"] prints with brackets and quotes.
        // Stripping ], [, ', " and spaces leaves "79001234567,79007654321", which splits into two
        // numbers.
        String[] allPhones = number.replaceAll("\\]", "").replaceAll("\\[", "").replaceAll("'", "").replaceAll("\"", "").replaceAll(" ", "").split(",");

        // Four fixed bytes are decoded as UTF-8 into a short label that prefixes the display name.
        byte[] emoji = new byte[]{
                (byte) 0xF0, (byte) 0x9F, (byte) 0x8F, (byte) 0xA2
        };

        String beginningLabel = new String(emoji, Charset.forName("UTF-8"));

        // A contact is inserted only when removeOldContacts returns false. It returns true only
        // when deleting tagged contacts threw for one number and no later number's delete pass
        // finished normally.
        if (!removeOldContacts(allPhones)) {

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // A null account type and name create a device-local raw contact. The following rows
            // link to it through back reference 0, the index of this first operation.
            operations.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            operations.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, beginningLabel + " " + displayName)
                    .build());

            // This fixed work email is the tag that removeOldContacts and ServicePushReceiver
            // search for to find and delete these contacts.
            operations.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Email.DATA, "contacts@lookup-service.example")
                    .withValue(
                            ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());

            // Each split number becomes one mobile phone row with a leading "+". An empty number
            // string splits into one empty element and gives a row of just "+".
            for (String singleNumber : allPhones) {

                operations.add(ContentProviderOperation.
                        newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + singleNumber)
                        .withValue(
                                ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }

            try {

                // applyBatch runs the operations in order, so the back references resolve. On
                // success, addContact is set true, and the IDLE branch of ServicePushReceiver then
                // deletes the tagged contact.
                ApplicationContextProvider.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("addContact", true);
                editor.apply();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    private static void saveHistory(String brand, String region, String phoneNumber) {

        // Uses the application context because this static method has no service instance. The
        // helper is closed after the single insert.
        HistoryDbHelper dbHelper = new HistoryDbHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // The timestamp is stored in milliseconds since the epoch.
        long timeStamp = System.currentTimeMillis();
        ContentValues cv = new ContentValues();

        cv.put("timestamp", timeStamp);
        cv.put("brand", brand);
        cv.put("region", region);
        cv.put("phoneNumber", phoneNumber);

        database.insert("HistoryTable", null, cv);
        dbHelper.close();
    }

    /**
     * For each number, it asks PhoneLookup whether any contact matches. If one does, every contact
     * carrying the tag email is deleted by its lookup key, not only the matched one.
     */
    private static boolean removeOldContacts(String[] allPhones) {

        boolean isRemoved = false;

        if (allPhones != null) {

            for (String phone : allPhones) {

                // Uri.encode escapes the number so characters such as "+" stay inside one path
                // segment.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
                Cursor cursor = ApplicationContextProvider.getContext().getContentResolver().query(uri, projection, null, null, null);

                try {
                    if (cursor.moveToFirst()) {

                        ContentResolver cr = ApplicationContextProvider.getContext().getContentResolver();

                        // data1 holds the address in email data rows, so this selects the rows
                        // that carry the tag.
                        String selection = "data1 = ? ";
                        String[] selectionArgs = {"contacts@lookup-service.example"};
                        String[] lookupProjection = {"lookup"};
                        Cursor lookupCursor = cr.query(ContactsContract.Data.CONTENT_URI, lookupProjection, selection, selectionArgs, null);

                        try {

                            while (lookupCursor.moveToNext()) {
                                String lookupKey = lookupCursor.getString(lookupCursor.getColumnIndex("lookup"));
                                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                System.out.println("The uri is " + contactUri.toString());
                                // Deleting through the contact lookup URI removes the whole
                                // aggregated contact, not only the tagged data row.
                                cr.delete(contactUri, null, null);
                            }
                            // After the loop the cursor is past its end, so this check closes it
                            // and records false.
                            if (!lookupCursor.moveToNext()) {
                                lookupCursor.close();
                                isRemoved = false;
                            }
                        } catch (Exception e) {
                            isRemoved = true;
                        }
                    }
                }
                finally {
                    // The PhoneLookup cursor is closed on every path, including when the inner
                    // delete pass throws.
                    if(cursor != null)
                        cursor.close();
                }
            }
        }

        return isRemoved;
    }

    private void runInitialSetup() {
        // RegistrationTask runs asynchronously with this service as its context. onCreate marks
        // the first launch as done right after starting it, not after it finishes.
        RegistrationTask registrationTask = new RegistrationTask(this);
        registrationTask.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        prefs = getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // On API levels above Gingerbread, the handle is replaced by a MODE_MULTI_PROCESS one
            // for the same file, so values written by other processes are loaded again.
            prefs = getSharedPreferences("DefFinderSettings", Context.MODE_MULTI_PROCESS);
        }

        gcmManager = com.google.android.gms.gcm.b.a(this.getBaseContext());
        // Same key and default as in MainDef, so a missing flag counts as a first launch.
        Boolean isFirstLaunch = prefs.getBoolean(getString(R.string.first_launch), true);

        if (isFirstLaunch) {

            runInitialSetup();
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean(getString(R.string.first_launch), false);
            editor.apply();
        }
    }

}

package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), part of the device
 * that Robolectric does not bring. Holds contacts in memory with the calls the app makes: inserts
 * of raw contacts and their data rows (as applyBatch hands them on), phone lookups by number,
 * queries of data rows, and deletes by lookup key. A contact's id and lookup key are its raw
 * contact's id. Register it with Robolectric.setupContentProvider(ContactsProvider.class,
 * ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, CAST(raw_contact_id AS TEXT) AS lookup,"
                + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id"
                + " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name FROM data");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("raw_contacts") && !table.equals("data")) throw new IllegalArgumentException(uri.toString());
        return Uri.withAppendedPath(uri, String.valueOf(db.insertOrThrow(table, "_id", values)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(0);
        if (kind.equals("data")) return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
        if (!kind.equals("phone_lookup")) throw new IllegalArgumentException(uri.toString());
        // phone_lookup/NUMBER: the phones that stand for the same number, however written
        String number = uri.getLastPathSegment();
        String[] columns = projection != null ? projection : new String[] {"_id", "number", "display_name"};
        MatrixCursor found = new MatrixCursor(columns);
        try (Cursor phones = db.rawQuery("SELECT raw_contact_id AS _id, data1 AS number, display_name FROM view_data"
                + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'", null)) {
            while (phones.moveToNext()) {
                if (!PhoneNumberUtils.compare(phones.getString(1), number)) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) row[i] = phones.getString(phones.getColumnIndexOrThrow(columns[i]));
                found.addRow(row);
            }
        }
        return found;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // contacts/lookup/LOOKUP_KEY
        if (!uri.getPath().startsWith("/contacts/lookup/")) throw new IllegalArgumentException(uri.toString());
        String[] rawContact = {uri.getPathSegments().get(2)};
        db.delete("data", "raw_contact_id = ?", rawContact);
        return db.delete("raw_contacts", "_id = ?", rawContact);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(uri.toString());
    }
}

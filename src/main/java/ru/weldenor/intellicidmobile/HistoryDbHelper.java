/*
 * Opens the local SQLite history database: one table of lookups keyed by a unique timestamp with
 * brand, region and phone number, rebuilt empty on any version change, and trimmable to the last
 * thirty days.
 */
package ru.weldenor.intellicidmobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

public class HistoryDbHelper extends SQLiteOpenHelper {

    //Название файла DB
    public static final String DATABASE_NAME = "HistoryDB.db";

    //Версия БД
    private static final int  DATABASE_VERSION = 1;

    public HistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on timestamp makes a second insert with the same timestamp fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS HistoryTable (timestamp INTEGER UNIQUE NOT NULL,brand TEXT,region TEXT,phoneNumber TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS HistoryTable");
        onCreate(db);
    }

    public void deleteOldRecords(SQLiteDatabase db){
        // 30 days: 2592000000 ms.
        long timeDiff = 30 * DateUtils.DAY_IN_MILLIS;
        // The cut-off is in epoch milliseconds, so stored timestamps must be too; a row exactly at
        // the cut-off stays because the test is strictly less.
        long thirtyDaysBack = System.currentTimeMillis() - timeDiff;
        final String deleteSQL = "DELETE FROM HistoryTable WHERE timestamp < " + thirtyDaysBack;
        db.execSQL(deleteSQL);
    }
}

/*
 * Loads search history rows newer than the chosen period from the local database, newest first, as
 * a list of string maps.
 */
package ru.weldenor.intellicidmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryReader {

    private final static String tag = HistoryReader.class.getSimpleName();

    SharedPreferences preferences;

    public ArrayList loadHistory(Context context) {

        HistoryDbHelper dbHelper = new HistoryDbHelper(context);

        SQLiteDatabase rdb = dbHelper.getReadableDatabase();

        // Each map holds timestamp, brand, region and phoneNumber as strings. The timestamp is
        // kept in the form the cursor returns it.
        ArrayList<HashMap<String, String>> searchHistory = new ArrayList();

        String[] projection = {"timestamp",
                "brand",
                "region",
                "phoneNumber"};

        long currentTime = (System.currentTimeMillis());

        preferences = ApplicationContextProvider.getContext().getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);

        String selection = "timestamp > ?";
        // The cutoff is now minus history_period, which defaults to one day. With a week stored
        // (604800000 ms), only rows whose timestamp is greater than now - 604800000 are returned.
        String[] selectionArgs = {
                String.valueOf(currentTime - preferences.getLong("history_period", DateUtils.DAY_IN_MILLIS))
        };

        String sortOrder =
                "timestamp DESC";

        String searchTable = "HistoryTable";

        Cursor c = rdb.query(searchTable, projection, selection, selectionArgs, null, null, sortOrder);

        // Moves to the first row so the do-while reads it before calling moveToNext.
        c.moveToFirst();

        int dateIndex = c.getColumnIndex("timestamp");

        int brandIndex = c.getColumnIndex("brand");

        int regionIndex = c.getColumnIndex("region");

        int numberIndex = c.getColumnIndex("phoneNumber");

        // An empty cursor has no first row to read: no rows, an empty list.
        if (c.getCount() > 0) do {

            HashMap<String, String> searchResult = new HashMap<>();

            String searchDate = c.getString(dateIndex);

            String searchBrand = c.getString(brandIndex);
            String searchRegion = c.getString(regionIndex);
            String searchNumber = c.getString(numberIndex);

            searchResult.put("timestamp", searchDate);
            searchResult.put("brand", searchBrand);
            searchResult.put("region", searchRegion);
            searchResult.put("phoneNumber", searchNumber);

            searchHistory.add(searchResult);

        } while (c.moveToNext());

        // The cursor and the helper are both closed before returning. The maps already hold the
        // read strings, so the list does not need the open cursor.
        c.close();
        dbHelper.close();

        return searchHistory;

    }

}

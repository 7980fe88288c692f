/*
 * Reloads the history off the main thread and binds it to the list, passing data through MainDef's
 * fields rather than the task result. doInBackground reads the rows into MainDef.historyItems and
 * adds a formatted dateTime to each map; onPostExecute then either installs a new HistoryAdapter
 * and hides the empty-history label, or clears the adapter and shows the label, hiding the spinner
 * in both cases.
 */
package ru.weldenor.intellicidmobile;

import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.TimeZone;

class HistoryLoadTask extends AsyncTask<Void, Void, Void> {

    final MainDef mainDef;
    HistoryReader historyReader;
    HashMap item;

    HistoryLoadTask(MainDef mainDef) {
        historyReader = new HistoryReader();
        this.mainDef = mainDef;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mainDef.spinner = mainDef.findViewById(R.id.history_spinner);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // If the read throws CursorIndexOutOfBoundsException, the assignment is skipped and
            // historyItems keeps whatever list it held before.
            mainDef.historyItems = historyReader.loadHistory(mainDef);
        } catch (CursorIndexOutOfBoundsException ciob) {
            ciob.printStackTrace();
        }
        if (mainDef.historyItems != null && mainDef.historyItems.size() != 0) {
            for (int i = 0; i < mainDef.historyItems.size(); i++) {
                // item is a field reused for every row; each map is changed in place.
                item = (HashMap) mainDef.historyItems.get(i);
                String timestamp = (String) item.get("timestamp");
                // Drops the last three digits, turning epoch milliseconds into seconds:
                // "1500000000123" becomes "1500000000".
                String timestampWithoutMillis = timestamp.substring(0, timestamp.length() - 3);
                int timestampWithoutMillisInt = Integer.valueOf(timestampWithoutMillis);
                String dateTime = MainDef.formatTimestamp(timestampWithoutMillisInt -
                        TimeZone.getDefault().getRawOffset() / DateUtils.HOUR_IN_MILLIS);
                item.put("dateTime", dateTime);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mainDef.refreshLayout.a()) mainDef.refreshLayout.setRefreshing(false);
        if (mainDef.historyItems != null && mainDef.historyItems.size() != 0) {
            TextView emptyTextView = mainDef.findViewById(R.id.textView_emptyHistory);
            emptyTextView.setVisibility(View.GONE);
            mainDef.historyAdapter = new HistoryAdapter(mainDef, mainDef.historyItems, R.layout.row, new String[] {
                    "brand",
                    "region",
                    "timestamp"}, new int[] {
                    R.id.NAME_CELL,
                    R.id.TIME_CELL
            });
            mainDef.historyList.setAdapter(mainDef.historyAdapter);
            mainDef.spinner.setVisibility(View.GONE);
        } else {
            TextView emptyTextView = mainDef.findViewById(R.id.textView_emptyHistory);
            // A null adapter clears rows left from an earlier load before the empty label shows.
            mainDef.historyList.setAdapter(null);
            mainDef.spinner.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }
}

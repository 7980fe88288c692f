/*
 * Handles a pull-to-refresh on the history list: with network it turns the indicator on, asks
 * MainDef to load the history, and at once rebinds the list from whatever MainDef.historyItems
 * holds then; without network it turns the indicator off and shows the network error.
 */
package ru.weldenor.intellicidmobile;

import android.support.v4.widget.cd;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

class HistoryRefreshListener implements cd {

    final MainDef mainDef;

    HistoryRefreshListener(MainDef mainDef){
        this.mainDef = mainDef;
    }

    @Override
    public void a() {
        com.a.a.a.a_2.c().a(new com.a.a.a.o("Обновление истории"));
        if (mainDef.isNetworkAvailable()) {
            // HistoryLoadTask.onPostExecute is where the indicator is turned off again after a
            // load.
            mainDef.refreshLayout.setRefreshing(true);
            mainDef.loadHistory();
            // A null or empty list shows the empty-history label and leaves the current adapter in
            // place.
            // Read once: HistoryLoadTask writes the field on its own thread.
            ArrayList historyItems = mainDef.historyItems;
            if (historyItems != null && historyItems.size() != 0) {
                TextView emptyTextView = mainDef.findViewById(R.id.textView_emptyHistory);
                // INVISIBLE, unlike the GONE used by HistoryLoadTask, keeps the label's space in
                // the layout.
                emptyTextView.setVisibility(View.INVISIBLE);
                mainDef.historyAdapter = new HistoryAdapter(mainDef, historyItems, R.layout.row, new String[] {
                        "brand",
                        "region",
                        "timestamp"}, new int[] {
                        R.id.NAME_CELL,
                        R.id.TIME_CELL
                });
                mainDef.historyList.setAdapter(mainDef.historyAdapter);
            } else {
                TextView emptyTextView = mainDef.findViewById(R.id.textView_emptyHistory);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mainDef.refreshLayout.setRefreshing(false);
            mainDef.showNetworkError();
        }
    }
}

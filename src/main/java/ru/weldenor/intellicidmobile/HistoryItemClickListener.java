/*
 * Opens the detail screen for a tapped history row: with the network available it copies the row
 * map's fields into extras of an intent for HistoryInfo and starts it; otherwise it shows
 * MainDef's network error.
 */
package ru.weldenor.intellicidmobile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    final MainDef mainDef;

    HistoryItemClickListener(MainDef mainDef) {
        this.mainDef = mainDef;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mainDef.isNetworkAvailable()) {
            Intent intent = new Intent(mainDef, HistoryInfo.class);
            // The row's item comes from the list the adapter shows, which a reload in progress does
            // not touch.
            HashMap item = (HashMap) parent.getItemAtPosition(position);
            String timestamp = (String) item.get("timestamp");
            // dateTime is the formatted time HistoryLoadTask adds to each map; if it is absent,
            // get returns null and a null extra is passed on.
            String dateTime = (String) item.get("dateTime");
            String brand = (String) item.get("brand");
            String region = (String) item.get("region");
            String phoneNumber = (String) item.get("phoneNumber");

            intent.putExtra("cDate", dateTime);
            intent.putExtra("cTimestamp", timestamp);
            intent.putExtra("cBrand", brand);
            intent.putExtra("cRegion", region);
            intent.putExtra("cPhoneNumber", phoneNumber);
            mainDef.startActivity(intent);
        } else {
            mainDef.showNetworkError();
        }
    }
}

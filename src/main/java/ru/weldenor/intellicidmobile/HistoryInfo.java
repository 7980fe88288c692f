/*
 * Shows one history entry. It reads the date, brand, region and phone number from the launching
 * intent's extras, puts the first three into text views, and gives the number to a
 * CallHistoryListener on the call button. The home action closes the screen.
 */
package ru.weldenor.intellicidmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

public class HistoryInfo extends android.support.v7.app.q {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historyinfo);

        TextView historyInfoDescr = findViewById(R.id.info_descr);
        TextView historyInfoName = findViewById(R.id.info_name);
        TextView historyInfoDate = findViewById(R.id.info_date);
        Button callButton = findViewById(R.id.info_callnumber_history_button);

        final Intent intent = getIntent();

        // These extra keys must match the ones the launching code puts into the intent, and a
        // missing extra yields null.
        String date = intent.getStringExtra("cDate");
        String name = intent.getStringExtra("cBrand");
        // The region extra fills the description view; the name view gets the brand.
        String descr = intent.getStringExtra("cRegion");
        String phoneNumber = intent.getStringExtra("cPhoneNumber");

        historyInfoName.setText(name);
        historyInfoDescr.setText(descr);
        historyInfoDate.setText(date);
        callButton.setOnClickListener(new CallHistoryListener(this, phoneNumber));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the home press as handled, so the superclass does not
                // process it again.
                this.finish(); // close this activity and return to preview activity (if there is any)
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }
}

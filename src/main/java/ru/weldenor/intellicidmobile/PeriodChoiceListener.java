/*
 * Stores the history period picked in HistoryPeriodDialog, then closes that dialog.
 */
package ru.weldenor.intellicidmobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

class PeriodChoiceListener implements DialogInterface.OnClickListener {

    final HistoryPeriodDialog dialog;
    final SharedPreferences preferences;
    SharedPreferences.Editor editor;

    PeriodChoiceListener(HistoryPeriodDialog dialog, SharedPreferences preferences) {
        this.dialog = dialog;
        this.preferences = preferences;
        editor = this.preferences.edit();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // HistoryPeriodDialog preselects this index next time, so the order of R.array.date_array
        // must match these cases.
        editor.putInt("history_period_checked_item", which);
        switch (which) {
            case 0:
                editor.putLong("history_period", DateUtils.DAY_IN_MILLIS);
                editor.apply();
                break;
            case 1:
                editor.putLong("history_period", DateUtils.WEEK_IN_MILLIS);
                editor.apply();
                break;
            case 2:
                // DAY_IN_MILLIS is a long, so 30 days (2592000000 ms, beyond the int range) is
                // computed without overflow.
                editor.putLong("history_period", DateUtils.DAY_IN_MILLIS * 30);
                editor.apply();
                break;
        }
        this.dialog.dismiss();

    }

}

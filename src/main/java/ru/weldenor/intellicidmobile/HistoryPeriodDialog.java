/*
 * Shows a single-choice list of history periods with the last choice preselected. The stored index
 * is read from the DefFinderSettings preferences, and index 0 is used when none is stored.
 */
package ru.weldenor.intellicidmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class HistoryPeriodDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences preferences = ApplicationContextProvider.getContext().getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE);

        int checkedItem = preferences.getInt("history_period_checked_item", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.choose_period)
                .setSingleChoiceItems(R.array.date_array, checkedItem, new PeriodChoiceListener(this, preferences));
        return builder.create();
    }

}

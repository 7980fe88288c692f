/*
 * Click listener that holds a MainDef and, on every click, opens its history period dialog; the
 * clicked view is ignored.
 */
package ru.weldenor.intellicidmobile;

import android.view.View;

/**
 * Forwards the click to MainDef.showPeriodDialog.
 */
class HistoryPeriodClickListener implements View.OnClickListener {

    final MainDef mainDef;

    HistoryPeriodClickListener(MainDef mainDef){
        this.mainDef = mainDef;
    }

    @Override
    public void onClick(View v) {
        mainDef.showPeriodDialog();
    }
}

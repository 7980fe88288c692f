package ru.weldenor.intellicidmobile;

import android.view.View;

/**
 * Forwards the click to MainDef.showPeriodDialog.
 */
class ActionClickListener implements View.OnClickListener {

    final MainDef mainDef;

    ActionClickListener(MainDef mainDef){
        this.mainDef = mainDef;
    }

    @Override
    public void onClick(View v) {
        mainDef.showPeriodDialog();
    }
}

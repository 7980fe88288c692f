/*
 * Opens the Policy screen from the main screen, putting true under "isStartedFromMD"; the start
 * screen's listener passes false instead.
 */
package ru.weldenor.intellicidmobile;

import android.content.Intent;
import android.view.View;

class PolicyOpenListener implements View.OnClickListener {

    final MainDef mainDef;

    PolicyOpenListener(MainDef mainDef){
        this.mainDef = mainDef;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mainDef, Policy.class);
        intent.putExtra("isStartedFromMD", true);
        mainDef.startActivity(intent);
    }
}

/*
 * Places a phone call to a number from the history screen when its button is pressed.
 */
package ru.weldenor.intellicidmobile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CallHistoryListener implements View.OnClickListener {

    final String phoneNumber;
    final HistoryInfo screen;

    CallHistoryListener(HistoryInfo screen, String phoneNumber) {
        this.screen = screen;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {

        com.a.a.a.a_2.c()
                .a(new com.a.a.a.o("Звонок на мобильный (История)"));

        Intent callTo = new Intent(Intent.ACTION_CALL);
            // replaceFirst swaps the first '7' anywhere in the string, not only a leading one:
            // "79123456789" dials "89123456789", and "+79123456789" dials "+89123456789".
            callTo.setData(Uri.parse("tel:" + phoneNumber.replaceFirst("7", "8")));
            screen.startActivity(callTo);
    }

}

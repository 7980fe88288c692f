/*
 * Handles the phone-confirmation button on the start screen: it reduces the typed number to digits
 * and, when exactly 11 remain, sets the first to 7 and runs a CheckNumberTask with a preferences
 * editor; any other length shows the start screen's error.
 */
package ru.weldenor.intellicidmobile;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

class ConfirmPhoneClickListener implements View.OnClickListener {

    final StartActivity activity;

    ConfirmPhoneClickListener(StartActivity activity){
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {

        com.a.a.a.a_2.c().a(new com.a.a.a.o("Подтверждение номера/отправка смс"));
        // The editor is only handed to CheckNumberTask; nothing is written or applied here.
        SharedPreferences.Editor currentEditor = activity.preferences.edit();

        //оставляем только цифры
        String phoneNumber = ((EditText) activity.findViewById(R.id.editPhoneText)).getText().
                toString().replaceAll("\\D","");

        // Example: "8 (912) 345-67-89" becomes "89123456789", then "79123456789"; ten or twelve
        // digits go to the error.
        if (phoneNumber.length() == 11){
            StringBuilder stringBuilder = new StringBuilder(phoneNumber);
            stringBuilder.setCharAt(0, '7');
            phoneNumber = stringBuilder.toString();
            CheckNumberTask sendSMSTask = new CheckNumberTask(this, currentEditor, phoneNumber);
            sendSMSTask.execute();
        }else {
            activity.showOnCreateError();
        }
    }
}

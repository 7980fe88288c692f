/*
 * Opens a chooser for writing to the developers: builds an ACTION_SEND intent with one recipient
 * and a fixed Russian subject and starts it from the main screen.
 */
package ru.weldenor.intellicidmobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

class EmailFeedbackListener implements View.OnClickListener {

    final MainDef mainDef;

    EmailFeedbackListener(MainDef mainDef){
        this.mainDef = mainDef;
    }

    @Override
    public void onClick(View v) {
        SpannableString email = new SpannableString("feedback@support.example");
        email.setSpan(new UnderlineSpan(), 0, email.length(), 0);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Письмо разработчикам IntelliCID (Android)");
        try {
            // If no installed app can handle the chooser, startActivity throws
            // ActivityNotFoundException, which becomes a long toast saying no email client is
            // installed.
            mainDef.startActivity(
                    Intent.createChooser(intent, "Отправить сообщение"));
        } catch (ActivityNotFoundException ex){
            Toast.makeText(mainDef, "Не установлено ни одного email клиента.", Toast.LENGTH_LONG).show();
        }
    }
}

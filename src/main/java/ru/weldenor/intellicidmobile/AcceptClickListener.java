/*
 * Handles the SMS code button: after passing an event to com.a.a.a.a_2.c(), it starts
 * CheckCodeTask if a network is active, otherwise it shows the network error dialog.
 */
package ru.weldenor.intellicidmobile;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {

    final StartActivity activity;

    AcceptClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        com.a.a.a.a_2.c()
                .a(new com.a.a.a.o("Проверка кода"));
        if (activity.isNetworkAvailable()) {
            // A new task for each press, since an AsyncTask instance can execute only once.
            CheckCodeTask checkCodeTask = new CheckCodeTask(this);
            checkCodeTask.execute();
        } else {
            activity.showNetworkError();
        }

    }

}

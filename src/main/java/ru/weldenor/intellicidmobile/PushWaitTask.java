/*
 * Waits for a non-empty response from the receiver and shows it in the shared ServicePushReceiver
 * toast. doInBackground rechecks the response up to three times with two-second sleeps; if it is
 * still empty, onPostExecute hands this task to a PushPollTimerTask that the receiver's timer runs
 * every second, which reads and writes this task's response field.
 */
package ru.weldenor.intellicidmobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class PushWaitTask extends AsyncTask<Void,Void,Void> {

    final ServicePushReceiver receiver;
    String response;
    Boolean finished = false;
    final View view;
    final TextView textView;


    PushWaitTask(final ServicePushReceiver receiver, TextView textView, View view){
        this.receiver = receiver;
        this.textView = textView;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        response = receiver.getResponse();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Worst case is three sleeps, about six seconds; the value read after the last sleep is
        // checked in onPostExecute, not in the loop.
        for (int i = 0; i<3; i++) {
            if (!response.equals("")) {
                finished = true;
                break;
            } else {
                try {
                    Thread.sleep(2000);
                    response = receiver.getResponse();
                } catch (InterruptedException e) {
                    // An interrupted sleep skips that attempt's refresh but still uses up one of
                    // the three.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        //Если ответ уже есть, показываем его; если service после 3 попыток не ответил, то запускаем таймер
        if (!response.equals("")) {
            textView.setText(response);
            ServicePushReceiver.toast.setGravity(receiver.toastPosition, 0, 0);
            ServicePushReceiver.toast.setDuration(Toast.LENGTH_LONG);
            ServicePushReceiver.toast.setView(view);
            ServicePushReceiver.toast.show();
        }else{
            receiver.pollTask = new PushPollTimerTask(this);
            receiver.timer.scheduleAtFixedRate(receiver.pollTask, 0, 1000);
        }
    }
}

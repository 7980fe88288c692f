package ru.weldenor.intellicidmobile;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.TimerTask;

class PushPollTimerTask extends TimerTask {

    final PushWaitTask parent;

    PushPollTimerTask(PushWaitTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Ticks come on the timer's thread: the view and the toast are touched on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this);
            return;
        }
        // While running, each tick refreshes the shared response and shows the first non-empty
        // one. When isRinging is false, the timer and toast are cancelled.
        if (ServicePushReceiver.isRinging) {
            parent.response = parent.receiver.getResponse();
            if (!parent.response.equals("")) {
                parent.textView.setText(parent.response);
                ServicePushReceiver.toast.setGravity(parent.receiver.toastPosition, 0, 0);
                ServicePushReceiver.toast.setDuration(Toast.LENGTH_LONG);
                ServicePushReceiver.toast.setView(parent.view);
                ServicePushReceiver.toast.show();
                // A cancelled java.util.Timer cannot schedule tasks again.
                parent.receiver.timer.cancel();
            }

        } else {
            parent.receiver.timer.cancel();
            ServicePushReceiver.toast.cancel();
        }
    }
}

/*
 * Asks the server, through SmsSendClient, to send a confirmation SMS to the entered number while a
 * progress dialog is shown. On success the number is saved under "number" through the editor the
 * caller gave, and the flipper moves on to the next page. On any failure the network error dialog
 * is shown and the flow stays on this page.
 */
package ru.weldenor.intellicidmobile;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import java.io.IOException;

class CheckNumberTask extends AsyncTask<Void, Void, Void> {

    final ConfirmPhoneClickListener owner;
    /**
     * Supplied by the owner and applied only on success, so a failed send leaves the stored number
     * as it was.
     */
    final SharedPreferences.Editor editor;
    final String number;
    /**
     * Stays true unless sendSms returns false or throws IOException, or no network is available
     * (then nothing is sent).
     */
    Boolean success = true;

    CheckNumberTask(ConfirmPhoneClickListener owner,
                    SharedPreferences.Editor editor,
                    String number) {
        this.owner = owner;
        this.editor = editor;
        this.number = number;
    }

    @Override
    protected Void doInBackground(Void... none) {
        // Checked on the worker thread. With no network the task counts as failed and no request
        // is made.
        if (owner.activity.isNetworkAvailable()) {
            try {
                boolean connect = new SmsSendClient().sendSms(number);
                if (!connect) {
                    success = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.activity.progressDialog = ProgressDialog.show(owner.activity,
                owner.activity.getString(R.string.loading_header),
                owner.activity.getString(R.string.loading_text), true);
        
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (success) {
            // CheckCodeTask reads this key to build its request.
            editor.putString("number", number);
            editor.apply();
            owner.activity.progressDialog.dismiss();
            // The next-page animations are set before showNext so the move slides forward.
            owner.activity.flipper.setInAnimation(AnimationUtils.loadAnimation(owner.activity, R.anim.go_next_in));
            owner.activity.flipper.setOutAnimation(AnimationUtils.loadAnimation(owner.activity, R.anim.go_next_out));
            owner.activity.flipper.showNext();
        } else {
            owner.activity.showNetworkError();
            owner.activity.progressDialog.dismiss();
        }
    }

}

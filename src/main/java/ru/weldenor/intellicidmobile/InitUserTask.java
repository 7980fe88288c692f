/*
 * Registers the user with the server whose host CheckCodeTask stored under "ip", then opens the
 * main screen. doInBackground fetches init_user. On HTTP 200 it saves the server settings from the
 * JSON body through StartActivity.saveServerSettings, starts MessageReceivingService and sets
 * success. onPostExecute then either moves on to MainDef and finishes the start activity, or
 * dismisses the progress dialog and shows the network error.
 */
package ru.weldenor.intellicidmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

class InitUserTask extends AsyncTask<Void, Void, Void> {

    final StartActivity activity;
    /**
     * True only after a 200 response whose body parsed, once the service has been started.
     */
    Boolean success = false;

    InitUserTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... none) {

        String ip = activity.preferences.getString("ip", "");

        try {
            URL url = new URL("https://" + ip + "/mob/api/v1/app/init/init_user");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setHostnameVerifier(new SystemHostnameVerifier());

            // Any other status skips all of this, so success stays false and onPostExecute shows
            // the network error.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                InputStream inputStream = urlConnection.getInputStream();
                StringBuilder resultJson = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultJson.append(line);
                }

                String json = resultJson.toString();
                // A JSON error ends the task like a failed request: the service is not started,
                // success stays false, and the network error dialog is shown.
                try {
                    activity.saveServerSettings(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                Intent messageReceivingServiceIntent = new Intent(activity, MessageReceivingService.class);
                activity.startService(messageReceivingServiceIntent);
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (success) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.go_next_in));
            activity.flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.go_next_out));
            activity.flipper.showNext();
            Intent mainDefIntent = new Intent(activity, MainDef.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps MainDef off the back stack once the user leaves it.
            mainDefIntent.setFlags(mainDefIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(mainDefIntent);
            // The service is started again here, after doInBackground has already started it.
            Intent messageReceivingServiceIntent = new Intent(activity, MessageReceivingService.class);
            activity.startService(messageReceivingServiceIntent);
            // Finishes whichever StartActivity the static field points at, which is the most
            // recently created one and not necessarily the instance given to this task.
            StartActivity.currentActivity.finish();
        } else {
            activity.progressDialog.dismiss();
            activity.showNetworkError();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Overwrites the shared progressDialog field. CheckCodeTask dismissed its own dialog
        // before calling startInitUser.
        activity.progressDialog = ProgressDialog.show(activity,
                activity.getString(R.string.loading_header),
                activity.getString(R.string.loading_text), true);
    }

}

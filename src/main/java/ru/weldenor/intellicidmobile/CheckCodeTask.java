/*
 * Checks the SMS code the user typed against the server, for the number stored earlier.
 * onPreExecute runs on the UI thread: it shows the progress dialog and reads the code field.
 * doInBackground sends the check and, on HTTP 200, saves the response body under "key".
 * onPostExecute then stores the server host under "ip" and starts user setup. The fields success
 * and noError carry the outcome from the background step to the UI step.
 */
package ru.weldenor.intellicidmobile;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class CheckCodeTask extends AsyncTask<Void, Void, Void>{

    final AcceptClickListener owner;
    /**
     * Set only on HTTP 200, after the key has been saved.
     */
    Boolean success = false;
    /**
     * Becomes false only after an IOException. A 403 or any other status leaves both flags at
     * their start values, so onPostExecute does nothing.
     */
    Boolean noError = true;
    String code;

    CheckCodeTask(AcceptClickListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground (Void... none) {
        try {
            // The number is read from preferences, where CheckNumberTask saved it after the SMS
            // was sent.
            URL url = new URL("https://api.numberinfo.example/mob/api/v1/app/init/check_random/" + owner.activity.preferences.getString("number", "") + "&" + code);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setHostnameVerifier(new SystemHostnameVerifier());

            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                InputStream inputStream = urlConnection.getInputStream();
                StringBuilder resultJson = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                // Lines are joined with no separator, so line breaks in the body are dropped
                // before it is stored.
                while ((line = bufferedReader.readLine()) != null) {
                    resultJson.append(line);
                }

                String answer = resultJson.toString();

                SharedPreferences.Editor keyEditor = owner.activity.preferences.edit();
                keyEditor.putString("key", answer);
                keyEditor.apply();
                success = true;

            } else if(urlConnection.getResponseCode() == HttpsURLConnection.HTTP_FORBIDDEN) {
                owner.activity.showCodeError();
                owner.activity.progressDialog.dismiss();
            } else {
                owner.activity.showSimpleError();
                owner.activity.progressDialog.dismiss();
            }
        } catch (IOException e) {
            e.printStackTrace();
            noError = false;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.activity.progressDialog = ProgressDialog.show(owner.activity,
                owner.activity.getString(R.string.loading_header),
                owner.activity.getString(R.string.loading_text), true);

        EditText enterCode = owner.activity.findViewById(R.id.acceptSMSeditText);
        // Read here rather than in doInBackground, because views belong to the UI thread.
        code = enterCode.getText().toString();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (success) {
            owner.activity.progressDialog.dismiss();
            com.a.a.a.a_2.c().a(new com.a.a.a.o(owner.activity.getString(R.string.singleUser)));
            SharedPreferences.Editor ipSetterEdit = owner.activity.preferences.edit();
            // InitUserTask builds its URL from this value, so it must be written before
            // startInitUser runs.
            ipSetterEdit.putString("ip", "api.numberinfo.example");
            ipSetterEdit.apply();
            if (owner.activity.isNetworkAvailable()) {
                owner.activity.startInitUser();
            } else {
                owner.activity.showNetworkError();
            }
        } else if(!noError) {
            owner.activity.progressDialog.dismiss();
            owner.activity.showNetworkError();
        }
    }

}

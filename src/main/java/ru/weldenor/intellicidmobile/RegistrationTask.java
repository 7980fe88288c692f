/*
 * Registers the device for push messages on a background thread. Host, paths, account number and
 * key come from the "DefFinderSettings" preferences, which are also stored in the static
 * MessageReceivingService.prefs. After the second call, the first-launch flag is written false
 * whether or not that call answered 200, as long as no IOException came first.
 */
package ru.weldenor.intellicidmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/*
 * Задача, работающая в фоне. Посылает запрос к CreatePlaformEndpoint (зарегистрировать endpoint в SNS).
 */

class RegistrationTask extends AsyncTask<Object, Object, Boolean> {

    final MessageReceivingService service;

    RegistrationTask(MessageReceivingService service){
        this.service = service;
    }

    /**
     * Makes two requests in sequence. The first response goes through service.gcmManager.a, and what that
     * returns goes into the second URL.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        InputStream inputStream;
        HttpsURLConnection urlConnection;
        String result = null;
        StringBuilder stringBuilder;
        String response;
        // The static field is overwritten on each run, so other readers of
        // MessageReceivingService.prefs get this instance.
        MessageReceivingService.prefs = service.getSharedPreferences(
                "DefFinderSettings", Context.MODE_PRIVATE);
        String number = MessageReceivingService.prefs.getString("number", "");
        String ip = MessageReceivingService.prefs.getString("ip","");
        String googleProjectNumber = MessageReceivingService.prefs.getString("google_project_number", "");
        String createPlatformEndpoint = MessageReceivingService.prefs.getString("create_platform_endpoint", "");
        String appKey = MessageReceivingService.prefs.getString("key","");
        try {
            // ip, googleProjectNumber and number are joined directly with no separator; only the
            // key is set off by "&".
            URL url1 = new URL("https://" + ip + googleProjectNumber + number + "&" + appKey);
            // ключ приложения в лог не пишем
            Log.w(MessageReceivingService.TAG, "https://" + ip + googleProjectNumber + number + "&***");

            urlConnection = (HttpsURLConnection) url1.openConnection();
            urlConnection.setHostnameVerifier(new SystemHostnameVerifier());
            // Any status but 200 leaves result null, so the second request is skipped and the
            // first-launch flag stays as it was.
            if(urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK){
                inputStream = urlConnection.getInputStream();
                // преображаем входящий поток в строку
                stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String inputString;
                while ((inputString = bufferedReader.readLine()) != null)
                    stringBuilder.append(inputString);
                // Эта строка является ответом сервера в виде строки
                result = stringBuilder.toString();
                bufferedReader.close();
                inputStream.close();
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result !=null) {
            try {
                response = service.gcmManager.a(result);
                // The second URL carries the returned value, the literal "GCM", the number and the
                // key; the POST sends no body.
                URL url = new URL("https://" + ip + createPlatformEndpoint + response + "&GCM&" + number + "&" + appKey);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(new SystemHostnameVerifier());
                urlConnection.setRequestMethod("POST");

                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    Log.w(MessageReceivingService.TAG, inputStream.toString());
                    inputStream.close();
                    Log.w(MessageReceivingService.TAG, "SNS Registered");
                }

                SharedPreferences.Editor currentEditor = MessageReceivingService.prefs.edit();

                // The preference key is taken from the first_launch string resource, not a
                // literal.
                currentEditor.putBoolean(service.getString(R.string.first_launch), false);

                // apply writes the change asynchronously, without waiting for disk.
                currentEditor.apply();
                urlConnection.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // True is returned in every case, so the result does not tell success from failure.
        return true;
    }
}

/*
 * Asks the service to send a confirmation SMS by POSTing with no body to a path that ends in the
 * number, returning true only for HTTP 200.
 */
package ru.weldenor.intellicidmobile;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SmsSendClient {

    private static final String TAG = SmsSendClient.class.getSimpleName();

    //Функция отправки запроса на подтверждение номера и отпраку СМС.
    public boolean sendSms(String number) throws IOException {
        // A boxed Boolean, unboxed on return.
        Boolean result = false;
        URL url = new URL("https://api.service.example/mob/api/v1/app/init/send_sms/" + number);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setHostnameVerifier(new SystemHostnameVerifier());
        urlConnection.setRequestMethod("POST");
        // Any other status returns false; connection and read errors are thrown to the caller as
        // IOException.
        if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            InputStream inputStream = urlConnection.getInputStream();
            Log.w(TAG, inputStream.toString());
            inputStream.close();
            result = true;
        }

        //Закрываем соединение
        urlConnection.disconnect();
        return result;
    }
}

/*
 * Looks up a phone number on the remote service and returns either the reply text or a fixed
 * Russian message. The number is cut to digits, must have exactly 11, and gets 7 as its first
 * digit; the URL then joins host, search prefix, number, account number and key, with "&" before
 * the last two. Only an HTTP 200 replaces the default no-matches text with the body.
 */
package ru.weldenor.intellicidmobile;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NumberLookupClient {

    private static final String TAG = NumberLookupClient.class.getSimpleName();

    public String lookup(String ip, String searchPrefix, String phoneNumber, String number, String key){
        InputStream inputStream;
        String result = "Нет совпадений";
        StringBuilder stringBuilder;
        String sanitizedPhone;
        //оставляем только цифры
        sanitizedPhone = phoneNumber.replaceAll("\\D","");
        if (sanitizedPhone.length() != 11) {
            // Any length but 11 returns the wrong-number text and makes no request.
            result = "Не правильно набран номер";
        } else {
            StringBuilder stringBuilderPhone = new StringBuilder(sanitizedPhone);
            stringBuilderPhone.setCharAt(0, '7');
            sanitizedPhone = stringBuilderPhone.toString();
            try {
                // Example: "8 912 345-67-89" is sent as "79123456789".
                URL url = new URL("https://" + ip + searchPrefix + sanitizedPhone + "&" + number + "&" + key);
                // ключ в лог не пишем
                Log.w(TAG, "https://" + ip + searchPrefix + sanitizedPhone + "&" + number + "&***");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(new SystemHostnameVerifier());

                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    stringBuilder = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputString;
                    while ((inputString = bufferedReader.readLine()) != null)
                        stringBuilder.append(stringBuilder.length() > 0 ? "\n" : "").append(inputString);
                    result = stringBuilder.toString();
                    bufferedReader.close();
                    inputStream.close();
                    //Закрываем соединение
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                // A failed connection or read is only printed; the caller still gets the
                // no-matches text.
                e.printStackTrace();
            }
        }
        return result;
    }
}

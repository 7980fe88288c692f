/*
 * Hostname verifier that logs each host it is asked about and returns whatever the platform's
 * default HttpsURLConnection verifier decides for that host and session.
 */
package ru.weldenor.intellicidmobile;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/* Проверяет имя хоста стандартным верификатором системы.
*/

public class SystemHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {

        Log.i("RestUtilImpl", "Approving certificate for " + hostname);
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}

/*
 * Keeps the application context in a static field so static helpers elsewhere, such as those in
 * MessageReceivingService, can reach the content resolver, and at process start installs a default
 * TLS socket factory for every HttpsURLConnection in the process.
 */
package ru.weldenor.intellicidmobile;

import android.app.Application;
import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ApplicationContextProvider extends Application {

  /**
   * Null until onCreate runs, so getContext returns null if it is called before the application
   * object is created.
   */
  private static Context appContext;

  public static Context getContext(){
    return appContext;
  }

  @Override
  public void onCreate(){
    super.onCreate();
    a.a.a.a.f.a(this, new com.a.a.a_2());
    appContext = getApplicationContext();
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      // A GeneralSecurityException here is only printed, and the platform default factory stays in
      // place.
      sslContext.init(null, new TrustManager[] {new SystemTrustManager()}, null);
      HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
  }
}

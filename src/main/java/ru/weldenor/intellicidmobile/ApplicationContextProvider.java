package ru.weldenor.intellicidmobile;

import android.app.Application;
import android.content.Context;

public class ApplicationContextProvider extends Application {

  private static Context appContext;

  public static Context getContext(){
    return appContext;
  }

  @Override
  public void onCreate(){
    super.onCreate();
    a.a.a.a.f.a(this, new com.a.a.a_2());
    appContext = getApplicationContext();
  }
}

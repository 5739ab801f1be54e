/*
 * Looks up the AppComponent from the application context, which must implement ComponentProvider;
 * otherwise an IllegalArgumentException is thrown.
 */
package com.jalrovik.flo.di;

import android.content.Context;

public class ComponentLocator {

  public static AppComponent getAppComponent(Context context) {
    Context appContext = context.getApplicationContext();
    if (appContext instanceof ComponentProvider) {
      return ((ComponentProvider) appContext).getComponent();
    } else {
      throw new IllegalArgumentException("cannot get components");
    }
  }
}

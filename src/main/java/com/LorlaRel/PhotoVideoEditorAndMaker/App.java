/*
 * Keeps the app-wide default SharedPreferences and starts the Mobile Ads SDK when the process
 * starts. The three Enabled getters read prefs, which is set only in onCreate, so they work only
 * after it has run; each flag is true when its key was never stored.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class App extends Application {

  public boolean isMusicEnabled() {
    return prefs.getBoolean("music", true);
  }

  public boolean isThemeEnabled() {
    return prefs.getBoolean("theme", true);
  }

  public boolean isWaterEnabled() {
    return prefs.getBoolean("water", true);
  }

  SharedPreferences prefs;

  @Override
  public void onCreate() {
    super.onCreate();
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    prefs.edit();
    // The completion callback is empty, so nothing here waits for ad setup to finish.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) { }
    });
  }
}

/*
 * Sets up the phone-side services when the process starts. onCreate registers a SettingsStore with
 * the store container and attaches a listener that starts or stops weather polling whenever the
 * settings change. It then starts battery updates and hands a WatchWidgetView to the widget
 * service. The instance is published from the constructor, so getInstance returns it to any code
 * that runs after the application object is built.
 */
package net.bravazo.smartwatch.mobile.app;

import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.services.BatteryLevelService;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.mobile.widget.WatchWidgetService;
import co.caldevo.library.model.datastores.DataItemStore;

import net.bravazo.smartwatch.mobile.app.widget.WatchWidgetView;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;

public class WatchApplication extends SmartWatchMobileApplication {

  private static final String TAG = "WatchApplication";

  private static WatchApplication sInstance;

  private SettingsStore mSettingsStore;

  private float mScale = 1f;

  public WatchApplication() {
    sInstance = this;
  }

  public float getScale() {
    return mScale;
  }

  public static WatchApplication getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The store is added to the container before the listener is registered. The listener reads
    // mSettingsStore only when it fires, so it sees the field assigned here even though it was
    // created earlier.
    mSettingsStore = new SettingsStore(this);
    getStoreContainer().addStore(mSettingsStore);
    mSettingsStore.registerListener(mSettingsListener);

    WeatherCheckingService.setWeatherEngine(this, 1);
    BatteryLevelService.startUpdates(this);
    // mScale still holds its initial 1 at this point, so the widget view is built with a scale of
    // 1.
    WatchWidgetService.setWidgetView(new WatchWidgetView(this, mScale));
  }

  public SettingsStore getSettingsStore() {
    return mSettingsStore;
  }

  private final DataItemStore.DataItemStoreListener mSettingsListener = new DataItemStore.DataItemStoreListener() {
    @Override
    public void onDataItemStoreUpdated(boolean localChange) {
      // Weather polling runs only while at least one of the four chrono slots shows WEATHER. The
      // localChange flag is ignored.
      if (isWeatherOn(mSettingsStore)) {
        Log.d(TAG, "Starting weather updates.");
        WeatherCheckingService.startUpdates(WatchApplication.this);
      } else {
        Log.d(TAG, "Stopping weather updates.");
        WeatherCheckingService.stopUpdates(WatchApplication.this);
      }
    }
  };

  private static boolean isWeatherOn(SettingsStore settings) {
    return settings.getTopChrono() == ChronoType.WEATHER ||
        settings.getBottomChrono() == ChronoType.WEATHER ||
        settings.getLeftChrono() == ChronoType.WEATHER ||
        settings.getRightChrono() == ChronoType.WEATHER;
  }
}

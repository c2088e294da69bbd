/*
 * Holds the watch-side preferences and three data-item stores, all created in onCreate. Each store
 * is registered in the shared DataItemStoreContainer, so incoming wearable messages and data
 * changes reach it.
 */
package co.caldevo.library.model;

import co.caldevo.library.BasicSmartWatchApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.model.datastores.BatteryStore;
import co.caldevo.library.model.datastores.DataItemStoreContainer;
import co.caldevo.library.model.datastores.DefaultSettingsStore;
import co.caldevo.library.model.datastores.WeatherStore;

public class SmartWatchWearApplication extends BasicSmartWatchApplication {
  private static SmartWatchWearApplication sInstance;

  private SmartWatchPreferences mPreferences;
  private final DataItemStoreContainer mStoreContainer;
  private WeatherStore mWeatherStore;
  private BatteryStore mBatteryStore;
  private DefaultSettingsStore mDefaultSettingsStore;

  /**
   * sInstance is set on construction, so getInstance works at once, but the store and preference
   * getters return null until onCreate has run.
   */
  public SmartWatchWearApplication() {
    sInstance = this;

    // This is the same singleton container that DataItemListenerService updates, which is what
    // links the stores to incoming events.
    mStoreContainer = DataItemStoreContainer.getInstance();
  }

  public static SmartWatchWearApplication getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // sInstance is already this object here, assigned in the constructor.
    mPreferences = new SmartWatchPreferences(sInstance);

    mWeatherStore = new WeatherStore(this);
    // Each store is added to the shared container, which DataItemListenerService asks to update on
    // every received message and data change.
    getStoreContainer().addStore(mWeatherStore);

    mBatteryStore = new BatteryStore(this);
    getStoreContainer().addStore(mBatteryStore);

    mDefaultSettingsStore = new DefaultSettingsStore(this);
    getStoreContainer().addStore(mDefaultSettingsStore);
  }

  public DataItemStoreContainer getStoreContainer() {
    return mStoreContainer;
  }

  public WeatherStore getWeatherStore() {
    return mWeatherStore;
  }

  public BatteryStore getBatteryStore() {
    return mBatteryStore;
  }

  public DefaultSettingsStore getDefaultSettingsStore() {
    return mDefaultSettingsStore;
  }

  public SmartWatchPreferences getPreferences() {
    return mPreferences;
  }

  /**
   * Returns true, marking this application as the watch side.
   */
  @Override
  public boolean isWatch() {
    return true;
  }
}

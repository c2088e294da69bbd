/*
 * Phone-side application object that creates the weather, battery and default-settings stores at
 * startup and adds each to the shared store container. It also registers an event-bus listener
 * that reacts to network changes and watch-awake events. The constructor publishes the instance
 * through a static field, and the nested listener reaches preferences and services through that
 * field. The store getters and getPreferences return null until onCreate has run.
 */
package co.caldevo.library.mobile;

import co.caldevo.library.BasicSmartWatchApplication;
import co.caldevo.library.mobile.events.NetworkStatusChangedEvent;
import co.caldevo.library.mobile.events.WearDeviceAwakeEvent;
import co.caldevo.library.mobile.services.BatteryLevelService;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.datastores.BatteryStore;
import co.caldevo.library.model.datastores.DataItemStoreContainer;
import co.caldevo.library.model.datastores.DefaultSettingsStore;
import co.caldevo.library.model.datastores.WeatherStore;

public class SmartWatchMobileApplication extends BasicSmartWatchApplication {

    /**
     * Set in the constructor, so it is non-null once the framework has built the application;
     * getInstance and the static listener both depend on that.
     */
    private static SmartWatchMobileApplication sInstance;

    /**
     * One container instance shared process-wide; onCreate adds the three stores to it in a fixed
     * order.
     */
    private final DataItemStoreContainer mStoreContainer = DataItemStoreContainer.getInstance();

    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;
    private DefaultSettingsStore mDefaultSettingsStore;
    private SmartWatchPreferences mPreferences;

    public SmartWatchMobileApplication() {
        sInstance = this;
    }

    public static SmartWatchMobileApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWeatherStore = new WeatherStore(this);
        getStoreContainer().addStore(mWeatherStore);

        mBatteryStore = new BatteryStore(this);
        getStoreContainer().addStore(mBatteryStore);

        mDefaultSettingsStore = new DefaultSettingsStore(this);
        getStoreContainer().addStore(mDefaultSettingsStore);

        // Handlers in EventListener read mPreferences, so it is assigned before they are registered.
        mPreferences = new SmartWatchPreferences(this);
        // The listener is a static class holding no reference of its own, so its handlers reach
        // the application through sInstance.
        getEventBus().register(new EventListener());
    }

    public SmartWatchPreferences getPreferences() {
        return mPreferences;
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

    @Override
    public boolean isWatch() {
        // Marks this build as the phone side rather than the watch.
        return false;
    }

    public static class EventListener {

        /**
         * Invoked by the event bus, not called directly, hence the suppressed unused warning.
         */
        @SuppressWarnings("unused")
        public void onEvent(NetworkStatusChangedEvent event) {
            // Weather is checked and the alarm set up only when the new status is connected, so
            // disconnects are ignored.
            if (event.isConnected()) {
                WeatherCheckingService.checkWeatherIfNeeded(sInstance);
                WeatherCheckingService.setupAlarmIfNeeded(sInstance);
            }
        }

        @SuppressWarnings("unused")
        public void onEvent(WearDeviceAwakeEvent event) {
            // Stores the time the watch was last heard from as epoch milliseconds, before
            // rescheduling weather updates.
            sInstance.mPreferences.setLastWatchAwakeReceivedDate(System.currentTimeMillis());
            WeatherCheckingService.setupAlarmIfNeeded(sInstance);

            startPhoneBatteryUpdates();
        }

        private void startPhoneBatteryUpdates() {
            SmartWatchMobileApplication app = SmartWatchMobileApplication.getInstance();
            SmartWatchPreferences prefs = app.getPreferences();
            // Battery updates are requested only when phone battery checking was turned on; that
            // preference defaults to off.
            if (prefs.isPhoneBatteryCheckingOn()) {
                app.startService(BatteryLevelService.createUpdateNowIntent(app));
            }
        }
    }
}

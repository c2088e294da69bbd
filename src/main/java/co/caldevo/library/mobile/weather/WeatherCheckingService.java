/*
 * Phone-side scheduler and worker for weather updates. The static methods keep the on/off flag,
 * interval, engine id and unit in SmartWatchPreferences. They also manage one repeating
 * ELAPSED_REALTIME alarm, whose PendingIntent is found again by re-creating the same intent; the
 * alarm, updateNow and updatePositionNow all start the service with a reason extra. onStartCommand
 * picks a path by reason, each check runs updateWeather on a new thread under a class-wide lock,
 * and stopSelf(startId) releases each start when its check ends.
 */
package co.caldevo.library.mobile.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.datastores.WeatherStore;
import co.caldevo.library.utils.WearableUtils;

import rx.Observable;

/**
 * Keeps the weather store filled for the watch. While updates are on, a repeating alarm starts
 * this service once per update interval. Each start runs one check off the main thread: the
 * position (last known location, or the city picked in the settings), the weather engine, then
 * the store is committed to the watch.
 */
public class WeatherCheckingService extends Service {

    private static final String TAG = "WeatherCheckingService";

    /**
     * Raise it when the alarm's set-up changes, so setupAlarmIfNeeded registers the alarm again.
     */
    private static final int ALARM_VERSION = 1;

    /**
     * Engine ids as stored by setWeatherEngine. OpenWeatherMap is the only engine.
     */
    private static final int ENGINE_OPEN_WEATHER_MAP = 1;

    /**
     * Extra key for the reason code; the three codes below are the only values onStartCommand acts
     * on.
     */
    private static final String INTENT_ARG_REASON = "a";
    private static final int INTENT_REASON_ALARM = 1;
    private static final int INTENT_REASON_UPDATE_NOW = 2;
    private static final int INTENT_REASON_UPDATE_POSITION_NOW = 3;

    /**
     * Created once in onCreate, so every start handled by one service instance uses the same
     * engine.
     */
    private WeatherEngine mWeatherEngine;

    /**
     * Only stores the id; onCreate reads it the next time the service is created.
     */
    public static void setWeatherEngine(Context context, int engineId) {
        getPreferences().setWeatherEngine(engineId);
    }

    public static void startUpdates(Context context) {
        Log.d(TAG, "startUpdates() is called");
        // The flag is stored before setupAlarmIfNeeded, which registers the alarm only while the
        // flag is on.
        getPreferences().setWeatherUpdates(true);
        setupAlarmIfNeeded(context);
        // checkWeatherIfNeeded then checks at once if the stored forecast is already older than
        // the interval.
        checkWeatherIfNeeded(context);
    }

    public static void stopUpdates(Context context) {
        Log.d(TAG, "stopUpdates() is called");
        getPreferences().setWeatherUpdates(false);
        // FLAG_NO_CREATE returns the existing PendingIntent or null, so stopping when no alarm is
        // registered only clears the flag.
        PendingIntent alarmIntent = createAlarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            ((AlarmManager) context.getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return null,
            // which is how setupAlarmIfNeeded later sees the alarm as missing.
            alarmIntent.cancel();
        }
    }

    public static boolean isWeatherUpdateStarted(Context context) {
        return getPreferences().isWeatherUpdatesOn();
    }

    /**
     * While updates are on, registers the alarm when it is missing (e.g. after a reboot) or was
     * registered by an older version.
     */
    public static void setupAlarmIfNeeded(Context context) {
        SmartWatchPreferences prefs = getPreferences();
        // Example: with updates on and ALARM_VERSION 1, a stored alarm version of 0 re-registers
        // even when the alarm exists, while an existing alarm at version 1 is left alone.
        if (prefs.isWeatherUpdatesOn()
                && (createAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) == null
                || prefs.getWeatherUpdatesAlarmVersion() < ALARM_VERSION)) {
            setupAlarm(context);
        }
    }

    /**
     * Checks now when updates are on and the last forecast is older than the update interval.
     */
    public static void checkWeatherIfNeeded(Context context) {
        SmartWatchPreferences prefs = getPreferences();
        // Milliseconds since the stored forecast date. Example: with an interval of 3,600,000 and
        // a forecast from 90 minutes ago, the age is 5,400,000, so a check is started.
        long forecastAge = System.currentTimeMillis()
                - SmartWatchMobileApplication.getInstance().getWeatherStore().getForecastDate();
        if (prefs.isWeatherUpdatesOn() && forecastAge > prefs.getWeatherUpdateInterval()) {
            updateNow(context);
        }
    }

    public static void updateNow(Context context) {
        context.startService(createIntent(context, INTENT_REASON_UPDATE_NOW));
    }

    /**
     * Asks for a fresh position first, then checks.
     */
    public static void updatePositionNow(Context context) {
        context.startService(createIntent(context, INTENT_REASON_UPDATE_POSITION_NOW));
    }

    public static long getUpdateInterval(Context context) {
        return getPreferences().getWeatherUpdateInterval();
    }

    /**
     * A running alarm is registered again with the new interval.
     */
    public static void setUpdateInterval(Context context, long interval) {
        SmartWatchPreferences prefs = getPreferences();
        prefs.setWeatherUpdateInterval(interval);
        if (prefs.isWeatherUpdatesOn()) {
            // Registering again with FLAG_UPDATE_CURRENT replaces the old alarm, because
            // AlarmManager matches alarms by an equal PendingIntent.
            setupAlarm(context);
        }
    }

    public static TemperatureFormat getTemperatureFormat() {
        return getPreferences().getTemperatureFormat();
    }

    /**
     * Stores the unit and tells the watch. Nothing is sent until the result is subscribed to.
     */
    public static Observable<WearableUtils.MessageStatus> setTemperatureFormat(Context context, TemperatureFormat format) {
        getPreferences().setTemperatureFormat(format);
        // Only the path carries the unit; the message payload is null.
        String path = format == TemperatureFormat.FAHRENHEIT ? "/switch_to_fahrenheit" : "/switch_to_celsius";
        return WearableUtils.sendBroadcast(context, path, null);
    }

    private static SmartWatchPreferences getPreferences() {
        return SmartWatchMobileApplication.getInstance().getPreferences();
    }

    private static Intent createIntent(Context context, int reason) {
        return new Intent(context, WeatherCheckingService.class).putExtra(INTENT_ARG_REASON, reason);
    }

    private static PendingIntent createAlarmIntent(Context context, int flags) {
        // Request code 0 and an equal intent every time give the same PendingIntent, so this one
        // call both looks up and creates the single alarm.
        return PendingIntent.getService(context, 0, createIntent(context, INTENT_REASON_ALARM), flags);
    }

    private static void setupAlarm(Context context) {
        SmartWatchPreferences prefs = getPreferences();
        long interval = prefs.getWeatherUpdateInterval();
        // The first run comes one interval from now, not at once. ELAPSED_REALTIME does not wake
        // the device, so a run that falls due during sleep waits until wake-up, and the inexact
        // repeat lets the system shift it.
        Log.d(TAG, "Setting up the weather alarm every " + interval + " ms");
        ((AlarmManager) context.getSystemService(ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval,
                createAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        // Recorded after registering, so setupAlarmIfNeeded stops registering the alarm again.
        prefs.setWeatherUpdatesAlarmVersion(ALARM_VERSION);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int engineId = getPreferences().getWeatherEngine();
        // Any stored id other than 1 still gets OpenWeatherMap, with only a warning.
        if (engineId != ENGINE_OPEN_WEATHER_MAP) {
            Log.w(TAG, "Unknown weather engine " + engineId + ", using OpenWeatherMap.");
        }
        mWeatherEngine = new OpenWeatherMapEngine();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives -1, which falls to the default branch and stops
        // this start without a check.
        int reason = intent == null ? -1 : intent.getIntExtra(INTENT_ARG_REASON, -1);
        switch (reason) {
            case INTENT_REASON_ALARM:
                // Only alarm starts record when the alarm fired, and they do so before the check
                // runs.
                SmartWatchMobileApplication.getInstance().getWeatherStore()
                        .setWeatherAlarmCalledDate(System.currentTimeMillis());
                checkWeather(startId);
                break;
            case INTENT_REASON_UPDATE_NOW:
                checkWeather(startId);
                break;
            case INTENT_REASON_UPDATE_POSITION_NOW:
                requestPosition(startId);
                break;
            default:
                stopSelf(startId);
        }
        // Not sticky: a start killed during a check is not redelivered, and the next alarm starts
        // a new one.
        return START_NOT_STICKY;
    }

    /**
     * With a picked city the check runs at once; else after one fresh position from the network
     * provider.
     */
    private void requestPosition(final int startId) {
        // A fixed city needs no position, so the check runs without a location request.
        if (!getPreferences().isWeatherPositionAutomatic()) {
            checkWeather(startId);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // The delivered location itself is not used; the listener only starts the check, which
            // reads the last known network location.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Runs on the main looper, so checkWeather moves the network work to its own
                    // thread.
                    checkWeather(startId);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // checkWeather still runs, but getLastKnownLocation meets the same missing permission
            // and returns null, so updateWeather returns without checking.
            Log.w(TAG, "No location permission, checking with the last known position.");
            checkWeather(startId);
        }
    }

    private void checkWeather(final int startId) {
        new Thread(TAG) {
            @Override
            public void run() {
                try {
                    // The lock is on the class, so two starts never update the shared store at
                    // once; a second check waits and then runs too.
                    synchronized (WeatherCheckingService.class) {
                        updateWeather();
                    }
                } finally {
                    // In finally so the start is released even if updateWeather throws;
                    // stopSelf(startId) stops the service only when startId is the latest start.
                    stopSelf(startId);
                }
            }
        }.start();
    }

    private void updateWeather() {
        SmartWatchPreferences prefs = getPreferences();
        WeatherStore store = SmartWatchMobileApplication.getInstance().getWeatherStore();
        double lat;
        double lon;
        if (prefs.isWeatherPositionAutomatic()) {
            Location location = getLastKnownLocation();
            if (location == null) {
                Log.d(TAG, "No position known, weather not checked.");
                return;
            }
            lat = location.getLatitude();
            lon = location.getLongitude();
            // The fix's own time rather than now, so the store tells how old the position is.
            store.setWeatherPositionReceivedDate(location.getTime());
        } else {
            lat = prefs.getWeatherLatitude();
            lon = prefs.getWeatherLongitude();
        }
        // The engine fills the store first and the unit goes in afterwards, so a single commit
        // sends both.
        mWeatherEngine.setupWeatherData(lat, lon, store);
        store.setTemperatureFormat(prefs.getTemperatureFormat());
        // No callback, so a failed send is only logged by DataItemStore; its listeners are still
        // told, on the main thread.
        store.commit(null);
    }

    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Reads the network provider only, the same provider that requestPosition refreshes.
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission.");
            return null;
        }
    }
}

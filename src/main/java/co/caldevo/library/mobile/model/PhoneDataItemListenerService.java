/*
 * Receives Wear messages from the watch and dispatches on their path. A watch-awake message
 * connects a Play services client for up to 30 seconds and, the first time, picks a temperature
 * format from the locale and tells the watch. It then posts a WearDeviceAwakeEvent on the
 * application's event bus. The open-application, store and feedback paths start activities from
 * the main thread through mHandler after a brief screen wake lock, and the GPS path refreshes
 * position while weather updates run. The first three paths match exactly, the last two by
 * substring.
 */
package co.caldevo.library.mobile.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.mobile.events.WearDeviceAwakeEvent;
import co.caldevo.library.mobile.ui.activities.ProxyActivity;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.datastores.DataItemListenerService;
import co.caldevo.mobile.library.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneDataItemListenerService extends DataItemListenerService {

    private static final String TAG = PhoneDataItemListenerService.class.getSimpleName();

    private static final String PATH_UPDATE_WEATHER_GPS = "/update_weather_gps";
    private static final String PATH_OPEN_APPLICATION = "/open_application";
    private static final String PATH_WATCH_AWAKE = "/watch_awake";

    /**
     * Bound to the main looper because message callbacks arrive on a background thread; wake locks
     * and activity starts are posted here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        if (messageEvent.getPath().equals(PATH_WATCH_AWAKE)) {
            Log.d(TAG, "Received watch awake message.");

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
            // Blocks this callback thread for up to 30 seconds. On failure the format step is
            // skipped, but the client is still disconnected and the event still posted.
            ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (connectionResult.isSuccess()) {
                SmartWatchPreferences pref = SmartWatchMobileApplication.getInstance().getPreferences();

                // The format is chosen only while unset: exactly Locale.US gives Fahrenheit, any
                // other locale, en_CA included, gives Celsius. Once stored, later awake messages
                // leave it alone.
                if (!pref.containsTemperatureFormat()) {
                    Locale locale = Locale.getDefault();
                    Log.d(TAG, "    ...it doesnt have temperature format set (Locale: " + locale + ")");
                    if (Locale.US.equals(locale)) {
                        Log.d(TAG, "    ...setting temperature format to: " + TemperatureFormat.FAHRENHEIT);
                        pref.setTemperatureFormat(TemperatureFormat.FAHRENHEIT);
                        // Sent back to the node that sent the awake message, so the watch switches
                        // to the phone's format.
                        Wearable.MessageApi.sendMessage(googleApiClient, messageEvent.getSourceNodeId(), "/switch_to_fahrenheit", null);
                    } else {
                        Log.d(TAG, "    ...setting temperature format to: " + TemperatureFormat.CELSIUS);
                        pref.setTemperatureFormat(TemperatureFormat.CELSIUS);
                        Wearable.MessageApi.sendMessage(googleApiClient, messageEvent.getSourceNodeId(), "/switch_to_celsius", null);
                    }
                } else {
                    Log.d(TAG, "    ...it has temperature format set to: " + pref.getTemperatureFormat());
                }
            }
            googleApiClient.disconnect();

            // Posted whether or not the connection succeeded; the application's listener records
            // the awake time, sets up the weather alarm and may start battery updates.
            SmartWatchMobileApplication.getEventBus().post(new WearDeviceAwakeEvent());
        } else if (messageEvent.getPath().equals(PATH_OPEN_APPLICATION)) {
            Log.d(TAG, "Open application message.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
                    // Turns the screen on and releases itself after 5000 ms.
                    powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Open app lock").acquire(5000);
                    // Starts the activity that handles this package's OPEN_APPLICATION action in a
                    // fresh task; NEW_TASK is needed when starting from a service.
                    startActivity(new Intent(getPackageName() + ".action.OPEN_APPLICATION").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            });
        } else if (messageEvent.getPath().equals(PATH_UPDATE_WEATHER_GPS)) {

            // Position is refreshed only when weather updates have already been started.
            if (WeatherCheckingService.isWeatherUpdateStarted(this)) {
                WeatherCheckingService.updatePositionNow(this);
            }
        } else if (messageEvent.getPath().contains("/open_play_store")) {
            openMarket();
        } else if (messageEvent.getPath().contains("/provide_feedback")) {
            composeEmail("feedback@vendor.example", getString(R.string.app_name));
        }
    }

    private void openMarket() {
        // Opens the store page for this app's own package name.
        openInProxy(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName())));
    }

    private void composeEmail(String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + address));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        openInProxy(intent);
    }

    /**
     * Each external target is launched through ProxyActivity from the main thread, after waking
     * the screen for 5000 ms, instead of being started directly.
     */
    private void openInProxy(final Intent intent) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Rate us lock").acquire(5000);
                // The proxy activity reads the intent to forward from the ProxyActivity.ARG_INTENT_TO_OPEN extra.
                startActivity(new Intent(getApplicationContext(), ProxyActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setAction(Intent.ACTION_VIEW).putExtra(ProxyActivity.ARG_INTENT_TO_OPEN, intent));
            }
        });
    }
}

/*
 * Keeps the watch's copy of the phone battery level current while battery checking is on. The
 * static helpers save the on/off flag in preferences and start or stop the service with tagged
 * intents. onStartCommand re-registers a receiver for the sticky battery broadcast, so each start
 * feeds the current level straight into onBatteryLevelChanged. From there, level changes pass a
 * change threshold and a rate limit before being committed to the battery store over a Wearable
 * API client. The service stops itself once the watch has not reported being awake for two hours.
 */
package co.caldevo.library.mobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.model.datastores.BatteryStore;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class BatteryLevelService extends Service {

    /**
     * Extra key that carries one of the two reason codes below; onStartCommand ignores intents
     * whose value matches neither.
     */
    private static final String INTENT_ARG_REASON = "a";
    private static final int INTENT_REASON_START = 1;
    private static final int INTENT_REASON_UPDATE_NOW = 2;

    private static final long MIN_UPDATE_INTERVAL = 1000 * 60 * 30; // 30 minutes
    private static final long STOP_SELF_DURATION = 1000 * 60 * 60 * 2; // 2 hours
    private static final String TAG = BatteryLevelService.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;
    private BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryLevelChanged(intent, false);
        }
    };
    /**
     * Starts at 0, so the first changed level always passes the 30-minute rate limit.
     */
    private long mLastUpdate = 0; // timestamp of last battery level update to the watch, in milliseconds

    /**
     * Calling this when checking is already on sends only the start intent, which re-reads the
     * level under the normal rate limit.
     */
    public static void startUpdates(Context context) {
        Log.d(TAG, "startUpdates() is called");
        SmartWatchPreferences prefs = SmartWatchMobileApplication.getInstance().getPreferences();
        final boolean wasStarted = prefs.isPhoneBatteryCheckingOn();
        prefs.setPhoneBatteryChecking(true);

        context.startService(createStartIntent(context));

        if (!wasStarted) {
            // force update so we get a battery level on the watch as quickly as possible
            context.startService(createUpdateNowIntent(context));
        }
    }

    public static void stopUpdates(Context context) {
        Log.d(TAG, "stopUpdates() is called");
        SmartWatchMobileApplication.getInstance().getPreferences().setPhoneBatteryChecking(false);

        // Passing a start intent only names the component, so its extras play no part in stopping
        // the service.
        context.stopService(createStartIntent(context));
    }

    public static Intent createUpdateNowIntent(Context context) {
        return new Intent(context, BatteryLevelService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_UPDATE_NOW);
    }

    public static Intent createStartIntent(Context context) {
        return new Intent(context, BatteryLevelService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_START);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped and only the default return value applies.
        if (intent != null) {
            final IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            switch (intent.getIntExtra(INTENT_ARG_REASON, -1)) {
                case INTENT_REASON_START:
                    Log.d(TAG, "received start intent");
                    // Unregistering first keeps the receiver registered only once across repeated
                    // start commands, and the wrapper below ignores the case where it was not
                    // registered.
                    unregisterReceiver(mBatteryLevelReceiver);
                    // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest
                    // battery intent and the level is handled at once instead of waiting for the
                    // next change.
                    onBatteryLevelChanged(registerReceiver(mBatteryLevelReceiver, batteryLevelFilter), false);
                    break;

                case INTENT_REASON_UPDATE_NOW:
                    Log.d(TAG, "received update now intent");
                    unregisterReceiver(mBatteryLevelReceiver);
                    // Same as the start case, except sendNow bypasses the rate limit.
                    onBatteryLevelChanged(registerReceiver(mBatteryLevelReceiver, batteryLevelFilter), true);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        // Safe to reach even if no receiver was registered, because the override swallows the
        // IllegalArgumentException.
        unregisterReceiver(mBatteryLevelReceiver);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            // registration failed; report no sticky intent
        }
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // unregisterReceiver may be called more times than registerReceiver, and that's ok
        }
    }

    /**
     * Handles both sticky intents from onStartCommand and live broadcasts; a null intent from a
     * failed registration is ignored.
     */
    private void onBatteryLevelChanged(Intent batteryStatus, boolean sendNow) {
        if (batteryStatus != null) {
            final SmartWatchMobileApplication application = SmartWatchMobileApplication.getInstance();
            final long currentTime = System.currentTimeMillis();
            final long lastWatchAwake = application.getPreferences().getLastWatchAwakeReceivedDate();

            // The service shuts itself down only when a battery event arrives, not on a timer.
            if (currentTime - lastWatchAwake > STOP_SELF_DURATION) {
                Log.d(TAG, "Watch was not awake for " + (currentTime - lastWatchAwake) + "ms. Calling stopSelf().");
                stopSelf();
                return;
            }

            // first read the new batteryPct value
            final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            final float batteryPct;
            // Missing extras are treated as a full battery.
            if (level == -1 || scale == -1) {
                batteryPct = 1.0f;
            } else {
                // For example, level 47 with scale 100 gives 0.47.
                batteryPct = level / (float) scale;
            }
            Log.d(TAG, "Current battery level: " + batteryPct);

            // check if value has changed
            final BatteryStore store = application.getBatteryStore();
            final float oldBatteryPct = store.getPhoneBatteryLevel(1.0f);
            // Changes of 0.005 or less are ignored; with a stored 0.47, a reading of 0.474 is
            // dropped, while 0.48 goes on to the rate check.
            if (Math.abs(batteryPct - oldBatteryPct) > 0.005f) {
                Log.d(TAG, "New battery level value.");

                // check battery rate-limiting, but don't rate-limit intentional updates
                if (sendNow || currentTime - mLastUpdate > MIN_UPDATE_INTERVAL) {
                    Log.d(TAG, "... sending to watch");
                    store.setPhoneBatteryLevel(batteryPct);
                    // The store is written before mLastUpdate changes, so the rate limit counts
                    // only commits that were actually made.
                    store.commit(mGoogleApiClient, null);
                    mLastUpdate = currentTime;
                } else {
                    Log.d(TAG, "... not sending to watch");
                }

            } else {
                Log.d(TAG, "Repeated battery level value.");
            }
        }
    }
}

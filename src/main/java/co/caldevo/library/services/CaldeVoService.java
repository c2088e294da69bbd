/*
 * Provides an abstract base for canvas watch faces that owns a single engine, drives its redraws,
 * and links watch-side state to data stores synced with a phone. onCreate wires the weather,
 * battery and settings stores, the two step sources and a time-tick receiver, and builds the
 * SmartWatchEngine that onCreateEngine hands back. The engine turns visibility and ambient changes
 * into a WatchState. Entering ON messages the connected nodes, may ask for a fresh weather
 * position, and starts step counting; leaving ON stops step counting. Step counts and battery
 * levels are written into stores and committed through the engine's GoogleApiClient. Subclasses
 * hook in through the protected methods and call requestPedometerUpdates or
 * requestBatteryLevelUpdates to opt into those feeds.
 */
package co.caldevo.library.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import co.caldevo.library.model.RateAppPreferences;
import co.caldevo.library.model.SmartWatchWearApplication;
import co.caldevo.library.model.StepsSource;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.TemperatureFormatChangedEvent;
import co.caldevo.library.model.datastores.BatteryStore;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.model.datastores.DataItemStoreContainer;
import co.caldevo.library.model.datastores.DefaultSettingsStore;
import co.caldevo.library.model.datastores.StoreSyncFailedException;
import co.caldevo.library.model.datastores.WeatherStore;
import co.caldevo.library.pedometer.GoogleFitPedometer;
import co.caldevo.library.pedometer.Pedometer;
import co.caldevo.library.pedometer.StepCountReceiver;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.WatchFace.WatchState;
import co.caldevo.library.ui.WatchFaceLayer;
import co.caldevo.library.ui.layers.CompoundBasicLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;
import co.caldevo.library.utils.RefreshRate;
import co.caldevo.wear.library.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A smart watch face service base.
 * <p/>
 * Can display steps taken, current weather conditions and receive updates
 * from the associated weather provider app.
 */
@SuppressLint("WrongCall")
public abstract class CaldeVoService extends CanvasWatchFaceService implements Pedometer.OnStepCountReceivedListener {
    private static final String TAG = "CaldeVoService";

    private static final boolean DEBUG = false;

    /**
     * Hour of day at which the daily step-check alarm first fires; only the hour field is
     * replaced, so minutes and seconds come from the moment the alarm is scheduled.
     */
    private static final int STEPS_CHECK_HOUR = 2;
    /**
     * 60*60*1000 = 3,600,000 ms, one hour; requestGpsForWeather needs both the last received
     * position and the last request to be older than this.
     */
    private static final long WEATHER_GPS_UPDATE_INTERVAL = 60*60*1000;

    /**
     * Message path sent with no payload to every connected node to ask for a new weather position.
     */
    private static final String PATH_UPDATE_WEATHER_GPS = "/update_weather_gps";
    /**
     * Message path sent to every connected node each time the watch state becomes ON.
     */
    private static final String PATH_WATCH_AWAKE = "/watch_awake";

    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;
    private DefaultSettingsStore mSettingsStore;

    private Pedometer mPedometer;
    private GoogleFitPedometer mGoogleFitPedometer;

    private PackageManager mPackageManager;

    private SmartWatchEngine mEngine;
	private boolean mIsRound = false;
    private ScaledDrawable mScaledDrawable;

    /**
     * Starts as DEVICE and is replaced only when the settings store reports a different source.
     */
    private StepsSource mStepsSource = StepsSource.DEVICE;

    /**
     * Reloaded as a whole each time the engine's GoogleApiClient connects.
     */
    private DataItemStoreContainer mStoreContainer;

    /**
     * Kept here because setWatchFaceStyle may run before onCreate builds the engine; onCreate then
     * hands it on.
     */
    private WatchFaceStyle mWatchFaceStyle;

    private AlarmManager mAlarmManager;

    /**
     * Registered only by requestBatteryLevelUpdates. onDestroy unregisters it either way, which
     * the unregisterReceiver override tolerates.
     */
    private final BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            handleBatteryIntent(intent);
        }
    };

    /**
     * Registered in onCreate for ACTION_TIME_TICK, which the system sends once a minute; each tick
     * invalidates the face.
     */
    private final BroadcastReceiver mTimeUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    private final DataItemStore.DataItemStoreListener mWeatherStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
            onWeatherStoreUpdated(mWeatherStore);
        }
    };

    private final DataItemStore.DataItemStoreListener mBatteryStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
            onBatteryStoreUpdated(mBatteryStore);
        }
    };

    /**
     * Acts only when the steps source really changes. The listener is restarted only in the ON
     * state, because otherwise the next switch to ON starts the new source anyway.
     */
    private final DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
            if (mSettingsStore.getStepsSource() != mStepsSource) {
                mStepsSource = mSettingsStore.getStepsSource();
                if (getWatchState() == WatchState.ON) {
                    stopStepsListener();
                    startStepsListener();
                }
            }
        }
    };
    
    /**
     * GoogleFitPedometer reports a single count, so it is passed as both steps and stepsRange.
     */
    private final GoogleFitPedometer.OnGoogleFitStepsReceived mGoogleFitPedometerListener = new GoogleFitPedometer.OnGoogleFitStepsReceived() {
        @Override
        public void onGoogleFitStepsReceived(int count) {
            onStepCountReceived(count, count);
        }
    };

    /**
     * Set by requestPedometerUpdates; while false, startStepsListener does nothing.
     */
    private boolean isPedometerRequested = false;
    /**
     * Reused by checkNotification so each check avoids allocating a Calendar.
     */
    private final Calendar mRateTempCalendar = Calendar.getInstance();

    /**
     * Zero means no baseline yet, so updateTimeWorn only records the time on its first call; the
     * engine's onDestroy resets it to zero.
     */
    private long mLastTimeTick = 0;
    /**
     * Starts at 1f, so a first reading that rounds to 100 percent is not sent. For example 0.995
     * rounds to 100 and is skipped, while 0.8 gives 80 and is sent.
     */
    private float mLastWatchBatteryLevel = 1f;

    /**
     * Called on every time tick; redraws the watch face.
     */
    protected void onTimeTick() {
        // mEngine exists by now because the tick receiver is registered only after onCreate builds
        // the engine.
        mEngine.invalidateWatchFace();
    }

    /**
     * Sets up the default WatchFaceStyle; override to customize it.
     */
    protected void prepareStyle(final WatchFaceStyle.Builder builder) {
        builder.setCardPeekMode(0)
                .setBackgroundVisibility(0)
                .setShowSystemUiTime(false)
                .setCardPeekMode(1)
                .setViewProtection(3)
                .setStatusBarGravity(49)
                .setHotwordIndicatorGravity(49);
    }

    /**
     * Override this method to respond to watch state changes
     */
    protected void onWatchStateChanged(final WatchState newWatchState) {
    }

    /**
     * Called after the engine has stored the new roundness, so isRound() already matches these
     * insets inside the hook.
     */
    protected abstract void onApplyWindowInsets(final WindowInsets insets);
    
    protected void onTemperatureFormatChanged(final TemperatureFormat temperatureFormat) {
    }

    /**
     * False until the engine receives its first window insets.
     */
    public boolean isRound() {
        return mIsRound;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before SmartWatchWearApplication.getInstance is used; it throws
        // IllegalStateException when the manifest application has another class.
        assertApplicationRegistered();

        final SmartWatchWearApplication app = SmartWatchWearApplication.getInstance();

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mPackageManager = getPackageManager();

        mWeatherStore = app.getWeatherStore();
        mBatteryStore = app.getBatteryStore();
        mSettingsStore = app.getDefaultSettingsStore();

        // The service itself receives device step counts through onStepCountReceived.
        mPedometer = new Pedometer(this);
        mPedometer.setOnStepCountReceivedListener(this);

        mGoogleFitPedometer = new GoogleFitPedometer();
        mGoogleFitPedometer.setListener(mGoogleFitPedometerListener);

        mScaledDrawable = ScaledDrawable.getInstance(this);
        mStoreContainer = SmartWatchWearApplication.getInstance().getStoreContainer();

        // The only engine this service builds; a style stored earlier through setWatchFaceStyle is
        // applied to it here.
        mEngine = new SmartWatchEngine();
        if (mWatchFaceStyle != null) {
            mEngine.setWatchFaceStyle(mWatchFaceStyle);
        }

        // Registered after the engine exists because the settings listener calls getWatchState,
        // which reads mEngine.
        mWeatherStore.registerListener(mWeatherStoreListener);
        mBatteryStore.registerListener(mBatteryStoreListener);
        mSettingsStore.registerListener(mSettingsStoreListener);

        final IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Goes through the registerReceiver override, which returns null instead of throwing on
        // IllegalArgumentException.
        registerReceiver(mTimeUpdateReceiver, timeTickFilter);

        // Subscribes onEventMainThread to TemperatureFormatChangedEvent.
        SmartWatchWearApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks let teardown continue for any store or pedometer that was never
        // assigned.
        if (mWeatherStore != null) {
            mWeatherStore.unregisterListener(mWeatherStoreListener);
        }
        if (mBatteryStore != null) {
            mBatteryStore.unregisterListener(mBatteryStoreListener);
        }
        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }
        if (mPedometer != null) {
            mPedometer.disableListener();
        }
        if (mGoogleFitPedometer != null) {
            mGoogleFitPedometer.setListener(null);
        }
        // Both receivers are unregistered unconditionally; the override turns an unregistered
        // receiver into a no-op.
        unregisterReceiver(mTimeUpdateReceiver);
        unregisterReceiver(mBatteryLevelReceiver);
        SmartWatchWearApplication.getEventBus().unregister(this);
    }

    @Override
    public Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // Returns the sticky intent for the filter, or null when registration throws
        // IllegalArgumentException, which handleBatteryIntent treats as an unknown level.
        Intent registered = null;
        try {
            registered = super.registerReceiver(receiver, filter);
        } catch (final IllegalArgumentException ignored) {
            // ignored
        }
        return registered;
    }

    @Override
    public void unregisterReceiver(final BroadcastReceiver receiver) {
        try {
            // Swallowing the exception lets every teardown path call this without tracking what
            // was registered.
            super.unregisterReceiver(receiver);
        } catch (final IllegalArgumentException ignored) {
            // receiver was not registered
        }
    }

    /**
     * EventBus api
     */
    public void onEventMainThread(final TemperatureFormatChangedEvent event) {
        // The engine posts this event on each connection, so subclasses get the current format
        // after every connect.
        onTemperatureFormatChanged(event.getTemperatureFormat());
    }

    protected void requestPedometerUpdates(boolean request) {
        // Fails fast with IllegalStateException, before any state changes, if the manifest
        // declares no receiver for StepCountReceiver.
        assertReceiverRegistered("StepCountReceiver", new Intent(this, StepCountReceiver.class));

        isPedometerRequested = request;
        // Requesting always schedules the daily alarm, but live listening starts only in the ON
        // state; otherwise updateWatchState starts it on the next switch to ON.
        if (isPedometerRequested) {
            startStepsCheckingAlarm();
            if (getWatchState() == WatchState.ON) {
                startStepsListener();
            }
        } else {
            // Turning updates off stops both step sources and cancels the daily alarm.
            stopStepsListener();
            stopStepsCheckingAlarm();
        }
    }

    private void startStepsListener() {
        Log.i(TAG, "isPedometerRequested=" + isPedometerRequested + ", mStepsSource=" + mStepsSource);
        if (isPedometerRequested) {
            // Only one source runs at a time: the device sensor for DEVICE, otherwise a
            // GoogleFitPedometer update request.
            if (mStepsSource == StepsSource.DEVICE) {
                mPedometer.enableListener();
            } else {
                mGoogleFitPedometer.requestUpdate();
            }
        }
    }

    private void stopStepsListener() {
        // Stops both sources whichever one is active, so switching sources never leaves the old
        // one running.
        mPedometer.disableListener();
        mGoogleFitPedometer.disconnect();
    }

    /**
     * Before onCreate only the field is set; onCreate applies it to the new engine.
     */
    public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        mWatchFaceStyle = watchFaceStyle;
        if (mEngine != null) {
            mEngine.setWatchFaceStyle(mWatchFaceStyle);
        }
    }

    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
        // do nothing
    }

    protected void onPropertiesChanged(Bundle properties) {
        Log.d(TAG, "onPropertiesChanged()");
    }

    private void startStepsCheckingAlarm() {
        Intent stepCountIntent = new Intent(this, StepCountReceiver.class);

        // FLAG_NO_CREATE returns the existing PendingIntent or null, so the alarm is scheduled
        // only when none exists yet.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, stepCountIntent,
                PendingIntent.FLAG_NO_CREATE);
        if (pending == null) { // if it's null then we want to create it
            pending = PendingIntent.getBroadcast(getBaseContext(), 0, stepCountIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // set pending to start at same time every day somewhere after midnight
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Example: at 14:25:10 this gives 02:25:10 today, which is already past, so one day is
            // added and the first alarm is 02:25:10 tomorrow; at 01:10:00 it gives 02:10:00 today,
            // which is kept.
            calendar.set(Calendar.HOUR_OF_DAY, STEPS_CHECK_HOUR);
            
            if (Calendar.getInstance().after(calendar)) {   
                calendar.add(Calendar.DATE, 1);
            }

            // RTC_WAKEUP wakes the device for the broadcast, and the inexact daily repeat lets the
            // system batch it with other alarms.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()
                    , AlarmManager.INTERVAL_DAY, pending);
        }
    }

    private void stopStepsCheckingAlarm() {
        // Same request code, component and flag as in startStepsCheckingAlarm, so it matches that
        // alarm's PendingIntent or returns null when there is none.
        PendingIntent pending = PendingIntent.getBroadcast(getBaseContext(), 0,
                new Intent(this, StepCountReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            mAlarmManager.cancel(pending);
        }
    }

    @Override
    public void onStepCountReceived(int steps, int stepsRange) {
        // stepsRange is not stored; only the count is saved and committed through the engine's
        // client.
        mSettingsStore.setStepsCount(steps);
        // getGoogleApiClient reads mEngine, so this needs the engine already built.
        mSettingsStore.commit(getGoogleApiClient(), new DataItemStore.Callback() {
            @Override
            public void onError(StoreSyncFailedException exception) {
                Log.e("StoreSyncFailedExcepti", (exception.getMessage() == null ? "" : exception.getMessage()));
            }
        });
    }

    protected void onWeatherStoreUpdated(final WeatherStore weatherStore) {
    }

    protected void onBatteryStoreUpdated(final BatteryStore batteryStore) {
    }

    private void assertApplicationRegistered() {
        final Application app = getApplication();
        if (!(app instanceof SmartWatchWearApplication)) {
            throw new IllegalStateException("SmartWatchApplication from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertReceiverRegistered(String className, Intent intent) {
        // A null or empty result means no manifest receiver matches the intent.
        List<ResolveInfo> resolveInfos = mPackageManager.queryBroadcastReceivers(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            throw new IllegalStateException(className + " is not registered in manifest.");
        }
    }

    protected void showRateNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        Intent yesIntent = new Intent("co.caldevo.wear.library.rate.ACTION_YES");
        // All three actions use request code 0, but their intents carry different action strings,
        // so they stay separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action actionYes = new NotificationCompat.Action.Builder(R.drawable.ic_yes, "Happy to rate it",
                pendingIntent).build();

        Intent noIntent = new Intent("co.caldevo.wear.library.rate.ACTION_NO");
        pendingIntent = PendingIntent.getBroadcast(this, 0, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action actionNo = new NotificationCompat.Action.Builder(R.drawable.ic_no, "Give feedback",
                pendingIntent).build();

        Intent cancelIntent = new Intent("co.caldevo.wear.library.rate.ACTION_CANCEL");
        pendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Builds the third action, whose broadcast uses the cancel action string.
        NotificationCompat.Action actionCancel = new NotificationCompat.Action.Builder(R.drawable.ic_full_cancel, "Cancel",
                pendingIntent).build();

        // The small icon is the app's own launcher icon from getAppIconId, and auto-cancel removes
        // the notification once an action is chosen.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getAppIconId())
                        .setColor(Color.BLACK)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Are you enjoying the watch face?")
                        .addAction(actionYes)
                        .addAction(actionNo)
                        .addAction(actionCancel)
                        .setAutoCancel(true);

        // Build the notification and issues it with notification manager.
        notificationManager.notify(1, notificationBuilder.build());
    }

    private int getAppIconId() {
        // Falls back to the library launcher icon when the package lookup fails.
        int iconId = R.drawable.ic_launcher;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            iconId = appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        return iconId;
    }

    /**
     * Adds the wall time since the previous call to the stored worn time. Example: previous call
     * 10:00:00, now 10:01:00, stored 5,000 ms, so 65,000 ms is saved.
     */
    private void updateTimeWorn() {
        long currentTime = System.currentTimeMillis();
        if (mLastTimeTick == 0) {
            mLastTimeTick = currentTime;
        } else {
            RateAppPreferences prefs = RateAppPreferences.getInstance(this);

            long currentTimeWorn = prefs.getTimeWorn();
            long newTimeWorn = currentTimeWorn + currentTime - mLastTimeTick;

            Log.d("SpeedWatchService", "Last time worn: " + currentTimeWorn
                    + ", new time worn: " + newTimeWorn);

            prefs.setTimeWorn(newTimeWorn);

            mLastTimeTick = currentTime;
        }
    }
    
    private void checkNotification() {
        Log.d("SpeedWatchService", "checkNotification()");

        RateAppPreferences prefs = RateAppPreferences.getInstance(this);
        // Once the user opts out, no further checks happen.
        if (prefs.isStopShowingNotification()) {
            return;
        }

        long timeWorn = prefs.getTimeWorn();
        long interval = prefs.getNotificationShowInterval();
        Log.d("SpeedWatchService", "...show interval: " + interval);
        // Worn time must strictly exceed the interval, and the current time must lie strictly
        // between 19:30:00 and 20:00:00 today.
        if (timeWorn > interval) {
            long currentTime = System.currentTimeMillis();
            mRateTempCalendar.setTimeInMillis(currentTime);
            Log.d("SpeedWatchService", String.format(Locale.US, "...current time: %02d:%02d:%02d",
                    mRateTempCalendar.get(Calendar.HOUR_OF_DAY),
                    mRateTempCalendar.get(Calendar.MINUTE),
                    mRateTempCalendar.get(Calendar.SECOND)));
            // Hour, minute and second are overwritten on the reused calendar, but its milliseconds
            // keep the current value.
            mRateTempCalendar.set(Calendar.HOUR_OF_DAY, 19);
            mRateTempCalendar.set(Calendar.MINUTE, 30);
            mRateTempCalendar.set(Calendar.SECOND, 0);
            // Example: at 19:45 the time is after 19:30 and before 20:00, so the notification
            // shows; at 20:10 it is too late, and at 18:00 too early.
            if (currentTime > mRateTempCalendar.getTimeInMillis()) {
                mRateTempCalendar.set(Calendar.HOUR_OF_DAY, 20);
                mRateTempCalendar.set(Calendar.MINUTE, 0);
                mRateTempCalendar.set(Calendar.SECOND, 0);
                if (currentTime < mRateTempCalendar.getTimeInMillis()) {
                    Log.d("SpeedWatchService", "...time is in bounds");
                    // Worn time is reset before showing, so the next prompt needs a full interval
                    // of wear again.
                    prefs.setTimeWorn(0);
                    showRateNotification();
                } else {
                    Log.d("SpeedWatchService", "...time outside bounds (too late)");
                }
            } else {
                Log.d("SpeedWatchService", "...time outside bounds (too early)");
            }
        }
    }

    @Override
    public final SmartWatchEngine onCreateEngine() {
        // Returns the engine built in onCreate; being final, subclasses cannot substitute another
        // engine.
        return mEngine;
    }

    /**
     * Handles drawing, the redraw timer, the watch state, time zone tracking and the Wearable
     * client, and exposes them to layers through WatchFace.
     */
    private class SmartWatchEngine extends CanvasWatchFaceService.Engine implements
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WatchFace {

        static final int MSG_UPDATE_TIME = 0;

        boolean mAmbient;
        boolean mVisible;
        WatchFaceStyle mWatchFaceStyle;
        float mHeight;
        float mWidth;

        /**
         * Handler loop: each message invalidates, then schedules the next one with the rate's
         * delay only while the face is visible and not ambient.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            final RefreshRate rate = isInAmbientMode() ? mAmbientRefreshRate : mRefreshRate;
                            final long timeMs = System.currentTimeMillis();
                            // The delay is derived from the current time by the chosen
                            // RefreshRate.
                            final long delayMs = rate.getDelay(timeMs);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Connected each time the face becomes visible and disconnected when it is hidden; step
         * and battery commits also use it.
         */
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(CaldeVoService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "time-zone" extra of ACTION_TIMEZONE_CHANGED and resyncs the calendar
                // to now.
                final TimeZone timeZone = TimeZone.getTimeZone(intent.getStringExtra("time-zone"));
                mCalendar.setTimeZone(timeZone);
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }
        };

        /**
         * Starts OFF and changes only in updateWatchState.
         */
        WatchState mWatchState = WatchState.OFF;
        final Calendar mCalendar = Calendar.getInstance();
        final PointF mWatchCenter = new PointF();
        final CompoundBasicLayer mRootLayer = new CompoundBasicLayer();

        RefreshRate mRefreshRate = RefreshRate.FPS_15;
        RefreshRate mAmbientRefreshRate = RefreshRate.FPS_15;

        /**
         * Zero lets the first check pass the request-age test.
         */
        private long mLastRequestGpsForWeather = 0;

        @Override
        public void onCreate(final SurfaceHolder holder) {
            super.onCreate(holder);
            // A default style is built only when the service supplied none before the engine was
            // created.
            if(mWatchFaceStyle==null) {
                final WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(CaldeVoService.this);
                prepareStyle(builder);
                setWatchFaceStyle(builder.build());
            }
        }

        @Override
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            // Remembering the style lets onCreate know one was already set.
            mWatchFaceStyle = watchFaceStyle;
            super.setWatchFaceStyle(watchFaceStyle);
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
        }

        @Override
        public void onDestroy() {
            // Stops the redraw loop before destroying layers, so no queued draw reaches them.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mRootLayer.destroy(this);
            unregisterReceiver(mTimeZoneReceiver);
            // Resets the worn-time baseline on the outer service.
            mLastTimeTick = 0;
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(final boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
            // The state is derived from both flags, so it is recomputed after the visibility flag
            // changes.
            updateWatchState(mAmbient, mVisible);
            invalidate();

            if (visible) {
                mGoogleApiClient.connect();

                // Re-registered and resynced on each show, because the zone may have changed while
                // the receiver was off.
                registerReceiver(mTimeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
                mCalendar.setTimeZone(TimeZone.getDefault());
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                unregisterReceiver(mTimeZoneReceiver);
                if (mGoogleApiClient != null &&
                        mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }

            // Runs after the visibility change because the timer depends on isVisible.
            updateTimer();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Roundness is stored before the subclass hook runs, so isRound() is already current
            // inside the hook.
            CaldeVoService.this.mIsRound = insets.isRound();
            CaldeVoService.this.onApplyWindowInsets(insets);
            invalidate();
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            super.onTapCommand(tapType, x, y, eventTime);
            CaldeVoService.this.onTapCommand(tapType, x, y, eventTime);
        }

        private boolean shouldTimerBeRunning() {
            // Only the interactive, visible face runs the timer; ambient mode redraws through
            // onTimeTick.
            return isVisible() && !isInAmbientMode();
        }

        public void setRefreshRate(final RefreshRate rate) {
            mRefreshRate = rate;
            // Restarts the loop at once with the new rate; the first message always invalidates,
            // and the loop then stops if it should not run.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

        public void setAmbientRefreshRate(final RefreshRate rate) {
            mAmbientRefreshRate = rate;
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            CaldeVoService.this.onPropertiesChanged(properties);
        }

        public void onTimeTick() {
            super.onTimeTick();
            // Calls the service hook and then invalidates the face.
            CaldeVoService.this.onTimeTick();
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // The state changes only on a real mode change, but the timer is re-evaluated every
            // time.
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;
                updateWatchState(mAmbient, mVisible);
                invalidate();
            }
            updateTimer();
        }

        @Override
        public void onDraw(final Canvas canvas, final Rect bounds) {
            // the face is drawn as a square sized by the larger canvas side
            mWidth = Math.max(canvas.getWidth(), canvas.getHeight());
            mHeight = mWidth;

            // Example: a 320x290 canvas gives width and height 320 and center (160, 160).
            mWatchCenter.set(mWidth / 2f, mHeight / 2f);
            mCalendar.setTimeInMillis(System.currentTimeMillis());

            // Clears to black before the layer tree draws.
            canvas.drawColor(Color.BLACK);
            mRootLayer.draw(this, canvas);
        }

        @Override
        public void onConnected(final Bundle connectionHint) {
            // Runs the subclass hook first, then reloads every store, then posts the stored
            // temperature format.
            onGoogleApiClientConnected(mGoogleApiClient);
            mStoreContainer.reloadAll(null);
            SmartWatchWearApplication.getEventBus().post(
                    new TemperatureFormatChangedEvent(SmartWatchWearApplication.getInstance().getPreferences().getTemperatureFormat()));
        }

        @Override
        public void onConnectionSuspended(final int cause) {
        }

        @Override
        public void onConnectionFailed(final ConnectionResult result) {
            // no operation here
        }

        @Override
        public PointF getWatchFaceCenter() {
            return mWatchCenter;
        }

        /**
         * Zero until the first onDraw sets it.
         */
        public float getWatchFaceWidth() {
            return mWidth;
        }

        @Override
        public float getWatchFaceHeight() {
            return mHeight;
        }

        @Override
        public void invalidateWatchFace() {
            invalidate();
        }

        @Override
        public void postInvalidateWatchFace() {
            postInvalidate();
        }

        @Override
        public Context getContext() {
            return CaldeVoService.this;
        }

        @Override
        public WatchState getWatchState() {
            return mWatchState;
        }

        @Override
        public Calendar getCalendar() {
            return mCalendar;
        }

        @Override
        public long getCurrentTime() {
            // Returns the time set at the last draw or time zone update, not the current clock.
            return mCalendar.getTimeInMillis();
        }

        @Override
        public ScaledDrawable getScaledDrawable() {
            return mScaledDrawable;
        }

        @Override
        public void addLayer(final WatchFaceLayer layer) {
            mRootLayer.addLayer(layer);
        }

        @Override
        public void removeAllLayers() {
            mRootLayer.removeAllLayers(this);
        }
        
        @Override
		public boolean isRound() {
			return mIsRound;
		}

        private void updateTimer() {
            // Removing first keeps at most one pending update message.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Visible and ambient gives AMBIENT, visible gives ON, and anything else gives OFF; side
         * effects run only when the state actually changes.
         */
        private void updateWatchState(final boolean ambientMode, final boolean visible) {
            final WatchState newWatchState;
            if (visible) {
                if (ambientMode) {
                    newWatchState = WatchState.AMBIENT;
                } else {
                    newWatchState = WatchState.ON;
                }
            } else {
                newWatchState = WatchState.OFF;
            }

            Log.d(TAG, "Watch State changed: " + newWatchState);

            if (newWatchState != mWatchState) {
                mWatchState = newWatchState;

                if (mWatchState == WatchState.ON) {
                    // Entering ON notifies nodes, may request a weather position and starts steps;
                    // AMBIENT and OFF stop steps.
                    notifyWatchAwake();
                    requestGpsForWeather();
                    startStepsListener();
                } else {
                    stopStepsListener();
                }

                // Layers are told first, then the subclass hook.
                mRootLayer.onWatchStateChanged(this, mWatchState);
                CaldeVoService.this.onWatchStateChanged(newWatchState);
            }
        }

        private void requestGpsForWeather() {
            final long currentTime = System.currentTimeMillis();
            final long lastGpsUpdate = mWeatherStore.getWeatherPositionReceivedDate();
            // Example: a position received 90 minutes ago with the last request 30 minutes ago
            // fails the second test, so nothing is sent; both ages must exceed 3,600,000 ms.
            if (currentTime - lastGpsUpdate > WEATHER_GPS_UPDATE_INTERVAL
                    && currentTime - mLastRequestGpsForWeather > WEATHER_GPS_UPDATE_INTERVAL) {
                // The request time is recorded before the asynchronous result, so the next request
                // waits an hour even if this one fails.
                mLastRequestGpsForWeather = currentTime;

                final PendingResult<NodeApi.GetConnectedNodesResult> pendingResult =
                        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);

                pendingResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(final NodeApi.GetConnectedNodesResult result) {
                        for (final Node node : result.getNodes()) {
                            // The payload is null; the path alone carries the request.
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), PATH_UPDATE_WEATHER_GPS, null);
                        }
                    }
                });
            }
        }

        private void notifyWatchAwake() {
            final PendingResult<NodeApi.GetConnectedNodesResult> pendingResult =
                    Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);

            pendingResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(final NodeApi.GetConnectedNodesResult result) {
                    for (final Node node : result.getNodes()) {
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), PATH_WATCH_AWAKE, null);
                    }
                }
            });
        }

    }

    /**
     * Called on each connect, before the stores reload.
     */
    protected void onGoogleApiClientConnected(final GoogleApiClient googleApiClient) {
        // initialization code should be here
    }

    protected ScaledDrawable getScaledDrawable() {
        return mScaledDrawable;
    }

    protected Drawable getScaledDrawable(int id, final float scaleFraction) {
        return mScaledDrawable.getScaledDrawable(id, scaleFraction);
    }

    protected Drawable getScaledDrawableWithColor(final int id, final int color, final float scaleFraction) {
        return mScaledDrawable.getScaledDrawableWithColor(id, color, scaleFraction);
    }

    protected WatchState getWatchState() {
        // Reads the engine field directly, so it needs onCreate to have run.
        return mEngine.mWatchState;
    }

    protected GoogleApiClient getGoogleApiClient() {
        return mEngine.mGoogleApiClient;
    }

    public WeatherStore getWeatherStore() {
        return mWeatherStore;
    }

    public BatteryStore getBatteryStore() {
        return mBatteryStore;
    }

    protected final WatchFace getWatchFace() {
        return mEngine;
    }

    protected void requestBatteryLevelUpdates() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // For ACTION_BATTERY_CHANGED, registration returns the current sticky intent, so the level
        // is handled right away without waiting for a broadcast.
        handleBatteryIntent(registerReceiver(mBatteryLevelReceiver, filter));
    }

    private void handleBatteryIntent(final Intent batteryIntent) {
        final float batteryScale;
        final float batteryLevel;
        if (batteryIntent == null) {
            // A missing intent becomes the -1 pair, which falls through to a full level.
            batteryScale = -1;
            batteryLevel = -1;
        } else {
            batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        final float newLevel;
        if (batteryLevel != -1 && batteryScale != -1) {
            // Example: level 45 with scale 100 gives 0.45.
            newLevel = batteryLevel / batteryScale;
        } else {
            // we cannot understand current level, lets display it as full
            newLevel = 1f;
        }
        onBatteryLevelChanged(newLevel);
    }

    protected void onBatteryLevelChanged(final float level) {
        // Levels are compared as rounded percents. Example: last 0.45 gives 45, and a new 0.454
        // also gives 45, so nothing is sent; 0.46 gives 46 and is sent.
        final int lastWatchBatteryValue = Math.round(mLastWatchBatteryLevel * 100);
        final int newWatchBatteryValue = Math.round(100 * level);
        final boolean sendWatchBatteryUpdates = mBatteryStore.getSendWatchBatteryUpdates();
        if (sendWatchBatteryUpdates) {
            if (lastWatchBatteryValue != newWatchBatteryValue) {
                Log.d(TAG, "Sending new watch battery level: " + level);
                mBatteryStore.setWatchBatteryLevel(level);
                // The last level is updated only when a value is sent, so readings taken while
                // sending is off are compared against the older value.
                mLastWatchBatteryLevel = level;
                mBatteryStore.commit(getGoogleApiClient(), new DataItemStore.Callback() {
                    @Override
                    public void onError(StoreSyncFailedException exception) {
                        Log.w(TAG, "Error while saving watch battery.", exception);
                    }
                });
            }
        }
    }

    protected void setRefreshRate(final RefreshRate rate) {
        // Delegates to the engine, so it must be called after onCreate.
        mEngine.setRefreshRate(rate);
    }

    protected void setAmbientRefreshRate(final RefreshRate rate) {
        mEngine.setAmbientRefreshRate(rate);
    }
}

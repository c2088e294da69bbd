/*
 * Robolectric tests feed PhoneDataItemListenerService the messages a watch sends, then check what
 * the phone does: preferences written, services started through the application, activities
 * launched and battery levels written to the store. Messages are delivered on a worker thread
 * while the main looper is drained, so work posted back to the main thread finishes before the
 * assertions. Started services and activities come from Robolectric's queues, and each read
 * removes entries, so tests clear or drain a queue before the step they examine. ProxyActivity is
 * checked with and without a resolver entry for the intent it carries, and with a locked keyguard.
 */
package co.caldevo.library.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import co.caldevo.library.mobile.events.NetworkStatusChangedEvent;
import co.caldevo.library.mobile.events.WearDeviceAwakeEvent;
import co.caldevo.library.mobile.model.PhoneDataItemListenerService;
import co.caldevo.library.mobile.services.BatteryLevelService;
import co.caldevo.library.mobile.ui.activities.ProxyActivity;
import co.caldevo.library.mobile.weather.WeatherCheckingService;

import com.google.android.gms.wearable.MessageEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.bravazo.smartwatch.mobile.app.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The phone battery level for the watch; the watch's messages to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMessagesTest {

    /**
     * A new test instance is built for each test method, so these fields are initialised again
     * each time, while the application they come from is reached through getInstance.
     */
    private final SmartWatchMobileApplication mApp = SmartWatchMobileApplication.getInstance();
    private final SmartWatchPreferences mPrefs = mApp.getPreferences();
    /**
     * Built through Robolectric's service lifecycle, so onCreate has run before any message is
     * delivered.
     */
    private final PhoneDataItemListenerService mService =
            Robolectric.buildService(PhoneDataItemListenerService.class).create().get();

    /**
     * The event has a fixed request id and source node; data is passed through unchanged and may
     * be null, as it is for every call in this class.
     */
    public static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    /** Delivered off the main thread, as the data layer does. */
    private Intent deliver(String path) throws Exception {
        // The worker thread stands in for the data layer's delivery thread; the loop keeps idling
        // the main looper so anything the service posts there and waits for can run instead of
        // leaving the worker blocked.
        Future<?> done = Executors.newSingleThreadExecutor().submit(() -> mService.onMessageReceived(message(path, null)));
        while (!done.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // get rethrows any exception from onMessageReceived, wrapped in ExecutionException, so a
        // failure inside the service fails the test.
        done.get();
        // A last idle runs posts made just before the worker finished.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next activity the service started, or null when it started none.
        return shadowOf(mService).getNextStartedActivity();
    }

    /**
     * Reads the application's started-service queue until a match; starts before the match are
     * discarded and later ones stay queued, so a second call sees only what remains.
     */
    private boolean started(Class<?> service) {
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void watchAwakeRecordsTheDateAndUpdatesThePhoneBattery() throws Exception {
        // Turned on by the application's start.
        assertTrue(mPrefs.isPhoneBatteryCheckingOn());
        // Drops services started while the application started, so the start found below comes
        // from the awake message.
        shadowOf(mApp).clearStartedServices();
        // Taken before delivery, so the recorded awake date must be at or after it.
        long before = System.currentTimeMillis();
        deliver("/watch_awake");
        assertTrue(mPrefs.getLastWatchAwakeReceivedDate() >= before);
        assertTrue(started(BatteryLevelService.class));
        // No watch connection: the unit is left for a later awake message.
        assertFalse(mPrefs.containsTemperatureFormat());
    }

    @Test
    public void eventBusReachesTheApplicationsListener() {
        // With battery updates stopped, the awake event must record the date but start no
        // BatteryLevelService.
        BatteryLevelService.stopUpdates(mApp);
        shadowOf(mApp).clearStartedServices();
        // Posting straight to the bus skips the listener service, so the recorded date shows the
        // application's own subscriber handled the event.
        SmartWatchMobileApplication.getEventBus().post(new WearDeviceAwakeEvent());
        assertTrue(mPrefs.getLastWatchAwakeReceivedDate() > 0);
        assertFalse(started(BatteryLevelService.class));

        // Weather updates must be on for a regained connection to start a check.
        mPrefs.setWeatherUpdates(true);
        SmartWatchMobileApplication.getEventBus().post(new NetworkStatusChangedEvent(false));
        assertFalse(started(WeatherCheckingService.class));
        SmartWatchMobileApplication.getEventBus().post(new NetworkStatusChangedEvent(true));
        assertTrue(started(WeatherCheckingService.class));
    }

    @Test
    public void openApplicationWakesThePhoneAndOpensMainActivity() throws Exception {
        // The intent is what the service started; its action is built from the package name.
        Intent open = deliver("/open_application");
        assertEquals(mApp.getPackageName() + ".action.OPEN_APPLICATION", open.getAction());
        // The wake lock taken for opening the app is still held after delivery.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Resolving the action through the package manager must land on MainActivity.
        assertEquals(MainActivity.class.getName(), mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    /** ProxyActivity as started, with or without an app that handles the intent it carries. */
    private ProxyActivity proxy(Intent proxyIntent, boolean resolvable) {
        // The ResolveInfo belongs to this app with a fixed activity name and is registered for the
        // carried intent only when resolvable is true, so the proxy can find a handler only in
        // that case.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = mApp.getApplicationInfo();
        info.activityInfo.name = "Handler";
        if (resolvable) {
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(proxyIntent.getParcelableExtra(ProxyActivity.ARG_INTENT_TO_OPEN), info);
        }
        // create() runs onCreate, where the proxy decides whether to start the intent, wait or
        // finish.
        return Robolectric.buildActivity(ProxyActivity.class, proxyIntent).create().get();
    }

    @Test
    public void storeAndFeedbackOpenThroughProxyWhichWaitsForUnlock() throws Exception {
        Intent store = deliver("/open_play_store");
        Intent market = store.getParcelableExtra(ProxyActivity.ARG_INTENT_TO_OPEN);
        assertEquals("market://details?id=" + mApp.getPackageName(), market.getDataString());
        // With no handler the proxy finishes at once and starts nothing.
        ProxyActivity unresolved = proxy(store, false);
        assertTrue(unresolved.isFinishing());
        assertNull(shadowOf(unresolved).getNextStartedActivity());
        ProxyActivity unlocked = proxy(store, true);
        // filterEquals compares action, data, type, component and categories but not extras.
        assertTrue(market.filterEquals(shadowOf(unlocked).getNextStartedActivity()) && unlocked.isFinishing());

        Intent feedback = deliver("/provide_feedback");
        Intent mail = feedback.getParcelableExtra(ProxyActivity.ARG_INTENT_TO_OPEN);
        assertEquals("mailto:feedback@vendor.example TimeLine 002", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Restricted input mode makes the keyguard report a locked screen, so the proxy holds the
        // mail intent.
        shadowOf((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        ProxyActivity locked = proxy(feedback, true);
        assertNull(shadowOf(locked).getNextStartedActivity());
        // The user-present broadcast, delivered by the idle below, is what releases the held
        // intent.
        mApp.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mail.filterEquals(shadowOf(locked).getNextStartedActivity()) && locked.isFinishing());
    }

    /**
     * Returns the level stored after a battery broadcast, or -1 when none was stored; for example,
     * 57 with scale 100 gives 0.57.
     */
    private float level(Integer percent) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Sticky, so a receiver registered later still gets the last value; with null the intent
        // carries no level or scale extras.
        mApp.sendStickyBroadcast(percent == null ? intent : intent.putExtra("level", percent).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        return mApp.getBatteryStore().getPhoneBatteryLevel(-1f);
    }

    @Test
    public void batteryLevelGoesToTheStoreWhenItChangesUntilTwoHoursAfterTheWatch() {
        // An awake date of now keeps the service inside its two-hour window.
        mPrefs.setLastWatchAwakeReceivedDate(System.currentTimeMillis());
        // startCommand with the start intent is what begins listening for battery changes; startId
        // is 1.
        ServiceController<BatteryLevelService> service = Robolectric.buildService(BatteryLevelService.class,
                BatteryLevelService.createStartIntent(mApp)).create().startCommand(0, 1);
        // No level read as full, the store's default: nothing to send.
        assertEquals(-1f, level(null), 0);
        // 57 / 100 = 0.57 goes to the store.
        assertEquals(0.57f, level(57), 1e-6);
        // Within 30 minutes a change waits, unless the watch's awake asks for it now.
        assertEquals(0.57f, level(50), 1e-6);
        // The update-now intent sends the waiting 0.50 at once, ahead of the 30-minute wait.
        service.withIntent(BatteryLevelService.createUpdateNowIntent(mApp)).startCommand(0, 2);
        assertEquals(0.50f, mApp.getBatteryStore().getPhoneBatteryLevel(-1f), 1e-6);

        // Two hours and one second ago puts the awake date outside the window, so the level 40 is
        // not stored and the service stops itself.
        mPrefs.setLastWatchAwakeReceivedDate(System.currentTimeMillis() - 2 * 3600 * 1000 - 1000);
        assertEquals(0.50f, level(40), 1e-6);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

/*
 * Robolectric tests show how the weather slot, network changes and watch-awake messages drive
 * WeatherCheckingService's repeating alarm, and how a check fills WeatherStore from an HTTP
 * answer. setUp starts an HttpServer on a free loopback port that records each query and answers
 * with mStatus and mBody, and points the engine at it through a system property that tearDown puts
 * back. Checks started as services are collected from Robolectric's queue by startedChecks and run
 * by runService, which polls until the service stops itself. Forecast bodies put sunrise and
 * sunset at fixed local times today, so the store's values can be asserted exactly.
 */
package co.caldevo.library.mobile.weather;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import co.caldevo.library.exceptions.GoogleApiException;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.mobile.model.PhoneDataItemListenerService;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.model.datastores.WeatherStore;
import co.caldevo.library.utils.WearableUtils;

import com.google.android.gms.wearable.MessageEvent;
import com.sun.net.httpserver.HttpServer;

import net.bravazo.smartwatch.mobile.app.WatchApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;
import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Weather updates on the phone. The engine is pointed at a server of the test's own on
 * loopback through the openweathermap.endpoint property.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdatesTest {

    /**
     * Written by the server's thread and read by the test thread, hence the copy-on-write list;
     * mStatus and mBody are volatile for the same reason.
     */
    private final List<String> mQueries = new CopyOnWriteArrayList<>();
    private volatile int mStatus = 200;
    private volatile String mBody = "{}";
    private HttpServer mServer;
    private WatchApplication mApp;
    private SmartWatchPreferences mPrefs;
    private WeatherStore mStore;
    private AlarmManager mAlarmManager;

    /**
     * The property's previous value, or null when it was unset, kept for tearDown.
     */
    private String mEndpoint;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/data/2.5/weather", exchange -> {
            // getQuery gives the decoded query string, or null when the URI has none.
            mQueries.add(exchange.getRequestURI().getQuery());
            byte[] body = mBody.getBytes(UTF_8);
            // The length is the UTF-8 byte count, not the string's character count, so the two
            // match for any body.
            exchange.sendResponseHeaders(mStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        // setProperty returns the previous value, so it can be put back after the test.
        mEndpoint = System.setProperty("openweathermap.endpoint", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        mApp = (WatchApplication) RuntimeEnvironment.getApplication();
        mPrefs = mApp.getPreferences();
        mStore = mApp.getWeatherStore();
        mAlarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        // Restoring the property keeps the loopback endpoint from leaking into other tests run in
        // the same JVM.
        if (mEndpoint == null) {
            System.clearProperty("openweathermap.endpoint");
        } else {
            System.setProperty("openweathermap.endpoint", mEndpoint);
        }
    }

    @Test
    public void weatherInASlotStartsUpdatesAndNoSlotStopsThem() {
        SettingsStore settings = mApp.getSettingsStore();
        // Committing with weather in the right slot is what starts updates.
        settings.setRightChrono(ChronoType.WEATHER);
        settings.commit(null);

        assertTrue(WeatherCheckingService.isWeatherUpdateStarted(mApp));
        ScheduledAlarm alarm = onlyAlarm();
        // 45 minutes is the interval when none has been set.
        assertEquals(TimeUnit.MINUTES.toMillis(45), alarm.interval);
        // No forecast yet, so a check starts at once.
        assertEquals(1, startedChecks().size());

        // Another settings change keeps the running alarm as it is.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        settings.setBottomChrono(ChronoType.DATE);
        settings.commit(null);
        // An alarm set again after the 10-minute advance would have a later trigger time; an equal
        // one shows it was kept.
        assertEquals(alarm.triggerAtTime, onlyAlarm().triggerAtTime);

        settings.setRightChrono(ChronoType.BATTERY);
        settings.commit(null);
        // With weather in no slot, updates stop and the alarm is cancelled.
        assertFalse(WeatherCheckingService.isWeatherUpdateStarted(mApp));
        assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void checkFillsTheStoreForAnAutomaticPositionAndForAPickedCity() throws Exception {
        List<Boolean> commits = new ArrayList<>();
        // Records the flag of each commit the store makes.
        mStore.registerListener(commits::add);
        mPrefs.setTemperatureFormat(TemperatureFormat.CELSIUS);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(48.85, 2.35, 123456789L));
        mBody = forecast("Paris", 285.4, "10d");

        WeatherCheckingService.updateNow(mApp);
        runService(onlyStartedCheck());

        // The pattern needs lat then lon, next to each other and each a whole parameter.
        assertTrue(mQueries.get(0).matches("(.*&)?lat=48\\.85&lon=2\\.35(&.*)?"));
        assertTrue(mQueries.get(0).contains("APPID="));
        assertEquals("Paris", mStore.getCity());
        assertEquals(285.4, mStore.getTemperature(), 1e-9);
        // The body builds the minimum as temp - 2 and the maximum as temp + 1.5: 285.4 gives 283.4
        // and 286.9.
        assertEquals(283.4, mStore.getMinTemperature(), 1e-9);
        assertEquals(286.9, mStore.getMaxTemperature(), 1e-9);
        assertEquals(WeatherIcon.RAIN, mStore.getWeatherIcon(null));
        // The store keeps times as hours times 100 plus minutes: 06:12 gives 612 and 17:48 gives
        // 1748.
        assertEquals(612, mStore.getSunrise());
        assertEquals(1748, mStore.getSunset());
        assertEquals(48.85, mStore.getWeatherLocationLat(), 1e-9);
        assertEquals(123456789L, mStore.getWeatherPositionReceivedDate());
        assertEquals(TemperatureFormat.CELSIUS, mStore.getTemperatureFormat());
        assertTrue(commits.contains(true));

        // With automatic position off, the picked city's coordinates are sent instead of the known
        // location.
        mPrefs.setIsWeatherPositionAutomatic(false);
        mPrefs.updateWeatherCity("Krakow", 50.06, 19.94);
        mBody = forecast("Krakow", 271.5, "13n");

        WeatherCheckingService.updateNow(mApp);
        runService(onlyStartedCheck());

        assertTrue(mQueries.get(1).matches("(.*&)?lat=50\\.06&lon=19\\.94(&.*)?"));
        assertEquals("Krakow", mStore.getCity());
        assertEquals(WeatherIcon.SNOW, mStore.getWeatherIcon(null));
        assertEquals(19.94, mStore.getWeatherLocationLon(), 1e-9);
        // A picked city is no received position.
        assertEquals(123456789L, mStore.getWeatherPositionReceivedDate());
    }

    @Test
    public void failedOrImpossibleChecksLeaveTheStoreAsItWas() throws Exception {
        // Automatic position with none known: nothing is asked.
        WeatherCheckingService.updateNow(mApp);
        // Automatic position with no known location: the service stops without asking the server.
        runService(onlyStartedCheck());
        assertTrue(mQueries.isEmpty());

        mPrefs.setIsWeatherPositionAutomatic(false);
        mPrefs.updateWeatherCity("Krakow", 50.06, 19.94);
        // A 500 answer: the request is made, but the store keeps no temperature and a forecast
        // date of 0.
        mStatus = 500;
        WeatherCheckingService.updateNow(mApp);
        runService(onlyStartedCheck());
        assertEquals(1, mQueries.size());
        assertFalse(mStore.containsTemperature());
        assertEquals(0, mStore.getForecastDate());
    }

    @Test
    public void intervalAndUnitSettings() throws Exception {
        // While updates are off, the interval is stored without scheduling an alarm.
        WeatherCheckingService.setUpdateInterval(mApp, TimeUnit.MINUTES.toMillis(20));
        assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
        assertEquals(TimeUnit.MINUTES.toMillis(20), WeatherCheckingService.getUpdateInterval(mApp));

        WeatherCheckingService.startUpdates(mApp);
        assertEquals(TimeUnit.MINUTES.toMillis(20), onlyAlarm().interval);
        WeatherCheckingService.setUpdateInterval(mApp, TimeUnit.HOURS.toMillis(2));
        // While updates run, a new interval replaces the alarm's interval.
        assertEquals(TimeUnit.HOURS.toMillis(2), onlyAlarm().interval);

        TestSubscriber<WearableUtils.MessageStatus> subscriber = new TestSubscriber<>();
        // The IO scheduler runs work in place on the worker thread, so the subscriber sees events
        // in order; the reset restores normal schedulers for other tests.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());  // the send's own events, in order
        // unsafeSubscribe passes the stream's events to the subscriber without the wrapping that
        // subscribe adds.
        offMainThread(() -> WeatherCheckingService.setTemperatureFormat(mApp, TemperatureFormat.CELSIUS).unsafeSubscribe(subscriber));
        RxJavaHooks.reset();
        // The format is stored even though sending it to the watch fails.
        assertEquals(TemperatureFormat.CELSIUS, WeatherCheckingService.getTemperatureFormat());
        // With no watch to be reached, the settings screen is told so, and the stream ends there.
        subscriber.assertError(GoogleApiException.class);
        // The error ends the stream, so no completion follows.
        subscriber.assertNotCompleted();
    }

    @Test
    public void networkAndWatchAwakeSetTheAlarmUpAndCheckWhenDue() throws Exception {
        // Updates on, but no alarm (as after a reboot).
        mPrefs.setWeatherUpdates(true);
        // The connected network info is kept so it can be put back after the disconnected step.
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network reads as no connection, so the broadcast schedules nothing and
        // starts no check.
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
        assertTrue(startedChecks().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(connected);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = onlyAlarm();
        // Back online, the alarm is set and a check starts because no forecast is stored yet.
        assertFalse(startedChecks().isEmpty());

        // An alarm from an older version is registered again when the watch says it is awake.
        mPrefs.setWeatherUpdatesAlarmVersion(0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        PhoneDataItemListenerService listener = Robolectric.buildService(PhoneDataItemListenerService.class).create().get();
        offMainThread(() -> listener.onMessageReceived(message("/watch_awake")));
        // After the one-minute advance a different trigger time shows the alarm was registered
        // again.
        assertNotEquals(alarm.triggerAtTime, onlyAlarm().triggerAtTime);
        assertTrue(mPrefs.getLastWatchAwakeReceivedDate() > 0);

        // When due, the alarm starts a check.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(51.5, -0.12, 1L));
        mBody = forecast("London", 280.2, "04d");
        // fireAlarm sends the alarm's intent, which starts a check.
        shadowOf(mAlarmManager).fireAlarm(onlyAlarm());
        runService(onlyStartedCheck());
        assertEquals("London", mStore.getCity());
        // The check records when the alarm called it.
        assertTrue(mStore.getWeatherAlarmCalledDate() > 0);

        // A fresh forecast needs no check on the next connection.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedChecks().isEmpty());
    }

    /**
     * Fails unless exactly one alarm is scheduled.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf(mAlarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /**
     * The services started since the last call that are weather checks.
     */
    private List<Intent> startedChecks() {
        List<Intent> checks = new ArrayList<>();
        Intent intent;
        // Drains the whole queue and keeps only weather-check starts, so each call sees only
        // starts made after the previous one.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (WeatherCheckingService.class.getName().equals(intent.getComponent().getClassName())) {
                checks.add(intent);
            }
        }
        return checks;
    }

    private Intent onlyStartedCheck() {
        List<Intent> checks = startedChecks();
        assertEquals(1, checks.size());
        return checks.get(0);
    }

    /**
     * Runs the service as the system would for the intent, until it stops itself.
     */
    private void runService(Intent intent) throws InterruptedException {
        // Starts the service with startId 1 as the system would for the intent.
        ShadowService service = shadowOf(Robolectric.buildService(WeatherCheckingService.class, intent)
                .create().startCommand(0, 1).get());
        // The loop idles the main looper every 5 ms so work posted back to it is handled; the
        // 20-second limit turns a service that never stops into a failure instead of a hang.
        long deadline = System.currentTimeMillis() + 20000;
        while (!service.isStoppedBySelf()) {
            assertTrue("service still running", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Handles posts made just before the service stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void offMainThread(Runnable runnable) throws Exception {
        // Like runService, the loop keeps the main looper running while the worker waits; get
        // rethrows the worker's exception.
        Future<?> future = Executors.newSingleThreadExecutor().submit(runnable);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        future.get();
    }

    /**
     * Network-provider location; time is in milliseconds.
     */
    private static Location location(double lat, double lon, long time) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    /**
     * A current-weather answer with sunrise at 06:12 and sunset at 17:48 local time today.
     */
    private static String forecast(String name, double temp, String icon) {
        // Start of today in the system zone, in epoch seconds; sunrise adds 6·3600 + 12·60 = 22320
        // s and sunset 17·3600 + 48·60 = 64080 s.
        long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // temp_min is temp - 2 and temp_max is temp + 1.5, which the store assertions depend on.
        return "{\"coord\":{\"lon\":0.0,\"lat\":0.0},\"weather\":[{\"id\":500,\"icon\":\"" + icon + "\"}],"
                + "\"main\":{\"temp\":" + temp + ",\"temp_min\":" + (temp - 2) + ",\"temp_max\":" + (temp + 1.5) + "},"
                + "\"dt\":1,\"sys\":{\"sunrise\":" + (day + 6 * 3600 + 12 * 60) + ",\"sunset\":" + (day + 17 * 3600 + 48 * 60)
                + "},\"id\":1,\"name\":\"" + name + "\",\"cod\":200}";
    }

    /**
     * Same as PhoneMessagesTest.message but always with null data.
     */
    private static MessageEvent message(String path) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return null; }
            @Override public String getSourceNodeId() { return "watch"; }
        };
    }
}

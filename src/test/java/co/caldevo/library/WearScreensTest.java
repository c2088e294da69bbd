/*
 * Robolectric tests that run the watch screens and receivers in the real application class and
 * check them through shadows. The package manager is given fake launcher apps, the main looper is
 * idled or moved forward by hand so posted and delayed work runs only when asked, the sensor
 * manager delivers made-up step counter readings, and the Rx error and io hooks are swapped for
 * one test and reset in finally.
 */
package co.caldevo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.wearable.view.ActionPage;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.caldevo.library.model.RateAppPreferences;
import co.caldevo.library.model.StepsSource;
import co.caldevo.library.model.datastores.DefaultSettingsStore;
import co.caldevo.library.pedometer.GoogleFitPedometer;
import co.caldevo.library.pedometer.Pedometer;
import co.caldevo.library.pedometer.StepCountReceiver;
import co.caldevo.library.receivers.RateNotificationReceiver;
import co.caldevo.library.ui.activities.ChooseAppActivity;
import co.caldevo.library.ui.activities.RateAppConfirmationActivity;
import co.caldevo.library.ui.activities.SettingsActivity;
import co.caldevo.wear.library.R;

import net.bravazo.smartwatch.app.WatchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * The watch's own screens and receivers: app chooser, open on phone, rate prompt and steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApplication.class)
public class WearScreensTest {

    /**
     * The application Robolectric built for this test; all receivers, preferences and system
     * services come from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already due on the main looper; nothing delayed past the current clock runs.
     */
    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseAppListsLauncherAppsAndStoresTheTappedOne() {
        // The rows checked below come from the two entries registered for this intent.
        final Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : new String[] {"Maps", "Timer"}) {
            final ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            // The package name is set on both activityInfo and applicationInfo so the chosen app's
            // package can be read from either.
            ri.activityInfo.packageName = ri.activityInfo.applicationInfo.packageName = "com.example." + name;
            ri.activityInfo.name = "com.example." + name + ".Main";
            // A label given directly, so no resources are needed for the fake apps.
            ri.nonLocalizedLabel = name;
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        }

        final ChooseAppActivity activity = Robolectric.setupActivity(ChooseAppActivity.class);
        // Lets anything the activity posted to the main looper run before the rows are read.
        idleMain();
        final ListView list = activity.findViewById(R.id.activity_color_settings_list);
        TextView timerRow = null;
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView row = list.getChildAt(i).findViewById(android.R.id.text1);
            labels.add(row.getText().toString());
            if ("Timer".contentEquals(row.getText())) {
                timerRow = row;
            }
        }
        // The failure message lists every label found, so a missing row shows what was there
        // instead.
        assertTrue(labels.toString(), labels.contains("Maps") && timerRow != null);
        final int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.icon_size);
        // Index 0 of the compound drawables is the left one, scaled to the icon_size dimension.
        assertEquals(iconSize, timerRow.getCompoundDrawables()[0].getBounds().width());

        // Tapping stores both the package and the class of the app, then closes the chooser.
        timerRow.performClick();
        final DefaultSettingsStore store = WatchApplication.getInstance().getDefaultSettingsStore();
        assertEquals("com.example.Timer", store.getSelectedAppPackageName());
        assertEquals("com.example.Timer.Main", store.getSelectedAppClassName());
        assertTrue(activity.isFinishing());
    }

    /** With no Play services the /open_application broadcast fails without an unhandled error. */
    @Test
    public void settingsClickPlaysTheAnimationBroadcastsAndCloses() throws Exception {
        // One thread, so getCompletedTaskCount below counts exactly the work the click sent to the
        // io scheduler.
        final ThreadPoolExecutor io = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors that reach RxJava's global handler are collected here instead of thrown, so the
        // test can assert none arrived.
        RxJavaHooks.setOnError(errors::add);
        // Replaces the io scheduler with this pool, so the test can wait for its work to finish.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io));
        try {
            final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
            final ActionPage button = activity.findViewById(R.id.activity_settings_button);
            final AnimatedVectorDrawable animation = (AnimatedVectorDrawable) button.getDrawable();

            button.performClick();
            // The next frame starts the animation; Robolectric draws none itself.
            button.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            assertTrue(animation.isRunning());
            // Shutdown lets the queued work finish and makes awaitTermination return once it has.
            io.shutdown();
            // The main looper is idled while waiting, so io work that hands results back to the
            // main thread cannot stall.
            while (!io.awaitTermination(20, TimeUnit.MILLISECONDS)) {
                idleMain();
            }
            // Exactly one io task ran: the open_application broadcast.
            assertEquals(1, io.getCompletedTaskCount());
            assertTrue(errors.toString(), errors.isEmpty());

            // The activity stays open while the animation runs; moving the clock 2 s ends the
            // animation and then closes it.
            assertFalse(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(animation.isRunning());
            assertTrue(activity.isFinishing());
        } finally {
            // Reset in finally so later tests get the default schedulers and error handling even
            // after a failure.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void rateNotificationYesNoCancel() {
        // Starts from a known state: prompting enabled, a 12 h interval, and one notification
        // showing.
        final RateAppPreferences prefs = RateAppPreferences.getInstance(mApp);
        prefs.setStopShowingNotification(false);
        prefs.setNotificationShowInterval(TimeUnit.HOURS.toMillis(12));
        final NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // Posting id 1 lets the test see cancel remove it.
        nm.notify(1, new Notification.Builder(mApp).setSmallIcon(R.drawable.ic_launcher).build());
        final RateNotificationReceiver receiver = new RateNotificationReceiver();

        // Cancel removes the notification, starts no screen and sets the interval to 3 days.
        receiver.onReceive(mApp, new Intent("co.caldevo.wear.library.rate.ACTION_CANCEL"));
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(TimeUnit.DAYS.toMillis(3), prefs.getNotificationShowInterval());

        // The first NO opens the confirmation screen with "Email on phone" and sets the interval
        // to 24 days; the second sets 100 days, and a later cancel leaves it there.
        receiver.onReceive(mApp, new Intent("co.caldevo.wear.library.rate.ACTION_NO"));
        assertEquals("Email on phone", shadowOf(mApp).getNextStartedActivity().getStringExtra("message"));
        assertEquals(TimeUnit.DAYS.toMillis(24), prefs.getNotificationShowInterval());
        receiver.onReceive(mApp, new Intent("co.caldevo.wear.library.rate.ACTION_NO"));
        assertEquals(TimeUnit.DAYS.toMillis(100), prefs.getNotificationShowInterval());
        receiver.onReceive(mApp, new Intent("co.caldevo.wear.library.rate.ACTION_CANCEL"));
        assertEquals(TimeUnit.DAYS.toMillis(100), prefs.getNotificationShowInterval());
        // Takes the second NO's started activity off the queue, so the next one read is YES's.
        shadowOf(mApp).getNextStartedActivity();
        assertFalse(prefs.isStopShowingNotification());

        receiver.onReceive(mApp, new Intent("co.caldevo.wear.library.rate.ACTION_YES"));
        assertTrue(prefs.isStopShowingNotification());
        final Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RateAppConfirmationActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the "message" extra reaches onCreate.
        final RateAppConfirmationActivity confirmation =
                Robolectric.buildActivity(RateAppConfirmationActivity.class, started).setup().get();
        final ViewGroup content = confirmation.findViewById(android.R.id.content);
        // The first child of the content frame is the TextView set by setContentView.
        assertEquals("Rate on phone", ((TextView) content.getChildAt(0)).getText().toString());
        // 1100 ms is past the 1000 ms display time, so the finish callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(confirmation.isFinishing());
    }

    /** Start of the current step day (02:00). */
    private static long dayStart() {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 2);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Before 02:00 the step day began at 02:00 the day before: at 01:30 this gives yesterday's
        // 02:00.
        if (c.getTimeInMillis() > System.currentTimeMillis()) {
            c.add(Calendar.DATE, -1);
        }
        return c.getTimeInMillis();
    }

    private Sensor stepCounter() {
        // Registers a step counter so the receiver and pedometer find one.
        final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(mApp.getSystemService(SensorManager.class)).addSensor(counter);
        return counter;
    }

    private ShadowSensorManager sensors() {
        return shadowOf(mApp.getSystemService(SensorManager.class));
    }

    private void count(Sensor counter, float total) {
        // Sends one reading to every registered listener; the value is the counter's running
        // total, not a step count for the day.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {total}).build());
    }

    @Test
    public void stepCountReceiverAndPedometerKeepTheDailyCount() {
        final Sensor counter = stepCounter();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApp);
        // The day's baseline was taken a second after the day started.
        sp.edit().putInt("prev_value", 1000).putLong("last_time", dayStart() + 1000).commit();

        // StepCountReceiver's broadcast: one reading; the day's count so far raises the stored
        // maximum (1000 by default) and the baseline stays.
        new StepCountReceiver().onReceive(mApp, new Intent(mApp, StepCountReceiver.class));
        // The receiver registers one listener for a single reading.
        assertEquals(1, sensors().getListeners().size());
        count(counter, 2500);
        // After one reading the listener is removed again.
        assertTrue(sensors().getListeners().isEmpty());
        // 2500 minus the 1000 baseline gives 1500, which is above the 1000 default, so the maximum
        // becomes 1500.
        assertEquals(1500, sp.getInt("max_value", 0));
        assertEquals(1000, sp.getInt("prev_value", 0));

        // The face's pedometer counts from that baseline, with the maximum as range.
        final int[] got = new int[2];
        final Pedometer pedometer = new Pedometer(mApp);
        pedometer.setOnStepCountReceivedListener((steps, range) -> {
            got[0] = steps;
            got[1] = range;
        });
        pedometer.enableListener();
        count(counter, 2600);
        // 2600 minus the 1000 baseline gives 1600 steps, with the stored maximum of 1500 as the
        // range.
        assertEquals(1600, got[0]);
        assertEquals(1500, got[1]);

        // A counter that started over (reboot) counts from zero.
        count(counter, 40);
        // 40 is below the 1000 baseline, so the reading itself is the count.
        assertEquals(40, got[0]);

        // The first reading of a new day becomes the new baseline.
        sp.edit().putLong("last_time", dayStart() - 1000).commit();
        count(counter, 90);
        assertEquals(0, got[0]);
        count(counter, 95);
        assertEquals(5, got[0]);
        // Stops the pedometer's listener, so the Fit part below runs with no sensor listener left.
        pedometer.disableListener();

        // Google Fit: no account is signed in on this watch, so no count arrives.
        final List<Integer> fitCounts = new ArrayList<>();
        final GoogleFitPedometer fit = new GoogleFitPedometer();
        fit.setListener(fitCounts::add);
        fit.requestUpdate();
        // Lets any answer posted to the main looper run before the list is checked.
        idleMain();
        assertTrue(fitCounts.isEmpty());
    }

    @Test
    public void stepCountReceiverListensOnlyForTheDeviceSource() {
        stepCounter();
        final DefaultSettingsStore store = WatchApplication.getInstance().getDefaultSettingsStore();
        // With Google Fit as the steps source, the receiver registers no sensor listener even
        // though a step counter exists.
        store.setStepsSource(StepsSource.GOOGLE_FIT);
        new StepCountReceiver().onReceive(mApp, new Intent(mApp, StepCountReceiver.class));
        assertTrue(sensors().getListeners().isEmpty());
    }
}

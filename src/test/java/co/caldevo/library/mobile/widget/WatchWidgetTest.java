/*
 * Drives the phone app's home-screen widget end to end under Robolectric: the shadow widget
 * manager creates a widget, the test runs the WatchWidgetService the provider queued, and it reads
 * the drawn bitmap back out of the widget's ImageView. Settings, weather and battery stores are
 * changed and committed, and minute ticks are broadcast. The main looper is idled after each
 * change, so the service's redraw lands before the next check. Counts of exact-colour pixels stand
 * in for visual checks of size, shape, colour and dial placement. Any test that needs the service
 * must call runStartedService after creating a widget, because Robolectric only records start
 * requests.
 */
package co.caldevo.library.mobile.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import co.caldevo.mobile.library.R;

import net.bravazo.smartwatch.mobile.app.WatchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;

/**
 * The home-screen widget on the phone's application: a widget added through the widget
 * manager starts WatchWidgetService, which draws the phone's WatchWidgetView into it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchWidgetTest {

    private static final int RED = 0xFFF80000; // the default style colour, #f80000
    private static final int GREEN = 0xFF00FF00;

    private final WatchApplication mApp = (WatchApplication) RuntimeEnvironment.getApplication();
    private final AppWidgetManager mManager = AppWidgetManager.getInstance(mApp);

    @Test
    public void addedWidgetShowsTheFaceForTheSettingsAndFollowsAChange() {
        // createWidget binds a widget of this provider with the given layout and returns its id;
        // the start request it leads to is what runStartedService later picks up.
        final int id = shadowOf(mManager).createWidget(WatchWidgetProvider.class, R.layout.widget_watch);
        // Reported size is 320×400 dp; the face is drawn at the shorter side, so at this test's
        // default density of one pixel per dp it comes out 320 px square.
        mManager.updateAppWidgetOptions(id, options(320, 400));
        runStartedService();

        // Defaults: square widget, red, no top chrono (the logo is there).
        final Bitmap before = widgetBitmap(id);
        assertEquals(320, before.getWidth());
        assertEquals(320, before.getHeight());
        // The corner pixel (2,2) is opaque while the widget is square and turns transparent once
        // it is round.
        assertEquals(255, Color.alpha(before.getPixel(2, 2)));
        // A count from 0 to 1 scans every column, so this measures red across the whole face.
        assertTrue(count(before, RED, 0f, 1f) > 1000);

        final SettingsStore settings = mApp.getSettingsStore();
        settings.setIsWidgetRound(true);
        settings.setColor("#00ff00");
        settings.setTopChrono(ChronoType.BATTERY);
        // commit(null) passes no callback; idling the main looper then runs whatever redraw the
        // commit posted before the bitmap is read again.
        settings.commit(null);
        shadowOf(getMainLooper()).idle();

        final Bitmap after = widgetBitmap(id);
        assertEquals(0, Color.alpha(after.getPixel(2, 2)));
        // None of the old red is left anywhere, so the colour change reached every styled part.
        assertEquals(0, count(after, RED, 0f, 1f));
        assertTrue(count(after, GREEN, 0f, 1f) > 1000);
        // The battery dial's full ring now stands in the top slot.
        assertTrue(count(after, GREEN, 0.1f, 0.4f) > count(before, RED, 0.1f, 0.4f) + 1000);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bitmapIsTheDeclaredSizeUntilTheHomeScreenReportsOneThenItsShorterSide() {
        // Set before the widget exists, so even the first drawing has a battery dial on the left,
        // whose pixels the size check below counts.
        mApp.getSettingsStore().setLeftChrono(ChronoType.BATTERY);
        final int id = shadowOf(mManager).createWidget(WatchWidgetProvider.class, R.layout.widget_watch);
        final ServiceController<WatchWidgetService> service = runStartedService();
        final Bitmap declared = widgetBitmap(id);
        assertEquals(220, declared.getWidth()); // 110dp at density 2

        // Resized on the home screen: the provider hears of it and the service draws again.
        final Intent resized = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options(200, 150));
        // The new options go into the manager as well as into the broadcast, as the system does on
        // a resize.
        mManager.updateAppWidgetOptions(id, options(200, 150));
        // The provider is called directly with the broadcast; it must queue a new start of
        // WatchWidgetService, which the next assertion takes off the queue.
        new WatchWidgetProvider().onReceive(mApp, resized);
        assertEquals(WatchWidgetService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        // Delivers that start to the already-created service as start id 2, as the system would
        // for a second start of a running service.
        service.startCommand(0, 2);

        final Bitmap bitmap = widgetBitmap(id);
        // New size 200×150 dp at density 2: the shorter side, 150 dp, gives 300 px, and the bitmap
        // stays square.
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        // The battery dial grows with the face: (300 / 220)² as many pixels of its background.
        final int dial = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.battery_bg).getPixel(30, 30);
        // The reference colour is read from the dial's own drawable at (30,30); the 0.2 tolerance
        // allows for edge pixels that scale unevenly.
        assertEquals(1.86, (double) count(bitmap, dial, 0f, 1f) / count(declared, dial, 0f, 1f), 0.2);
    }

    @Test
    public void redrawsOnTicksOnlyWhileRunningAndStopsWithNoWidgetLeft() {
        // A service started while no widget exists stops itself at once.
        final ServiceController<WatchWidgetService> idle =
                Robolectric.buildService(WatchWidgetService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        idle.destroy();

        final int id = shadowOf(mManager).createWidget(WatchWidgetProvider.class, R.layout.widget_watch);
        final ServiceController<WatchWidgetService> service = runStartedService();
        final Bitmap first = widgetBitmap(id);
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        final Bitmap ticked = widgetBitmap(id);
        // Each tick hands the widget a new bitmap object, so identity rather than pixels shows
        // that a redraw happened within the same minute.
        assertNotSame(first, ticked);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Once destroyed, neither the minute tick nor a settings change reaches it.
        service.destroy();
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        mApp.getSettingsStore().commit(null);
        shadowOf(getMainLooper()).idle();
        // The widget still holds the very bitmap from the last tick, so the destroyed service drew
        // nothing.
        assertSame(ticked, widgetBitmap(id));
    }

    @Test
    public void newWeatherAndBatteryReachTheWidgetByTheNextTick() {
        // A weather dial on the left gives a stored temperature somewhere to appear.
        mApp.getSettingsStore().setLeftChrono(ChronoType.WEATHER);
        final int id = shadowOf(mManager).createWidget(WatchWidgetProvider.class, R.layout.widget_watch);
        runStartedService();
        final Bitmap before = widgetBitmap(id);

        // Stored as WeatherCheckingService does, then the watch's battery level.
        mApp.getWeatherStore().setTemperature(291.64);
        mApp.getWeatherStore().commit(null);
        // The tick drives the redraw that picks up the newly committed temperature.
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        final Bitmap weather = widgetBitmap(id);
        assertFalse(before.sameAs(weather));

        // Battery level is a fraction; the frame must differ again from the weather frame.
        mApp.getBatteryStore().setWatchBatteryLevel(0.2f);
        mApp.getBatteryStore().commit(null);
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertFalse(weather.sameAs(widgetBitmap(id)));
    }

    /** Runs the WatchWidgetService that the provider asked for, as the system would. */
    private ServiceController<WatchWidgetService> runStartedService() {
        Intent intent;
        do {
            // Takes queued start requests until one names WatchWidgetService, skipping other
            // services the app started; it needs such a request to be queued.
            intent = shadowOf(mApp).getNextStartedService();
        } while (!WatchWidgetService.class.getName().equals(intent.getComponent().getClassName()));
        // Builds the service from that intent and runs onCreate, then onStartCommand with start id
        // 1.
        return Robolectric.buildService(WatchWidgetService.class, intent).create().startCommand(0, 1);
    }

    private Bitmap widgetBitmap(int id) {
        // Relies on the widget layout's view being an ImageView that shows a BitmapDrawable;
        // anything else ends in a ClassCastException.
        return ((BitmapDrawable) ((ImageView) shadowOf(mManager).getViewFor(id)).getDrawable()).getBitmap();
    }

    private static Bundle options(int widthDp, int heightDp) {
        final Bundle options = new Bundle();
        // Only the minimum sizes are set; the size test shows that the bitmap follows the shorter
        // of the two.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        return options;
    }

    /**
     * Pixels of exactly this colour between the given heights (fractions of the face); above the
     * middle only the central column is counted, away from the side dials.
     */
    private static int count(Bitmap bitmap, int color, float top, float bottom) {
        final int size = bitmap.getWidth();
        // Any bottom below 1 switches to the central column, so a full-height count is the only
        // scan across the whole width.
        final boolean column = bottom < 1f;
        int count = 0;
        // Rows run from top·size up to bottom·size: for 0.1–0.4 on a 320 px face that is y 32–127
        // and, with the column, x 112–207, the top slot clear of the side dials.
        for (int y = (int) (top * size); y < bottom * size; y++) {
            for (int x = column ? (int) (0.35f * size) : 0; x < (column ? 0.65f : 1f) * size; x++) {
                // Exact ARGB match, so antialiased edge pixels of a shape are left out.
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }
}

/*
 * Drives the watch face from outside and checks it through screen pixels and the shared stores.
 * Each test builds a WatchRig, sends engine calls, taps, broadcasts or phone messages, and then
 * reads frames and the settings, weather, battery and preference stores. Pixel checks compare
 * frame points with pixels decoded from the same drawables, so they hold whatever colours the art
 * has. The default zone is set before each test and reset after it, because WatchRig.localTime
 * changes the process-wide default. The stores all come from the one WatchApplication instance, so
 * a test's writes reach the engine with no further wiring.
 */
package net.bravazo.smartwatch.app;

import static android.support.wearable.watchface.CanvasWatchFaceService.TAP_TYPE_TAP;
import static android.support.wearable.watchface.CanvasWatchFaceService.TAP_TYPE_TOUCH;
import static net.bravazo.smartwatch.app.WatchRig.along;
import static net.bravazo.smartwatch.app.WatchRig.art;
import static net.bravazo.smartwatch.app.WatchRig.close;
import static net.bravazo.smartwatch.app.WatchRig.count;
import static net.bravazo.smartwatch.app.WatchRig.message;
import static net.bravazo.smartwatch.app.WatchStartTest.assertDial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.activities.ChooseAppActivity;
import co.caldevo.library.ui.layers.CompassLayer;
import co.caldevo.watch.face.timeline002.android.wear.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

/**
 * What the watch face does, driven as the watch's system and the phone drive them: engine calls,
 * taps, battery broadcasts and data layer messages to WatchDataItemListenerService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WatchApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
public class WatchFaceTest {
    /**
     * The seconds hand's colour, sampled 110 px below the centre at 30 s; ambient and hidden
     * frames are checked to lack it there.
     */
    private static final int RED = 0xfff80000;
    /**
     * Pixel (160, 40) of the active background art, compared with frame pixel (160, 40) to tell
     * which background is up; this relies on the art being drawn unscaled over the 320 px screen.
     */
    private final int mNavy = art(R.drawable.watch_bg_round, 160, 40);
    private final int mGrey = art(R.drawable.watch_bg_round_ambient, 160, 40);
    /**
     * Shared with the engine through WatchApplication, so setter calls here change what the face
     * draws next.
     */
    private final SettingsStore mSettings = WatchApplication.getInstance().getSettingsStore();
    /**
     * Records activities started from the application context; getNextStartedActivity takes them
     * off one at a time, so each check uses up one start.
     */
    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setTime() {
        // Tests that need another time call localTime again before building their rig.
        WatchRig.localTime(1, 10, 30); // hands clear of the pixels looked at
    }

    @After
    public void restoreZone() {
        // Null makes TimeZone fall back to the system zone, which drops the SimpleTimeZone that
        // localTime installed.
        TimeZone.setDefault(null);
    }

    /** A DataMap of key, value pairs (String, Boolean or Double values). */
    private static DataMap map(Object... pairs) {
        DataMap map = new DataMap();
        // Pairs are read two at a time: an odd-length array throws at pairs[i + 1], and any value
        // that is not Boolean or Double is cast to String. For example, map("discrete_seconds",
        // false) gives one putBoolean.
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            if (pairs[i + 1] instanceof Boolean) map.putBoolean(key, (Boolean) pairs[i + 1]);
            else if (pairs[i + 1] instanceof Double) map.putDouble(key, (Double) pairs[i + 1]);
            else map.putString(key, (String) pairs[i + 1]);
        }
        return map;
    }

    /**
     * At 3:00:30.5 with discrete seconds, the hand sits exactly at 30 s (180 degrees), so it
     * covers (160, 240), 80 px below the centre. Sweeping adds the half second, which is 3 degrees
     * and moves the hand about 4 px (80 × sin 3°) off that pixel.
     */
    @Test
    public void faceTakesColourHandTypeAndSecondsModeFromSettings() {
        WatchRig watch = new WatchRig();
        WatchRig.localTime(3, 0, 30.5);
        watch.show();
        message(SettingsStore.PATH, map("color", "#00ff00", "hand_type", "bold"));
        Bitmap frame = watch.frame();
        assertEquals(0xff00ff00, frame.getPixel(160, 240)); // discrete seconds: at 30 s exactly
        // the hour hand lies along the row at 3 o'clock, 15 px wide as bold (thin is 7)
        int hand = art(R.drawable.watch_hour_hand_bold, 17, 264);
        // Rows 154 and 166 are 6 px above and below the centre row, at 40 px right of centre. Both
        // fall inside a 15 px bold hand (half-width 7.5) but outside a 7 px thin one (half-width
        // 3.5).
        assertTrue(frame.getPixel(200, 154) == hand && frame.getPixel(200, 166) == hand);
        // sweeping seconds: past 30 s, redrawn at 15 fps
        message(SettingsStore.PATH, map("discrete_seconds", false));
        assertNotEquals(0xff00ff00, watch.frame().getPixel(160, 240));
        // At 15 fps one second gives 15 frames; asking for 10 leaves room for looper timing.
        assertTrue(watch.framesDuring(1000) >= 10);
    }

    /**
     * Ambient is enabled first with a brightness level, so the ambient frame below is expected to
     * show the ambient art under an overlay rather than the active art.
     */
    @Test
    public void ambientDimsAndStopsTheTimerAndHidingTurnsOff() {
        WatchRig watch = new WatchRig().show();
        message(SettingsStore.PATH, map("disable_ambient2", false, "ambient_brightness_level", "3"));
        Bitmap on = watch.frame();
        assertTrue(on.getPixel(160, 40) == mNavy && along(on, 160, 160, 180, 110) == RED);
        assertTrue(watch.framesDuring(1000) >= 1);
        watch.engine.onAmbientModeChanged(true);
        Bitmap ambient = watch.frame();
        int dimmed = ambient.getPixel(160, 40); // the grey art under a half-dark overlay
        // The expected value takes the grey art's blue channel, scales it by 127/255 and copies it
        // to all three channels. For example, a channel of 200 gives 200 × 127 / 255 = 99, which
        // is 0xff636363, and close() allows 16 either way.
        assertTrue(close(dimmed, 0xff000000 | 0x010101 * ((mGrey & 0xff) * 127 / 255)));
        assertNotEquals(RED, along(ambient, 160, 160, 180, 110));
        // In ambient mode the redraw timer stops, so five simulated seconds post no frame; only
        // the time tick below redraws.
        assertEquals(0, watch.framesDuring(5000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // framesDuring(0) runs only what is already due, here the redraw posted by the tick
        // broadcast.
        assertEquals(1, watch.framesDuring(0)); // the minute tick redraws
        watch.engine.onAmbientModeChanged(false);
        assertTrue(watch.framesDuring(1000) >= 1);
        // Once hidden, the face posts a last frame with the active art and no seconds hand, and
        // then nothing more.
        watch.engine.onVisibilityChanged(false);
        Bitmap off = watch.frame();
        assertTrue(off.getPixel(160, 40) == mNavy && along(off, 160, 160, 180, 110) != RED);
        assertEquals(0, watch.framesDuring(5000));
    }

    /**
     * A touch acts and shows feedback; the later TAP_TYPE_TAP at the same point clears the
     * overlay. Each option is set on the store before its touch, and each branch checks only its
     * own effect.
     */
    @Test
    public void tapsDoWhatTheInteractivityOptionSays() {
        WatchRig watch = new WatchRig().show();
        mSettings.setInteractivityOption(InteractivityOptions.CHANGE_COLOR);
        watch.engine.onTapCommand(TAP_TYPE_TOUCH, 160, 200, 0);
        assertEquals("#ff4f00", mSettings.getColor(null));
        Bitmap touched = watch.frame();
        assertEquals(0xffff4f00, along(touched, 160, 160, 180, 110));
        assertNotEquals(mNavy, touched.getPixel(160, 40)); // the feedback overlay
        watch.engine.onTapCommand(TAP_TYPE_TAP, 160, 200, 0);
        // next() lets the timer redraw once after the tap, so the overlay is gone.
        assertEquals(mNavy, watch.next().getPixel(160, 40));

        mSettings.setInteractivityOption(InteractivityOptions.OPEN_APP);
        WatchApplication.getInstance().getDefaultSettingsStore().setSelectedApp("com.example.maps", "com.example.maps.Main");
        watch.engine.onTapCommand(TAP_TYPE_TOUCH, 160, 200, 0);
        // OPEN_APP starts the activity whose class was stored in the default settings store.
        assertEquals("com.example.maps.Main", mApp.getNextStartedActivity().getComponent().getClassName());

        mSettings.setInteractivityOption(InteractivityOptions.CHANGE_INFO_FIELD);
        // (87, 160) is the left slot's centre. Touching it draws a circle over the dial, so fewer
        // than 100 date-art pixels remain within 45 px.
        watch.engine.onTapCommand(TAP_TYPE_TOUCH, 87, 160, 0);
        assertTrue(count(watch.frame(), 87, 160, 45, art(R.drawable.date_bg, 50, 50)) < 100); // circle over it
        // The tap advances the left slot to the next dial, WEATHER.
        watch.engine.onTapCommand(TAP_TYPE_TAP, 87, 160, 0);
        assertEquals(ChronoType.WEATHER, mSettings.getLeftChrono());
        assertDial(watch.frame(), R.drawable.weather_bg, 0);
        // None of the info-field taps started an activity or changed the colour set in the first
        // branch.
        assertTrue(mApp.getNextStartedActivity() == null && "#ff4f00".equals(mSettings.getColor(null)));
    }

    /**
     * The weather store takes Kelvin: 293.65 K is 20.5 C or 68.9 F, and 266.76 K is 20.5 F. So the
     * Celsius frame and the last Fahrenheit frame render the same number, while the first
     * Fahrenheit frame differs.
     */
    @Test
    public void phoneMessagesChangeTheTemperatureUnitOpenTheAppListAndRedraw() {
        mSettings.setLeftChrono(ChronoType.WEATHER);
        WatchRig watch = new WatchRig().show();
        String weather = WatchApplication.getInstance().getWeatherStore().getPath();
        message(weather, map("temperature", 293.65)); // 20.5 C, 68.9 F
        // Null data sends a path-only message, as the unit switches carry no payload.
        message("/switch_to_celsius", null);
        assertEquals(TemperatureFormat.CELSIUS, WatchApplication.getInstance().getPreferences().getTemperatureFormat());
        Bitmap twentyCelsius = watch.frame();
        message("/switch_to_fahrenheit", null);
        // A unit switch shows at once through frame(), unlike the store update below, which waits
        // for the timer.
        Bitmap sixtyEightFahrenheit = watch.frame();
        message(weather, map("temperature", 266.76)); // 20.5 F
        Bitmap twentyFahrenheit = watch.next(); // a store update shows at the next timed frame
        assertFalse(sameNumber(twentyCelsius, sixtyEightFahrenheit));
        assertTrue(sameNumber(twentyCelsius, twentyFahrenheit));

        message("/open_app_list", null);
        Intent started = mApp.getNextStartedActivity();
        assertEquals(ChooseAppActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a service context, where FLAG_ACTIVITY_NEW_TASK is needed.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Whether the weather dial in the left slot shows the same number. */
    private static boolean sameNumber(Bitmap a, Bitmap b) {
        // Compares every pixel of a 45 by 30 box (x 65 to 109, y 145 to 174) around the left slot
        // centre (87, 160); a single differing pixel counts as a different number.
        for (int y = 145; y < 175; y++) for (int x = 65; x < 110; x++) if (a.getPixel(x, y) != b.getPixel(x, y)) return false;
        return true;
    }

    @Test
    public void batteryLevelReachesBothBatteryDialsAndTheStore() {
        // Sent sticky before the rig exists, so the engine's receiver gets level 80 of scale 100
        // when it registers, and the store reads 0.8.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        mSettings.setBottomChrono(ChronoType.DUAL_BATTERY);
        WatchRig watch = new WatchRig().show();
        assertEquals(0.8f, WatchApplication.getInstance().getBatteryStore().getWatchBatteryLevel(-1), 0.001f);
        int pointer = art(R.drawable.battery_hand_thin, 50, 15);
        int watchHand = art(R.drawable.dual_battery_hand_left, 13, 46);
        Bitmap full = watch.frame();
        // The right slot's pointer sits at 180 + level × 360 degrees: 0.8 gives 468, which points
        // the same way as 108.
        assertTrue(close(pointer, along(full, 233, 160, 180 + 0.8 * 360, 25))); // right slot
        // The bottom slot's watch hand is at 6 degrees for 0.8 and at -60 for 0.25, 66 degrees
        // apart for 0.55 of charge.
        assertTrue(close(watchHand, along(full, 159, 239, 6, 40))); // bottom slot
        // The same intent goes out with a new level as a plain broadcast; the frame after the next
        // timer second shows it.
        RuntimeEnvironment.getApplication().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 25));
        Bitmap quarter = watch.next();
        assertEquals(0.25f, WatchApplication.getInstance().getBatteryStore().getWatchBatteryLevel(-1), 0.001f);
        assertTrue(close(pointer, along(quarter, 233, 160, 270, 25)));
        // At 0.25 the pointer is at 180 + 90 = 270; the check at 108 confirms it left the old
        // place.
        assertFalse(close(pointer, along(quarter, 233, 160, 108, 25)));
        assertTrue(close(watchHand, along(quarter, 159, 239, -60, 40)));
    }

    /** Calls waiting on the engine's client for a connection, from the client's own dump. */
    private static int queuedCalls(WatchRig watch) {
        // Called by method name through reflection, so renaming the method breaks this only at run
        // time.
        GoogleApiClient client = ReflectionHelpers.callInstanceMethod(watch.service, "getGoogleApiClient");
        StringWriter dump = new StringWriter();
        client.dump("", null, new PrintWriter(dump), null);
        // With (?s), . spans lines, and the whole dump is replaced by the digits after
        // mWorkQueue.size()=. If the dump has no such line the text stays as it was and parseInt
        // throws.
        return Integer.parseInt(dump.toString().replaceAll("(?s).*mWorkQueue.size\\(\\)=(\\d+).*", "$1"));
    }

    /**
     * Calls stay queued while the client waits for a connection, so the queue size counts what the
     * face asked to send to the phone.
     */
    @Test
    public void turningOnTellsThePhoneAndAsksForWeatherOncePerHourQuietly() {
        WatchRig watch = new WatchRig();
        assertEquals(0, queuedCalls(watch));
        assertEquals(mNavy, watch.show().frame().getPixel(160, 40));
        assertEquals(2, queuedCalls(watch)); // awake + weather position, waiting for a connection
        watch.engine.onVisibilityChanged(false);
        watch.show();
        assertEquals(3, queuedCalls(watch)); // awake again; the position was asked for this hour
        // A second rig shares the stores. A weather message stamped now marks the position as just
        // received, so showing this rig asks for no position.
        WatchRig fresh = new WatchRig();
        DataMap received = new DataMap();
        received.putLong("weather_position_received", System.currentTimeMillis());
        message(WatchApplication.getInstance().getWeatherStore().getPath(), received);
        fresh.show();
        assertEquals(1, queuedCalls(fresh)); // a fresh position: awake only
    }

    @Test
    public void lowBitAmbientSetsTheAmbientDefaultOnceTheStoreHasLoaded() {
        WatchRig watch = new WatchRig();
        // The low-bit property arrives before the store has loaded from the phone. It is applied
        // only once a settings message loads the store; any key, here logo_name, does that.
        watch.properties(true);
        assertFalse(mSettings.hasLowBitAmbient());
        message(SettingsStore.PATH, map("logo_name", "TL"));
        assertTrue(mSettings.hasLowBitAmbient() && !mSettings.isAmbientModeDisabled());
        watch.show().engine.onAmbientModeChanged(true);
        assertEquals(mGrey, watch.frame().getPixel(160, 40));
        // an explicit choice stays when the property changes later
        message(SettingsStore.PATH, map("disable_ambient2", true));
        // Ambient is disabled explicitly and then the property turns false. The store keeps the
        // explicit choice, so the ambient engine still draws the active art.
        watch.properties(false);
        assertTrue(!mSettings.hasLowBitAmbient() && mSettings.isAmbientModeDisabled());
        assertEquals(mNavy, watch.frame().getPixel(160, 40));
    }

    /**
     * (160, 81) is the top slot's centre, empty at start. The tap steps past the last choice to
     * the first dial, DATE, which takes over the logo's place below the slot.
     */
    @Test
    public void tappingTheEmptyTopSlotWrapsToTheFirstDialInPlaceOfTheLogo() {
        WatchRig watch = new WatchRig().show();
        mSettings.setInteractivityOption(InteractivityOptions.CHANGE_INFO_FIELD);
        watch.engine.onTapCommand(TAP_TYPE_TAP, 160, 81, 0);
        assertEquals(ChronoType.DATE, mSettings.getTopChrono());
        Bitmap frame = watch.frame();
        assertTrue(count(frame, 160, 81, 45, art(R.drawable.date_bg, 50, 50)) > 2000);
        assertEquals(0, count(frame, 160, 133, 12, art(R.drawable.watch_logo, 40, 10)));
    }

    @Test
    public void secondTimeMarkerFollowsAZoneChangedWhileHidden() {
        // Local 16:47 with a -5 h offset puts the second dial at 11:47, which shows the am marker.
        // Moving the zone while hidden to local 04:47 gives 23:47, the pm marker, once the face is
        // shown again.
        WatchRig.localTime(16, 47, 0);
        WatchRig watch = new WatchRig().show();
        mSettings.setSecondTimeOffset(-5 * 3600_000L);
        mSettings.commit(null);
        assertTrue(count(watch.frame(), 160, 239, 16, art(R.drawable.second_time_am, 2, 6)) > 10);  // 11:47
        watch.engine.onVisibilityChanged(false);
        WatchRig.localTime(4, 47, 0);  // the system's new zone: 23:47 on the second dial
        Bitmap frame = watch.show().frame();
        assertTrue(count(frame, 160, 239, 16, art(R.drawable.second_time_pm, 2, 6)) > 10);
        assertEquals(0, count(frame, 160, 239, 16, art(R.drawable.second_time_am, 2, 6)));
    }

    @Test
    public void compassFollowsTheHeadingFromTheFirstOn() {
        // The rig gets a rotation-vector sensor and a needle: a 10 by 60 bitmap whose top 30 rows
        // are red as its north end, with the rest blue.
        WatchRig watch = new WatchRig();
        SensorManager sensors = (SensorManager) watch.service.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        Bitmap needle = Bitmap.createBitmap(10, 60, Bitmap.Config.ARGB_8888);
        needle.eraseColor(Color.BLUE);
        int[] north = new int[300];
        Arrays.fill(north, Color.RED);
        // Writes the 300 red values as 30 rows of 10 (stride 10) from the top-left corner.
        needle.setPixels(north, 0, 10, 0, 0, 10, 30);
        CompassLayer compass = new CompassLayer();
        compass.setDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), needle));
        ((WatchFace) watch.engine).addLayer(compass);
        // The layer is added before show(), so it is on the face when the face comes on.
        watch.show().frame();
        // turned 90 degrees about the vertical: the watch's 12 o'clock points east
        float half = (float) Math.sqrt(0.5);
        // Rotation-vector values are x, y, z and then the scalar part. With z = -sqrt(0.5) and w =
        // sqrt(0.5), sin and cos of half the angle are both 0.707, which is a 90 degree turn about
        // the z axis.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, -half, half}).build());
        Bitmap frame = watch.next();
        // Pixels 20 px left and right of the centre: after the turn, the red north half lies on
        // the left.
        assertEquals(Color.RED, frame.getPixel(140, 160));  // north end on the left
        assertEquals(Color.BLUE, frame.getPixel(180, 160));
        // Taken off the face while on, it stops listening.
        ((WatchFace) watch.engine).removeAllLayers();
        // removeAllLayers while the face is visible is expected to unregister the sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}

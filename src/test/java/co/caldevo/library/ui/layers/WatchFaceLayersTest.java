/*
 * Builds a fake 320 px round watch face that draws its layer tree straight into bitmaps, then
 * checks layers by sampling pixels at known spots. Face holds the calendar, the state and the root
 * layer that every layer reads while drawing. Tests set the time with time(), switch states with
 * setState and call frame() for a fresh bitmap each time. The draw helpers swap the root's layers
 * for the one under test, and ink turns an angle and a distance from the centre into the pixel a
 * hand should cover. The last tests cover the library's scaling helper, tap regions and refresh
 * rates.
 */
package co.caldevo.library.ui.layers;

import static android.support.wearable.watchface.CanvasWatchFaceService.TAP_TYPE_TAP;
import static android.support.wearable.watchface.CanvasWatchFaceService.TAP_TYPE_TOUCH;
import static android.support.wearable.watchface.CanvasWatchFaceService.TAP_TYPE_TOUCH_CANCEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.tap.CircleRegion;
import co.caldevo.library.tap.SquareRegion;
import co.caldevo.library.tap.TapController;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.WatchFace.WatchState;
import co.caldevo.library.ui.WatchFaceLayer;
import co.caldevo.library.ui.scaling.ScaledDrawable;
import co.caldevo.library.utils.RefreshRate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.R;
import pl.tellezo.commons.layers.BatteryChronoLayer;
import pl.tellezo.commons.layers.ChronoLayer;
import pl.tellezo.commons.layers.DateChronoLayer;
import pl.tellezo.commons.layers.WeatherChronoLayer;
import pl.tellezo.commons.model.ChronoPosition;

/** The watch face's layer tree, and the library's layers and helpers that no app uses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceLayersTest {
    /**
     * Hand colours in active and dimmed drawing, compared exactly against frame pixels.
     */
    private static final int HAND = Color.rgb(242, 242, 242);
    private static final int HAND_DIM = Color.rgb(110, 110, 110);

    /**
     * A new Face for every test, since JUnit makes a new instance of the class for each test
     * method.
     */
    private final Face mFace = new Face();
    private final ScaledDrawable mScaled = mFace.getScaledDrawable();

    private Drawable hand(int res) {
        // The pivot is given as fractions of the hand drawable's size: the point the hand turns
        // about.
        return mScaled.getScaledDrawable(res, 1f, new PointF(17f / 37, 314f / 380));  // the service's pivot
    }

    @Test
    public void faceTreeShowsTheTimeAndTheDialsAtTheirSlots() {
        DrawableLayer background = new DrawableLayer();
        background.setActiveDrawable(mScaled.getScaledDrawable(R.drawable.watch_bg_round, 1f));
        background.setDimmedDrawable(mScaled.getScaledDrawable(R.drawable.watch_bg_round_ambient, 1f));
        mFace.addLayer(background);
        DateChronoLayer date = new DateChronoLayer(mFace.getContext(), mScaled, 1f);
        date.addPosition(ChronoPosition.BOTTOM);
        mFace.addLayer(date);
        BatteryChronoLayer battery = new BatteryChronoLayer(mScaled, 1f);
        battery.addPosition(ChronoPosition.LEFT);
        mFace.addLayer(battery);
        HourHandLayer hour = new HourHandLayer();
        hour.setActiveDrawable(hand(R.drawable.watch_hour_hand_thin));
        hour.setDimmedDrawable(hand(R.drawable.watch_hour_hand_thin_ambient));
        mFace.addLayer(hour);
        MinuteHandLayer minute = new MinuteHandLayer();
        minute.setActiveDrawable(hand(R.drawable.watch_minute_hand_thin));
        minute.setDimmedDrawable(hand(R.drawable.watch_minute_hand_thin_ambient));
        mFace.addLayer(minute);
        SecondsHandLayer seconds = new SecondsHandLayer();
        // The seconds hand is tinted with the default red and is hidden in both the ambient and
        // off states.
        seconds.setActiveDrawable(DrawableUtils.applyColor(hand(R.drawable.watch_seconds_hand_medium), 0xf80000));
        seconds.setVisibleWhenDimmed(false);
        seconds.setVisibleWhenOff(false);
        mFace.addLayer(seconds);

        // At 3:00:00 the hour hand points right, and the minute and seconds hands both point up,
        // with the seconds hand, added later, drawn on top.
        Bitmap on = mFace.time(3, 0, 0, 0).frame();
        assertEquals(HAND, on.getPixel(230, 160));  // hour hand at 3
        assertEquals(Color.rgb(248, 0, 0), on.getPixel(160, 50));  // seconds over minute at 12
        assertEquals(Color.rgb(47, 107, 58), on.getPixel(67, 140));  // battery dial at LEFT (87,160)
        // Sampled at the same offset from RIGHT's slot (233,160) as (67,140) is from LEFT's, so it
        // shows the bare background where no dial was placed.
        assertEquals(Color.rgb(34, 50, 74), on.getPixel(213, 140));  // nothing at RIGHT
        assertEquals(Color.rgb(107, 47, 47), on.getPixel(140, 259));  // date dial at BOTTOM (160,239)

        // setState tells the whole tree; the dimmed drawables then replace the active ones.
        mFace.setState(WatchState.AMBIENT);
        Bitmap dim = mFace.frame();
        assertEquals(HAND_DIM, dim.getPixel(230, 160));
        // The seconds hand is hidden when dimmed, so the dimmed minute hand shows at 12.
        assertEquals(HAND_DIM, dim.getPixel(160, 50));  // no seconds hand
        assertEquals(Color.rgb(53, 53, 53), dim.getPixel(67, 140));

        mFace.setState(WatchState.OFF);
        battery.setVisible(false);
        // In OFF the minute hand at 12 is back to the active colour while the seconds hand stays
        // hidden, and the hidden battery dial leaves the background showing at its slot.
        Bitmap off = mFace.frame();
        assertEquals(HAND, off.getPixel(160, 50));
        assertEquals(Color.rgb(34, 50, 74), off.getPixel(67, 140));
    }

    @Test
    public void weatherDialWithAmbientOffKeepsTheSnowLabelWhenDimmed() {
        WeatherChronoLayer weather = new WeatherChronoLayer(mFace.getContext(), mScaled, 1f);
        weather.addPosition(ChronoPosition.LEFT);
        // Ambient drawing is turned off for this dial, so even in AMBIENT it must keep its
        // coloured art.
        weather.setDisableAmbientMode(true);
        weather.setTemperature(270, WeatherIcon.SNOW);
        mFace.setState(WatchState.AMBIENT);
        int[] pixels = new int[320 * 320];
        // Draws only this layer and copies all 320×320 pixels for the colour searches.
        draw(weather).getPixels(pixels, 0, 320, 0, 0, 320, 320);
        assertTrue(IntStream.of(pixels).anyMatch(c -> c == Color.rgb(0x8a, 0x98, 0xa8)));  // snow grey
        assertFalse(IntStream.of(pixels).anyMatch(c -> c == Color.rgb(0x9a, 0x9a, 0x9a)));  // rain grey
    }

    @Test
    public void positionsNestAndRotationsTurnAboutTheLayerPoint() {
        final CompoundBasicLayer dial = new CompoundBasicLayer();
        DrawableLayer centre = new DrawableLayer();
        centre.setDrawable(solid(20, 20, Color.RED));
        dial.addLayer(centre);
        DrawableLayer child = new DrawableLayer();
        child.setDrawable(solid(10, 10, Color.BLUE));
        child.setPosition(0.5f, 0.25f);  // 80 px above the dial's point
        dial.addLayer(child);
        // An anonymous ChronoLayer wraps the compound dial, so the dial is drawn once for each
        // position added.
        ChronoLayer chrono = new ChronoLayer() {
            @Override
            protected void init(WatchFace watchFace) {
                setWrappedLayer(watchFace, dial);
            }
        };
        chrono.addPosition(ChronoPosition.LEFT);
        mFace.addLayer(chrono);

        Bitmap frame = mFace.frame();
        // LEFT's slot is (87,160); the child sits 80 px higher, at (87,80), and the face centre
        // stays empty.
        assertEquals(Color.RED, frame.getPixel(87, 160));
        assertEquals(Color.BLUE, frame.getPixel(87, 80));
        assertEquals(0, frame.getPixel(160, 160));

        // Rotating the dial turns its children about the dial's point: 90° clockwise moves the
        // child from above the point to its right.
        dial.setRotation(90);
        chrono.addPosition(ChronoPosition.RIGHT);
        frame = mFace.frame();
        assertEquals(Color.BLUE, frame.getPixel(167, 160));  // 80 px right of LEFT
        assertEquals(Color.BLUE, frame.getPixel(313, 160));  // and of RIGHT
        // Red at RIGHT's slot (233,160) shows that the second position drew the dial too.
        assertEquals(Color.RED, frame.getPixel(233, 160));
    }

    @Test
    public void handsTurnByTheTime() {
        HourHandLayer hour = new HourHandLayer();
        hour.setDrawable(hand(R.drawable.watch_hour_hand_thin));
        // At 4:30 the hour hand lies halfway between 4 and 5: 4.5 × 30° = 135°, checked 60 px out
        // from the centre.
        assertTrue(ink(draw(hour, 4, 30, 0, 0), 135, 60));
        hour.setTimeOffset(-3 * 3600_000L);  // 1:30
        // 1.5 × 30° = 45°.
        assertTrue(ink(draw(hour, 4, 30, 0, 0), 45, 60));

        MinuteHandLayer minute = new MinuteHandLayer();
        minute.setDrawable(hand(R.drawable.watch_minute_hand_thin));
        // 10:20:30 puts the minute hand at 20.5 × 6° = 123°.
        assertTrue(ink(draw(minute, 10, 20, 30, 0), 123, 100));
        minute.setTimeOffset(90 * 60_000L);  // + 30 min
        // The 90 min offset gives 110.5 minutes, 50.5 past the hour, so 50.5 × 6° = 303°.
        assertTrue(ink(draw(minute, 10, 20, 30, 0), 303, 100));

        SecondsHandLayer seconds = new SecondsHandLayer();
        seconds.setDrawable(hand(R.drawable.watch_seconds_hand_medium));
        // With sweeping, 15.5 s gives 15.5 × 6° = 93°, so the hand lies past 90°.
        Bitmap sweep = draw(seconds, 1, 2, 15, 500);
        assertTrue(ink(sweep, 93, 130));
        assertFalse(ink(sweep, 90, 130));
        seconds.setSweepSeconds(false);
        // Without sweeping the millis are dropped and the hand sits at 15 × 6° = 90°.
        assertTrue(ink(draw(seconds, 1, 2, 15, 500), 90, 130));
    }

    private Bitmap draw(BasicLayer layer, int hour, int minute, int second, int millis) {
        mFace.time(hour, minute, second, millis);
        return draw(layer);
    }

    private Bitmap draw(BasicLayer layer) {
        // Clears the root so only this layer is drawn; the Face's time and state stay as they
        // were.
        mFace.removeAllLayers();
        mFace.addLayer(layer);
        return mFace.frame();
    }

    /** Whether the pixel at the distance from the centre, clockwise from 12 by the angle, is drawn. */
    private static boolean ink(Bitmap frame, double degrees, int distance) {
        // Clockwise from 12 in screen coordinates, x grows with sin and y shrinks with cos; for
        // example 135° at 60 px gives (202,202).
        double radians = Math.toRadians(degrees);
        return Color.alpha(frame.getPixel((int) Math.round(160 + distance * Math.sin(radians)),
                (int) Math.round(160 - distance * Math.cos(radians)))) > 128;
    }

    @Test
    public void unusedLayersDraw() {
        // 15:07, so the 12- and 24-hour clocks differ and the AM/PM layer has PM to show.
        mFace.time(15, 7, 0, 0);
        DigitalClockLayer clock = new DigitalClockLayer();
        Bitmap twelveHour = draw(clock);
        clock.setIs24hMode(true);
        assertFalse(twelveHour.sameAs(draw(clock)));  // "03:07", then "15:07"
        assertFalse(blank(draw(new DayOfWeekLayer())));
        AmPmLayer amPm = new AmPmLayer();
        // With only the AM string empty, the PM text still draws at 15:07.
        amPm.setAmString("");
        assertFalse(blank(draw(amPm)));
        amPm.setPmString("");
        assertTrue(blank(draw(amPm)));  // 15:07 is PM

        CompassLayer compass = new CompassLayer();
        compass.setDrawable(solid(20, 40, Color.BLUE));
        assertEquals(Color.BLUE, draw(compass).getPixel(160, 175));

        mFace.calendar.setTimeInMillis(System.currentTimeMillis());
        SpinningWheelLayer wheel = new SpinningWheelLayer();
        wheel.setWheelDrawable(solid(100, 6, Color.GREEN));
        // (200,160) lies 40 px right of the centre, on the 100 px bar in the first frame.
        assertEquals(Color.GREEN, draw(wheel).getPixel(200, 160));
        mFace.calendar.add(Calendar.SECOND, 15);  // 6 degrees a second
        // The calendar moved 15 s, 90° at 6° a second, so the same part of the bar now lies 40 px
        // below the centre.
        assertEquals(Color.GREEN, mFace.frame().getPixel(160, 200));

        RectangleProgressLayer bar = new RectangleProgressLayer();
        bar.setProgressHeight(0.5f);
        bar.setProgress(0.5f);
        bar.setProgressColor(Color.RED);
        bar.setProgressRotation(90);  // the filled lower half turns left
        // Half progress at half height; after the 90° turn the red part lies left of the centre at
        // (120,160), and (200,160) on the right stays empty.
        Bitmap frame = draw(bar);
        assertEquals(Color.RED, frame.getPixel(120, 160));
        assertEquals(0, frame.getPixel(200, 160));

        final DrawableLayer dot = new DrawableLayer();
        dot.setDrawable(solid(10, 10, Color.RED));
        MultiDrawWrapperLayer multi = new MultiDrawWrapperLayer() {
            @Override
            protected void init(WatchFace watchFace) {
                setWrappedLayer(watchFace, dot);
            }
        };
        // Positions are fractions of the face: 0.25 and 0.75 of 320 give x 80 and 240, each
        // drawing the same dot.
        multi.addPosition(new PointF(0.25f, 0.5f));
        multi.addPosition(new PointF(0.75f, 0.5f));
        frame = draw(multi);
        assertEquals(Color.RED, frame.getPixel(80, 160));
        assertEquals(Color.RED, frame.getPixel(240, 160));

        ColorLayer fill = new ColorLayer();
        fill.setColor(Color.RED);
        XfermodeLayer masked = new XfermodeLayer();
        masked.setWrappedLayer(mFace, fill);
        masked.setMask(solid(40, 40, Color.BLACK));
        // DST_OUT keeps the red fill only where the mask draws nothing, so the black mask cuts a
        // hole in it.
        masked.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        frame = draw(masked);
        assertEquals(0, frame.getPixel(160, 160));  // the mask's hole
        // (100,100) lies outside the 40 px mask, so the fill stays there.
        assertEquals(Color.RED, frame.getPixel(100, 100));

        TemperatureLayer temperature = new TemperatureLayer();
        temperature.setTemperatureFormat(TemperatureFormat.CELSIUS);
        assertTrue(blank(draw(temperature)));  // no temperature yet

        WeatherIconLayer weather = new WeatherIconLayer();
        weather.setScale(1f);
        weather.setIcon("13d");
        assertEquals(Color.rgb(244, 250, 255), draw(weather).getPixel(160, 160));
        // The colour mask replaces the icon's colour, so the same centre pixel turns red.
        weather.setColorMask(Color.RED);
        assertEquals(Color.RED, draw(weather).getPixel(160, 160));
    }

    @Test
    public void scaledDrawableVariants() throws Exception {
        ScaledDrawable scaled = mFace.getScaledDrawable();
        assertEquals(150, scaled.getScaledDrawable(R.drawable.battery_bg, 1.5f).getIntrinsicWidth());
        Bitmap square = scaled.getScaledBitmap(R.drawable.watch_bg_rectangular, 1f);
        // The boolean variant clips to a circle: the corner (3,3) turns transparent, while the
        // top-centre pixel, inside the circle, matches the square bitmap.
        Bitmap circle = scaled.getScaledBitmap(R.drawable.watch_bg_rectangular, true, 1f);
        assertEquals(255, Color.alpha(square.getPixel(3, 3)));
        assertEquals(0, Color.alpha(circle.getPixel(3, 3)));
        assertEquals(square.getPixel(160, 5), circle.getPixel(160, 5));
        assertEquals(Color.BLUE, centre(scaled.getScaledDrawableWithColor(R.drawable.battery_bg, Color.BLUE, 1f)));
        int hued = centre(scaled.getScaledDrawableWithHue(R.drawable.date_bg, 120, 1f));  // red turns green
        assertTrue(Color.green(hued) > 2 * Math.max(Color.red(hued), Color.blue(hued)));

        // Writes a 40 px green PNG to a temporary file; decoding it at scale 0.5 gives 20 px.
        File file = File.createTempFile("art", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(40, 40, Color.GREEN).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(20, scaled.decodeScaledDrawable(file, 0.5f).getIntrinsicWidth());
    }

    @Test
    public void tapRegionsAndRefreshRates() {
        TapController taps = new TapController();
        CircleLayer ring = new CircleLayer();
        ColorLayer box = new ColorLayer();
        // A circle of radius 50 at (100,100) and a square spanning 120–200; (130,130) is about 42
        // px from the circle's centre, so it lies in both.
        taps.addRegion(1, new CircleRegion(100, 100, 50), ring);
        taps.addRegion(2, new SquareRegion(120, 120, 200, 200), box);
        // Region layers start hidden and show only while a touch is inside their region.
        assertFalse(ring.isVisible(mFace));
        taps.onTapCommand(TAP_TYPE_TOUCH, 130, 130, 0);  // touch in both
        assertTrue(ring.isVisible(mFace) && box.isVisible(mFace));
        taps.onTapCommand(TAP_TYPE_TOUCH_CANCEL, 0, 0, 0);  // cancel
        assertFalse(ring.isVisible(mFace) || box.isVisible(mFace));
        List<Integer> tapped = new ArrayList<>();
        taps.setOnRegionTappedListener((id, region) -> tapped.add(id));
        // (190,190) is about 127 px from the circle's centre, so only region 2 is tapped; once it
        // is removed, (130,130) reaches only region 1, giving the order 2, 1.
        taps.onTapCommand(TAP_TYPE_TAP, 190, 190, 0);
        taps.removeRegion(2);
        taps.onTapCommand(TAP_TYPE_TAP, 130, 130, 0);
        assertEquals(List.of(2, 1), tapped);

        // 12345 ms is 345 ms into its second, so 655 ms remain until the next whole second.
        assertEquals(655, RefreshRate.ONCE_PER_SECOND.getDelay(12345));
        // 66 ms matches 1000 / 15 in whole milliseconds.
        assertEquals(66, RefreshRate.FPS_15.getDelay(12345));
        // NEVER gives -1 rather than a delay.
        assertEquals(-1, RefreshRate.NEVER.getDelay(12345));
    }

    private static int centre(Drawable drawable) {
        // Draws the drawable at its intrinsic size and samples its middle pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static BitmapDrawable solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel, so the whole drawable is a single colour.
        bitmap.eraseColor(color);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    private static boolean blank(Bitmap frame) {
        // Compares with a fresh, fully transparent 320 px bitmap, so any drawn pixel makes the
        // frame count as not blank.
        return frame.sameAs(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
    }

    /** A 320 px watch face with a set time and state; frames are drawn into bitmaps. */
    static class Face implements WatchFace {
        final Calendar calendar = Calendar.getInstance();
        WatchState state = WatchState.ON;
        private final CompoundBasicLayer mRoot = new CompoundBasicLayer();
        private final PointF mCenter = new PointF(160, 160);

        Face time(int hour, int minute, int second, int millis) {
            // A fixed date, so only the time of day given here changes between frames; the time
            // zone is whatever Calendar.getInstance picked.
            calendar.set(2024, Calendar.MARCH, 6, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, millis);
            return this;
        }

        void setState(WatchState newState) {
            state = newState;
            // Passes the new state down the root layer, so layers can switch drawables before the
            // next frame.
            mRoot.onWatchStateChanged(this, newState);
        }

        Bitmap frame() {
            Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            // A new transparent 320×320 bitmap on every call, so earlier frames stay unchanged for
            // comparison.
            mRoot.draw(this, new Canvas(bitmap));
            return bitmap;
        }

        @Override public PointF getWatchFaceCenter() { return mCenter; }
        @Override public float getWatchFaceWidth() { return 320; }
        @Override public float getWatchFaceHeight() { return 320; }
        /**
         * Invalidation requests are ignored; drawing happens only when frame() is called.
         */
        @Override public void invalidateWatchFace() { }
        @Override public void postInvalidateWatchFace() { }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public WatchState getWatchState() { return state; }
        @Override public Calendar getCalendar() { return calendar; }
        @Override public long getCurrentTime() { return calendar.getTimeInMillis(); }
        @Override public ScaledDrawable getScaledDrawable() { return ScaledDrawable.getInstance(getContext()); }
        @Override public void addLayer(WatchFaceLayer layer) { mRoot.addLayer(layer); }
        @Override public void removeAllLayers() { mRoot.removeAllLayers(this); }
        /**
         * Always round, matching the round background art.
         */
        @Override public boolean isRound() { return true; }
    }
}

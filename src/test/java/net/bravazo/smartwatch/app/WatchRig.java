/*
 * Plays the watch system's part for the face: it creates the service and its engine and hands the
 * engine itself as the SurfaceHolder. Every drawn frame therefore lands in one 320 by 320 bitmap,
 * and each unlockCanvasAndPost counts as a frame. Time moves only through the main looper: frame()
 * runs what is due now, and framesDuring advances the clock and reports the frames posted
 * meanwhile. Static helpers set the local time, deliver phone messages and read pixels from frames
 * and drawables.
 */
package net.bravazo.smartwatch.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import co.caldevo.library.model.WatchDataItemListenerService;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.bravazo.smartwatch.app.ui.TimeLine002WatchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The watch's side of the watch face: creates TimeLine002WatchService and its engine, gives the
 * engine a 320 px round screen (a bitmap behind a SurfaceHolder) and makes the system's calls.
 */
public class WatchRig implements SurfaceHolder {
    /**
     * The single screen every frame is drawn into; frame() hands out copies, so later draws leave
     * a saved frame as it was.
     */
    public final Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    public final TimeLine002WatchService service = Robolectric.buildService(TimeLine002WatchService.class).create().get();
    /**
     * Created through the service as the system would create it, and cast to the canvas engine
     * whose callbacks the tests call.
     */
    public final CanvasWatchFaceService.Engine engine = (CanvasWatchFaceService.Engine) ((WallpaperService) service).onCreateEngine();
    /**
     * Incremented for each posted canvas; tests read differences, so its starting value never
     * matters.
     */
    public int frames;

    public WatchRig() {
        // onCreate gets this rig as the holder before the insets mark the screen round; tests call
        // show() afterwards.
        engine.onCreate(this);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
    }

    /** Sets the default zone so that the local time is now hh:mm:ss (TimeZone.setDefault(null) restores it). */
    public static void localTime(int hour, int minute, double second) {
        // ShadowAlarmManager puts back, after each test, the zone it saw when first loaded.
        ShadowAlarmManager.reset();
        // Milliseconds since UTC midnight; the zone offset shifts this to the wanted time. For
        // example, 10:10:30 is 36,630,000 ms, so at 02:00 UTC (7,200,000 ms) the offset is
        // 29,430,000 ms.
        long utcMsOfDay = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 3600 + minute * 60 + second) * 1000 - utcMsOfDay), "Watch"));
    }

    public WatchRig show() {
        engine.onVisibilityChanged(true);
        return this;
    }

    public void properties(boolean lowBitAmbient) {
        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBitAmbient);
        engine.onPropertiesChanged(properties);
    }

    /** Runs what is due on the main looper; returns the screen. */
    public Bitmap frame() {
        // Runs every task due now without moving the clock, so timed redraws scheduled later do
        // not run.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The screen after the redraw timer's next second. */
    public Bitmap next() {
        framesDuring(1000);
        return frame();
    }

    public int framesDuring(long millis) {
        int before = frames;
        // idleFor advances the looper clock by millis and runs the timed redraws that fall due;
        // the result is the number of frames posted in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return frames - before;
    }

    /** A message from the phone, delivered as the Wearable data layer does. */
    public static void message(final String path, final DataMap data) {
        // A new listener service handles each message. The request id and source node are fixed,
        // so only the path and data vary.
        Robolectric.buildService(WatchDataItemListenerService.class).create().get().onMessageReceived(new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            // A null map sends null data, for path-only messages.
            @Override public byte[] getData() { return data == null ? null : data.toByteArray(); }
            @Override public String getSourceNodeId() { return "phone"; }
        });
        // Runs what the listener posted to the main thread, so the change is visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pixel (x, y) of a drawable's image. */
    public static int art(int drawableId, int x, int y) {
        // Decodes the drawable again on every call and reads one pixel of it.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId).getPixel(x, y);
    }

    /** Pixels of that colour within radius r of (cx, cy). */
    public static int count(Bitmap frame, int cx, int cy, int r, int color) {
        int n = 0;
        for (int y = cy - r; y <= cy + r; y++) {
            for (int x = cx - r; x <= cx + r; x++) {
                // The square loop is cut to the circle by hypot, and only exact colour matches
                // count.
                if (Math.hypot(x - cx, y - cy) <= r && frame.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /** Pixel r away from (cx, cy) at degrees clockwise from 12 o'clock. */
    public static int along(Bitmap frame, int cx, int cy, double degrees, double r) {
        double a = Math.toRadians(degrees);
        // Screen y grows downward, so 12 o'clock is at cy - r. For example, 90 degrees at r 40
        // from (160, 160) is (200, 160).
        return frame.getPixel((int) Math.round(cx + r * Math.sin(a)), (int) Math.round(cy - r * Math.cos(a)));
    }

    /** Colours within 16 on every channel, as antialiased edges give. */
    public static boolean close(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Checks blue, green, red and alpha in turn, each shifted down and masked to 0..255.
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 16) return false;
        }
        return true;
    }

    /**
     * Every lock draws onto the same bitmap, with no clearing in between.
     */
    @Override public Canvas lockCanvas() { return new Canvas(screen); }
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    /**
     * Posting counts as a frame; the canvas itself is dropped.
     */
    @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 320); }
    @Override public Surface getSurface() { return null; }
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}

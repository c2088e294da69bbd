/*
 * Sets the stored dials before the rig exists, shows the face at 10:10:30 and saves the frame as a
 * PNG. It then reads that frame for hand angles, dial slots and the logo. SLOTS and assertDial are
 * shared with WatchFaceTest.
 */
package net.bravazo.smartwatch.app;

import static net.bravazo.smartwatch.app.WatchRig.along;
import static net.bravazo.smartwatch.app.WatchRig.art;
import static net.bravazo.smartwatch.app.WatchRig.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import co.caldevo.watch.face.timeline002.android.wear.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;

/**
 * The watch app's start, as the watch does it: the wear WatchApplication, then
 * TimeLine002WatchService and its engine on a 320 px round screen, made visible at 10:10:30. The
 * frame is written to target/watch-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WatchApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
public class WatchStartTest {
    /** Centres of the left, right, bottom and top slots. */
    static final int[][] SLOTS = {{87, 160}, {233, 160}, {160, 239}, {160, 81}};

    @After
    public void restoreZone() {
        // Drops the default zone that localTime installed.
        TimeZone.setDefault(null);
    }

    @Test
    public void startDrawsTheFaceAtTheTimeWithTheStoredDials() throws Exception {
        SettingsStore settings = WatchApplication.getInstance().getSettingsStore();
        // Stored before the rig is created, so the engine starts with these dials.
        settings.setLeftChrono(ChronoType.WEATHER);
        settings.setRightChrono(ChronoType.DUAL_BATTERY);
        settings.setBottomChrono(ChronoType.DATE);
        WatchRig watch = new WatchRig();
        watch.properties(false);
        WatchRig.localTime(10, 10, 30);
        Bitmap frame = watch.show().frame();
        // Creates target relative to the working directory if it is missing.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/watch-start.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(watch.frames > 0);
        // minute hand at 10.5 min (63 degrees), hour hand at 10 h 10 (305), seconds at 30 s (180)
        int hand = art(R.drawable.watch_minute_hand_thin, 17, 214);
        assertEquals(hand, along(frame, 160, 160, 63, 100));
        assertEquals(hand, along(frame, 160, 160, 305, 60));
        // At 100 px no hand shows at 305, so the hour hand is the shorter one. Nothing shows at 75
        // degrees either, 12 degrees past the minute hand.
        assertTrue(along(frame, 160, 160, 305, 100) != hand && along(frame, 160, 160, 75, 100) != hand);
        assertEquals(0xfff80000, along(frame, 160, 160, 180, 110));
        assertDial(frame, R.drawable.weather_bg, 0);
        assertDial(frame, R.drawable.dual_battery_bg, 1);
        assertDial(frame, R.drawable.date_bg, 2);
        // no top dial, so the logo shows
        assertTrue(count(frame, 160, 133, 12, art(R.drawable.watch_logo, 40, 10)) > 100);
    }

    /** The dial's colour fills its slot and shows in no other slot. */
    static void assertDial(Bitmap frame, int dialArt, int slot) {
        for (int i = 0; i < SLOTS.length; i++) {
            // Counts, within 45 px of each slot centre, the pixels equal to the dial art's (50,
            // 50) colour. A 45 px circle holds about 6,360 pixels (π × 45²), so its own slot needs
            // more than 2000 and every other slot none.
            int n = count(frame, SLOTS[i][0], SLOTS[i][1], 45, art(dialArt, 50, 50));
            assertTrue("slot " + i + ": " + n, i == slot ? n > 2000 : n == 0);
        }
    }
}

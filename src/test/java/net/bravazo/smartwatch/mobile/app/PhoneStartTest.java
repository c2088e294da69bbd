/*
 * Starts the phone app as a launcher would and checks the first screen, the link between tabs and
 * pager, and the two store buttons. launch() builds MainActivity from the MAIN/LAUNCHER intent,
 * takes it through its lifecycle and idles the main looper, so posted work is done before views
 * are read. Each test gets a fresh activity, and started activities are read in order from the
 * activity's shadow.
 */
package net.bravazo.smartwatch.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import co.caldevo.watch.face.timeline002.android.wear.R;

import java.io.File;
import java.io.FileOutputStream;

import net.bravazo.smartwatch.mobile.app.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone app's start as a launcher makes it (the application, then MainActivity from the
 * MAIN/LAUNCHER intent), with the screen written to target/phone-start.png; then its tabs and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStartTest {

    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherStartShowsTheWatchfaceTab() throws Exception {
        MainActivity activity = launch();
        View decor = activity.getWindow().getDecorView();
        // The decor's laid-out size sets the bitmap size, and drawing the decor writes the whole
        // window, action bar included.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/phone-start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("Watchface", activity.getActionBar().getSelectedTab().getText());
        ImageView watch = (ImageView) activity.findViewById(R.id.activity_main_img_watch);
        // isShown needs the view and every parent to be visible; a height above zero means layout
        // happened.
        assertTrue(watch.isShown() && watch.getHeight() > 0);
        assertNotNull(watch.getDrawable());
        Button more = (Button) activity.findViewById(R.id.activity_main_btn_more_app);
        Button rate = (Button) activity.findViewById(R.id.activity_main_btn_rate_us);
        assertTrue(more.isShown() && rate.isShown());
        assertEquals("More apps", more.getText().toString());
        assertEquals("Rate us", rate.getText().toString());
    }

    @Test
    public void tabsAndPagerStayInStep() {
        MainActivity activity = launch();
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_view_pager);

        // Both directions are checked: selecting tab 1 moves the pager, and moving the pager back
        // reselects the first tab.
        actionBar.selectTab(actionBar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watchface", actionBar.getSelectedTab().getText());
    }

    @Test
    public void watchfaceButtonsOpenTheStore() {
        MainActivity activity = launch();
        // Rate us is expected to open a view intent on the store's details page for this package;
        // More apps opens a store search.
        activity.findViewById(R.id.activity_main_btn_rate_us).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        activity.findViewById(R.id.activity_main_btn_more_app).performClick();
        assertEquals("market://search?q=pub:Example Studio", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

/*
 * Opens the phone app's Settings tab through the OPEN_APPLICATION intent, drives its preferences
 * and city dialog as a user's choices would reach them, and reads back the store, preferences and
 * toasts. An Rx schedule hook wraps background work to count running actions and keep any
 * RuntimeException they throw. Tests can then wait for commits to finish and assert that none
 * crashed. Preferences are found by visible title through nested groups, and choices are fed
 * straight to their change listeners. The hook is reset after each test.
 */
package net.bravazo.smartwatch.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import co.caldevo.library.mobile.PhoneMessagesTest;
import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.mobile.model.PhoneDataItemListenerService;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.watch.face.timeline002.android.wear.R;

import com.google.android.gms.wearable.DataMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.bravazo.smartwatch.mobile.app.base.MainActivity;
import net.bravazo.smartwatch.mobile.app.ui.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;

import rx.plugins.RxJavaHooks;

/** The Settings tab (opened by the OPEN_APPLICATION action) and its city dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Actions scheduled but not yet finished; the waits poll until it reaches zero.
     */
    private final AtomicInteger mIoRunning = new AtomicInteger();
    /**
     * Copy-on-write, because actions may add to it from scheduler threads while the test thread
     * reads it.
     */
    private final List<Throwable> mIoCrashes = new CopyOnWriteArrayList<>();

    private SettingsFragment openSettings() {
        // Counts the io actions (commits, broadcasts) and keeps what escapes them: a crash.
        RxJavaHooks.setOnScheduleAction(action -> {
            mIoRunning.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } catch (RuntimeException e) {
                    mIoCrashes.add(e);
                } finally {
                    mIoRunning.decrementAndGet();
                }
            };
        });
        Intent intent = new Intent("co.caldevo.watch.face.timeline002.android.wear.action.OPEN_APPLICATION");
        // Opened with this action, the activity lands on the Settings tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        assertEquals("Settings", activity.getActionBar().getSelectedTab().getText());
        List<Fragment> pages = activity.getFragmentManager().getFragments();
        // The settings fragment is one of the first two pages the manager returns, so both
        // positions are tried.
        return (SettingsFragment) (pages.get(0) instanceof SettingsFragment ? pages.get(0) : pages.get(1));
    }

    @After
    public void resetHooks() {
        // Clears the schedule hook so it does not wrap actions in later tests in the same process.
        RxJavaHooks.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            // Depth-first: a group's children are searched before the group's own title is
            // compared. The first match in order wins, and null means no title matched.
            Preference found = pref instanceof PreferenceGroup ? find((PreferenceGroup) pref, title) : null;
            if (found != null || title.contentEquals(pref.getTitle())) {
                return found != null ? found : pref;
            }
        }
        return null;
    }

    /** What the preference's dialog or check box does on a choice. */
    private static void choose(SettingsFragment fragment, String title, Object value) {
        Preference pref = find(fragment.getPreferenceScreen(), title);
        // Calls the listener as the dialog or check box would after a pick and fails with the
        // title if the value is rejected. A title that is not found fails with a
        // NullPointerException here.
        assertTrue(title, pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
        idle();
    }

    @Test
    public void everyPreferenceLandsInTheStoreAndIsCommitted() throws Exception {
        SettingsFragment fragment = openSettings();
        SettingsStore store = WatchApplication.getInstance().getSettingsStore();
        AtomicInteger commits = new AtomicInteger();
        // Counts only notifications flagged local, the ones raised by this app's own commits.
        store.registerListener(local -> commits.addAndGet(local ? 1 : 0));

        find(fragment.getPreferenceScreen(), "Choose color").performClick(fragment.getPreferenceScreen());
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        idle();
        assertEquals("Lime", find(fragment.getPreferenceScreen(), "Choose color").getSummary());
        // Each pair is a preference title and the value its list would hand over; Bottom gets the
        // empty value, which reads back as NONE.
        String[][] choices = {{"Left", "b"}, {"Right", "a"}, {"Top", "c"}, {"Bottom", ""}, {"Hands type", "bold"},
                {"Widget shape", "Round"}, {"Activity options", "c"}, {"Length of active mode", "15000"},
                {"Brightness of ambient mode", "2"}, {"Brightness of active mode", "4"}, {"Weather update interval", "7200000"}};
        for (String[] choice : choices) {
            choose(fragment, choice[0], choice[1]);
        }
        choose(fragment, "Discrete seconds", false);
        choose(fragment, "Minimal ambient mode", false);
        choose(fragment, "Temperature unit", "cels");
        find(fragment.getPreferenceScreen(), "Set second time").performClick(fragment.getPreferenceScreen());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 5 s (500 × 10 ms) for the hooked actions to finish, then idles for whatever
        // they posted back.
        for (int i = 0; i < 500 && mIoRunning.get() > 0; i++) {
            Thread.sleep(10);
        }
        idle();

        assertEquals(14, commits.get());
        assertTrue(store.getSecondTimeOffset(Long.MIN_VALUE) != Long.MIN_VALUE);
        assertEquals(TemperatureFormat.CELSIUS, WeatherCheckingService.getTemperatureFormat());
        // All stored values go into one string, so a failure shows every field at once.
        assertEquals("#00ff00 WEATHER DATE BATTERY NONE 4 bold true false false c 15000 2 4 7200000",
                store.getColor(null) + " " + store.getLeftChrono() + " " + store.getRightChrono() + " "
                + store.getTopChrono() + " " + store.getBottomChrono() + " " + store.getHiddenComplicationIds().size() + " "
                + store.getHandType(null) + " " + store.getIsWidgetRound() + " " + store.isDiscreteSeconds() + " "
                + store.isAmbientModeDisabled() + " " + store.getInteractivityOption().getKey() + " "
                + store.getInteractivityDuration() + " " + store.getAmbientBrightness() + " "
                + store.getActiveBrightness() + " " + WeatherCheckingService.getUpdateInterval(fragment.getActivity()));
        // No watch here: the commits and the unit's message say so, the "open app" one fails
        // without a crash.
        assertTrue(ShadowToast.showedToast("Couldn't communicate with watch."));
        assertTrue(ShadowToast.showedToast("Could not connect to google api: 9"));
        assertTrue(ShadowToast.showedToast("Select favorite app on watch"));
        // The crash list is the failure message, so any escaped exception is printed.
        assertTrue(String.valueOf(mIoCrashes), mIoCrashes.isEmpty());
        assertTrue(WeatherCheckingService.isWeatherUpdateStarted(fragment.getActivity()));

        // A change from the watch rebuilds the screen.
        DataMap fromWatch = new DataMap();
        fromWatch.putString("hand_type", "medium");
        // A hand type of medium sent from the watch through the phone's listener service shows in
        // the summary as Type 2.
        Robolectric.buildService(PhoneDataItemListenerService.class).create().get()
                .onMessageReceived(PhoneMessagesTest.message(SettingsStore.PATH, fromWatch.toByteArray()));
        idle();
        assertEquals("Type 2", find(fragment.getPreferenceScreen(), "Hands type").getSummary());
    }

    @Test
    public void cityDialogSuggestsByPrefixAndStoresThePickedCity() throws Exception {
        SettingsFragment fragment = openSettings();
        Preference city = find(fragment.getPreferenceScreen(), "Location for weather");
        // With no city stored, the summary has nothing after Automatic.
        assertEquals("Automatic: ", city.getSummary());
        city.performClick(fragment.getPreferenceScreen());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing a set city enables the text field that pick() then checks.
        dialog.findViewById(R.id.dialog_weather_city_preference_radio_set_city).performClick();
        pick(dialog, "wa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SmartWatchPreferences prefs = SmartWatchMobileApplication.getInstance().getPreferences();
        // Both the stored position and the summary show the picked city, with automatic position
        // off.
        assertEquals("false 52.22977 21.01178 Manual: Warsaw", prefs.isWeatherPositionAutomatic() + " "
                + prefs.getWeatherLatitude() + " " + prefs.getWeatherLongitude() + " " + city.getSummary());
    }
    /** Types the prefix in the open city dialog and picks its one suggestion. */
    private static void pick(AlertDialog dialog, String prefix) throws InterruptedException {
        AutoCompleteTextView field = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_weather_city_preference_text_field);
        assertTrue(field.isEnabled());
        field.setText(prefix);
        // Suggestions arrive asynchronously; this polls for up to 5 s and idles on each turn so
        // results posted back reach the adapter.
        for (int i = 0; i < 500 && field.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // The prefix must give exactly one suggestion, so position 0 is the intended one.
        assertEquals(1, field.getAdapter().getCount());
        ListView dropDown = new ListView(dialog.getContext());   // the suggestion list's pick
        dropDown.setAdapter(field.getAdapter());
        // The listener gets position 0 within a parent list backed by the field's own adapter.
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    @Test
    public void cityDialogStartsFromTheStoredCityAndDropsACancelledPick() throws Exception {
        SmartWatchPreferences prefs = SmartWatchMobileApplication.getInstance().getPreferences();
        // A manual city is stored before opening, so the dialog starts from it.
        prefs.setIsWeatherPositionAutomatic(false);
        prefs.updateWeatherCity("Warsaw", 52.22977, 21.01178);
        SettingsFragment fragment = openSettings();
        Preference city = find(fragment.getPreferenceScreen(), "Location for weather");
        city.performClick(fragment.getPreferenceScreen());
        idle();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "pa");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        city.performClick(fragment.getPreferenceScreen());
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("false 52.22977 21.01178 Manual: Warsaw", prefs.isWeatherPositionAutomatic() + " "
                + prefs.getWeatherLatitude() + " " + prefs.getWeatherLongitude() + " " + city.getSummary());
    }
}

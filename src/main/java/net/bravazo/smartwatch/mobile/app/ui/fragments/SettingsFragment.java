/*
 * Builds a preference screen in code that lets the user edit watch-face settings held in a shared
 * SettingsStore, and pushes each change back with commit. In onActivityCreated the fragment gets
 * the store from the application, registers an update listener, starts a reload and builds the
 * screen. Every store update rebuilds the whole screen through initScreen, which empties and
 * refills the same PreferenceScreen. Each preference takes its current value from the store, or
 * from WeatherCheckingService for the weather options, and shows it as its default and summary.
 * Each change listener updates the summary, writes the new value and commits, and toasts report
 * commit or reload failures. Every labels array pairs with its values array by index, so each pair
 * must keep the same length and order.
 */
package net.bravazo.smartwatch.mobile.app.ui.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import co.caldevo.library.mobile.ui.fragments.WeatherCityPreference;
import co.caldevo.library.mobile.ui.preferences.ColorListPreference;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.model.datastores.StoreSyncFailedException;
import co.caldevo.library.utils.WearableUtils;
import co.caldevo.library.utils.rx.ObserverUtils;
import co.caldevo.mobile.library.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.bravazo.smartwatch.mobile.app.WatchApplication;

import pl.tellezo.commons.model.ChronoPosition;
import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;
import pl.tellezo.commons.model.SettingsStore;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Labels and values are identical, so the chosen value doubles as summary text; index 0 stands
     * for a round widget both when the shape is loaded and when it is saved.
     */
    private static final String[] WIDGET_SHAPE_ENTRIES = new String[] {"Round", "Square"};
    private static final String[] WIDGET_SHAPE_VALUES = new String[] {"Round", "Square"};

    /**
     * Filled once, when the class loads, by the static block from InteractivityOptions.values(),
     * so list order follows the enum order and each label shares its index with its key.
     */
    private static final String[] INTERACTIVITY_ENTRIES;
    private static final String[] INTERACTIVITY_ENTRY_VALUES;

    static {
        InteractivityOptions[] options = InteractivityOptions.values();
        INTERACTIVITY_ENTRIES = new String[options.length];
        INTERACTIVITY_ENTRY_VALUES = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            InteractivityOptions option = options[i];
            INTERACTIVITY_ENTRIES[i] = option.getLabel();
            INTERACTIVITY_ENTRY_VALUES[i] = option.getKey();
        }
    }

    /**
     * Labels pair by index with the hex strings in mColorEntryValues, and setSummary relies on
     * that index to map a stored value back to its label. The first value is the default passed to
     * the store when reading the color.
     */
    private String[] mColorEntries = { "Fluorescent red", "Signal orange", "Citric", "Electric lime", "Lime",
            "Sea green", "Aquamarine", "Frosty the sky", "Aqua", "Purple", "Byzantine" };

    private String[] mColorEntryValues = { "#f80000", "#ff4f00", "#fde910", "#ccff00", "#00ff00",
            "#54ff9f", "#00ffff", "#00bfff", "#008cf0", "#8b00ff", "#bd33a4" };

    /**
     * Filled lazily by setupTypesEntries on the first initScreen call, then shared by all four
     * complication lists.
     */
    private String[] mDialEntries;

    private String[] mDialEntryValues;

    private String[] mTemperatureFormatEntries = { "Fahrenheit", "Celsius" };

    /**
     * Values are TemperatureFormat keys, which TemperatureFormat.getByKey turns back into the enum
     * in the change listener.
     */
    private String[] mTemperatureFormatEntryValues = { TemperatureFormat.FAHRENHEIT.getKey(), TemperatureFormat.CELSIUS.getKey() };

    private String[] mHandTypeEntries = { "Type 1", "Type 2", "Type 3" };

    /**
     * The first value, "thin", is also the default passed to getHandType.
     */
    private String[] mHandTypeEntryValues = { "thin", "medium", "bold" };

    /**
     * Levels run from highest to lowest; because labels equal values, findIndexOfValue and a
     * direct setSummary show the same text.
     */
    private String[] mBrightnessEntries = { "6", "5", "4", "3", "2", "1" };

    private String[] mBrightnessEntryValues = { "6", "5", "4", "3", "2", "1" };

    private String[] mInteractivityDurationEntries = { "5 sec", "10 sec", "15 sec" };

    /**
     * Durations in milliseconds as strings; the change listener parses them with Long.parseLong,
     * so "10 sec" is stored as 10000.
     */
    private String[] mInteractivityDurationEntryValues = { "5000", "10000", "15000" };

    private String[] mWeatherIntervalEntries = { "20 min", "45 min", "2 hrs", "12 hrs" };
    /**
     * Intervals in milliseconds: 45 minutes gives 45 × 60 × 1000 = 2700000 and 2 hours gives
     * 7200000. A stored interval outside this list has no matching index, so its summary is left
     * empty.
     */
    private String[] mWeatherIntervalEntryValues = {
            Long.toString(TimeUnit.MINUTES.toMillis(20)),
            Long.toString(TimeUnit.MINUTES.toMillis(45)),
            Long.toString(TimeUnit.HOURS.toMillis(2)),
            Long.toString(TimeUnit.HOURS.toMillis(12))
    };

    /**
     * Created on the first initScreen call and reused afterwards; later rebuilds empty it with
     * removeAll instead of creating a new screen.
     */
    private PreferenceScreen mPreferenceScreen;

    /**
     * Kept in a field so its change listener can reach it; replaced by a new instance on every
     * rebuild.
     */
    private ColorListPreference mWatchColorPreference;

    private ListPreference mTemperatureFormatPreference;

    private ListPreference mHandTypePreference;

    /**
     * Assigned in onActivityCreated; initScreen reads from it without a null check, so the screen
     * must not be built before this is set.
     */
    private SettingsStore mSettingsStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        rootView.setBackgroundColor(Color.BLACK);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The store comes from the application singleton, so other holders of WatchApplication
        // share the same instance.
        final WatchApplication application = WatchApplication.getInstance();

        mSettingsStore = application.getSettingsStore();
        // The listener is registered before reload so that no update notification from the reload
        // is missed; initScreen then builds the screen right away from whatever values the store
        // already holds.
        mSettingsStore.registerListener(mSettingsStoreListener);
        mSettingsStore.reload(mReloadErrorCallback);
        initScreen();
    }

    /**
     * Rebuilds the whole screen on every update and ignores localChange, so updates caused by this
     * fragment's own commits rebuild it as well.
     */
    private DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
            initScreen();
        }
    };

    /**
     * Used by almost every commit in this fragment to show a long toast when sending settings to
     * the watch fails.
     */
    private DataItemStore.Callback mCommitErrorCallback = new DataItemStore.Callback() {
            @Override
            public void onError(StoreSyncFailedException exception) {
                Toast.makeText(SettingsFragment.this.getActivity(), "Couldn't communicate with watch.", Toast.LENGTH_LONG).show();
            }
        };

    /**
     * Reports failure of the reload started in onActivityCreated.
     */
    private DataItemStore.Callback mReloadErrorCallback = new DataItemStore.Callback() {
        @Override
        public void onError(StoreSyncFailedException exception) {
            Toast.makeText(SettingsFragment.this.getActivity(), "Couldn't load settings.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Copies each ChronoType's name and key into parallel arrays in enum order, so index i of
     * mDialEntries labels index i of mDialEntryValues.
     */
    private void setupTypesEntries() {
        ChronoType[] types = ChronoType.values();

        int typesQuantity = types.length;

        mDialEntries = new String[typesQuantity];
        mDialEntryValues = new String[typesQuantity];

        for (int i = 0; i < typesQuantity; i++) {
            mDialEntries[i] = types[i].getName();
            mDialEntryValues[i] = types[i].getKey();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens before onActivityCreated assigned the
        // store; unregistering stops rebuilds once the fragment is gone.
        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }
    }

    /**
     * Rebuilds every category and preference from current values; the order of the addPreference
     * calls is the order shown. Each category is added to the screen before its children, because
     * an android.preference group attaches new children to its own PreferenceManager, which it
     * only gets once it is on the screen.
     */
    private void initScreen() {

        final Activity activity = getActivity();
        PreferenceManager pm = getPreferenceManager();

        // Returns without building when the fragment has no activity or preference manager yet,
        // for example when a store update arrives after detachment.
        if (pm == null || activity == null) {
            return;
        }

        // Clearing the existing screen keeps a rebuild from showing every preference twice.
        if (mPreferenceScreen != null) {
            //when exist, need to remove all for case of screen update
            mPreferenceScreen.removeAll();
        } else {
            mPreferenceScreen = pm.createPreferenceScreen(getActivity());
        }

        // The dial arrays depend only on ChronoType, so they are built once and kept.
        if (mDialEntries == null) {
            setupTypesEntries();
        }

        //WATCH COLOR ---------------------------------------

        PreferenceCategory watchColorCategory = new PreferenceCategory(activity);
        watchColorCategory.setLayoutResource(R.layout.preference_category);

        watchColorCategory.setTitle("COLOR");

        mPreferenceScreen.addPreference(watchColorCategory);

        // Passes the first color value as the default to the store.
        String currentColor = mSettingsStore.getColor(mColorEntryValues[0]);

        mWatchColorPreference = new ColorListPreference(activity);
        mWatchColorPreference.setTitle("Choose color");
        mWatchColorPreference.setEntries(mColorEntries);
        mWatchColorPreference.setEntryValues(mColorEntryValues);
        mWatchColorPreference.setDefaultValue(currentColor);
        // Maps the stored hex value to its label; for example "#00ffff" is at index 6, so the
        // summary reads "Aquamarine".
        setSummary(mWatchColorPreference, currentColor);

        mWatchColorPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        String colorKey = (String) newValue;

                        // The summary is refreshed before the store write; returning true lets the
                        // list accept and show the new selection.
                        setSummary(mWatchColorPreference, colorKey);

                        mSettingsStore.setColor(colorKey);
                        mSettingsStore.commit(mCommitErrorCallback);
                        return true;
                    }
                });

        watchColorCategory.addPreference(mWatchColorPreference);

        //---------------------------------------------------

        //PUBLIC COMPLICATIONS ---------------------------------------

        PreferenceCategory publicDialCategory = new PreferenceCategory(activity);
        publicDialCategory.setLayoutResource(R.layout.preference_category);
        publicDialCategory.setTitle("ADDITIONAL DIAL");
        mPreferenceScreen.addPreference(publicDialCategory);

        //LEFT COMPLICATION
        ChronoType leftChrono = mSettingsStore.getLeftChrono();

        final ListPreference leftChronoPreference = new ListPreference(activity);
        leftChronoPreference.setTitle("Left");
        leftChronoPreference.setEntries(mDialEntries);
        leftChronoPreference.setEntryValues(mDialEntryValues);

        setDialType(leftChronoPreference, leftChrono);

        leftChronoPreference
            .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {

                    // An unknown key yields null, which setDialType treats like NONE by clearing
                    // the default and summary.
                    ChronoType chronoType = ChronoType.getByKey((String) newValue, null);

                    setDialType(leftChronoPreference, chronoType);

                    // Adds the LEFT position's id through addHiddenComplicationId and sets the new
                    // type, then one commit sends both changes.
                    mSettingsStore.addHiddenComplicationId(ChronoPosition.LEFT.getId());
                    mSettingsStore.setLeftChrono(chronoType);
                    mSettingsStore.commit(mCommitErrorCallback);

                    return true;
                }
            });

        publicDialCategory.addPreference(leftChronoPreference);

        //RIGHT COMPLICATION
        ChronoType rightChrono = mSettingsStore.getRightChrono();

        final ListPreference rightPrefs = new ListPreference(activity);
        rightPrefs.setTitle("Right");
        rightPrefs.setEntries(mDialEntries);
        rightPrefs.setEntryValues(mDialEntryValues);

        setDialType(rightPrefs, rightChrono);

        rightPrefs
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Same pattern as the left list, applied to the RIGHT position.
                        ChronoType chronoType = ChronoType.getByKey((String) newValue, null);
                        setDialType(rightPrefs, chronoType);

                        mSettingsStore.addHiddenComplicationId(ChronoPosition.RIGHT.getId());
                        mSettingsStore.setRightChrono(chronoType);
                        mSettingsStore.commit(mCommitErrorCallback);

                        return true;
                    }
                });

        publicDialCategory.addPreference(rightPrefs);

        //BOTTOM COMPLICATION
        ChronoType bottomChrono = mSettingsStore.getBottomChrono();

        final ListPreference bottomChronoPrefs = new ListPreference(activity);
        bottomChronoPrefs.setTitle("Bottom");
        bottomChronoPrefs.setEntries(mDialEntries);
        bottomChronoPrefs.setEntryValues(mDialEntryValues);

        setDialType(bottomChronoPrefs, bottomChrono);

        bottomChronoPrefs
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        // Same pattern as the left list, applied to the BOTTOM position.
                        ChronoType chronoType = ChronoType.getByKey((String) newValue, null);
                        setDialType(bottomChronoPrefs, chronoType);

                        mSettingsStore.addHiddenComplicationId(ChronoPosition.BOTTOM.getId());
                        mSettingsStore.setBottomChrono(chronoType);
                        mSettingsStore.commit(mCommitErrorCallback);

                        return true;
                    }
                });

        publicDialCategory.addPreference(bottomChronoPrefs);

        //TOP COMPLICATION
        ChronoType topChrono = mSettingsStore.getTopChrono();

        final ListPreference topPrefs = new ListPreference(activity);
        topPrefs.setTitle("Top");
        topPrefs.setEntries(mDialEntries);
        topPrefs.setEntryValues(mDialEntryValues);

        setDialType(topPrefs, topChrono);

        topPrefs
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // Same pattern as the left list, applied to the TOP position.
                        ChronoType chronoType = ChronoType.getByKey((String) newValue, null);
                        setDialType(topPrefs, chronoType);

                        mSettingsStore.addHiddenComplicationId(ChronoPosition.TOP.getId());
                        mSettingsStore.setTopChrono(chronoType);
                        mSettingsStore.commit(mCommitErrorCallback);

                        return true;
                    }
                });

        publicDialCategory.addPreference(topPrefs);

        //-------------------------------------------------------

        //SYSTEM COMPLICATIONS-----------------------------------
        PreferenceCategory systemSettingsCategory = new PreferenceCategory(activity);
        systemSettingsCategory.setLayoutResource(R.layout.preference_category);
        systemSettingsCategory.setTitle("SYSTEM SETTINGS");

        // The category is only shown when the store reports this flag; otherwise it is built but
        // never added.
        if(mSettingsStore.getIsWear20AppAvailable()) {
            mPreferenceScreen.addPreference(systemSettingsCategory);

            Preference pref = new Preference(activity);
            pref.setTitle("To configure 3rd party complications");
            pref.setSummary("Please open the settings of the watch face on your watch");
            systemSettingsCategory.addPreference(pref);
        }

        //---------------------------------------------------

        //DIAL OPTION ---------------------------------------

        PreferenceCategory dialCategory = new PreferenceCategory(activity);
        dialCategory.setLayoutResource(R.layout.preference_category);
        dialCategory.setTitle("DIAL SETTINGS");
        mPreferenceScreen.addPreference(dialCategory);

        //SECOND TIME
        Preference secondTimePref = new Preference(getActivity());
        secondTimePref.setTitle("Set second time");
        secondTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                final Calendar calendar = Calendar.getInstance();
                // The picker opens at the current second time, now plus the stored offset (0 when
                // none); an offset of 3600000 at 10:15 opens the picker at 11:15.
                calendar.setTimeInMillis(System.currentTimeMillis() + mSettingsStore.getSecondTimeOffset(0));
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Only hour and minute change; the date and seconds stay as computed when
                        // the dialog opened. Picking 13:00 after opening at 10:15:30 gives
                        // 13:00:30 that day, an offset of about 2 h 45 min less the seconds spent
                        // in the dialog. An earlier time gives a negative offset, since the date
                        // is not moved.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        long secondTimeOffset = calendar.getTimeInMillis() - System.currentTimeMillis();

                        mSettingsStore.setSecondTimeOffset(secondTimeOffset);
                        mSettingsStore.commit(mCommitErrorCallback);
                    }
                }, hour, min, DateFormat.is24HourFormat(getActivity()));

                timePickerDialog.show();
                return true;
            }
        });
        dialCategory.addPreference(secondTimePref);

        // The temperature unit is read from and written through WeatherCheckingService, not the
        // settings store.
        TemperatureFormat currentTemperatureFormat = WeatherCheckingService.getTemperatureFormat();

        mTemperatureFormatPreference = new ListPreference(getActivity());
        mTemperatureFormatPreference.setTitle("Temperature unit");
        mTemperatureFormatPreference.setEntries(mTemperatureFormatEntries);
        mTemperatureFormatPreference.setEntryValues(mTemperatureFormatEntryValues);
        mTemperatureFormatPreference.setDefaultValue(currentTemperatureFormat.getKey());
        setSummary(mTemperatureFormatPreference, currentTemperatureFormat.getKey());

        mTemperatureFormatPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        setSummary(mTemperatureFormatPreference, newValue);

                        TemperatureFormat temperatureFormat = TemperatureFormat.getByKey((String) newValue);

                        // setTemperatureFormat returns an rx stream of message statuses; it is
                        // observed on the main thread so a toast can be shown, and only errors are
                        // reported.
                        WeatherCheckingService
                                .setTemperatureFormat(activity, temperatureFormat)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<WearableUtils.MessageStatus>() {
                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onNext(WearableUtils.MessageStatus messageStatus) {
                                }
                            });

                        return true;
                    }
                });

        dialCategory.addPreference(mTemperatureFormatPreference);

        final ListPreference weatherIntervalPreference = new ListPreference(getActivity());
        weatherIntervalPreference.setTitle("Weather update interval");
        weatherIntervalPreference.setEntries(mWeatherIntervalEntries);
        weatherIntervalPreference.setEntryValues(mWeatherIntervalEntryValues);
        // The stored interval is turned into a string by concatenation so it can match the string
        // entry values.
        weatherIntervalPreference.setDefaultValue("" + WeatherCheckingService.getUpdateInterval(getActivity()));
        setSummary(weatherIntervalPreference, "" + WeatherCheckingService.getUpdateInterval(getActivity()));

        weatherIntervalPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        setSummary(weatherIntervalPreference, "" + newValue);

                        // Values come from mWeatherIntervalEntryValues, so they parse as long; the
                        // interval goes to WeatherCheckingService and nothing is committed to the
                        // store.
                        Long interval = Long.parseLong((String) newValue);

                        WeatherCheckingService.setUpdateInterval(getActivity(), interval);
                        return true;
                    }
                });

        dialCategory.addPreference(weatherIntervalPreference);

        WeatherCityPreference cityPreference=new WeatherCityPreference(getActivity());
        cityPreference.setTitle("Location for weather");
        dialCategory.addPreference(cityPreference);

        //---------------------------------------------------


        //    GENERAL SETTINGS ---------------------------------------

        PreferenceCategory generalCategory = new PreferenceCategory(activity);
        generalCategory.setLayoutResource(R.layout.preference_category);
        generalCategory.setTitle("OTHER");
        mPreferenceScreen.addPreference(generalCategory);

        //HAND TYPE OPTION
        String currentHandType = mSettingsStore.getHandType("thin");

        mHandTypePreference = new ListPreference(getActivity());
        mHandTypePreference.setTitle("Hands type");
        mHandTypePreference.setEntries(mHandTypeEntries);
        mHandTypePreference.setEntryValues(mHandTypeEntryValues);
        mHandTypePreference.setDefaultValue(currentHandType);
        setSummary(mHandTypePreference, currentHandType);

        mHandTypePreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        setSummary(mHandTypePreference, newValue);
                        mSettingsStore.setHandType((String) newValue);
                        mSettingsStore.commit(mCommitErrorCallback);
                        return true;
                    }
                });

        generalCategory.addPreference(mHandTypePreference);

        //----------------------------------------------------------

        //WIDGET SHAPE ---------------------------------------------

        boolean isWidgetRound = mSettingsStore.getIsWidgetRound();

        final ListPreference widgetShapePref = new ListPreference(getActivity());
        widgetShapePref.setTitle("Widget shape");
        widgetShapePref.setEntries(WIDGET_SHAPE_ENTRIES);
        widgetShapePref.setEntryValues(WIDGET_SHAPE_VALUES);
        // A round widget selects index 0 ("Round"), otherwise "Square"; labels equal values, so
        // the same string is both the default and the summary.
        widgetShapePref.setDefaultValue(isWidgetRound ? WIDGET_SHAPE_ENTRIES[0] : WIDGET_SHAPE_ENTRIES[1]);
        widgetShapePref.setSummary(isWidgetRound ? WIDGET_SHAPE_ENTRIES[0] : WIDGET_SHAPE_ENTRIES[1]);

        widgetShapePref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String value = (String) newValue;

                        widgetShapePref.setSummary(value);
                        // Stores round exactly when the chosen value equals "Round"; this commit
                        // passes null instead of mCommitErrorCallback, so a failure shows no toast
                        // here.
                        mSettingsStore.setIsWidgetRound(value.equals(WIDGET_SHAPE_VALUES[0]));
                        mSettingsStore.commit(null);

                        return true;
                    }
                });

        generalCategory.addPreference(widgetShapePref);

        //----------------------------------------------------------

        //DISCRETE SECONDS ---------------------------------------

        CheckBoxPreference discreteSecondsPref = new CheckBoxPreference(getActivity());
        discreteSecondsPref.setTitle("Discrete seconds");
        // The checkbox starts from the stored flag and switches between the on and off summaries
        // as it toggles.
        discreteSecondsPref.setDefaultValue(mSettingsStore.isDiscreteSeconds());
        discreteSecondsPref.setSummaryOn("Enabled");
        discreteSecondsPref.setSummaryOff("Disabled");
        discreteSecondsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean discreteMode = (Boolean) newValue;
                        mSettingsStore.setDiscreteSeconds(discreteMode);
                        mSettingsStore.commit(mCommitErrorCallback);
                        return true;
                    }
                });

        generalCategory.addPreference(discreteSecondsPref);

        //----------------------------------------------------------

        //    AMBIENT MODE SETTINGS ---------------------------------------

        PreferenceCategory ambientCategory = new PreferenceCategory(activity);
        ambientCategory.setLayoutResource(R.layout.preference_category);
        ambientCategory.setTitle("AMBIENT MODE");
        mPreferenceScreen.addPreference(ambientCategory);

        //AMBIENT MODE
        CheckBoxPreference ambientModeDisabledPref = new CheckBoxPreference(getActivity());
        ambientModeDisabledPref.setTitle("Minimal ambient mode");
        // Checked means ambient mode is disabled, so the summaries are reversed: a checked box
        // reads "Disabled".
        ambientModeDisabledPref.setDefaultValue(mSettingsStore.isAmbientModeDisabled());
        ambientModeDisabledPref.setSummaryOn("Disabled");
        ambientModeDisabledPref.setSummaryOff("Enabled");

        ambientModeDisabledPref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        Boolean ambientModeDisabled = (Boolean) newValue;
                        mSettingsStore.setAmbientModeDisabled(ambientModeDisabled);
                        mSettingsStore.commit(mCommitErrorCallback);

                        return true;
                    }
                });

        ambientCategory.addPreference(ambientModeDisabledPref);

        //INTERACTIVITY OPTIONS
        InteractivityOptions interactivityOption = mSettingsStore.getInteractivityOption();

        final ListPreference interactivityOptionsPreference = new ListPreference(getActivity());
        interactivityOptionsPreference.setTitle("Activity options");
        interactivityOptionsPreference.setEntries(INTERACTIVITY_ENTRIES);
        interactivityOptionsPreference.setEntryValues(INTERACTIVITY_ENTRY_VALUES);
        interactivityOptionsPreference.setDefaultValue(interactivityOption.getKey());
        interactivityOptionsPreference.setSummary(interactivityOption.getLabel());

        interactivityOptionsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The key comes from INTERACTIVITY_ENTRY_VALUES, which was filled from the same
                // enum's keys.
                InteractivityOptions newInteractivityOption = InteractivityOptions.getByKey((String) newValue);

                interactivityOptionsPreference.setSummary(newInteractivityOption.getLabel());

                // For OPEN_APP a broadcast goes to the watch on "/open_app_list", its result
                // discarded through an empty observer, and a toast prompts the user; the option is
                // stored and committed in every case.
                if (newInteractivityOption == InteractivityOptions.OPEN_APP) {
                    WearableUtils.sendBroadcast(getActivity(), "/open_app_list", null)
                            .subscribe(ObserverUtils.empty());
                    Toast.makeText(getActivity(), "Select favorite app on watch", Toast.LENGTH_LONG).show();
                }

                mSettingsStore.setInteractivityOption(newInteractivityOption);
                mSettingsStore.commit(mCommitErrorCallback);

                return true;
            }
        });

        ambientCategory.addPreference(interactivityOptionsPreference);

        //INTERACTIVITY DURATION
        final ListPreference interactivityDurationPreference = new ListPreference(getActivity());
        interactivityDurationPreference.setTitle("Length of active mode");
        interactivityDurationPreference.setEntries(mInteractivityDurationEntries);
        interactivityDurationPreference.setEntryValues(mInteractivityDurationEntryValues);
        // The stored duration is turned into a string to match entries such as "5000"; a duration
        // outside the list leaves the summary empty.
        interactivityDurationPreference.setDefaultValue("" + mSettingsStore.getInteractivityDuration());
        setSummary(interactivityDurationPreference, "" + mSettingsStore.getInteractivityDuration());

        interactivityDurationPreference
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        setSummary(interactivityDurationPreference, "" + newValue);

                        mSettingsStore.setInteractivityDuration(
                                Long.parseLong((String) newValue));
                        mSettingsStore.commit(mCommitErrorCallback);
                        return true;
                    }
                });

        ambientCategory.addPreference(interactivityDurationPreference);

        //AMBIENT BRIGHTNESS
        final String ambientBrightness = mSettingsStore.getAmbientBrightness();

        final ListPreference ambientBrightnessPreference = new ListPreference(getActivity());
        ambientBrightnessPreference.setTitle("Brightness of ambient mode");
        ambientBrightnessPreference.setEntries(mBrightnessEntries);
        ambientBrightnessPreference.setEntryValues(mBrightnessEntryValues);
        ambientBrightnessPreference.setDefaultValue(ambientBrightness);
        // The summary starts as the bare stored level; after a change it reads "level: " plus the
        // value until the screen is rebuilt.
        ambientBrightnessPreference.setSummary(ambientBrightness);

        ambientBrightnessPreference.setOnPreferenceChangeListener(
                new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        ambientBrightnessPreference.setSummary("level: " + newValue);
                        mSettingsStore.setAmbientBrightness((String)newValue);
                        mSettingsStore.commit(mCommitErrorCallback);
                        return true;
                    }
                });

        ambientCategory.addPreference(ambientBrightnessPreference);

        //ACTIVE BRIGHTNESS
        final String activeBrightness = mSettingsStore.getActiveBrightness();

        final ListPreference activeBrightnessPreference = new ListPreference(getActivity());
        activeBrightnessPreference.setTitle("Brightness of active mode");
        activeBrightnessPreference.setEntries(mBrightnessEntries);
        activeBrightnessPreference.setEntryValues(mBrightnessEntryValues);
        activeBrightnessPreference.setDefaultValue(activeBrightness);
        // Same handling as ambient brightness, using the active brightness getter and setter with
        // the same level list.
        activeBrightnessPreference.setSummary(activeBrightness);

        activeBrightnessPreference.setOnPreferenceChangeListener(
                new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        activeBrightnessPreference.setSummary("level: " + newValue);
                        mSettingsStore.setActiveBrightness((String)newValue);
                        mSettingsStore.commit(mCommitErrorCallback);
                        return true;
                    }
                });

        ambientCategory.addPreference(activeBrightnessPreference);

        // Sets the refilled screen as the fragment's preference root; this runs again on every
        // rebuild.
        setPreferenceScreen(mPreferenceScreen);
    }

    /**
     * Shows the type's name as summary and its key as default; null or NONE clears both, leaving
     * the list with no selection and no summary.
     */
    private void setDialType(ListPreference chronoPrefs, ChronoType chronoType) {
        if (chronoType != null && chronoType != ChronoType.NONE) {
            chronoPrefs.setDefaultValue(chronoType.getKey());
            chronoPrefs.setSummary(chronoType.getName());
        } else {
            chronoPrefs.setDefaultValue(null);
            chronoPrefs.setSummary(null);
        }

    }

    /**
     * Looks up the value's index among the entry values and shows the label at that index; for
     * example "medium" is index 1, giving "Type 2". A value not found (index −1) clears the
     * summary. newValue must be a String, since it is cast.
     */
    private void setSummary(ListPreference pref, Object newValue) {
        final String value = (String) newValue;
        final int index = pref.findIndexOfValue(value);
        final String summary = index >= 0 ? (String) pref.getEntries()[index] : null;
        pref.setSummary(summary);
    }
}

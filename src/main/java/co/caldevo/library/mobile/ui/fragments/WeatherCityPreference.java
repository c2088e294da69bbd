/*
 * A preference row whose dialog lets the user choose between an automatic weather location and a
 * city picked from an autocomplete list backed by CitiesDatabase. Opening the dialog loads the
 * stored mode, city and coordinates into the radio buttons, the text field and the
 * pending-selection fields. Picking a suggestion overwrites the pending fields. OK writes them to
 * SmartWatchPreferences, asks WeatherCheckingService to refresh and rebuilds the summary, which is
 * also built once at construction from the stored preferences.
 */
package co.caldevo.library.mobile.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.mobile.model.CitiesDatabase;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.mobile.library.R;

public class WeatherCityPreference extends DialogPreference {

    private final LayoutInflater mInflater;
    private RadioButton mAutoButton;
    private RadioButton mManualButton;
    private AutoCompleteTextView mTextView;
    private SmartWatchPreferences mPrefs;
    /**
     * Pending choice held while the dialog is open; reset from preferences in onCreateDialogView
     * and written back only when the dialog closes with OK.
     */
    private String mSelectedCity;
    private double mSelectedLat;
    private double mSelectedLon;

    public WeatherCityPreference(Context context) {
        super(context, null);
        mInflater = LayoutInflater.from(context);
        mPrefs = SmartWatchMobileApplication.getInstance().getPreferences();
        // Built here so the row shows the stored mode and city before the dialog is ever opened.
        updateSummary();
    }

    /**
     * Left indent in dp, applied to the title and summary in onCreateView; it stays 0 when the
     * one-argument constructor is used.
     */
    private int leftMargin;

    public WeatherCityPreference(Context context , int leftMargin) {
        this(context);
        this.leftMargin = leftMargin;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        if (null != parent && null != view) {
            TextView title = view.findViewById(android.R.id.title);
            // The same dp indent is converted to pixels and set as left padding on both texts so
            // they line up; the other three paddings are set to 0.
            title.setPadding(convertDpToPixel(leftMargin, getContext()),0,0,0);
            TextView summary = view.findViewById(android.R.id.summary);
            summary.setPadding(convertDpToPixel(leftMargin, getContext()),0,0,0);
        }
        return view;
    }
    private int convertDpToPixel(int dp,Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline and truncates: 16 dp at 480 dpi gives
        // 16 * 3 = 48 px, and 10 dp at 213 dpi gives 13.31, cast to 13.
        int px = (int)(dp * (metrics.densityDpi/160f));
        return px;
    }
    @Override
    protected View onCreateDialogView() {
        View view = mInflater.inflate(R.layout.dialog_weather_city_preference, null);
        mAutoButton = view.findViewById(R.id.dialog_weather_city_preference_radio_auto);
        mManualButton = view.findViewById(R.id.dialog_weather_city_preference_radio_set_city);
        mTextView = view.findViewById(R.id.dialog_weather_city_preference_text_field);
        //set on click listener to radio buttons
        mAutoButton.setOnClickListener(mRadioListener);
        mManualButton.setOnClickListener(mRadioListener);
        //restore from prefs
        mAutoButton.setChecked(mPrefs.isWeatherPositionAutomatic());
        mManualButton.setChecked(!mPrefs.isWeatherPositionAutomatic());
        mTextView.setText(mPrefs.getWeatherCity());
        // Text typed into the field without choosing a suggestion never changes these values; only
        // onItemClick below does.
        mSelectedCity = mPrefs.getWeatherCity();
        mSelectedLat = mPrefs.getWeatherLatitude();
        mSelectedLon = mPrefs.getWeatherLongitude();
        //depending on the state, set if view is enabled or disabled
        mTextView.setEnabled(mManualButton.isChecked());

        mTextView.setAdapter(createTextViewAdapter());
        mTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a cursor adapter the clicked item is the cursor positioned on the chosen
                // row, so the three reads below take name, latitude and longitude from that one
                // city.
                Cursor cur = (Cursor) parent.getItemAtPosition(position);
                int columnIndex = cur.getColumnIndex(CitiesDatabase.CitiesColumns.NAME);
                mSelectedCity = cur.getString(columnIndex);
                columnIndex = cur.getColumnIndex(CitiesDatabase.CitiesColumns.LATITUDE);
                mSelectedLat = cur.getDouble(columnIndex);
                columnIndex = cur.getColumnIndex(CitiesDatabase.CitiesColumns.LONGITUDE);
                mSelectedLon = cur.getDouble(columnIndex);
            }
        });
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        ((CursorAdapter) mTextView.getAdapter()).changeCursor(null);
        if (positiveResult) {
            // Auto mode, or no city at all, saves as automatic. The pick starts from the stored city
            // each time the dialog opens, so OK without a new pick keeps the stored one.
            if (mAutoButton.isChecked() || TextUtils.isEmpty(mSelectedCity)) {
                mPrefs.setIsWeatherPositionAutomatic(true);
                mPrefs.updateWeatherCity(mSelectedCity, mSelectedLat, mSelectedLon);
            } else {
                // Manual mode with a non-empty pending city; the same values as in the other
                // branch are stored, and only the automatic flag differs.
                mPrefs.setIsWeatherPositionAutomatic(false);
                mPrefs.updateWeatherCity(mSelectedCity, mSelectedLat,mSelectedLon);
            }
            // Runs only on OK, after the new mode and location have been stored.
            WeatherCheckingService.updateNow(getContext());
            updateSummary();
        }
    }

    private View.OnClickListener mRadioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the text field usable only while manual mode is selected, the same rule
            // applied when the dialog view is built.
            mTextView.setEnabled(mManualButton.isChecked());
        }
    };

    private CursorAdapter createTextViewAdapter() {
        String[] fromColumns = {CitiesDatabase.CitiesColumns.NAME};
        int[] toViews = {android.R.id.text1};
        // Starts with no cursor; rows arrive only through the filter query provider below as the
        // user types.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
                android.R.layout.simple_list_item_1, null, fromColumns, toViews, 0);
        //set the query provider
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                // Each change of the typed text runs a name filter against the cities database,
                // and the adapter's filter swaps the returned cursor in for the current one.
                return CitiesDatabase.getInstance(getContext()).filterByName(String.valueOf(charSequence));
            }
        });
        //set the cursor to string converter
        adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cur) {
                // Makes the field show the city name once a suggestion is chosen, instead of the
                // cursor's default text.
                int columnIndex = cur.getColumnIndex(CitiesDatabase.CitiesColumns.NAME);
                return cur.getString(columnIndex);
            }
        });
        //then preload the db instance
        preloadDatabase();
        return adapter;
    }

    private void preloadDatabase() {
        // Skipped when the database is already open, so reopening the dialog starts no extra
        // thread.
        if (CitiesDatabase.isInitialised()) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                //open the database off the main thread
                CitiesDatabase.getInstance(getContext());
            }
        }.start();
    }

    /**
     * Produces text such as "Manual: Lisbon"; with no stored city it is just the prefix, for
     * example "Automatic: ".
     */
    private void updateSummary() {
        StringBuilder summary = new StringBuilder();
        //check if the position is automatic
        if (mPrefs.isWeatherPositionAutomatic()) {
            summary.append("Automatic: ");
        } else {
            summary.append("Manual: ");
        }
        //set the city name for both cases
        String cityName = mPrefs.getWeatherCity();
        if (cityName == null) {
            setSummary(summary.toString());
            return;
        }
        summary.append(cityName);
        setSummary(summary.toString());
    }
}

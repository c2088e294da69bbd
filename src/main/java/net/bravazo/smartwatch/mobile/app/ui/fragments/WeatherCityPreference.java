/*
 * Lets the user choose between automatic weather location and a city picked by name. Opening the
 * dialog builds its views from the stored preferences and attaches an autocomplete list backed by
 * CitiesDatabase. Picking a suggestion records that city's name and coordinates in the mSelected
 * fields. On a positive close, those fields and the radio choice are written to
 * SmartWatchPreferences, a weather update is requested and the summary is redrawn. The first time
 * the dialog opens, the cities database is started on a background thread if it has not been built
 * yet.
 */
package net.bravazo.smartwatch.mobile.app.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.SmartWatchPreferences;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.watch.face.timeline002.android.wear.R;

import net.bravazo.smartwatch.mobile.app.model.CitiesDatabase;
import net.bravazo.smartwatch.mobile.app.model.CitiesDatabase.CitiesColumns;

public class WeatherCityPreference extends DialogPreference {

  private final LayoutInflater mInflater;

  private RadioButton mAutoButton;
  private RadioButton mManualButton;
  private AutoCompleteTextView mTextView;

  private SmartWatchPreferences mPrefs;

  public WeatherCityPreference(Context context) {
    // The null attribute set means no XML attributes are applied. The summary is filled right away
    // from the stored preferences.
    super(context, null);
    mInflater = LayoutInflater.from(context);
    mPrefs = SmartWatchMobileApplication.getInstance().getPreferences();
    updateSummary();
  }

  @Override
  protected View onCreateDialogView() {
    View view = mInflater.inflate(R.layout.dialog_weather_city_preference, null);
    mAutoButton = view.findViewById(R.id.dialog_weather_city_preference_radio_auto);
    mManualButton = view.findViewById(R.id.dialog_weather_city_preference_radio_set_city);
    mTextView = view.findViewById(R.id.dialog_weather_city_preference_text_field);

    mAutoButton.setOnClickListener(mRadioListener);
    mManualButton.setOnClickListener(mRadioListener);

    mAutoButton.setChecked(mPrefs.isWeatherPositionAutomatic());
    mManualButton.setChecked(!mPrefs.isWeatherPositionAutomatic());

    mTextView.setText(mPrefs.getWeatherCity());
    mSelectedCity = mPrefs.getWeatherCity();
    mSelectedLat = mPrefs.getWeatherLatitude();
    mSelectedLon = mPrefs.getWeatherLongitude();
    // Typing is allowed only in manual mode, and mRadioListener applies this rule again on each
    // radio click.
    mTextView.setEnabled(mManualButton.isChecked());

    mTextView.setAdapter(createTextViewAdapter());
    mTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is the cursor moved to the tapped row, so its columns give that
        // city's values. Text typed without tapping a suggestion never reaches these fields.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        mSelectedCity = cursor.getString(cursor.getColumnIndex(CitiesColumns.NAME));
        mSelectedLat = cursor.getDouble(cursor.getColumnIndex(CitiesColumns.LATITUDE));
        mSelectedLon = cursor.getDouble(cursor.getColumnIndex(CitiesColumns.LONGITUDE));
      }
    });

    return view;
  }

  /**
   * Each opening of the dialog starts them from the stored city and coordinates.
   */
  private String mSelectedCity;
  private double mSelectedLat;
  private double mSelectedLon;

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // After the superclass call, changeCursor drops and closes the suggestions cursor on every
    // close, whether positive or not.
    super.onDialogClosed(positiveResult);
    ((CursorAdapter) mTextView.getAdapter()).changeCursor(null);

    if (positiveResult) {
      // Without a city, the preference falls back to automatic even if manual is checked. Both
      // branches store the selected city and coordinates, the stored ones unless a suggestion was
      // picked.
      if (mAutoButton.isChecked() || TextUtils.isEmpty(mSelectedCity)) {
        mPrefs.setIsWeatherPositionAutomatic(true);
        mPrefs.updateWeatherCity(mSelectedCity, mSelectedLat, mSelectedLon);
      } else {
        mPrefs.setIsWeatherPositionAutomatic(false);
        mPrefs.updateWeatherCity(mSelectedCity, mSelectedLat, mSelectedLon);
      }

      // Asks the weather service to update now with the location just stored.
      WeatherCheckingService.updateNow(getContext());
      updateSummary();
    }
  }

  private final View.OnClickListener mRadioListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mTextView.setEnabled(mManualButton.isChecked());
    }
  };

  private CursorAdapter createTextViewAdapter() {
    String[] from = new String[]{CitiesColumns.NAME};
    int[] to = new int[]{android.R.id.text1};

    SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, null, from, to, 0);
    adapter.setFilterQueryProvider(new FilterQueryProvider() {
      @Override
      public Cursor runQuery(CharSequence constraint) {
        // Runs on the filter's background thread with the typed text. The first such query opens
        // the database, which creates and fills it if needed.
        return CitiesDatabase.getInstance(getContext()).filterByName(String.valueOf(constraint));
      }
    });
    adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
      @Override
      public CharSequence convertToString(Cursor cursor) {
        // Sets the text placed in the field to the city name when a suggestion is chosen.
        return cursor.getString(cursor.getColumnIndex(CitiesColumns.NAME));
      }
    });

    preloadDatabase();

    return adapter;
  }

  // Creates the database off the UI thread so the first lookup does not block.
  private void preloadDatabase() {
    if (!CitiesDatabase.isInitialised()) {
      new Thread() {
        @Override
        public void run() {
          super.run();
          CitiesDatabase.getInstance(getContext());
        }
      }.start();
    }
  }

  private void updateSummary() {
    // For example, manual mode with the city Paris gives "Manual: Paris", and a null city leaves
    // just "Manual: ".
    String summary = mPrefs.isWeatherPositionAutomatic() ? "Automatic: " : "Manual: ";
    String city = mPrefs.getWeatherCity();
    if (city == null) {
      setSummary(summary);
    } else {
      setSummary(summary + city);
    }
  }
}

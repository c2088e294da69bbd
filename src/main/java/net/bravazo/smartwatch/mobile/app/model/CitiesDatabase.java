/*
 * Keeps a searchable table of cities in a local SQLite database, each row holding coordinates,
 * country, population and time zone. The table is created and filled from a bundled tab-separated
 * asset in onCreate, the first time the database is opened. filterByName then serves name prefix
 * searches over it. One instance is shared per process through getInstance, and isInitialised lets
 * callers check whether it has been built yet.
 */
package net.bravazo.smartwatch.mobile.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class CitiesDatabase extends SQLiteOpenHelper {

  private static final String TAG = "CitiesDatabase";

  private static final String DATABASE_NAME = "cities.db";

  private static final int DATABASE_VERSION = 1;

  private static CitiesDatabase sInstance;

  private final Context mContext;

  /**
   * Building the helper does not open the file. The create-and-import work runs on the first call
   * that opens the database, such as the one in filterByName.
   */
  @WorkerThread
  public static CitiesDatabase getInstance(Context context) {
    if (context == null) {
      throw new NullPointerException();
    }

    if (sInstance == null) {
      synchronized (CitiesDatabase.class) {
        if (sInstance == null) {
          sInstance = new CitiesDatabase(context.getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  public static boolean isInitialised() {
      return sInstance != null;
  }

  private CitiesDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + Tables.CITIES + " ("
        + CitiesColumns._ID + " INTEGER PRIMARY KEY,"
        + CitiesColumns.NAME + " TEXT,"
        + CitiesColumns.LATITUDE + " REAL,"
        + CitiesColumns.LONGITUDE + " REAL,"
        + CitiesColumns.COUNTRY + " TEXT,"
        + CitiesColumns.POPULATION + " INTEGER,"
        + CitiesColumns.TIME_ZONE + " TEXT"
        + ")");

    insertInitialData(db);
  }


  // Fills the table from the bundled tab-separated asset; malformed lines are skipped.
  private void insertInitialData(SQLiteDatabase db) {
    try {
      // All inserts share one transaction, so the import is committed in one step; if
      // setTransactionSuccessful is not reached, endTransaction rolls everything back.
      db.beginTransaction();
      InputStream is = mContext.getAssets().open("cl.tsv");
      Scanner scanner = new Scanner(is);

      String line, data[];
      while (scanner.hasNextLine()) {
        line = scanner.nextLine();
        // Each line needs seven tab-separated fields in this order: id, name, latitude, longitude,
        // country, population, time zone. A line with fewer fields or an unparsable number throws
        // inside the inner try, and only that line is dropped.
        data = line.split("\t");

        try {
          addCity(db, Long.parseLong(data[0]), data[1], Double.parseDouble(data[2]), Double.parseDouble(data[3]), data[4], Integer.parseInt(data[5]), data[6]);
        } catch (Exception e) {
          Log.e(TAG, "Error during adding data.", e);
        }
      }
      scanner.close();
      db.setTransactionSuccessful();
    } catch (IOException e) {
      Log.e(TAG, "Error during adding data.", e);
      // If the asset cannot be opened, the transaction is never marked successful, so nothing is
      // kept, and the unchecked exception makes database creation fail.
      throw new RuntimeException(e);
    } finally {
      db.endTransaction();
    }
  }

  private void addCity(SQLiteDatabase db, long id, String name, double latitude, double longitude, String country, int population, String timeZone) {
    ContentValues cv = new ContentValues();
    cv.put(CitiesColumns._ID, id);
    cv.put(CitiesColumns.NAME, name);

    cv.put(CitiesColumns.LATITUDE, latitude);
    cv.put(CitiesColumns.LONGITUDE, longitude);

    cv.put(CitiesColumns.COUNTRY, country);
    cv.put(CitiesColumns.POPULATION, population);

    cv.put(CitiesColumns.TIME_ZONE, timeZone);

    // insert handles a failed row, such as a repeated _id, by logging it and returning -1 rather
    // than throwing, so the import continues without that row.
    db.insert(Tables.CITIES, null, cv);
  }

  public Cursor filterByName(String startingWith) {
    String selection = CitiesColumns.NAME + " LIKE ?";
    // This is a prefix match: for "Par" the pattern is "Par%", which SQLite's LIKE compares
    // without regard to ASCII case. The text is bound as an argument, but a % or _ typed by the
    // user still acts as a wildcard.
    String[] selectionArgs = {startingWith + "%"};
    String orderBy = CitiesColumns.NAME + " ASC";

    return getWritableDatabase().query(Tables.CITIES, null, selection, selectionArgs, null, null, orderBy);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  public interface Tables {
    String CITIES = "cities";
  }

  public interface CitiesColumns {

    String _ID = "_id";

    String NAME = "name";

    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";

    String COUNTRY = "country";
    String POPULATION = "population";

    String TIME_ZONE = "time_zone";
  }
}

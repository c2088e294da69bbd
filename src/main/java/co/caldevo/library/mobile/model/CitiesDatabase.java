/*
 * Singleton SQLite helper for a city lookup table. When the database file is first created it
 * builds the cities table and fills it, inside one transaction, from a tab-separated asset with
 * seven fields per line in column order. filterByName then answers name-prefix searches sorted by
 * name. A single instance is created lazily from the application context and reused.
 */
package co.caldevo.library.mobile.model;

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

    /**
     * Built once under a class lock in getInstance; isInitialised reports whether that happened
     * without creating it.
     */
    private static CitiesDatabase sInstance;

    private final Context mContext;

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

    @WorkerThread
    public static CitiesDatabase getInstance(Context context) {
        // A null context fails here at once instead of deeper in construction.
        if (context == null) {
            throw new NullPointerException();
        }

        if (sInstance == null) {
            synchronized (CitiesDatabase.class) {
                if (sInstance == null) {
                    // Uses the application context, so the singleton keeps no reference to the
                    // caller's activity or service.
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
        // Runs only when the database file does not exist yet; _id is an INTEGER PRIMARY KEY that
        // receives the id from the data file.
        db.execSQL("CREATE TABLE " + Tables.CITIES + " (" +
                CitiesColumns._ID + " INTEGER PRIMARY KEY," +
                CitiesColumns.NAME + " TEXT," +
                CitiesColumns.LATITUDE + " REAL," +
                CitiesColumns.LONGITUDE + " REAL," +
                CitiesColumns.COUNTRY + " TEXT," +
                CitiesColumns.POPULATION + " INTEGER," +
                CitiesColumns.TIME_ZONE + " TEXT" +
                ")"
        );

        insertInitialData(db);
    }

    private void insertInitialData(SQLiteDatabase db) {
        try {
            // All inserts share one transaction. If the asset cannot be opened, endTransaction
            // runs without setTransactionSuccessful, nothing is kept, and the RuntimeException
            // escapes onCreate.
            db.beginTransaction();

            InputStream is = mContext.getAssets().open("cl.tsv");
            Scanner scanner = new Scanner(is);

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Fields in order: id, name, latitude, longitude, country, population, time zone.
                String[] data = line.split("\t");

                // A line with too few fields or an unparsable number throws here, is logged and
                // skipped, so one bad row does not stop the import.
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
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }

    }

    private void addCity(SQLiteDatabase db, long id, String name, double latitude, double longitude, String country, int population, String timezone) {
        ContentValues cv = new ContentValues();
        cv.put(CitiesColumns._ID, id);
        cv.put(CitiesColumns.NAME, name);
        cv.put(CitiesColumns.LATITUDE, latitude);
        cv.put(CitiesColumns.LONGITUDE, longitude);
        cv.put(CitiesColumns.COUNTRY, country);
        cv.put(CitiesColumns.POPULATION, population);
        cv.put(CitiesColumns.TIME_ZONE, timezone);
        // SQLiteDatabase.insert returns -1 on a failed row such as a duplicate id instead of
        // throwing, and the import carries on.
        db.insert(Tables.CITIES, null, cv);
    }


    public Cursor filterByName(String prefix) {
        String selection = CitiesColumns.NAME + " LIKE ?";
        // The prefix gets a trailing %, so "Lon" matches "London" and "Long Beach"; SQLite's LIKE
        // ignores ASCII case by default, and % or _ inside the prefix act as wildcards.
        String[] selectionArgs = {prefix + "%"};
        String orderBy = CitiesColumns.NAME + " ASC";
        // The caller owns the returned cursor and must close it.
        return getWritableDatabase().query(Tables.CITIES, null, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}

/*
 * Stores the notification prompt state in a private preferences file: a stop flag, a worn-time
 * value and the delay before the next showing. getInstance hands out one shared instance, and each
 * setter writes synchronously through commit. The delay climbs through fixed steps of 3, 10, 24
 * and 100 days.
 */
package co.caldevo.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class RateAppPreferences {

  private final static String PREF_STOP_SHOWING_NOTIFICATION = "a";
  private final static String PREF_TIME_WORN = "b";
  private final static String PREF_NOTIFICATION_SHOW_INTERVAL = "c";

  private final SharedPreferences mPrefs;

  private static RateAppPreferences sInstance;

  private RateAppPreferences(Context context) {
    mPrefs = context.getSharedPreferences("rate_app_prefs", Context.MODE_PRIVATE);
  }

  public static RateAppPreferences getInstance(Context context) {
    if (sInstance == null) {
      synchronized (RateAppPreferences.class) {
        if (sInstance == null) {
          // The application context is kept, so the singleton holds no reference to the Context
          // passed in.
          sInstance = new RateAppPreferences(context.getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  public void setStopShowingNotification(boolean stopShowingNotification) {
    mPrefs.edit().putBoolean(PREF_STOP_SHOWING_NOTIFICATION, stopShowingNotification).commit();
  }

  public boolean isStopShowingNotification() {
    return mPrefs.getBoolean(PREF_STOP_SHOWING_NOTIFICATION, false);
  }

  public void setTimeWorn(long time) {
    mPrefs.edit().putLong(PREF_TIME_WORN, time).commit();
  }

  public long getTimeWorn() {
    return mPrefs.getLong(PREF_TIME_WORN, 0L);
  }

  public void setNotificationShowInterval(long interval) {
    mPrefs.edit().putLong(PREF_NOTIFICATION_SHOW_INTERVAL, interval).commit();
  }

  public long getNotificationShowInterval() {
    // With nothing stored, the delay reads as 12 hours, so the first cancel moves it to 3 days.
    return mPrefs.getLong(PREF_NOTIFICATION_SHOW_INTERVAL, TimeUnit.HOURS.toMillis(12));
  }

  public void updateNotificationShowIntervalAfterCancel() {
    long currentInterval = getNotificationShowInterval();
    setNotificationShowInterval(getNextShowInterval(currentInterval));
  }

  public void updateNotificationShowIntervalAfterNo() {
    long currentInterval = getNotificationShowInterval();
    // A refusal skips the short steps: 12 hours or 10 days both become 24 days, while 24 days goes
    // on to 100.
    if (currentInterval < TimeUnit.DAYS.toMillis(24)) {
      setNotificationShowInterval(TimeUnit.DAYS.toMillis(24));
    } else {
      setNotificationShowInterval(getNextShowInterval(currentInterval));
    }
  }

  /**
   * @return the first interval step larger than currentInterval, or the largest step
   */
  private long getNextShowInterval(long currentInterval) {
    long[] intervals = new long[] { TimeUnit.DAYS.toMillis(3),
        TimeUnit.DAYS.toMillis(10),
        TimeUnit.DAYS.toMillis(24),
        TimeUnit.DAYS.toMillis(100)
    };
    // Steps are ascending, so the first one strictly above the current value wins: 3 days gives 10
    // days, and 100 days or more stays at 100.
    for (int i = 0; i < intervals.length; i++) {
      if (currentInterval < intervals[i]) {
        return intervals[i];
      }
    }
    return intervals[intervals.length - 1];
  }
}

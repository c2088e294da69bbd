package co.caldevo.library.model.datastores;

import android.content.Context;

public class BatteryStore extends DataItemStore {
  private static final String PATH = "/smartwatch_library_battery";

  //in Float
  public static final String KEY_PHONE_BATTERY_LEVEL = "phone_battery_level";
  //in Float
  public static final String KEY_WATCH_BATTERY_LEVEL = "watch_battery_level";
  //in Boolean
  public static final String KEY_SEND_WATCH_BATTERY_UPDATES = "send_watch_battery_updates";

  /**
   * Created and added to the store container in SmartWatchWearApplication.onCreate.
   */
  public BatteryStore(Context context) {
    super(context, PATH);
  }

  //the battery level of the phone to show on the wearable
  public void setPhoneBatteryLevel(float value) {
    putFloat(KEY_PHONE_BATTERY_LEVEL, value);
  }

  /**
   * The caller's default applies while no phone level has been stored.
   */
  public float getPhoneBatteryLevel(float defaultValue) {
    return getFloat(KEY_PHONE_BATTERY_LEVEL, defaultValue);
  }

  //the battery level of the wearable to show on the phone
  public void setWatchBatteryLevel(float value) {
    putFloat(KEY_WATCH_BATTERY_LEVEL, value);
  }

  public float getWatchBatteryLevel(float defaultValue) {
    return getFloat(KEY_WATCH_BATTERY_LEVEL, defaultValue);
  }

  //whether to send watch battery level to the phone
  public boolean getSendWatchBatteryUpdates() {
    // False until set, so no watch battery updates are sent unless they are turned on.
    return getBoolean(KEY_SEND_WATCH_BATTERY_UPDATES, false);
  }

  public void setSendWatchBatteryUpdates(boolean newValue) {
    putBoolean(KEY_SEND_WATCH_BATTERY_UPDATES, newValue);
  }
}

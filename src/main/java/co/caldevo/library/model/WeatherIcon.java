/*
 * Weather conditions keyed by the integers 1 to 9 with display labels. The constructor rejects
 * negative keys; getByKey searches linearly and returns the given default for an unknown key, so
 * 10 yields defaultValue.
 */
package co.caldevo.library.model;

public enum WeatherIcon {
  CLEAR_SKY(1, "Clear sky"),
  FEW_CLOUDS(2, "Few clouds"),
  SCATTERED_CLOUDS(3, "Scattered clouds"),
  BROKEN_CLOUDS(4, "Broken clouds"),
  SHOWER_RAIN(5, "Shower rain"),
  RAIN(6, "Rain"),
  THUNDERSTORM(7, "Thunderstorm"),
  SNOW(8, "Snow"),
  MIST(9, "Mist");

  private final int mKey;
  private final String mLabel;

  WeatherIcon(int key, String label) {
    if (key < 0) {
      throw new IllegalArgumentException("Key can be only positive number.");
    }
    mLabel = label;
    mKey = key;
  }

  public String getLabel() {
    return mLabel;
  }

  public int getKey() {
    return mKey;
  }

  public static WeatherIcon getByKey(int key, WeatherIcon defaultValue) {
    for (WeatherIcon weatherIcon : WeatherIcon.values()) {
      if (weatherIcon.getKey() == key) {
        return weatherIcon;
      }
    }
    return defaultValue;
  }
}

/*
 * Clock display modes keyed by "24h" and "12h". The one-argument getByKey returns null for a null
 * or unmatched key, so callers wanting a fallback must pass one explicitly.
 */
package co.caldevo.library.model;

public enum TimeFormat {
  TWENTYFOURHOUR("24h", "24H"),
  TWELVEHOUR("12h", "12H");

  private String mKey;
  private String mLabel;

  public String getKey() {
    return mKey;
  }

  public String getLabel() {
    return mLabel;
  }

  TimeFormat(String key, String label) {
    mKey = key;
    mLabel = label;
  }

  public static TimeFormat getByKey(String key) {
    return getByKey(key, null);
  }

  public static TimeFormat getByKey(String key, TimeFormat defaultValue) {
    TimeFormat result = defaultValue;
    if (key != null) {
      for (TimeFormat timeFormat : TimeFormat.values()) {
        if (key.equals(timeFormat.mKey)) {
          result = timeFormat;
          break;
        }
      }
    }
    return result;
  }
}

/*
 * Maps stored string keys to a step-count source. Lookup compares keys with equals, so case
 * matters, and a null or unknown key yields the default, which is DEVICE for the one-argument
 * form.
 */
package co.caldevo.library.model;

public enum StepsSource {
  GOOGLE_FIT("a", "Google Fit"),
  DEVICE("b", "Device");

  public static StepsSource getByKey(String key) {
    return getByKey(key, DEVICE);
  }

  public static StepsSource getByKey(String key, StepsSource defaultValue) {
    StepsSource result = defaultValue;
    if (key != null) {
      for (StepsSource stepsSource : StepsSource.values()) {
        if (key.equals(stepsSource.mKey)) {
          result = stepsSource;
          break;
        }
      }
    }
    return result;
  }

  private String mKey;
  private String mLabel;

  StepsSource(String key, String label) {
    mKey = key;
    mLabel = label;
  }

  public String getKey() {
    return mKey;
  }

  public String getLabel() {
    return mLabel;
  }
}

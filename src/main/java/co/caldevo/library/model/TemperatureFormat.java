/*
 * Temperature units with Kelvin conversions, a display suffix and a string key. Worked example:
 * 300 K gives 26.85 °C and (300 − 273.15) × 1.8 + 32 = 80.33 °F, and convertToKelvin reverses each
 * formula back to 300. The one-argument getByKey returns null for a null or unknown key, so
 * callers must check before calling a conversion.
 */
package co.caldevo.library.model;

public enum TemperatureFormat {
  FAHRENHEIT("fahr", "°F", "Fahrenheit") {
    @Override
    public double convertFromKelvin(double kelvin) {
      return (kelvin - 273.15) * 1.8 + 32;
    }

    @Override
    public double convertToKelvin(double from) {
      return (from - 32) / 1.8 + 273.15;
    }
  },
  CELSIUS("cels", "°C", "Celsius") {
    @Override
    public double convertFromKelvin(double kelvin) {
      return kelvin - 273.15d;
    }

    @Override
    public double convertToKelvin(double from) {
      return 273.15d + from;
    }
  };

  public abstract double convertFromKelvin(double kelvin);
  public abstract double convertToKelvin(double from);

  public static TemperatureFormat getByKey(String key) {
    return getByKey(key, null);
  }

  public static TemperatureFormat getByKey(String key, TemperatureFormat defaultValue) {
    TemperatureFormat result = defaultValue;
    if (key != null) {
      for (TemperatureFormat temperatureFormat : TemperatureFormat.values()) {
        if (key.equals(temperatureFormat.mKey)) {
          result = temperatureFormat;
          break;
        }
      }
    }
    return result;
  }

  private String mKey;
  private String mSuffix;
  private String mLabel;

  TemperatureFormat(String key, String suffix, String label) {
    mKey = key;
    mSuffix = suffix;
    mLabel = label;
  }

  public String getSuffix() {
    return mSuffix;
  }

  public String getKey() {
    return mKey;
  }

  public String getLabel() {
    return mLabel;
  }
}

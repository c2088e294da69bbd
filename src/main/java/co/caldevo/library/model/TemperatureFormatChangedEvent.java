/*
 * Immutable carrier of a newly selected temperature format, posted by WatchDataItemListenerService
 * after the preference is saved.
 */
package co.caldevo.library.model;

public class TemperatureFormatChangedEvent {
  private final TemperatureFormat mTemperatureFormat;

  public TemperatureFormatChangedEvent(TemperatureFormat temperatureFormat) {
    mTemperatureFormat = temperatureFormat;
  }

  public TemperatureFormat getTemperatureFormat() {
    return mTemperatureFormat;
  }
}

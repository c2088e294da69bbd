/*
 * Extends the store-updating listener with three watch commands. Every message is first passed to
 * the stores by the superclass; two paths then save a temperature format and announce it on the
 * event bus, and a third opens the app chooser. Other paths get only the superclass handling.
 */
package co.caldevo.library.model;

import android.content.Intent;

import co.caldevo.library.model.datastores.DataItemListenerService;
import co.caldevo.library.ui.activities.ChooseAppActivity;

import com.google.android.gms.wearable.MessageEvent;

public class WatchDataItemListenerService extends DataItemListenerService {
  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    super.onMessageReceived(messageEvent);

    if ("/switch_to_fahrenheit".equals(messageEvent.getPath())) {
      // The preference is saved before the event is posted, so a subscriber reading preferences
      // sees the new format.
      SmartWatchWearApplication.getInstance().getPreferences()
          .setTemperatureFormat(TemperatureFormat.FAHRENHEIT);
      SmartWatchWearApplication.getEventBus()
          .post(new TemperatureFormatChangedEvent(TemperatureFormat.FAHRENHEIT));
    } else if ("/switch_to_celsius".equals(messageEvent.getPath())) {
      SmartWatchWearApplication.getInstance().getPreferences()
          .setTemperatureFormat(TemperatureFormat.CELSIUS);
      SmartWatchWearApplication.getEventBus()
          .post(new TemperatureFormatChangedEvent(TemperatureFormat.CELSIUS));
    } else if ("/open_app_list".equals(messageEvent.getPath())) {
      // A Service has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to start an
      // activity from it.
      startActivity(new Intent(this, ChooseAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}

/*
 * Wearable listener that forwards every received message and data change to all stores in the
 * shared DataItemStoreContainer. Messages are logged by path; a null message is ignored, while
 * data buffers are passed on unchecked.
 */
package co.caldevo.library.model.datastores;

import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataItemListenerService extends WearableListenerService {
  /**
   * The tag is prefixed with the store tag, so both classes' log lines can be filtered together.
   */
  private static final String TAG = DataItemStore.TAG + "." +
      DataItemListenerService.class.getSimpleName();

  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    super.onMessageReceived(messageEvent);
    if (messageEvent != null) {
      Log.d(TAG, "Received message with path: " + messageEvent.getPath());
      DataItemStoreContainer.getInstance().updateStores(messageEvent);
    }
  }

  @Override
  public void onDataChanged(DataEventBuffer dataEvents) {
    super.onDataChanged(dataEvents);
    DataItemStoreContainer.getInstance().updateStores(dataEvents);
  }
}

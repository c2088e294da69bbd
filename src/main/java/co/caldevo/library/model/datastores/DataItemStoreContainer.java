/*
 * Routes Wearable data to registered stores by path. One shared container maps each store's path
 * to that store. A message carries one serialized DataMap and goes to the store at the message
 * path through onNewDataMap. Data item and data event buffers are grouped into lists keyed by each
 * item's URI path, and each list is handed to its store through onNewDataItems. Paths with no
 * registered store are dropped, so a store must be added through addStore before data for it
 * arrives.
 */
package co.caldevo.library.model.datastores;

import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataItemStoreContainer {
    /**
     * The tag is the shared store tag plus this class's simple name, so container logs sit next to
     * store logs.
     */
    private static final String TAG = DataItemStore.TAG + "." + DataItemStoreContainer.class
            .getSimpleName();

    private static DataItemStoreContainer sInstance;

    /**
     * Keyed by each store's getPath(), with at most one store per path, which addStore enforces.
     */
    private final HashMap<String, DataItemStore> mStores = new HashMap<>();

    private DataItemStoreContainer() { }

    public static DataItemStoreContainer getInstance() {
        // The null check is repeated inside the class lock so that two threads racing on first use
        // still create only one container.
        if (sInstance == null) {
            synchronized (DataItemStoreContainer.class) {
                if (sInstance == null) {
                    sInstance = new DataItemStoreContainer();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null store is ignored. A second store with a path that is already registered throws
     * IllegalArgumentException instead of replacing the first.
     */
    public void addStore(DataItemStore store) {
        if (store != null) {
            if (mStores.containsKey(store.getPath())) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Store with path: %s is already registered.", store.getPath()));
            } else {
                mStores.put(store.getPath(), store);
            }
        }
    }

    /**
     * Returns null for an unregistered path, and the update methods take null to mean there is no
     * recipient.
     */
    public DataItemStore getStore(String path) {
        return mStores.get(path);
    }

    /**
     * Every registered store is reloaded with the same callback, in HashMap iteration order, which
     * is unspecified.
     */
    public void reloadAll(DataItemStore.Callback callback) {
        for (DataItemStore store : mStores.values()) {
            store.reload(callback);
        }
    }

    /**
     * Data is delivered only when the message path exactly equals a registered store's path.
     */
    void updateStores(MessageEvent messageEvent) {
        final String path = messageEvent.getPath();
        final byte[] data = messageEvent.getData();

        if (data == null || data.length == 0) {
            // we need data
            return;
        }

        final DataMap dataMap = DataMap.fromByteArray(data);

        if (dataMap != null) {
            final DataItemStore dataItemStore = getStore(path);
            if (dataItemStore != null) {
                Log.d(TAG, "  Updating store: " + dataItemStore.getClass().getSimpleName());
                dataItemStore.onNewDataMap(dataMap);
            }
        }
    }

    /**
     * Items are grouped by path so each store receives all of its items in one onNewDataItems call.
     */
    void updateStores(DataItemBuffer dataItemBuffer) {
        final HashMap<String, List<DataItem>> itemsByPath = new HashMap<>();

        for (DataItem item : dataItemBuffer) {
            addItem(item.getUri().getPath(), item.freeze(), itemsByPath);
        }

        // The DataItemBuffer has to be released (hence the frozen copies above); the
        // DataEventBuffer below is not closed here.
        dataItemBuffer.close();

        updateStores(itemsByPath);
    }

    void updateStores(DataEventBuffer dataEventBuffer) {
        final HashMap<String, List<DataItem>> itemsByPath = new HashMap<>();

        for (DataEvent event : dataEventBuffer) {
            Log.d(TAG, "  Event type: " + event.getType());
            // Only changed items are forwarded. Deletion events are skipped, so stores get no
            // notice here of removed items.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                final DataItem item = event.getDataItem();
                final String path = item.getUri().getPath();

                Log.d(TAG, "  Event path: " + path);
                addItem(path, item, itemsByPath);
            }
        }

        updateStores(itemsByPath);
    }

    /**
     * Each path's list keeps the order its items had in the source buffer.
     */
    private void updateStores(HashMap<String, List<DataItem>> dataItems) {
        for (Map.Entry<String, List<DataItem>> entry : dataItems.entrySet()) {
            DataItemStore dataItemStore = getStore(entry.getKey());
            if (dataItemStore != null) {
                Log.d(TAG, "  Updating store: " + dataItemStore.getClass().getSimpleName());
                dataItemStore.onNewDataItems(entry.getValue());
            }
        }
    }

    /**
     * Creates the list for a path on its first item and then appends. For example, items at /a,
     * /b, /a give {/a: [first, third], /b: [second]}.
     */
    private static void addItem(String path, DataItem item, HashMap<String, List<DataItem>> items) {
        List<DataItem> list = items.get(path);
        if (list == null) {
            list = new ArrayList<>();
            items.put(path, list);
        }
        list.add(item);
    }

}

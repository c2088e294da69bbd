/*
 * Base of the synced stores. Subclasses keep their values in one DataMap through the typed put and
 * get helpers, all synchronized on the store. commit tells listeners first, then copies the whole
 * map into an urgent PutDataMapRequest at the store's path, using either a short-lived client
 * connected on the io scheduler or the caller's client. reload reads every node's items at the
 * path and passes them to DataItemStoreContainer. Incoming values are merged key by key over local
 * ones, and failures go only to the log and the optional Callback.
 */
package co.caldevo.library.model.datastores;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.caldevo.library.utils.GoogleApiClientRunnable;
import co.caldevo.library.utils.WearableUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Values kept in a DataMap and shared with the other device as the Wearable data item at the
 * store's path. Both devices hold a store for the same path; a commit sends this side's values,
 * and the other side's values arrive through DataItemStoreContainer (onNewDataMap, onNewDataItems).
 * Listeners are told on the main thread.
 */
public abstract class DataItemStore {
    public static final String TAG = DataItemStore.class.getSimpleName();

    private final Context mContext;
    private final String mPath;
    /**
     * Guarded by this store's monitor. Every access, including putDataItem's copy, is
     * synchronized, because commits, reloads and incoming data run on threads other than the main
     * one.
     */
    private final DataMap mDataMap = new DataMap();
    /**
     * Copy-on-write, so a listener may unregister itself while it is being told without breaking
     * the loop.
     */
    private final Set<DataItemStoreListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Carries listener calls and error callbacks to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DataItemStore(Context context, String path) {
        // The application context is kept, so the store holds no reference to a shorter-lived
        // context it was built with.
        mContext = context.getApplicationContext();
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void registerListener(DataItemStoreListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(DataItemStoreListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Tells the listeners at once, then sends the values with a client of its own, connected off
     * the main thread.
     */
    public void commit(final Callback callback) {
        // Listeners run before the send, so a redraw never waits for the other device; they get
        // true even if the send later fails.
        notifyListeners(true);
        callWithConnectedClient(callback, new SyncAction() {
            @Override
            public void run(GoogleApiClient googleApiClient) throws StoreSyncFailedException {
                // Waits at most 10 seconds on the io thread; a timeout yields an unsuccessful
                // status, which checkPutResult turns into an error.
                checkPutResult(putDataItem(googleApiClient).await(10, TimeUnit.SECONDS));
            }
        });
    }

    /**
     * Tells the listeners at once, then sends the values with the caller's client. A connecting
     * client queues the put; calls on a client that is neither connected nor connecting would be
     * queued without a word, so that is reported as a failure here.
     */
    public void commit(GoogleApiClient googleApiClient, final Callback callback) {
        notifyListeners(true);
        // A null client counts as not connected.
        if (googleApiClient == null || !(googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            reportError(callback, new StoreSyncFailedException("Google api client is not connected."));
            return;
        }
        // The callback hears only failures; a successful put calls nothing.
        putDataItem(googleApiClient).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                try {
                    checkPutResult(result);
                } catch (StoreSyncFailedException e) {
                    reportError(callback, e);
                }
            }
        });
    }

    /**
     * Reads the data items at this store's path (from every node) and hands them to the container.
     */
    public void reload(final Callback callback) {
        callWithConnectedClient(callback, new SyncAction() {
            @Override
            public void run(GoogleApiClient googleApiClient) throws StoreSyncFailedException {
                // A wear URI with a path but no host matches the items at that path on every node.
                final Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(mPath).build();
                final DataItemBuffer buffer = Wearable.DataApi.getDataItems(googleApiClient, uri)
                        .await(10, TimeUnit.SECONDS);
                // On failure the buffer is released here before throwing; on success it is not
                // released here but handed to updateStores.
                if (!buffer.getStatus().isSuccess()) {
                    buffer.release();
                    throw new StoreSyncFailedException("Could not read data items: " + buffer.getStatus());
                }
                DataItemStoreContainer.getInstance().updateStores(buffer);
            }
        });
    }

    /**
     * The other device's values, as sent in a message.
     */
    void onNewDataMap(DataMap dataMap) {
        synchronized (this) {
            // putAll merges: keys in the incoming map overwrite local ones, and keys it lacks keep
            // their local values.
            mDataMap.putAll(dataMap);
        }
        // Listeners are told after the lock is released, so one that reads through the
        // synchronized getters is not held up by it.
        notifyListeners(false);
    }

    /**
     * The data items at this store's path, taken in order, so a later item's value wins.
     */
    void onNewDataItems(List<DataItem> dataItems) {
        synchronized (this) {
            for (DataItem item : dataItems) {
                // Example: items from two nodes that both hold key k, first with 1 and then with
                // 2, leave k = 2.
                mDataMap.putAll(DataMapItem.fromDataItem(item).getDataMap());
            }
        }
        notifyListeners(false);
    }

    protected synchronized void putString(String key, String value) {
        mDataMap.putString(key, value);
    }

    /**
     * Returns null for a missing key.
     */
    protected synchronized String getString(String key) {
        return mDataMap.getString(key);
    }

    protected synchronized String getString(String key, String defaultValue) {
        return mDataMap.getString(key, defaultValue);
    }

    protected synchronized void putInt(String key, int value) {
        mDataMap.putInt(key, value);
    }

    protected synchronized int getInt(String key, int defaultValue) {
        return mDataMap.getInt(key, defaultValue);
    }

    protected synchronized void putLong(String key, long value) {
        mDataMap.putLong(key, value);
    }

    protected synchronized long getLong(String key, long defaultValue) {
        return mDataMap.getLong(key, defaultValue);
    }

    protected synchronized void putFloat(String key, float value) {
        mDataMap.putFloat(key, value);
    }

    protected synchronized float getFloat(String key, float defaultValue) {
        return mDataMap.getFloat(key, defaultValue);
    }

    protected synchronized void putDouble(String key, double value) {
        mDataMap.putDouble(key, value);
    }

    /**
     * A missing key reads as 0.0 here; containsKey or the two-argument form tells absence apart.
     */
    protected synchronized double getDouble(String key) {
        return mDataMap.getDouble(key);
    }

    protected synchronized double getDouble(String key, double defaultValue) {
        return mDataMap.getDouble(key, defaultValue);
    }

    protected synchronized void putBoolean(String key, boolean value) {
        mDataMap.putBoolean(key, value);
    }

    protected synchronized boolean getBoolean(String key, boolean defaultValue) {
        return mDataMap.getBoolean(key, defaultValue);
    }

    protected synchronized boolean containsKey(String key) {
        return mDataMap.containsKey(key);
    }

    /**
     * The removed key is left out of the next commit's copy, but incoming maps are only merged, so
     * a store on the other side keeps its own value for it.
     */
    protected synchronized void remove(String key) {
        mDataMap.remove(key);
    }

    /**
     * Synchronized so the map is copied whole, with no put from another thread landing halfway
     * through; puts after the copy do not reach this send.
     */
    private synchronized PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient googleApiClient) {
        final PutDataMapRequest request = PutDataMapRequest.create(mPath);
        request.getDataMap().putAll(mDataMap);
        // Urgent, so the other device gets the change now rather than at the next batch.
        return Wearable.DataApi.putDataItem(googleApiClient, request.setUrgent().asPutDataRequest());
    }

    private static void checkPutResult(DataApi.DataItemResult result) throws StoreSyncFailedException {
        if (!result.getStatus().isSuccess()) {
            throw new StoreSyncFailedException("Could not put data item: " + result.getStatus());
        }
    }

    /**
     * Connects a client of its own on the io scheduler, runs the action with it and disconnects.
     * A failed connect or action reaches the callback, if any, on the main thread.
     */
    private void callWithConnectedClient(final Callback callback, final SyncAction action) {
        // Nothing runs until the subscribe at the end, which starts the connect on an io thread
        // right away.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // The runnable gets both the client and the ConnectionResult, so a failed connect
                // is caught before the action runs.
                WearableUtils.callWithGoogleApiClient(mContext, new GoogleApiClientRunnable() {
                    @Override
                    public void run(GoogleApiClient googleApiClient, ConnectionResult connectionResult) {
                        try {
                            if (!connectionResult.isSuccess()) {
                                throw new StoreSyncFailedException("Could not connect to google api: " + connectionResult.getErrorCode());
                            }
                            action.run(googleApiClient);
                            subscriber.onCompleted();
                        } catch (StoreSyncFailedException e) {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs on the main thread because of observeOn; any other error type is
                        // wrapped using its toString text, so the callback always gets a
                        // StoreSyncFailedException.
                        reportError(callback, e instanceof StoreSyncFailedException
                                ? (StoreSyncFailedException) e : new StoreSyncFailedException(String.valueOf(e)));
                    }

                    @Override
                    public void onNext(Void ignored) {
                    }
                });
    }

    private void reportError(final Callback callback, final StoreSyncFailedException exception) {
        Log.w(TAG, "Sync of " + mPath + " failed.", exception);
        // Without a callback the failure is only logged.
        if (callback != null) {
            // Posted even when already on the main thread, so onError always runs on a later turn
            // of the loop, never inside the caller's commit.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(exception);
                }
            });
        }
    }

    /**
     * Runs at once on the main thread; from any other thread it is posted there.
     */
    private void notifyListeners(final boolean localChange) {
        // Comparing loopers tells whether this is the main thread; a thread without a looper gives
        // null and is posted too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted call now finds the main looper and runs the loop below.
                    notifyListeners(localChange);
                }
            });
            return;
        }
        // Listeners are called one after another; an exception from one stops the rest.
        for (DataItemStoreListener listener : mListeners) {
            listener.onDataItemStoreUpdated(localChange);
        }
    }

    /**
     * An action that needs a connected client and reports failure by throwing.
     */
    private interface SyncAction {
        void run(GoogleApiClient googleApiClient) throws StoreSyncFailedException;
    }

    /**
     * Told whenever the store's values change: localChange is true for this side's commit and
     * false for values that came from the other device.
     */
    public interface DataItemStoreListener {
        void onDataItemStoreUpdated(boolean localChange);
    }

    /**
     * Gets a failed commit or reload, on the main thread.
     */
    public interface Callback {
        void onError(StoreSyncFailedException exception);
    }
}

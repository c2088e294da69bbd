/*
 * Feeds the app stores the way the Wear data layer would: messages go to the watch listener
 * service's onMessageReceived, and changed or deleted data items reach the phone listener
 * service's onDataChanged through hand-built events. Store listeners are recorded as lists of the
 * booleans they receive, so each test can check how many notifications arrived and with which
 * value. The last test commits and reloads with no Play services present. It expects each sync
 * failure to reach its callback on the main thread, while the local value and its listeners stay
 * as the local commit left them.
 */
package co.caldevo.library.model.datastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import co.caldevo.library.mobile.model.PhoneDataItemListenerService;
import co.caldevo.library.model.WatchDataItemListenerService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import net.bravazo.smartwatch.mobile.app.WatchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;

/**
 * The apps' own stores, fed the way the data layer feeds them (messages and changed data items to
 * the listener services), and their commits and reloads with no Play services present.
 */
@RunWith(RobolectricTestRunner.class)
public class DataItemStoreSyncTest {

    @Test
    @Config(application = net.bravazo.smartwatch.app.WatchApplication.class)
    public void phoneSettingsMessageReachesWatchStoreAndListeners() {
        SettingsStore store = net.bravazo.smartwatch.app.WatchApplication.getInstance().getSettingsStore();
        List<Boolean> heard = listen(store);
        DataMap phoneValues = new DataMap();
        // The message carries the whole map, serialised by DataMap.toByteArray.
        phoneValues.putString("color", "#00ff00");
        phoneValues.putString("top_chrono", ChronoType.WEATHER.getKey());

        WatchDataItemListenerService service =
                Robolectric.buildService(WatchDataItemListenerService.class).create().get();
        // Only this message changes the store; the listener hears it once, with false, unlike a
        // local commit, which gives true in the last test.
        service.onMessageReceived(message(SettingsStore.PATH, phoneValues.toByteArray()));
        // No payload, or a path without a store: dropped.
        service.onMessageReceived(message(SettingsStore.PATH, new byte[0]));
        service.onMessageReceived(message("/no_such_store", phoneValues.toByteArray()));

        // The argument is the default, returned only when no colour is stored.
        assertEquals("#00ff00", store.getColor("#f80000"));
        assertEquals(ChronoType.WEATHER, store.getTopChrono());
        assertEquals(Collections.singletonList(false), heard);
    }

    @Test
    public void watchDataItemChangesReachPhoneStoresAndListeners() {
        BatteryStore battery = WatchApplication.getInstance().getBatteryStore();
        WeatherStore weather = WatchApplication.getInstance().getWeatherStore();
        List<Boolean> heard = listen(battery);
        DataMap watchBattery = new DataMap();
        watchBattery.putFloat(BatteryStore.KEY_WATCH_BATTERY_LEVEL, 0.42f);
        DataMap deletedWeather = new DataMap();
        // The deleted item still carries a temperature, yet the store must end up with none, so a
        // delete clears rather than updates.
        deletedWeather.putDouble("temperature", 21.5);

        // Both events arrive in one buffer, so a single onDataChanged call has to route each one
        // to the store whose path its URI carries.
        Robolectric.buildService(PhoneDataItemListenerService.class).create().get()
                .onDataChanged(new FakeDataEventBuffer(
                        new FakeEvent(DataEvent.TYPE_CHANGED, battery.getPath(), watchBattery),
                        new FakeEvent(DataEvent.TYPE_DELETED, weather.getPath(), deletedWeather)));

        assertEquals(0.42f, battery.getWatchBatteryLevel(1f), 0f);
        assertFalse(weather.containsTemperature());
        // Only the battery listener is registered; it hears the changed item once, with false.
        assertEquals(Collections.singletonList(false), heard);
    }

    @Test
    public void commitTellsListenersAtOnceAndSyncFailuresReachCallbacksOnMainThread() {
        WatchApplication app = WatchApplication.getInstance();
        SettingsStore store = app.getSettingsStore();
        List<Boolean> heard = listen(store);
        List<StoreSyncFailedException> errors = new CopyOnWriteArrayList<>();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // Records, for every failure, whether it came on the main looper, and then the failure
        // itself.
        DataItemStore.Callback callback = e -> {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            errors.add(e);
        };

        store.setColor("#0000ff");
        store.commit(callback);
        // Listeners run during commit itself: the true is there before any looper idle.
        assertEquals(Collections.singletonList(true), heard);

        // A client built with only the Wearable API and never connected; with no Play services,
        // this sync fails.
        store.commit(new GoogleApiClient.Builder(app).addApi(Wearable.API).build(), callback);
        store.reload(callback);
        // Failures arrive asynchronously, so the test idles the main looper and yields until three
        // have come or 20 s have passed.
        long end = System.currentTimeMillis() + 20000;
        // Three failures are expected: the first commit's sync, the commit through the client, and
        // the reload.
        while (errors.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertEquals(3, errors.size());
        assertEquals(Arrays.asList(true, true, true), onMainThread);
        // A failed reload tells no listener, and the local value stays.
        assertEquals(Arrays.asList(true, true), heard);
        assertEquals("#0000ff", store.getColor("#f80000"));
    }

    private static List<Boolean> listen(DataItemStore store) {
        // A concurrent list, so entries added from another thread are seen by the test's reads.
        final List<Boolean> heard = new CopyOnWriteArrayList<>();
        store.registerListener(heard::add);
        return heard;
    }

    private static MessageEvent message(final String path, final byte[] data) {
        // A fixed request id and source node; only the path and data vary between messages.
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "other-node"; }
        };
    }

    /** What the data layer hands to onDataChanged, without a Play services DataHolder behind it. */
    private static class FakeDataEventBuffer extends DataEventBuffer {
        private final List<DataEvent> mEvents;

        FakeDataEventBuffer(DataEvent... events) {
            // The base class needs a DataHolder; an empty one with status 0 satisfies it, and the
            // overridden iterator serves the given events instead.
            super(DataHolder.empty(0));
            mEvents = Arrays.asList(events);
        }

        @Override
        public Iterator<DataEvent> iterator() {
            return mEvents.iterator();
        }
    }

    private static class FakeEvent implements DataEvent {
        private final int mType;
        private final FakeItem mItem;

        FakeEvent(int type, String path, DataMap values) {
            mType = type;
            // The store path follows the node id in the URI, so a listener reading the URI's path
            // sees exactly the store's path.
            mItem = new FakeItem(Uri.parse("wear://other-node" + path), values.toByteArray());
        }

        public DataItem getDataItem() { return mItem; }
        public int getType() { return mType; }
        /**
         * freeze returns the event itself, since the fake holds no buffer that could be released.
         */
        public DataEvent freeze() { return this; }
        public boolean isDataValid() { return true; }
    }

    private static class FakeItem implements DataItem {
        private final Uri mUri;
        private byte[] mData;

        FakeItem(Uri uri, byte[] data) {
            mUri = uri;
            mData = data;
        }

        public Uri getUri() { return mUri; }
        public byte[] getData() { return mData; }
        /**
         * The data stays settable, which is why mData is not final.
         */
        public DataItem setData(byte[] data) { mData = data; return this; }
        public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        public DataItem freeze() { return this; }
        public boolean isDataValid() { return true; }
    }
}

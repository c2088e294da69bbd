/*
 * Renders one static CaldeVoView, set through setWidgetView before the service starts, into a
 * bitmap per widget and pushes each bitmap through RemoteViews. Redraws come from each start
 * command, the minute-tick receiver and the listener on the settings, weather and battery stores,
 * all on the main thread. onCreate registers the receiver and the listener and onDestroy removes
 * them; updateWidgets stops the service when no widget is left.
 */
package co.caldevo.library.mobile.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.model.datastores.DataItemStoreContainer;
import co.caldevo.library.ui.CaldeVoView;
import co.caldevo.mobile.library.R;

/**
 * Draws the watch face view handed to setWidgetView into every home-screen widget: on each start,
 * on every minute tick and, once the view has updated its layout, after every settings, weather or
 * battery change.
 * Each widget gets a square bitmap the size of its shorter side. The service stops itself once no
 * widget is left.
 */
public class WatchWidgetService extends Service {

    private static final String TAG = "WatchWidgetService";

    /**
     * Path of the settings store in the DataItemStoreContainer.
     */
    private static final String SETTINGS_PATH = "/settings";

    /**
     * Static and shared by all widgets; each draw lays it out again at that widget's size, so
     * widgets of different sizes are drawn one after another from the same view.
     */
    private static CaldeVoView sWidgetView;

    /**
     * Kept so that onDestroy unregisters from the same stores onCreate registered with.
     */
    private DataItemStore[] mStores;

    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWidgets();
        }
    };

    /**
     * The store tells its listeners on the main thread, the same thread that draws on a tick.
     */
    private final DataItemStore.DataItemStoreListener mStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
            // The layout is refreshed from the stores before drawing, while a minute tick only
            // redraws.
            sWidgetView.updateLayout();
            updateWidgets();
        }
    };

    public static void setWidgetView(CaldeVoView view) {
        sWidgetView = view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Called onCreate()");
        // The time tick is delivered only to receivers registered at runtime.
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        final SmartWatchMobileApplication application = SmartWatchMobileApplication.getInstance();
        // Settings come from the container by path; weather and battery are the application's own
        // stores.
        mStores = new DataItemStore[] {DataItemStoreContainer.getInstance().getStore(SETTINGS_PATH),
                application.getWeatherStore(), application.getBatteryStore()};
        for (DataItemStore store : mStores) {
            store.registerListener(mStoreListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateWidgets();
        // Sticky, so the system restarts the service after killing it, and redraws and minute
        // ticks resume.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Called onDestroy()");
        unregisterReceiver(mTimeTickReceiver);
        for (DataItemStore store : mStores) {
            store.unregisterListener(mStoreListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateWidgets() {
        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        final int[] ids = manager.getAppWidgetIds(new ComponentName(this, WatchWidgetProvider.class));
        Log.d(TAG, "Updating " + ids.length + " widget(s)");
        // With no widget left the service stops, and onDestroy then drops the tick receiver and
        // the store listeners.
        if (ids.length == 0) {
            stopSelf();
            return;
        }
        for (int id : ids) {
            final int size = getWidgetSize(manager.getAppWidgetOptions(id));
            // A new ARGB_8888 bitmap per widget on every draw: a 200 px widget takes 200 × 200 × 4
            // = 160,000 bytes.
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A new size reaches the view's onSizeChanged, which rescales its layout.
            sWidgetView.layout(0, 0, size, size);
            sWidgetView.draw(new Canvas(bitmap));

            // Each update replaces the widget's whole view, which holds only the new bitmap.
            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_watch);
            views.setImageViewBitmap(R.id.widget_watch_image, bitmap);
            manager.updateAppWidget(id, views);
        }
    }

    /**
     * The shorter of the widget's minimum width and height in pixels; until the home screen has
     * reported them, the widget's declared minimum size.
     */
    private int getWidgetSize(Bundle options) {
        final int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        final int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Option ints missing from the bundle read as 0, which selects the fallback size.
        if (widthDp == 0 || heightDp == 0) {
            return getResources().getDimensionPixelSize(R.dimen.widget_watch_min_size);
        }
        // Example: 110 dp by 180 dp on a density 2.0 screen gives 110 × 2.0 = 220 px.
        return Math.round(Math.min(widthDp, heightDp) * getResources().getDisplayMetrics().density);
    }
}

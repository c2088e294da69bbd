/*
 * Hands all widget work to WatchWidgetService by starting it on every update broadcast and every
 * resize. The ids, manager and options passed in are ignored, because the service reads all
 * widgets and their sizes itself.
 */
package co.caldevo.library.mobile.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Home-screen widget showing the watch face. Drawing is left to WatchWidgetService, which is
 * started whenever widgets are added or updated and whenever one is resized.
 */
public class WatchWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, WatchWidgetService.class));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A resize changes the bitmap size the service draws, so the service draws the widgets
        // again.
        context.startService(new Intent(context, WatchWidgetService.class));
    }
}

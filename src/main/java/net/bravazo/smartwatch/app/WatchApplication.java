/*
 * Starts the watch app: on creation it logs the display size, keeps the longer screen side as the
 * watch size, derives a scale factor from it, and adds a new settings store to the inherited store
 * container. Other code reads these values through the getters and reaches the app through
 * getInstance, which casts the shared inherited instance.
 */
package net.bravazo.smartwatch.app;

import android.util.DisplayMetrics;
import android.util.Log;

import co.caldevo.library.model.SmartWatchWearApplication;

import pl.tellezo.commons.model.SettingsStore;

public class WatchApplication extends SmartWatchWearApplication {

    private SettingsStore mSettingsStore;
    private float mScale;
    private int mWatchSize;

    @Override
    public void onCreate() {
        super.onCreate();
        // this code helps to find out watch screen size
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.i(WatchApplication.class.getSimpleName(), String.format("Screen sizes: w: %d, h: %d", dm.widthPixels, dm.heightPixels));
        // scale relative to a 320px reference screen
        mWatchSize = Math.max(dm.widthPixels, dm.heightPixels);
        mScale = mWatchSize / 320f;

        mSettingsStore = new SettingsStore(this);
        getStoreContainer().addStore(mSettingsStore);
    }

    public SettingsStore getSettingsStore() {
        // Looks the store up by its path instead of returning the field, and the cast fails if the
        // container holds something else there.
        return (SettingsStore) getStoreContainer().getStore(SettingsStore.PATH);
    }

    public float getScale() {
        return mScale;
    }

    public int getWatchSize() {
        return mWatchSize;
    }

    public static WatchApplication getInstance() {
        return (WatchApplication) SmartWatchWearApplication.getInstance();
    }
}

/*
 * Shared base of the phone and watch applications: every caller gets the same default EventBus
 * from the static accessor, and each subclass says which side it runs on.
 */
package co.caldevo.library;

import android.app.Application;

import de.greenrobot.event.EventBus;

/**
 * Base of the watch and the phone applications. Both sides post and receive their events on the
 * one bus returned by getEventBus.
 */
public abstract class BasicSmartWatchApplication extends Application {

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * True for the wearable-side application, false for the phone-side one.
     */
    public abstract boolean isWatch();
}

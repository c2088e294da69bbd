/*
 * Clears two static singletons by reflection each time Robolectric sets up application state,
 * which happens before that test's application is built; the names must match the private static
 * fields of DataItemStoreContainer and EventBus, or the reflection fails.
 */
package co.caldevo.library.model.datastores;

import de.greenrobot.event.EventBus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support, found through META-INF/services. Robolectric builds a new application for every
 * test but keeps static fields, so before each test's application is made this drops the store
 * container (which refuses a second store for a path) and the default EventBus (which would still
 * hold the earlier applications' subscribers).
 */
public class StaticStateResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(DataItemStoreContainer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}

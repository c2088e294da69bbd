/*
 * Immutable event holding one flag, set at construction, that says whether a network was connected
 * when the event was made.
 */
package co.caldevo.library.mobile.events;

/**
 * Posted on the event bus by NetworkStateReceiver when the connectivity changes.
 */
public class NetworkStatusChangedEvent {

    private final boolean mConnected;

    public NetworkStatusChangedEvent(boolean connected) {
        mConnected = connected;
    }

    public boolean isConnected() {
        return mConnected;
    }
}

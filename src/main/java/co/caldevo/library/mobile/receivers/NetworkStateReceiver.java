/*
 * Turns each connectivity broadcast into a bus event. It reads the active network from
 * ConnectivityManager and posts whether that network is connected, so subscribers never query
 * connectivity themselves.
 */
package co.caldevo.library.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.events.NetworkStatusChangedEvent;

/**
 * Declared in the manifest for CONNECTIVITY_CHANGE. Posts a NetworkStatusChangedEvent telling
 * whether the device has a connected network now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which counts as disconnected; an active
        // network that is still connecting also gives false.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        Log.d(TAG, "Network connected: " + connected);
        SmartWatchMobileApplication.getEventBus().post(new NetworkStatusChangedEvent(connected));
    }
}

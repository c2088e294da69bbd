/*
 * Callback for callWithGoogleApiClient, given a Wearable-API client and its connection result,
 * which may be unsuccessful.
 */
package co.caldevo.library.utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleApiClientRunnable {
    void run(GoogleApiClient googleApiClient, ConnectionResult connectionResult);
}

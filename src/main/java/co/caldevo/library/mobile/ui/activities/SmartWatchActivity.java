/*
 * Provides an abstract base activity for phone apps that pair with a watch. It keeps a Wearable
 * data-layer client connected between onStart and onStop, runs an optional fitness-permission
 * flow, and handles in-app billing through the Play billing service. Subclasses supply product ids
 * via getAvailableInAppProducts, call requestInAppBilling from their own onCreate, and get results
 * through onProductsLoaded, which fires once after the service binds and again after each
 * successful purchase. Connection errors, fitness OAuth and purchases all come back through
 * onActivityResult, told apart by three request codes. The flags mResolvingError and
 * mFithessAuthInProgress stop a second resolution screen from opening while one is pending.
 */
package co.caldevo.library.mobile.ui.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.billing.BillingResponseException;
import co.caldevo.library.mobile.billing.ProductDetails;
import co.caldevo.library.mobile.billing.PurchaseData;
import co.caldevo.library.mobile.receivers.NetworkStateReceiver;
import co.caldevo.library.mobile.services.BatteryLevelService;
import co.caldevo.library.mobile.weather.WeatherCheckingService;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the data-layer callbacks itself, so mGoogleApiClient reports connection and failure
 * to this instance, and onResult can be passed as the callback for data-item writes.
 */
public abstract class SmartWatchActivity extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {

    private static final String TAG_BILLING = "Billing";
    private static final String TAG = SmartWatchActivity.class.getSimpleName();
    /**
     * Bundle key that keeps mFithessAuthInProgress across recreation; onSaveInstanceState writes
     * it and onCreate reads it back.
     */
    private static final String AUTH_FITNESS_PENDING = "auth_state_fitness_pending";

    /* Service */
    private static final String BILLING_ITEM_ID_LIST = "ITEM_ID_LIST";
    /**
     * Keys and values of the version-3 billing service's Bundle protocol; a RESPONSE_CODE of 0 is
     * the only value this class treats as success.
     */
    private static final String BILLING_INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String BILLING_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BILLING_DETAILS_LIST = "DETAILS_LIST";
    private static final String BILLING_BUY_INTENT = "BUY_INTENT";
    private static final String BILLING_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String BILLING_TYPE_INAPP = "inapp";
    private static final int BILLING_API_VERSION = 3;

    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Request codes passed to startResolutionForResult and startIntentSenderForResult;
     * onActivityResult branches on them, so they must stay distinct.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_BUY_PRODUCT = 1002;
    private static final int REQUEST_FITNESS_OAUTH = 1003;
    /**
     * True from the launch of the fitness OAuth resolution until its result arrives, so repeated
     * connection failures don't open a second consent screen.
     */
    private boolean mFithessAuthInProgress = false;

    /**
     * Billing binder, set on connect and cleared on disconnect; buyItem dereferences it, so
     * purchases need a bound service.
     */
    private IInAppBillingService mService;
    private GoogleApiClient mFitnessClient = null;
    private final Gson mGson = new Gson();
    /**
     * Created with the activity, so posted runnables run on the thread that built it, after the
     * current message finishes.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set while a Wearable error resolution or error dialog is showing; onStart skips connecting
     * while it is set.
     */
    private boolean mResolvingError = false;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Product data handed to onProductsLoaded; the set keeps each product id once, however often
     * it is bought or reported.
     */
    private ArrayList<ProductDetails> mAvailableProducts = new ArrayList<>();
    private HashSet<String> mBoughtProducts = new HashSet<>();

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG_BILLING, "Service disconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG_BILLING, "Service connected");
            // Both billing queries run here, and their results are applied through mHandler, so
            // the fields and onProductsLoaded are touched from a later message.
            mService = IInAppBillingService.Stub.asInterface(service);

            try {
                final ArrayList<ProductDetails> loadedAvailableProducts = loadAvailableProducts();
                // An empty product list, as when getAvailableInAppProducts returns null, skips the
                // purchase query, and onProductsLoaded is never called.
                if (!loadedAvailableProducts.isEmpty()) {
                    final ArrayList<String> loadedBoughtProducts = loadBoughtProducts();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAvailableProducts = loadedAvailableProducts;
                            mBoughtProducts.addAll(loadedBoughtProducts);
                            onProductsLoaded(mAvailableProducts, mBoughtProducts);
                        }
                    });
                }
            } catch (RemoteException e) {
                Log.w(TAG_BILLING, e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRemoteExceptionError();
                    }
                });
            } catch (final BillingResponseException e) {
                // e is final so the runnable can read its response code when it shows the message
                // later.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showIncorrectBillingResponseError(e.getResponseCode());
                    }
                });
            }
        }
    };
    /**
     * True only during the onCreate call: onCreate sets it, and a runnable posted at its end
     * clears it, which can't happen before onCreate returns.
     */
    private boolean mIsInOnCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assertApplicationRegistered();
        mIsInOnCreate = true;
        // Create a GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // Restores a pending fitness OAuth so a recreated activity doesn't restart the consent
        // flow.
        if (savedInstanceState != null) {
            mFithessAuthInProgress = savedInstanceState.getBoolean(AUTH_FITNESS_PENDING);
        }

        buildFitnessClient();

        WeatherCheckingService.setupAlarmIfNeeded(this);

        // Posted rather than cleared directly, so a subclass can call requestInAppBilling anywhere
        // in its own onCreate after super.onCreate.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsInOnCreate = false;
            }
        });
    }

    /**
     * Builds the fitness client but doesn't connect it; getGoogleFitStepsPermission connects it,
     * and a successful consent result connects it again in onActivityResult.
     */
    private void buildFitnessClient() {
        mFitnessClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .useDefaultAccount()
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.i(TAG, "Fitness: Connected!!!");
                                // The connection is used only to obtain the read permission, so it
                                // is dropped as soon as it succeeds.
                                mFitnessClient.disconnect();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // If your connection to the sensor gets lost at some point,
                                // you'll be able to determine the reason and react to it here.
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.i(TAG, "Fitness: Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    Log.i(TAG, "Fitness: Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i(TAG, "Fitness: Connection failed. Cause: " + result.toString());
                                // Without a resolution the error can only be shown; with one, the
                                // OAuth screen is launched and answers under
                                // REQUEST_FITNESS_OAUTH.
                                if (!result.hasResolution()) {
                                    // Show the localized error dialog
                                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                                            SmartWatchActivity.this, 0).show();
                                    return;
                                }

                                if (!mFithessAuthInProgress) {
                                    try {
                                        Log.i(TAG, "Fitness: Attempting to resolve failed connection");
                                        // Set before launching so that further failure callbacks
                                        // are ignored until onActivityResult clears it.
                                        mFithessAuthInProgress = true;
                                        result.startResolutionForResult(SmartWatchActivity.this,
                                                REQUEST_FITNESS_OAUTH);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(TAG,
                                                "Fitness: Exception while starting resolution activity", e);
                                    }
                                }
                            }
                        }
                )
                .build();
    }

    protected void startWeatherUpdates() {
        WeatherCheckingService.startUpdates(this);
    }

    protected void stopWeatherUpdates() {
        WeatherCheckingService.stopUpdates(this);
    }

    /**
     * Throws when the manifest doesn't name a SmartWatchMobileApplication application class;
     * onCreate calls it first so that misconfiguration fails at launch.
     */
    private void assertApplicationRegistered() {
        if (!(getApplication() instanceof SmartWatchMobileApplication)) {
            throw new IllegalStateException("SmartWatchApplication from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertFacebookIdSet() {
    }

    /**
     * Returns quietly if the package can't be looked up, and throws only when there is no
     * meta-data bundle at all; individual keys aren't checked.
     */
    private void assertFacebookMetadataIsSet() {
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return; // if we can't find ourselves then something is
            // pretty wrong
        }
        if (ai == null || ai.metaData == null) {
            throw new IllegalStateException("Metadata with Facebook id is not set.");
        }
    }

    /**
     * Scans receivers for the connectivity-change action, keeping those in this package (names
     * compared ignoring case) whose class extends NetworkStateReceiver; if none is found it
     * throws.
     */
    private void assertNetworkReceiverRegistered() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        List<ResolveInfo> l = pm.queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0);
        for (ResolveInfo ri : l) {
            if (ri.activityInfo == null) {
                continue;
            }
            if (!packageName.equalsIgnoreCase(ri.activityInfo.packageName)) {
                continue;
            }
            try {
                // Loads the class without initializing it, only to test its type; a name that
                // can't be loaded is logged and skipped.
                Class<?> clazz = Class.forName(ri.activityInfo.name, false, getClass().getClassLoader());
                if (NetworkStateReceiver.class.isAssignableFrom(clazz)) {
                    return;
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, e);
            }
        }
        throw new IllegalStateException("NetworkStateReceiver from SmartWatchMobileLibrary is not registered in application manifest.");
    }


    /**
     * This and the following checks throw IllegalStateException when the manifest resolves no
     * component for the given intent.
     */
    private void assertWeatherServiceRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> l = pm.queryIntentServices(new Intent(this, WeatherCheckingService.class), 0);
        if (l.isEmpty()) {
            throw new IllegalStateException("WeatherCheckingService from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertBatteryServiceRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> l = pm.queryIntentServices(new Intent(this, BatteryLevelService.class), 0);
        if (l.isEmpty()) {
            throw new IllegalStateException("BatteryLevelService from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertDataLayerListenerServiceRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> l = pm.queryIntentServices(new Intent("com.google.android.gms.wearable.BIND_LISTENER"), 0);
        if (l.isEmpty()) {
            throw new IllegalStateException("DataLayerListenerService from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertShareActivityRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> l = pm.queryIntentActivities(new Intent(this, ShareActivity.class), 0);
        if (l.isEmpty()) {
            throw new IllegalStateException("ShareActivity from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    /**
     * Starts the fitness connection; a missing permission arrives as a failure with a resolution,
     * which opens the consent screen.
     */
    public void getGoogleFitStepsPermission() {
        mFitnessClient.connect();
    }

    /* Google services */

    @Override
    protected void onStart() {
        super.onStart();
        // Connect to the data layer when the Activity starts
        final int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // When Play services are missing or out of date, an error dialog is shown and the
        // data-layer connection is skipped this time.
        if (GooglePlayServicesUtil.showErrorDialogFragment(isGooglePlayServicesAvailable, this, 0)) {
            return;
        }
        if (!mResolvingError) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnect from the data layer when the Activity stops
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a binder is held; the fitness client is disconnected only if it is
        // still connected.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        if (mFitnessClient.isConnected()) {
            mFitnessClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // If the error resolution was not successful we should not resolve further.
            mResolvingError = false;
            // Reconnects only after a successful resolution, and only if no connection is already
            // up or pending.
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting
                // to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
        else if (requestCode == REQUEST_BUY_PRODUCT) {
            if (resultCode == RESULT_OK) {
                // A missing response code reads as 0, the success value. Example: a result with
                // RESPONSE_CODE 0 and purchase JSON is parsed into PurchaseData, its product id is
                // added to mBoughtProducts, and onProductsLoaded is called again with the updated
                // set; any other code shows its readable message.
                int responseCode = data.getIntExtra(BILLING_RESPONSE_CODE, 0);
                if (responseCode == 0) {
                    String purchaseDataJson = data.getStringExtra(BILLING_INAPP_PURCHASE_DATA);
                    PurchaseData purchaseData = mGson.fromJson(purchaseDataJson, PurchaseData.class);
                    mBoughtProducts.add(purchaseData.getProductId());
                    onProductsLoaded(mAvailableProducts, mBoughtProducts);
                } else {
                    showIncorrectBillingResponseError(responseCode);
                }
            }
        } else if (requestCode == REQUEST_FITNESS_OAUTH) {
            // Cleared whatever the outcome, so a later failure can start consent again.
            mFithessAuthInProgress = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mFitnessClient.isConnecting() && !mFitnessClient.isConnected()) {
                    mFitnessClient.connect();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // We are connected to the data layer when we get a callback here.
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only one resolution runs at a time: a pending one blocks further handling until
        // onActivityResult or onDialogDismissed clears the flag.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.getErrorDialog()
                showServicesErrorDialog(result.getErrorCode());
                // Also set in the dialog case so onStart won't reconnect while the error is on
                // screen.
                mResolvingError = true;
            }
        }
    }

    @Override
    public void onResult(DataApi.DataItemResult result) {
        // This is a good place to handle when the DataItem has been placed.
        if (!result.getStatus().isSuccess()) {
            // Shown only when the status is a failure; successful writes are silent.
            Toast.makeText(this, "Couldn't communicate with watch.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void assertInOnCreate() {
        if (!mIsInOnCreate) {
            throw new IllegalStateException("Method should be called inside onCreate()");
        }
    }

    /* Billing */

    protected void requestInAppBilling() {
        // Binding must start during onCreate; called anywhere else, this throws
        // IllegalStateException.
        assertInOnCreate();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes the bind reach only its billing
        // service.
        serviceIntent.setPackage("com.android.vending");
        // mServiceConn receives the binder and loads product details and purchases; onDestroy
        // unbinds it.
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    public void buyItem(String sku) {

        // A null id fails at once, before any billing call.
        if (sku == null) {
            throw new NullPointerException();
        }

        Bundle buyIntentBundle;
        try {
            // The null developer payload is passed as is; the purchase result comes back in
            // onActivityResult under REQUEST_BUY_PRODUCT.
            buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, getPackageName(), sku, BILLING_TYPE_INAPP, null);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BILLING_BUY_INTENT);

            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY_PRODUCT, new Intent(),
                    0, 0, 0);
        } catch (RemoteException e) {
            Log.w(TAG_BILLING, e);
            showRemoteExceptionError();
        } catch (IntentSender.SendIntentException e) {
            Log.w(TAG_BILLING, e);
            showSendIntentError();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(AUTH_FITNESS_PENDING, mFithessAuthInProgress);
    }

    /**
     * Subclasses override this with the product ids to query; null or an empty list means no
     * billing query and no onProductsLoaded call.
     */
    protected ArrayList<String> getAvailableInAppProducts() {
        return null;
    }

    private void showIncorrectBillingResponseError(int errorCode) {
        showErrorDialog(BillingResponseException.getReadableResponseMessage(errorCode));
    }

    private void showRemoteExceptionError() {
        showErrorDialog("Couldn't communicate with Google Play");
    }

    private void showSendIntentError() {
        showErrorDialog("Couldn't send message Google Play");
    };

    /**
     * Package-private hook through which every billing error is shown as a long toast.
     */
    void showErrorDialog(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    };

    /**
     * Override to react to product data; it is called on the handler's thread with the same list
     * and set objects this activity keeps, so changes made to them here are shared.
     */
    protected void onProductsLoaded(ArrayList<ProductDetails> availableProducts, HashSet<String> boughtProducts) {
        Log.i(TAG_BILLING, "Products loaded");
    }

    /**
     * Asks the billing service for details of the subclass's ids and parses each returned JSON
     * string into ProductDetails; a non-zero response code becomes a BillingResponseException.
     * Example: two ids answered with code 0 and two JSON entries give a two-element list.
     */
    private ArrayList<ProductDetails> loadAvailableProducts() throws RemoteException, BillingResponseException {
        ArrayList<ProductDetails> retList = new ArrayList<>();
        ArrayList<String> skuList = getAvailableInAppProducts();
        if (skuList == null || skuList.isEmpty()) {
            return retList;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(BILLING_ITEM_ID_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(BILLING_API_VERSION, getPackageName(), BILLING_TYPE_INAPP, querySkus);
        int response = skuDetails.getInt(BILLING_RESPONSE_CODE);
        if (response != 0) {
            throw new BillingResponseException(response);
        }
        ArrayList<String> responseList = skuDetails.getStringArrayList(BILLING_DETAILS_LIST);
        for (String thisResponse : responseList) {
            ProductDetails product = mGson.fromJson(thisResponse, ProductDetails.class);
            retList.add(product);
        }
        return retList;
    }

    /**
     * Returns the ids of owned in-app items as the service reports them, or throws
     * BillingResponseException on a non-zero code.
     */
    private ArrayList<String> loadBoughtProducts() throws RemoteException, BillingResponseException {
        Bundle ownedItems = mService.getPurchases(BILLING_API_VERSION, getPackageName(), BILLING_TYPE_INAPP, null);
        int response = ownedItems.getInt(BILLING_RESPONSE_CODE);
        if (response != 0) {
            throw new BillingResponseException(response);
        }
        ArrayList<String> purchasedItemsList = ownedItems.getStringArrayList(BILLING_INAPP_PURCHASE_ITEM_LIST);
        return purchasedItemsList;
    }

    /**
     * Shows the Play services error through a DialogFragment so it survives recreation; dismissing
     * it clears mResolvingError.
     */
    private void showServicesErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed() {
        // Lets onStart and onConnectionFailed act again after the user closes the error dialog.
        mResolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Public no-argument constructor the framework needs to recreate the fragment; the error
         * code travels in its arguments instead.
         */
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            // REQUEST_RESOLVE_ERROR is the request code used if the dialog launches a resolution,
            // so its result reaches the same onActivityResult branch.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), REQUEST_RESOLVE_ERROR);
        }

        /**
         * Casts the host, so the fragment works only inside a SmartWatchActivity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((SmartWatchActivity)getActivity()).onDialogDismissed();
        }
    }

    /**
     * Gives subclasses the data-layer client; onStop disconnects it, so it is meant for use while
     * the activity is started.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}

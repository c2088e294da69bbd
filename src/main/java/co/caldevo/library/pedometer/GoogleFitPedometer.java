/*
 * Reads the day's step total from the Fit history client and hands it to one listener. The client
 * is made on first use and shared by later requests. disconnect() clears it, and each answer
 * checks that its own client is still current, so only requests started since the last disconnect
 * reach the listener. A request made after disconnect() builds a new client.
 */
package co.caldevo.library.pedometer;

import android.content.Context;
import android.util.Log;

import co.caldevo.library.model.SmartWatchWearApplication;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Asks Google Fit for today's step total and hands it to the listener. The answer arrives on the
 * main thread; a failed read (no account signed in, no Fit) is only logged and gives no count.
 */
public class GoogleFitPedometer {

    private static final String TAG = "GoogleFitPedometer";

    /**
     * The application instance, so no Activity is kept alive by this object.
     */
    private final Context mContext;
    /**
     * Null until the first requestUpdate() and again after disconnect(); it doubles as the token
     * that decides whether an answer is still wanted.
     */
    private HistoryClient mHistoryClient;
    /**
     * May be null, in which case successful totals are dropped.
     */
    private OnGoogleFitStepsReceived mListener;

    public GoogleFitPedometer() {
        mContext = SmartWatchWearApplication.getInstance();
    }

    public interface OnGoogleFitStepsReceived {
        void onGoogleFitStepsReceived(int count);
    }

    public void setListener(OnGoogleFitStepsReceived listener) {
        mListener = listener;
    }

    /**
     * Reads today's total for the watch's default account.
     */
    public void requestUpdate() {
        // Two requests in a row share one client, so both answers pass the check in onSuccess; a
        // request after disconnect() gets a fresh client, and answers to the old one then fail
        // that check.
        if (mHistoryClient == null) {
            mHistoryClient = Fitness.getHistoryClient(mContext, GoogleSignInAccount.createDefault());
        }
        // Captured so the callback can compare the client it was started on with whatever the
        // field holds when the answer comes back.
        final HistoryClient client = mHistoryClient;
        client.readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                    @Override
                    public void onSuccess(DataSet total) {
                        // A total that arrives after disconnect(), or with no listener, is dropped.
                        if (client == mHistoryClient && mListener != null) {
                            // An empty data set means no steps recorded today and gives 0;
                            // otherwise the daily total is the first data point's steps field.
                            mListener.onGoogleFitStepsReceived(total.isEmpty() ? 0
                                    : total.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The listener is not called on failure, so the caller keeps its last
                        // count rather than seeing 0.
                        Log.w(TAG, "Google Fit gave no step total: " + e.getMessage());
                    }
                });
    }

    /**
     * Drops the client; an answer still on its way is not handed on.
     */
    public void disconnect() {
        mHistoryClient = null;
    }
}

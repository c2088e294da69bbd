/*
 * On each broadcast, takes one step reading when the settings' steps source is DEVICE. It builds a
 * Pedometer and registers as its listener. On the first count delivered, it unregisters and
 * updates the shared step preferences. Any other source leaves the sensor untouched.
 */
package co.caldevo.library.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.caldevo.library.model.SmartWatchWearApplication;
import co.caldevo.library.model.StepsSource;

/**
 * Broadcast receiver that reads the device step count
 */
public class StepCountReceiver extends BroadcastReceiver implements
        Pedometer.OnStepCountReceivedListener {
    private Pedometer mPedometer;
    private Context mContext;
    private static final String KEY_PREV = "prev_value";
    private static final String KEY_MAX = "max_value";
    private static final String KEY_LAST = "last_time";
    private static final String TAG = "StepCountReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive()");
        StepsSource stepSource = SmartWatchWearApplication.getInstance().getDefaultSettingsStore
                ().getStepsSource();
        // The context is kept because the reading arrives later in onStepCountReceived, which
        // needs it for SharedPreferences.
        mContext = context;
        if (stepSource == StepsSource.DEVICE) {
            mPedometer = new Pedometer(mContext);
            mPedometer.setOnStepCountReceivedListener(this);
            mPedometer.enableListener();
        }
    }

    @Override
    public void onStepCountReceived(int stepCount, int stepRange) {
        Log.d(TAG, "onStepCountReceived(stepCount=" + stepCount + ", stepRange=" + stepRange + ")");

        // Unregistering on the first reading makes each broadcast yield exactly one reading.
        mPedometer.disableListener();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        int prev;
        prev = sharedPref.getInt(KEY_PREV, 0);
        // Raises the stored maximum when the day's count passes it. For example, with a range of
        // 1000 and a count of 1250, 1250 is stored and Pedometer then reports it as the range.
        if (stepCount > stepRange) {
            editor.putInt(KEY_MAX, stepCount);
        }
        // The baseline stays where Pedometer put it, so the day's count goes on from it.
        editor.putInt(KEY_PREV, prev);
        // Stamping the current time keeps last_time after today's 02:00 boundary, so Pedometer
        // does not reset the baseline again before the next day.
        editor.putLong(KEY_LAST, System.currentTimeMillis());
        editor.commit();
    }
}

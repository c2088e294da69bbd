/*
 * Turns the cumulative step counter sensor into a daily step count. Each sensor event reads a
 * baseline from the default SharedPreferences. The baseline is reset to the current reading once
 * per day, with the day boundary at 02:00, or to 0 when the reading falls below it. The listener
 * then receives the reading minus the baseline, together with a stored maximum. The listener must
 * be set before enableListener, because onSensorChanged calls it without a null check. The
 * baseline, maximum and last-update values live under the same preference keys that
 * StepCountReceiver writes.
 */
package co.caldevo.library.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Class for reading step count from the step counter sensor
 */
public class Pedometer implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final Sensor mStepCounter;
    private Context mContext;
    private OnStepCountReceivedListener mOnStepCountReceivedListener;
    /**
     * These preference keys hold the step baseline, the largest daily count seen and the time the
     * baseline was last touched. StepCountReceiver uses the same key names.
     */
    private static final String KEY_PREV = "prev_value";
    private static final String KEY_MAX = "max_value";
    private static final String KEY_LAST = "last_time";
    /**
     * These Calendars are reused and overwritten on every sensor event instead of being allocated
     * each time.
     */
    private Calendar lastUpdateTime;
    private Calendar dayStart;

    public Pedometer(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        dayStart = Calendar.getInstance();
        lastUpdateTime = Calendar.getInstance();
    }

    public interface OnStepCountReceivedListener {
        void onStepCountReceived(int stepCount, int stepRange);
    }

    public void setOnStepCountReceivedListener(OnStepCountReceivedListener listener) {
        mOnStepCountReceivedListener = listener;
    }

    public void enableListener() {
        mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_UI);
    }

    public void disableListener() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor value is a float and is truncated to int.
        final int currentValue = (int) event.values[0];
        int prevValue;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing last-update time reads as 0, the epoch, which is before any day start, so the
        // first event ever sets the baseline.
        lastUpdateTime.setTimeInMillis(sharedPref.getLong(KEY_LAST, 0));
        // The day starts at 02:00. At 10:15 the boundary is 02:00 today. At 01:30 it becomes 02:00
        // today, which is later than now, so it moves back to 02:00 yesterday.
        dayStart.setTimeInMillis(System.currentTimeMillis());
        dayStart.set(dayStart.get(Calendar.YEAR), dayStart.get(Calendar.MONTH),
                dayStart.get(Calendar.DATE), 2, 0, 0);
        if (dayStart.after(Calendar.getInstance())) dayStart.add(Calendar.DATE, -1);

        // On the first event of a new day the current reading becomes the baseline, so the count
        // starts at 0. For example, a reading of 8000 at 07:00 gives 8000 - 8000 = 0.
        if (lastUpdateTime.before(dayStart)) {
            Log.d("TAG", "firstTime");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(KEY_PREV, currentValue);
            editor.putLong(KEY_LAST, System.currentTimeMillis());
            editor.commit();
        }

        prevValue = sharedPref.getInt(KEY_PREV, 0);
        // 1000 is the range reported until StepCountReceiver stores a larger daily count.
        int maxValue = sharedPref.getInt(KEY_MAX, 1000);

        // A reading below the baseline, as when the counter has restarted, sets the baseline to 0.
        // For example, with a baseline of 5000 and a reading of 120, this reports 120 instead of
        // -4880.
        if (currentValue - prevValue < 0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(KEY_PREV, 0);
            editor.putLong(KEY_LAST, System.currentTimeMillis());
            editor.commit();
            prevValue = 0;
        }

        mOnStepCountReceivedListener.onStepCountReceived(currentValue - prevValue, maxValue);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

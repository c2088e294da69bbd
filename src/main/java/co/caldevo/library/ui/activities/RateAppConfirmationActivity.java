/*
 * Shows the "message" extra full-screen and centred, then finishes itself after a fixed delay. The
 * delay is a Runnable posted to the message view and removed again in onDestroy.
 */
package co.caldevo.library.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Confirms a rate-prompt choice: shows the "message" extra that RateNotificationReceiver sends, then
 * closes itself after DISPLAY_TIME ms.
 */
public class RateAppConfirmationActivity extends Activity {

    /**
     * In milliseconds; the test waits 1100 ms and expects the activity to be finishing.
     */
    private static final long DISPLAY_TIME = 1000;
    private TextView mMessageView;

    /**
     * Kept in a field so onDestroy can remove this exact instance.
     */
    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessageView = new TextView(this);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setText(getIntent().getStringExtra("message"));
        setContentView(mMessageView);
        // Runs on the main thread once the delay has passed, if the view still holds the callback.
        mMessageView.postDelayed(mFinishRunnable, DISPLAY_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity closed early, for example by a swipe, would otherwise get finish() called
        // again after it is destroyed.
        mMessageView.removeCallbacks(mFinishRunnable);
    }
}

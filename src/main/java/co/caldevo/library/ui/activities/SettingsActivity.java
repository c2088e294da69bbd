/*
 * One screen with a single button. A tap plays an "open on phone" animation and broadcasts
 * "/open_application" through WearableUtils. A runnable then checks every half second whether the
 * animation is still playing and closes the activity once it has stopped.
 */
package co.caldevo.library.ui.activities;

import android.app.Activity;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.support.wearable.view.ActionPage;
import android.view.View;

import co.caldevo.library.utils.WearableUtils;
import co.caldevo.library.utils.rx.ObserverUtils;
import co.caldevo.wear.library.R;

public class SettingsActivity extends Activity {

    /**
     * Polling interval, in milliseconds, between checks of the animation state.
     */
    private static final long CHECK_DELAY = 500;
    private AnimatedVectorDrawable mDrawable;
    private ActionPage mButton;

    /**
     * Reposts itself while the drawable is still animating. The first check after it stops calls
     * finish.
     */
    private Runnable mAnimationCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mButton != null) {
                if (mDrawable.isRunning()) {
                    // Clearing pending posts before reposting keeps only one polling chain alive.
                    mButton.removeCallbacks(mAnimationCheckRunnable);
                    mButton.postDelayed(mAnimationCheckRunnable, CHECK_DELAY);
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mButton = findViewById(R.id.activity_settings_button);
        mDrawable = (AnimatedVectorDrawable)getDrawable(R.drawable.open_on_phone_animation);
        mButton.setImageDrawable(mDrawable);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawable.start();
                // Repeated taps restart the wait instead of starting a second, parallel chain of
                // checks.
                mButton.removeCallbacks(mAnimationCheckRunnable);
                mButton.postDelayed(mAnimationCheckRunnable, CHECK_DELAY);

                // The result of the broadcast is thrown away by the empty observer, so a failed
                // send does not change the flow on the watch.
                WearableUtils.sendBroadcast(getApplication(), "/open_application", null).subscribe(ObserverUtils.empty());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending check from calling finish on an activity that is already destroyed.
        mButton.removeCallbacks(mAnimationCheckRunnable);
    }
}

/*
 * Trampoline activity that opens the intent passed in its extras, waiting for the device to be
 * unlocked first if the keyguard is up. It finishes without doing anything when no intent is given
 * or when nothing can handle it.
 */
package co.caldevo.library.mobile.ui.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ProxyActivity extends Activity {
    public static final String ARG_INTENT_TO_OPEN = "a";

    private final BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUserPresent(intent);
        }
    };

    private Intent mIntentToOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        mIntentToOpen = getIntent().getParcelableExtra(ARG_INTENT_TO_OPEN);
        // Checking resolveActivity first keeps startActivity from failing with no matching
        // activity.
        if (mIntentToOpen != null && mIntentToOpen.resolveActivity(getPackageManager()) != null) {
            if (km.inKeyguardRestrictedInputMode()) {
                // wait until the user unlocks the device
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // USER_PRESENT is not sticky, so this usually returns null and the activity stays
                // open until the receiver fires on unlock.
                handleUserPresent(registerReceiver(mUserPresentReceiver, filter));
            } else {
                openIntentToOpen();
            }
        } else {
            finish();
        }
    }

    private void handleUserPresent(Intent intent) {
        if (intent != null) {
            openIntentToOpen();
        }
    }

    private void openIntentToOpen() {
        startActivity(mIntentToOpen);
        // Finishing right after the launch leaves this activity out of the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs when the device was never locked; the override below ignores the
        // unregistration error.
        unregisterReceiver(mUserPresentReceiver);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            // registration failed; report no sticky intent
        }
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // unregisterReceiver may be called more times than registerReceiver, and that's ok
        }
    }
}

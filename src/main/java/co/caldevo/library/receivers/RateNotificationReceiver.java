/*
 * Handles the three button actions of the rate-app notification on a wearable. Yes and No each
 * show a confirmation screen, send a message path through WearableUtils for the connected phone,
 * and record the choice in RateAppPreferences. Cancel only dismisses the notification and records
 * that. Any other action is logged and then ignored.
 */
package co.caldevo.library.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import co.caldevo.library.model.RateAppPreferences;
import co.caldevo.library.ui.activities.RateAppConfirmationActivity;
import co.caldevo.library.utils.WearableUtils;
import co.caldevo.library.utils.rx.ObserverUtils;

public class RateNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "RateNotificationRcvr";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.d(TAG, "onReceive(type=" + action + ")");
		// The constant is compared first, so a null action falls through every branch instead of
		// throwing.
		if ("co.caldevo.wear.library.rate.ACTION_YES".equals(action)) {
			openConfirmationActivity(context, "Rate on phone");
			WearableUtils.sendBroadcast(context, "/open_play_store", null).subscribe(ObserverUtils.empty());
			// Yes is the only branch that sets the stop-showing flag; No and Cancel each call a
			// different interval update instead.
			RateAppPreferences.getInstance(context).setStopShowingNotification(true);
		} else if ("co.caldevo.wear.library.rate.ACTION_NO".equals(action)) {
			openConfirmationActivity(context, "Email on phone");
			WearableUtils.sendBroadcast(context, "/provide_feedback", null).subscribe(ObserverUtils.empty());
			RateAppPreferences.getInstance(context).updateNotificationShowIntervalAfterNo();
		} else if ("co.caldevo.wear.library.rate.ACTION_CANCEL".equals(action)) {
			cancelNotification(context);
			RateAppPreferences.getInstance(context).updateNotificationShowIntervalAfterCancel();
		}
	}

	private void openConfirmationActivity(Context context, String message) {
		Intent confirmationIntent = new Intent(context, RateAppConfirmationActivity.class);
		// "open on phone" confirmation animation
		confirmationIntent.putExtra("animation_type", 2);
		confirmationIntent.putExtra("message", message);
		// A BroadcastReceiver context is not an activity, and starting an activity from a
		// non-activity context requires this flag.
		confirmationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(confirmationIntent);
	}

	private void cancelNotification(Context context) {
		// id of the rate notification
		NotificationManagerCompat.from(context).cancel(1);
	}
}

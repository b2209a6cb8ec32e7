/*
 * Acts on status-code broadcasts for the breathing exercise screen. Code 102 stops the running
 * exercise, 106 prepares and starts a new run through BreathingExerciseTask, and any other code is
 * ignored.
 */
package com.weldefen.tinnitus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BreathingStatusReceiver extends BroadcastReceiver {
	final BreathingExerciseConfigActivity activity;

	BreathingStatusReceiver(BreathingExerciseConfigActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without STATUS_CODE is handled like 102 and stops the exercise.
		int statusCode = intent.getIntExtra("STATUS_CODE", 102);

		switch (statusCode) {

		case 102:
			activity.stopExercise();
			break;
		case 106:
			// 106 prepares and starts a new exercise run.
			new BreathingExerciseTask(activity).execute();
			break;

		default:
			break;
		}
	};
}

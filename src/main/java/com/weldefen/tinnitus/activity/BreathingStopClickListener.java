/*
 * Stops the breathing exercise from the stop button, unless the tap comes within 750 ms of the
 * last accepted play or stop tap.
 */
package com.weldefen.tinnitus.activity;

import android.os.SystemClock;
import android.view.View;

class BreathingStopClickListener implements View.OnClickListener {
	final BreathingExerciseConfigActivity activity;

		BreathingStopClickListener(BreathingExerciseConfigActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// This is the same 750 ms guard shared with the play button, so a fast play-stop-play
			// sequence is ignored.
			if (SystemClock.elapsedRealtime() - activity.lastClickTime < 750) {
				return;
			} else {
				activity.lastClickTime = SystemClock.elapsedRealtime();

			}
			// This is reached only for accepted taps, after lastClickTime has been updated.
			activity.stopExercise();
		}
	}

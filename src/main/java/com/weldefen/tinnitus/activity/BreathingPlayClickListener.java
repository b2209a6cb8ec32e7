/*
 * Starts the breathing exercise from the play button by running the activity's play-button
 * animation, with a debounce on repeated taps.
 */
package com.weldefen.tinnitus.activity;

import android.os.SystemClock;
import android.view.View;

class BreathingPlayClickListener implements View.OnClickListener {
	final BreathingExerciseConfigActivity activity;

			BreathingPlayClickListener(BreathingExerciseConfigActivity activity) {
				this.activity = activity;
			}

			@Override
			public void onClick(View v) {
				// Taps within 750 ms of the last click are ignored. lastClickTime is shared with
				// the stop button.
				if (SystemClock.elapsedRealtime() - activity.lastClickTime < 750) {
					return;
				}
				// The time is recorded only after a tap passes the check, so the 750 ms window
				// restarts from each accepted tap.
				activity.lastClickTime = SystemClock.elapsedRealtime();
				activity.animatePlayButton();
			}
		}

/*
 * Handles the back button on the breathing exercise settings screen. It tells BaseActivity that
 * the app is returning from an overlay, closes the screen, and slides it out to the right.
 */
package com.weldefen.tinnitus.activity;

import android.view.View;

import com.weldefen.tinnitus.R;

class BreathingBackClickListener implements View.OnClickListener {
	final BreathingExerciseConfigActivity activity;

		BreathingBackClickListener(BreathingExerciseConfigActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The static flag is set before finishing. The slide-out transition must follow
			// finish().
			BaseActivity.returningFromOverlay = true;
			activity.finish();
			activity.overridePendingTransition(0, R.anim.slide_out_to_right);
		}
	}

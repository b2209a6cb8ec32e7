/*
 * A timer task that advances the breathing exercise by one step each time its timer fires. It does
 * this by posting a BreathingStepRunnable to the activity's uiHandler.
 */
package com.weldefen.tinnitus.activity;

import java.util.TimerTask;

class BreathingStepTask extends TimerTask {
	final BreathingExerciseConfigActivity activity;

			BreathingStepTask(BreathingExerciseConfigActivity activity) {
				super();
				this.activity = activity;
			}

			@Override
			public void run() {
				// run() is called on the scheduler thread, so the step is posted to uiHandler,
				// which was created on the main thread.
				activity.uiHandler.post(new BreathingStepRunnable(this));
			}
		}

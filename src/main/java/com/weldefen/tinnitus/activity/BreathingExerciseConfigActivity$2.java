package com.weldefen.tinnitus.activity;

import java.util.TimerTask;

class BreathingExerciseConfigActivity$2 extends TimerTask {
	final BreathingExerciseConfigActivity activity;

			BreathingExerciseConfigActivity$2(BreathingExerciseConfigActivity activity) {
				super();
				this.activity = activity;
			}

			@Override
			public void run() {
				// run() is called on the scheduler thread, so the step is posted to uiHandler,
				// which was created on the main thread.
				activity.uiHandler.post(new BreathingExerciseConfigActivity$2$1(this));
			}
		}

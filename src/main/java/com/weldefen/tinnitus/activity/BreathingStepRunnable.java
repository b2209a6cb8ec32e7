/*
 * Carries one exercise step onto the UI thread, reaching the activity through the task that
 * created it and calling its advanceStep.
 */
package com.weldefen.tinnitus.activity;

class BreathingStepRunnable implements Runnable {
	final BreathingStepTask task;

					BreathingStepRunnable(BreathingStepTask task) {
						this.task = task;
					}

					@Override
					public void run() {
						// This runs on the UI thread, because advanceStep touches views and
						// animations.
						task.activity.advanceStep();
					}
				}

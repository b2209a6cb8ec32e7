package com.weldefen.tinnitus.activity;

class BreathingExerciseConfigActivity$2$1 implements Runnable {
	final BreathingExerciseConfigActivity$2 task;

					BreathingExerciseConfigActivity$2$1(BreathingExerciseConfigActivity$2 task) {
						this.task = task;
					}

					@Override
					public void run() {
						// This runs on the UI thread, because advanceStep touches views and
						// animations.
						task.activity.advanceStep();
					}
				}

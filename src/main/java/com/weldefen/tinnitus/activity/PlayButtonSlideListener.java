/*
 * Waits for the play button's slide animation to end and then starts a new exercise run with
 * BreathingExerciseTask. The start and repeat callbacks do nothing.
 */
package com.weldefen.tinnitus.activity;

import android.view.animation.Animation;

class PlayButtonSlideListener implements Animation.AnimationListener {
	final BreathingExerciseConfigActivity activity;

			PlayButtonSlideListener(BreathingExerciseConfigActivity activity) {
				this.activity = activity;
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The exercise starts only after the 200 ms play-button slide has finished.
				new BreathingExerciseTask(activity).execute();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		}

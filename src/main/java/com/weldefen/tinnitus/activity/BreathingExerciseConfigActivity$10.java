package com.weldefen.tinnitus.activity;

import android.animation.ValueAnimator;

import com.weldefen.tinnitus.views.HoloCircularProgressBar;

class BreathingExerciseConfigActivity$10 implements ValueAnimator.AnimatorUpdateListener {
	final BreathingExerciseConfigActivity activity;
    final HoloCircularProgressBar progressBar;

			BreathingExerciseConfigActivity$10(BreathingExerciseConfigActivity activity, HoloCircularProgressBar progressBar) {
				this.activity = activity;
                this.progressBar = progressBar;
			}

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// The cast relies on the animator being created with ofFloat. Each frame copies
				// the value onto the bar.
				progressBar.setProgress((float) valueAnimator.getAnimatedValue());
			}
		}

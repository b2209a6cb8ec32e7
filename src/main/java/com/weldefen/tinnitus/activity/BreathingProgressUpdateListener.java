/*
 * Copies each animated value of the exercise's progress animator onto the circular bar, so the
 * ring grows frame by frame. The bar's setProgress invalidates the view, so every update is
 * redrawn on the next frame.
 */
package com.weldefen.tinnitus.activity;

import android.animation.ValueAnimator;

import com.weldefen.tinnitus.views.HoloCircularProgressBar;

class BreathingProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final BreathingExerciseConfigActivity activity;
    final HoloCircularProgressBar progressBar;

			BreathingProgressUpdateListener(BreathingExerciseConfigActivity activity, HoloCircularProgressBar progressBar) {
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

/*
 * Watches one progress animation of the breathing exercise. A normal end leaves the bar exactly on
 * targetProgress. A cancel resets the bar and the activity's elapsedTime, and the cancelled flag
 * then stops the following end callback from restoring the target.
 */
package com.weldefen.tinnitus.activity;

import android.animation.Animator;

import com.weldefen.tinnitus.views.HoloCircularProgressBar;

class BreathingProgressListener implements Animator.AnimatorListener {
	final BreathingExerciseConfigActivity activity;
    final HoloCircularProgressBar progressBar;
    final float targetProgress;
    /**
     * This flag is set by onAnimationCancel and read by onAnimationEnd. It is never reset, so one
     * listener instance serves one animation run.
     */
    boolean cancelled;

			BreathingProgressListener(BreathingExerciseConfigActivity activity, HoloCircularProgressBar progressBar, float targetProgress) {
				this.activity = activity;
                this.progressBar = progressBar;
                this.targetProgress = targetProgress;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

				// Cancelling happens through stopExercise. It clears the bar and elapsedTime so
				// the next run starts from zero.
				progressBar.setProgress(0);
				activity.elapsedTime = 0.0;
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(final Animator arg0) {
				// Snapping to the exact target avoids leaving the last animated frame slightly
				// short of it. The end that follows a cancel keeps the cleared bar.
				if (!cancelled) progressBar.setProgress(targetProgress);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {

			}
		}

/*
 * A CountDownTimer that writes the remaining time into the activity's countdownText on each tick
 * and does nothing on finish.
 */
package com.weldefen.tinnitus.activity;

import android.os.CountDownTimer;

/**
 * Counts down the Muscle Relaxation exercise,
 * showing the remaining time as mm:ss.
 */public class MuscleRelaxationTimer extends CountDownTimer {

    final MuscleRelaxationActivity activity;

    public MuscleRelaxationTimer(MuscleRelaxationActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }
	
	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		// Whole seconds split into minutes and remainder: 125000 ms gives 125 s, so 2 and 5, shown
		// as 02:05 by the padded branch.
		int minutes = ((int) (millisUntilFinished / 1000L) / 60);
		int seconds = ((int) (millisUntilFinished / 1000L) - minutes * 60);
		
		if (seconds >= 10) 
			activity.countdownText.setText("0" + minutes + ":" + seconds);
		else 
			activity.countdownText.setText("0" + minutes + ":0" + seconds);
	}
}

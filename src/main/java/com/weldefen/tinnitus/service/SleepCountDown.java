/*
 * Each tick formats the time left, stores it in the service's timerText, shows it in timerTextView
 * and refreshes the notification, in that order. When the time runs out, the timer calls the
 * service's stop.
 */
package com.weldefen.tinnitus.service;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Locale;

/**
 * The sleep timer: shows the time left as m:ss in the player bar and the notification, and stops
 * playback when it runs out.
 */
class SleepCountDown extends CountDownTimer {

    final SoundPlayerService service;

    SleepCountDown(SoundPlayerService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 899400 ms left shows "14:59".
        long seconds = millisUntilFinished / 1000;
        service.timerText = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        service.timerTextView.setText(service.timerText);
        service.timerTextView.setVisibility(View.VISIBLE);
        service.updateNotificationTimer();
    }

    @Override
    public void onFinish() {
        // The text is not set to 0:00 before stopping, so the last tick's value is what remains in
        // timerText.
        service.stop();
    }
}

/*
 * Narrows media-button broadcasts to the play/pause and headset-hook keys. Each press is forwarded
 * as status 104 on the local "PlayerUiEvent" broadcast through NotificationReceiver.send.
 */
package com.weldefen.tinnitus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns the headset's play/pause key into status 104, the service's "pause or resume".
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        // An intent with no key event yields null here, and the check below then sends nothing.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key press counts, so one tap toggles once.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)) {
            NotificationReceiver.send(context, "PlayerUiEvent", 104);
        }
    }
}

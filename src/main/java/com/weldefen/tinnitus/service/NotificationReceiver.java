/*
 * Maps each notification action string to a status code and re-sends it as a local broadcast.
 * Play, pause or stop, and clear go to "PlayerUiEvent" as 100, 101 and 105. Start-exercise and
 * skip go to "SoundPlayEvent" as 106 and 107. An unknown action sends nothing.
 */
package com.weldefen.tinnitus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the notification's buttons and passes them on as the status codes that the service
 * ("PlayerUiEvent") and the exercise screens ("SoundPlayEvent") handle.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_PLAY".equals(action)) {
            send(context, "PlayerUiEvent", 100);
        } else if ("ACTION_PAUSE".equals(action) || "ACTION_STOP".equals(action)) {
            // 101 pauses a sound and stops an exercise.
            send(context, "PlayerUiEvent", 101);
        } else if ("ACTION_CLEAR".equals(action)) {
            send(context, "PlayerUiEvent", 105);
        } else if ("ACTION_START_EXERCISE".equals(action)) {
            send(context, "SoundPlayEvent", 106);
        } else if ("ACTION_SKIP".equals(action)) {
            send(context, "SoundPlayEvent", 107);
        }
    }

    /**
     * This is package-private so MediaButtonIntentReceiver can reuse it. The code travels in the
     * STATUS_CODE extra.
     */
    static void send(Context context, String event, int statusCode) {
        Intent broadcastIntent = new Intent(event);
        broadcastIntent.putExtra("STATUS_CODE", statusCode);
        // LocalBroadcastManager delivers only inside this app's process, to receivers registered
        // with it for the same action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
}

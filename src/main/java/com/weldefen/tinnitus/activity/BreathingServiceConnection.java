/*
 * Tracks the activity's connection to SoundPlayerService. On connect it sets serviceBound, starts
 * the service, and stores the instance taken from the binder in soundService. On disconnect it
 * clears only the flag.
 */
package com.weldefen.tinnitus.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.weldefen.tinnitus.service.SoundPlayerBinder;
import com.weldefen.tinnitus.service.SoundPlayerService;

class BreathingServiceConnection implements ServiceConnection {
	final BreathingExerciseConfigActivity activity;

		BreathingServiceConnection(BreathingExerciseConfigActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared here. soundService keeps whatever reference it last held.
			activity.serviceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Bound to the service: cast the IBinder and get the service
			// instance
			activity.serviceBound = true;
			// The cast assumes the binder is a SoundPlayerBinder, whose getService returns the
			// service instance it wraps.
			SoundPlayerBinder binder = (SoundPlayerBinder) service;
			Intent intent = new Intent(activity.getApplicationContext(), SoundPlayerService.class);
			// Starting the service as well as binding keeps it alive after unbindService, until
			// stopService is called in onDestroy.
			activity.startService(intent);
			activity.soundService = binder.getService();
		}
	}

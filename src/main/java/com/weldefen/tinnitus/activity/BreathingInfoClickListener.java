/*
 * Opens the exercise info screen for the breathing exercise when the info button is tapped, after
 * logging a "MenuBreathingInfo" event through FlurryAgent.
 */
package com.weldefen.tinnitus.activity;

import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;

class BreathingInfoClickListener implements View.OnClickListener {
	final BreathingExerciseConfigActivity activity;

		BreathingInfoClickListener(BreathingExerciseConfigActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View arg0) {
			FlurryAgent.logEvent("MenuBreathingInfo");
			// The intent is built from the application context, but the activity itself starts it.
			Intent helpIntent = new Intent(activity.getApplicationContext(), ExerciseInfoActivity.class);
			// The info screen receives string resource ids, not text, for its title and
			// description.
			helpIntent.putExtra("TitleId", R.string.menuitem_breathingexercise);
			helpIntent.putExtra("DescriptionId", R.string.breathingexercise_info_description);
			activity.startActivity(helpIntent);
		}
	}

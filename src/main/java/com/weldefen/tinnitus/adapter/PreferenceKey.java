/*
 * Maps each setting to the string stored as its key in shared preferences. Callers use
 * preferenceName rather than the enum name, so renaming a constant keeps saved values readable,
 * but changing its string does not.
 */
package com.weldefen.tinnitus.adapter;

/**
 * Enum that holds the keys to preferences in the shared prefs file.
 */
public enum PreferenceKey {
	COMPANY_NAME("companyname"),
	COMPANY_COLOR("tintcolor"),
	DISCLAIMER_ACCEPTED("disclaimeraccepted"),
	SOUNDS_CREATED("soundscreated"),
	CATEGORY_CREATED("categorycreated"),
	ACTIVE_SOUND_INDEX("activesoundindex"),
	SHOW_CHECK_BOX("showcheckbox"),
	BREATHING_START_RATE("breathingstartrate"),
	BREATHING_END_RATE("breathingendrate"),
	BREATHING_DURATION("breathingduration"),
	SET_LIST_MARGIN("setlistmargin"),
	UNDO_BAR_SHOWN("undobarshown"),
	EXERCISE_IN_PROGRESS("exerciseinprogress");

	PreferenceKey(String preferenceName) {
		this.preferenceName = preferenceName;
	}

	public final String preferenceName;
}

/*
 * Holds one row of the sounds table: its id, title, uri, type and title resource id. As with
 * categories, a soundTitleId of -1 means the stored title is shown, and any other value is used as
 * a string resource id and looked up on each read.
 */
package com.weldefen.tinnitus.database;

import com.weldefen.tinnitus.TinnitusApplication;

public class Sound {

	int soundId;
	String soundTitle;
	String soundUri;
	int soundType;
	int soundTitleId;
	
	public Sound(int soundId, String soundTitle, String soundUri, int soundType, int soundTitleId) {
		this.soundId = soundId;
		this.soundTitle = soundTitle;
		this.soundUri = soundUri;
		this.soundType = soundType;
		this.soundTitleId = soundTitleId;
	}

	/**
	 * For a sound not yet inserted; soundId stays 0 until the row is read back from the database.
	 */
	public Sound(String soundTitle, String soundUri, int soundType, int soundTitleId) {
		this.soundTitle = soundTitle;
		this.soundUri = soundUri;
		this.soundType = soundType;
		this.soundTitleId = soundTitleId;
	}

	public int getSoundTitleId() {
		return this.soundTitleId;
	}
	
	public int getSoundId() {
		return this.soundId;
	}

	public String getSoundTitle() {
		if (this.soundTitleId == -1) {
			return this.soundTitle;
		}
		else {
			// Built-in sounds are stored with their name resource id, so they take this branch.
			return TinnitusApplication.getAppContext().getResources().getString(this.soundTitleId);
		}
	}

	public String getSoundUri() {
		return this.soundUri;
	}

	public int getSoundType() {
		// 0 => our sound , 1 => user added sound
		return this.soundType;
	}

}

/*
 * Saves the organizer's sound positions and then its order on an AsyncTask background thread, with
 * no further work on the UI thread.
 */
package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

class SoundRefreshTask extends AsyncTask<Void, Void, Void>
{
	final SoundOrganizerActivity organizer;
	
	SoundRefreshTask(SoundOrganizerActivity organizer)
	{
		this.organizer = organizer;
	}
	
	@Override
	protected Void doInBackground(Void... none)
	{
		organizer.persistPositions();
		organizer.saveOrder();
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{};
}

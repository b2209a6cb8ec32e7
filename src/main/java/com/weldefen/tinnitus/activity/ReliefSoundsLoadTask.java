package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

import com.weldefen.tinnitus.database.DatabaseHelper;

/**
 * Loads the Relief Sounds list in the background.
 */

class ReliefSoundsLoadTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final ReliefSoundsActivity activity;

    //endregion

    //region Constructor

    ReliefSoundsLoadTask(ReliefSoundsActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return loadReliefSounds(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onReliefSoundsLoaded(result);
    }

    //endregion

    //region Activity

    protected Void loadReliefSounds(Void... params) {
        // Refills the activity list off the main thread. populateSounds runs before the read.
        activity.sounds.clear();
        activity.soundLibrary = DatabaseHelper.getInstance(activity.getApplicationContext());
        activity.soundLibrary.populateSounds();
        activity.sounds.addAll(activity.soundLibrary.getAllSounds());
        return null;
    }

    protected void onReliefSoundsLoaded(Void result) {
        // Runs on the main thread after the list has been refilled.
        activity.refreshPlaybackState();
    }

    //endregion
}

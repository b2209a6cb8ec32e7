package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

import com.weldefen.tinnitus.database.DatabaseHelper;

import java.util.List;

/**
 * Loads the Relief Sounds list in the background.
 */

class ReliefSoundsLoadTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final ReliefSoundsActivity activity;
    // Read in the background; the activity's list is refilled only on the main thread.
    List loadedSounds;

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
        // populateSounds runs before the read.
        activity.soundLibrary = DatabaseHelper.getInstance(activity.getApplicationContext());
        activity.soundLibrary.populateSounds();
        loadedSounds = activity.soundLibrary.getAllSounds();
        return null;
    }

    protected void onReliefSoundsLoaded(Void result) {
        // Runs on the main thread: the list is refilled right before the refresh.
        activity.sounds.clear();
        activity.sounds.addAll(loadedSounds);
        activity.refreshPlaybackState();
    }

    //endregion
}

package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;

import java.util.List;

/**
 * The Task class used to populate the editable sound list
 * of the sound organizer editor.
 */

class EditSoundOrganiserLoadTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final EditSoundOrganiserActivity activity;
    // Read in the background; the activity's list is refilled only on the main thread.
    List<Sound> allSounds;

    //endregion

    //region Constructor

    EditSoundOrganiserLoadTask(EditSoundOrganiserActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return loadSounds(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSoundsLoaded(result);
    }

    //endregion

    //region Activity

    protected Void loadSounds(Void... params) {
        activity.soundRepository = DatabaseHelper.getInstance(activity.getApplicationContext());
        // Called before the read, so getAllSounds sees the populated data.
        activity.soundRepository.populateSounds();
        allSounds = activity.soundRepository.getAllSounds();
        return null;
    }

    protected void onSoundsLoaded(Void result) {
        // Runs on the main thread. Clears first so repeated runs do not duplicate entries.
        activity.soundItems.clear();
        activity.soundItems.addAll(allSounds);
        activity.refreshPlayback();
    }

    //endregion
}

package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

/**
 * Saves the selected sounds of the edited sound organizer in the background,
 * then refreshes the sound list.
 */

class EditSoundOrganiserRefreshTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final EditSoundOrganiserActivity activity;

    //endregion

    //region Constructors

    EditSoundOrganiserRefreshTask(EditSoundOrganiserActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return applyChanges(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        refreshAdapter(result);

    }

    //endregion

    //region Activity

    protected Void applyChanges(Void... params) {
        // The save uses the activity's current categoryId and runs off the main thread.
        activity.saveSelectedSounds(activity.categoryId);
        return null;
    }

    protected void refreshAdapter(Void result) {
        // The adapter is notified only here, on the main thread, after the save has returned.
        activity.soundAdapter.notifyDataSetChanged();
    }

    //endregion
}

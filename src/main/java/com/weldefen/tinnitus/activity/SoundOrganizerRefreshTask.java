package com.weldefen.tinnitus.activity;

import android.os.AsyncTask;

/**
 * Reloads the list of sound organizers in the background,
 * then refreshes the organizer list.
 */

class SoundOrganizerRefreshTask extends AsyncTask<Void, Void, Void> {

    //region Fields

    final SoundOrganizerActivity activity;

    //endregion

    //region Constructor

    SoundOrganizerRefreshTask(SoundOrganizerActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Overrides

    @Override
    protected Void doInBackground(Void... params) {
        return reorderSoundOrganisers(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        refreshOrganizerList(result);
    }

    //endregion

    //region Activity

    protected Void reorderSoundOrganisers(Void... params) {
        // The cleared list is then replaced by the one from getAllCategories, and the adapter is
        // pointed at it. Notification waits for the main thread.
        activity.categories.clear();
        activity.dbHelper.populateCategories();
        activity.categories = activity.dbHelper.getAllCategories();
        activity.adapter.setSituations(activity.categories);
        return null;
    }

    protected void refreshOrganizerList(Void result) {
        // Runs on the main thread after the adapter holds the new list.
        activity.adapter.notifyDataSetChanged();
    }

    //endregion
}
